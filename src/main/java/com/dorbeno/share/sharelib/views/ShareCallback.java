/*
 * Share outcome hooks with empty default bodies, so subclasses override only the events they need.
 */
package com.dorbeno.share.sharelib.views;

public abstract class ShareCallback {

    public void onStart(SharePlatform channel) { }

    public void onCancel(SharePlatform channel) { }

    public void onError(SharePlatform channel) { }

    public void onSuccess(SharePlatform channel) { }

}
