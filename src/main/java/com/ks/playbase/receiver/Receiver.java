package com.ks.playbase.receiver;

import android.view.View;

/**
 * A member of a ReceiverGroup. A receiver with a view (a cover) is shown over the video while it
 * is in the group of a player.
 */
public interface Receiver {

    /**
     * @return the view to lay over the video, or null for a receiver without one
     */
    View getView();
}
