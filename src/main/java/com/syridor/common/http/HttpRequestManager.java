package com.syridor.common.http;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * Keeps running requests by tag, so a screen can cancel its requests when it goes away.
 */
public class HttpRequestManager {

    private static final HttpRequestManager INSTANCE = new HttpRequestManager();

    private final Map<String, Object> requests = new HashMap<>();

    public static HttpRequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the request under the tag; a request already kept there is cancelled first.
     */
    public synchronized void addRequest(String tag, Object request) {
        dispose(requests.put(tag, request));
    }

    public void add(String tag, Object request) {
        addRequest(tag, request);
    }

    public void addDisposable(String tag, Object request) {
        addRequest(tag, request);
    }

    public void request(String tag, Object request) {
        addRequest(tag, request);
    }

    /**
     * Forgets the request without cancelling it (it has ended).
     */
    public synchronized void removeRequest(String tag) {
        requests.remove(tag);
    }

    /**
     * Cancels the request kept under the tag.
     */
    public synchronized void cancelRequest(String tag) {
        dispose(requests.remove(tag));
    }

    public void cancel(String tag) {
        cancelRequest(tag);
    }

    public void cancelByTag(String tag) {
        cancelRequest(tag);
    }

    private static void dispose(Object request) {
        if (request instanceof Disposable && !((Disposable) request).isDisposed()) {
            ((Disposable) request).dispose();
        }
    }
}
