/*
 * Turns a RouteRequest into an ARouter navigation through one shared instance. navigate stores the
 * request in a field and lets the optional interceptor claim it. Otherwise a Postcard is built
 * from the path, and extras, green channel, flags and transition are applied before it is
 * launched. The launch call is chosen by the kind of context and by whether the request carries a
 * callback. The stored request is cleared only when the built-in callback reports arrival.
 */
package com.ks.base.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;

public final class RouteNavigator {
    public static final String TAG = "aq0L";
    /**
     * getInstance's double-checked locking relies on volatile so that no thread sees a half-built
     * instance.
     */
    private static volatile RouteNavigator instance;
    /**
     * Set through setInterceptor and kept for every later navigate call; null means no check.
     */
    private Interceptor2 interceptor;
    /**
     * The current request, shared by navigate and doNavigate; each navigate call overwrites it.
     */
    private RouteRequest request;

    private NavCallback navCallback = new NavCallback() {
        @Override
        public void onArrival(Postcard postcard) {
            // Runs only for requests without their own callback; requests that have a callback
            // leave this field set until the next navigate.
            request = null;
        }

        @Override
        public void onInterrupt(Postcard postcard) {

        }

        @Override
        public void onLost(Postcard postcard) {
            super.onLost(postcard);
        }
    };

    /**
     * Any exception thrown while building or launching is printed and swallowed, so the caller
     * gets no error back.
     */
    private void doNavigate() {
        if (!isRequestValid(request)) {
            return;
        }

        try {
            Postcard postcard = ARouter.getInstance().build(Uri.parse(request.getPath()));
            if (request.getExtras() != null) postcard.with(request.getExtras());
            // Green channel skips ARouter interceptors, and the builder turns it on by default.
            if (request.isGreenChannel()) postcard.greenChannel();
            if (request.getFlags() != 0) postcard.withFlags(request.getFlags());
            // Both animations must be set; the builder's default of -1 for either one leaves the
            // transition unchanged.
            if ((request.getEnterAnim() != -1 && request.getExitAnim() != -1)) {
                postcard.withTransition(request.getEnterAnim(), request.getExitAnim());
            }
            /**
             * IMPORTANT: add launch flag when Context is not an Activity
             */
            if (request.getContext() != null) {
                // The context comes from a weak reference and is null once collected, which sends
                // the request to the no-context branch.
                boolean isActivity = request.getContext() instanceof Activity;
                if (request.getCallback() != null) {
                    if (isActivity) {
                        // Only an Activity context receives the request code, whose builder
                        // default is -1.
                        postcard.navigation(((Activity) request.getContext()),
                                request.getRequestCode(),
                                request.getCallback());
                    } else {
                        // Starting an Activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK, and no request code is passed in this case.
                        postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        postcard.navigation(request.getContext(), request.getCallback());
                    }
                } else {
                    if (isActivity) {
                        postcard.navigation(((Activity) request.getContext()),
                                request.getRequestCode(),
                                navCallback);
                    } else {
                        postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        postcard.navigation(request.getContext(), navCallback);
                    }
                }
            } else {
                // With no context, ARouter launches from its own context, so a new task is
                // required here too.
                postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                postcard.navigation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RouteNavigator() {

    }

    private void navigateWithInterceptor() {
        if (!isRequestValid(request)) {
            return;
        }
        // A true result ends the call before doNavigate, and the stored request stays set.
        if (interceptor != null) {
            if (interceptor.intercept(request)) {
                return;
            }
        }
        doNavigate();
    }

    public static RouteNavigator getInstance() {
        if (instance == null) {
            synchronized (RouteNavigator.class) {
                if (instance == null) {
                    instance = new RouteNavigator();
                }
            }
        }
        return instance;
    }


    /**
     * Stores the request as the shared current one and runs the navigation at once on the calling
     * thread.
     */
    public void navigate(final RouteRequest request) {
        this.request = request;
        navigateWithInterceptor();
    }

    private boolean isRequestValid(RouteRequest request) {
        if (request == null) {
            return false;
        }
        return !TextUtils.isEmpty(request.getPath());
    }

    public RouteNavigator setInterceptor(Interceptor2 interceptor) {
        this.interceptor = interceptor;
        return this;
    }
}
