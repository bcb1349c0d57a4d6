/*
 * Describes one navigation for RouteNavigator: path, request code, intent flags, extras, context,
 * callback, green channel, priority and enter/exit animations. Callers build it with
 * RouteRequestBuilder, which holds strong references and defaults; build copies them into the
 * request through its setters. The request keeps the context and callback only through weak
 * references, so either may be gone by the time RouteNavigator reads it.
 */
package com.ks.base.router;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.callback.NavCallback;

import java.lang.ref.WeakReference;

public class RouteRequest {
    private String path;
    private int requestCode;
    private int flags;
    private Bundle extras;
    /**
     * A weak reference, so a pending request does not keep an Activity alive; getContext returns
     * null once the Activity is collected.
     */
    private WeakReference<Context> contextRef;
    private boolean greenChannel;
    private int priority;
    /**
     * Also weak: a callback referenced only by the builder can be collected after build, and
     * RouteNavigator then uses its own callback instead.
     */
    private WeakReference<NavCallback> callbackRef;
    private int enterAnim;
    private int exitAnim;

    /**
     * Set path for the request, use to find destination
     *
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Set requestCode for the request, use to distinguish different request
     *
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * called when prepare for jumpping to activity or app, this can be some Intent.FLAG
     *
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * when activity, service...(android component) need ctx to startup.
     *
     */
    public void setContext(Context context) {
        // A new reference is always made, even for null, so getContext then returns null rather
        // than failing.
        contextRef = new WeakReference<>(context);
    }

    public void setGreenChannel(boolean greenChannel) {
        this.greenChannel = greenChannel;
    }

    public void setCallback(NavCallback callback) {
        callbackRef = new WeakReference<NavCallback>(callback);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * RouteNavigator applies a transition only when neither value is -1.
     */
    public void setAnimations(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }


    public static RouteRequestBuilder builder() {
        return new RouteRequestBuilder();
    }

    public static RouteRequestBuilder create() {
        return builder();
    }

    /**
     * Collects values with strong references and defaults, and every with... method returns the
     * builder for chaining. build can be called more than once; the requests it makes share the
     * same extras Bundle.
     */
    public static class RouteRequestBuilder {
        private String path;
        /**
         * -1 is passed on as the request code when none is set.
         */
        private int requestCode = -1;
        /**
         * 0 means RouteNavigator adds no flags of its own from the request.
         */
        private int flags;
        private Bundle extras;
        private Context context;
        /**
         * On by default, so built requests skip ARouter interceptors unless
         * withGreenChannel(false) is called.
         */
        private boolean greenChannel = true;
        private int priority;
        private NavCallback callback;
        /**
         * -1 means no animation; withAnimations must set both values for a transition to apply.
         */
        private int enterAnim = -1;
        private int exitAnim = -1;

        public RouteRequestBuilder withAnimations(int enterAnim, int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            return this;
        }


        /**
         * Copies every field into a new request. The path is not checked here; RouteNavigator
         * later drops an empty or null path without an error.
         */
        public RouteRequest build() {
            RouteRequest request = new RouteRequest();
            request.setExtras(extras);
            request.setContext(context);
            request.setPriority(priority);
            request.setFlags(flags);
            request.setCallback(callback);
            request.setGreenChannel(greenChannel);
            request.setPath(path);
            request.setRequestCode(requestCode);
            request.setAnimations(enterAnim, exitAnim);
            return request;
        }

        public RouteRequestBuilder withRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public RouteRequestBuilder withCallback(NavCallback callback) {
            this.callback = callback;
            return this;
        }

        public RouteRequestBuilder withPath(String path) {
            this.path = path;
            return this;
        }

        public RouteRequestBuilder withGreenChannel(boolean greenChannel) {
            this.greenChannel = greenChannel;
            return this;
        }

        public RouteRequestBuilder withPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public RouteRequestBuilder withExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public RouteRequestBuilder withContext(Context context) {
            this.context = context;
            return this;
        }

        public RouteRequestBuilder withFlags(int flags) {
            this.flags = flags;
            return this;
        }

        // The same builder steps under the other names that callers use.

        public RouteRequestBuilder setContext(Context context) {
            return withContext(context);
        }

        public RouteRequestBuilder context(Context context) {
            return withContext(context);
        }

        public RouteRequestBuilder with(Context context) {
            return withContext(context);
        }

        public RouteRequestBuilder from(Context context) {
            return withContext(context);
        }

        public RouteRequestBuilder fromContext(Context context) {
            return withContext(context);
        }

        public RouteRequestBuilder setPath(String path) {
            return withPath(path);
        }

        public RouteRequestBuilder path(String path) {
            return withPath(path);
        }

        public RouteRequestBuilder to(String path) {
            return withPath(path);
        }

        public RouteRequestBuilder setExtras(Bundle extras) {
            return withExtras(extras);
        }

        public RouteRequestBuilder withBundle(Bundle extras) {
            return withExtras(extras);
        }

        public RouteRequestBuilder setFlags(int flags) {
            return withFlags(flags);
        }

        public RouteRequestBuilder flags(int flags) {
            return withFlags(flags);
        }

        /**
         * Returns a new request, the same as build().
         */
        public RouteRequest getCallback() {
            return build();
        }
    }

    public String getPath() {
        return path;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isGreenChannel() {
        return greenChannel;
    }

    public int getPriority() {
        return priority;
    }

    public NavCallback getCallback() {
        // Null when no callback was set or it has been collected.
        return callbackRef == null ? null : callbackRef.get();
    }

    public Context getContext() {
        // Null when no context was set or it has been collected.
        return contextRef == null ? null : contextRef.get();
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }
}
