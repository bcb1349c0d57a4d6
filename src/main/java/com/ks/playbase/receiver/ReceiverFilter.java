package com.ks.playbase.receiver;

/**
 * Named by the PlayerControl interface only; no player in the app takes one.
 */
public interface ReceiverFilter {
}
