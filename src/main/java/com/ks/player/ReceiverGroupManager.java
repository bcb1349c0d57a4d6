/*
 * Eagerly created singleton that hands out new, empty ReceiverGroups; updateReceiverGroup leaves a
 * group unchanged.
 */
package com.ks.player;

import android.content.Context;

import com.ks.playbase.receiver.ReceiverGroup;

/**
 * Makes the receiver groups of the app's players.
 */
public class ReceiverGroupManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ReceiverGroupManager INSTANCE = new ReceiverGroupManager();

    public static ReceiverGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * The app has no default covers, so a new group starts empty; callers add their own.
     */
    public ReceiverGroup createReceiverGroup(Context context) {
        // The context is not used; each call returns a separate group.
        return new ReceiverGroup();
    }

    /**
     * Re-binds a group to a new host. With no default covers there is nothing host-bound to
     * rebuild: the group keeps the receivers and values its callers left in it.
     */
    public void updateReceiverGroup(Context context, ReceiverGroup group) {
    }
}
