// Stand-in for the Douyin open SDK's API object. share() hands the video to the Douyin app
// (com.ss.android.ugc.aweme) with an ACTION_SEND intent naming the caller's entry activity;
// handleIntent() reads the answer that the Douyin app starts that entry activity with.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String EXTRA_CLIENT_KEY = "douyin.client_key";
    public static final String EXTRA_CALLER_ENTRY = "douyin.caller_entry";
    public static final String EXTRA_VIDEO_PATHS = "douyin.video_paths";
    public static final String EXTRA_HASHTAGS = "douyin.hashtags";
    public static final String EXTRA_TYPE = "douyin.type";
    public static final String EXTRA_ERROR_CODE = "douyin.error_code";
    public static final String EXTRA_SUB_ERROR_CODE = "douyin.sub_error_code";
    public static final String EXTRA_ERROR_MSG = "douyin.error_msg";

    private final Activity activity;
    private final String clientKey;

    public DouYinOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    public boolean share(Share.Request request) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(DOUYIN_PACKAGE).setType("video/*")
                .putExtra(EXTRA_CLIENT_KEY, clientKey)
                .putExtra(EXTRA_CALLER_ENTRY, activity.getPackageName() + ".douyinapi.DouYinEntryActivity")
                .putStringArrayListExtra(EXTRA_VIDEO_PATHS, request.mMediaContent.mMediaObject.mVideoPaths)
                .putStringArrayListExtra(EXTRA_HASHTAGS, request.mHashTagList)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Only share answers are read here, and any other type goes to onErrorIntent, whereas the
        // real SDK also passes authorization answers to onResp and incoming requests to onReq.
        if (extras == null || extras.getInt(EXTRA_TYPE) != Share.Response.TYPE) {
            handler.onErrorIntent(intent);
            return false;
        }
        Share.Response response = new Share.Response();
        response.errorCode = extras.getInt(EXTRA_ERROR_CODE);
        response.subErrorCode = extras.getInt(EXTRA_SUB_ERROR_CODE);
        response.errorMsg = extras.getString(EXTRA_ERROR_MSG);
        handler.onResp(response);
        return true;
    }
}
