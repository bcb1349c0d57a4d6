package com.ks.playbase.event;

/**
 * Named by the PlayerControl interface only; no player in the app takes one.
 */
public interface ReceiverEvent {
}
