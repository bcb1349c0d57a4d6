/*
 * Lifecycle observer that, when its owner reaches ON_DESTROY, calls unbindLifecycle with the key
 * and owner it was built with. FileStorageManager implements that call by dropping the key's
 * listeners and detaching this observer.
 */
package com.ks.base.storage;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import upload.LifecycleUnbinder;

public class LifeFileStorageObserver implements LifecycleObserver {
    private LifecycleUnbinder listener;
    private LifecycleOwner owner;
    private String key;
    public LifeFileStorageObserver(String key, LifecycleOwner owner, LifecycleUnbinder listener) {
        this.listener = listener;
        this.owner = owner;
        this.key = key;
    }
    /**
     * The callback relies on the owner's lifecycle dispatching annotated methods, and it needs a
     * non-null listener.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        listener.unbindLifecycle(key, owner);
    }

}
