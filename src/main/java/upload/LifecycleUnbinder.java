/*
 * Single-method contract that pairs a listener key with the owner whose end triggers the removal.
 */
package upload;

import androidx.lifecycle.LifecycleOwner;

/**
 * Drops the upload listeners kept for a key once their owner's lifecycle ends.
 */
public interface LifecycleUnbinder {

    void unbindLifecycle(String key, LifecycleOwner owner);
}
