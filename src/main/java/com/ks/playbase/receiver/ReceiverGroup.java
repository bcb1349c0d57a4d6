/*
 * Keeps named receivers in a LinkedHashMap and reports every change to a single Listener. Adding
 * under an existing key removes the old receiver first, and changing listeners replays the whole
 * group, so a listener always hears of each receiver as a matched added then removed pair.
 */
package com.ks.playbase.receiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Receivers by key, in the order added, plus the values they share. The player that holds the
 * group listens to it to show and drop the receivers' views.
 */
public class ReceiverGroup {

    public interface Listener {
        void onReceiverAdded(String key, Receiver receiver);

        void onReceiverRemoved(String key, Receiver receiver);
    }

    /**
     * Insertion order is kept, so replays in setListener run in the order receivers were added.
     */
    private final Map<String, Receiver> receivers = new LinkedHashMap<>();
    private final GroupValue groupValue = new GroupValue();
    private Listener listener;

    /**
     * The old listener is told every receiver is removed, the new one that every receiver is added.
     */
    public void setListener(Listener listener) {
        if (this.listener != null) {
            // Both replays run over the current map, so a listener sees the group as it stands
            // when swapped.
            for (Map.Entry<String, Receiver> e : receivers.entrySet()) {
                this.listener.onReceiverRemoved(e.getKey(), e.getValue());
            }
        }
        this.listener = listener;
        if (listener != null) {
            for (Map.Entry<String, Receiver> e : receivers.entrySet()) {
                listener.onReceiverAdded(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * A receiver already under the key is replaced.
     */
    public void addReceiver(String key, Receiver receiver) {
        // Removing first reports the old receiver and moves the key to the end of the order; for
        // example, keys a, b, c followed by addReceiver("a", x) leave b, c, a.
        removeReceiver(key);
        receivers.put(key, receiver);
        if (listener != null) {
            listener.onReceiverAdded(key, receiver);
        }
    }

    public Receiver getReceiver(String key) {
        // Null for an unknown key.
        return receivers.get(key);
    }

    public void removeReceiver(String key) {
        Receiver removed = receivers.remove(key);
        // An unknown key changes nothing and notifies no one.
        if (removed != null && listener != null) {
            listener.onReceiverRemoved(key, removed);
        }
    }

    public void clearReceivers() {
        // Walks a copy of the keys, because removeReceiver changes the map during the loop.
        for (String key : new ArrayList<>(receivers.keySet())) {
            removeReceiver(key);
        }
    }

    public GroupValue getGroupValue() {
        return groupValue;
    }
}
