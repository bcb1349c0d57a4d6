package com.syridor.common.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * Keeps running requests by tag, so a screen can cancel its requests when it goes away.
 */
public class HttpRequestManager {

    private static final HttpRequestManager INSTANCE = new HttpRequestManager();

    private final Map<String, List<Object>> requests = new HashMap<>();

    public static HttpRequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the request under the tag, beside those already kept there (pages of several tabs
     * share one tag).
     */
    public synchronized void addRequest(String tag, Object request) {
        requests.computeIfAbsent(tag, t -> new ArrayList<>()).add(request);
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
     * Forgets the tag's requests without cancelling them (they have ended).
     */
    public synchronized void removeRequest(String tag) {
        requests.remove(tag);
    }

    /**
     * Cancels the requests kept under the tag.
     */
    public synchronized void cancelRequest(String tag) {
        List<Object> kept = requests.remove(tag);
        if (kept != null) {
            for (Object request : kept) {
                dispose(request);
            }
        }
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
