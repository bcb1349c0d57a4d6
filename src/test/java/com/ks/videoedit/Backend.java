/*
 * Creates data at the backend through the app's own VideoEditApi calls, so tests start with a
 * saved template or an order in the making. Each call blocks on blockingFirst until the first
 * response arrives.
 */
package com.ks.videoedit;

import com.ks.base.http.HttpManager;

import backend.BackendServer;

/** Templates and orders made at the backend stand-in through the app's own VideoEditApi. */
final class Backend {
    private Backend() {
    }

    static int saveTemplate(BackendServer backend) {
        return api().saveVideoTemplate(backend.baseUrl() + "videoedit/files/shared.mp4", 5, 720, 1280, 150, 30, "video/mp4", "")
                .blockingFirst().getData().customTemplateId;
    }

    /**
     * Saves a fresh template, orders a video from it, and returns the order number.
     */
    static String makeOrder(BackendServer backend) {
        return api().makeCustomVideo(saveTemplate(backend), backend.baseUrl() + "oss/face.jpg", "md5")
                .blockingFirst().getData().orderNo;
    }

    static VideoEditApi api() {
        return HttpManager.getInstance().createApi(VideoEditApi.class);
    }
}
