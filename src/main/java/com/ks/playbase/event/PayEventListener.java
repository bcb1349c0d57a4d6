/*
 * Callback for the playback event codes BaseReceiver sends, always with an empty Bundle.
 */
package com.ks.playbase.event;

import android.os.Bundle;

/**
 * Receives the player's playback events (-99004 start, -99005 pause, -99006 resume, -99007 stop,
 * -99015 first video frame, -99016 complete).
 */
public interface PayEventListener {

    void onPlayerEvent(int eventCode, Bundle bundle);
}
