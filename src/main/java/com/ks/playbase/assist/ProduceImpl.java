/*
 * Registers a broadcast receiver for connectivity changes on attach and unregisters it on detach.
 * Each broadcast after the first (sticky) one reads the active network state and hands it to the
 * AssistPlay Sender. The receiver and the context that registered it are kept together, so detach
 * can unregister with that same context.
 */
package com.ks.playbase.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

/**
 * Network-change producer: each change of connectivity after attach is sent as
 * EVENT_NETWORK_CHANGED with KEY_CONNECTED.
 */
public class ProduceImpl {

    /**
     * Event code delivered to the Sender, and from there to BaseReceiver.onExtraEvent and its
     * ReceiverEventListeners.
     */
    public static final int EVENT_NETWORK_CHANGED = -66001;
    public static final String KEY_CONNECTED = "network_connected";

    private Context context;
    private BroadcastReceiver receiver;

    void attach(Context context, AssistPlay.Sender sender) {
        // Any earlier registration is removed first, so at most one receiver is ever registered
        // per producer.
        detach();
        this.context = context;
        // The anonymous receiver captures this call's sender, so events go to the sender given at
        // the latest attach.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The sticky broadcast delivered on registering is the current state, not a change.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Reads the state when the broadcast arrives, not from the intent.
                bundle.putBoolean(KEY_CONNECTED, isConnected(c));
                sender.send(EVENT_NETWORK_CHANGED, bundle);
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // keeps it to broadcasts from the system and this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    void detach() {
        // A non-null receiver means attach has set context, so the unregister always uses the
        // registering context; calling detach again does nothing.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No ConnectivityManager or no active network both count as disconnected.
        return info != null && info.isConnected();
    }
}
