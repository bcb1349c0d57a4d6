/*
 * Connects one ProduceImpl to a Sender. start stores the sender and attaches the producer, stop
 * clears the sender and detaches it, and setProducer swaps producers while keeping that started or
 * stopped state. The producer's attach always goes through its own detach first, so repeated
 * starts never register twice.
 */
package com.ks.playbase.assist;

import android.content.Context;
import android.os.Bundle;

/**
 * Runs a player's event producer: while started, the producer's events go to the given sender.
 */
public class AssistPlay {

    public interface Sender {
        void send(int eventCode, Bundle bundle);
    }

    /**
     * The application context when there is one, so a registration made through it does not hold
     * on to an Activity.
     */
    private final Context context;
    private ProduceImpl producer;
    /**
     * Non-null exactly between start and stop; setProducer uses it to tell whether the new
     * producer should be attached right away.
     */
    private Sender sender;

    public AssistPlay(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Replaces the producer; a running assistant moves the sender over to the new one.
     */
    public void setProducer(ProduceImpl producer) {
        if (this.producer != null) {
            this.producer.detach();
        }
        this.producer = producer;
        if (producer != null && sender != null) {
            // Until start has been called, the new producer is only stored and gets attached at
            // start.
            producer.attach(context, sender);
        }
    }

    public void start(Sender sender) {
        this.sender = sender;
        if (producer != null) {
            producer.attach(context, sender);
        }
    }

    public void stop() {
        // Clearing the sender first means a producer set after stop stays detached.
        sender = null;
        if (producer != null) {
            producer.detach();
        }
    }
}
