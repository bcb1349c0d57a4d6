/*
 * Callback for producer events, with the producer's own Bundle.
 */
package com.ks.playbase.receiver;

import android.os.Bundle;

/**
 * Receives the events sent by the player's assistant producers (see AssistPlay).
 */
public interface ReceiverEventListener {

    void onReceiverEvent(int eventCode, Bundle bundle);
}
