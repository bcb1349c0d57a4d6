/*
 * Callback for BaseReceiver errors, whose state has already become the error state.
 */
package com.ks.playbase.event;

import android.os.Bundle;

/**
 * Receives the player's error events (-100, with "what"/"extra" or "message" in the bundle).
 */
public interface PlayerEventListener {

    void onErrorEvent(int eventCode, Bundle bundle);
}
