/*
 * Two no-argument hooks, onStart and onStop, for implementers to receive.
 */
package com.bytedance.labcv.bytedcertsdk.callback;

public interface LifecycleCallback {
    void onStart();

    void onStop();
}
