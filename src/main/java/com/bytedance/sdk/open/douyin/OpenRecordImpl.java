/*
 * Builds an explicit intent that launches another app's recording activity, packing the request's
 * own bundle fields with the caller's client key, package name, return entry, extras and SDK name
 * and version. The constructor stores the activity and client key, and openRecord does the whole
 * job in one call. It returns silently when the package name is empty, the request is null or the
 * activity is null.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.utils.AppUtil;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

public class OpenRecordImpl {
    private Activity mActivity;
    private String mClientKey;

    public OpenRecordImpl(Activity activity, String clientKey) {
        mActivity = activity;
        mClientKey = clientKey;
    }

    public void openRecord(String defaultActivityName, String packageName, String activityName,
                           OpenRecord.Request request, String openSdkName, String openSdkVersion) {
        if (TextUtils.isEmpty(packageName) || request == null || mActivity == null) {
            return;
        }

        Bundle bundle = new Bundle();
        request.toBundle(bundle);

        bundle.putString("_aweme_open_sdk_params_client_key", mClientKey);
        bundle.putString("_aweme_open_sdk_params_caller_package", mActivity.getPackageName());

        // When the request names no return entry, one is derived from the caller's package: for
        // package a.b and default name X the value is a.b.X.
        if (TextUtils.isEmpty(request.callerLocalEntry)) {
            bundle.putString("_aweme_open_sdk_params_caller_local_entry",
                    mActivity.getPackageName() + "." + defaultActivityName);
        }

        Bundle extrasBundle = request.extras;
        if (extrasBundle != null) {
            bundle.putBundle("_bytedance_params_extra", extrasBundle);
        }

        bundle.putString("_aweme_params_caller_open_sdk_name", openSdkName);
        bundle.putString("_aweme_params_caller_open_sdk_version", openSdkVersion);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, AppUtil.buildComponentClassName(packageName, activityName)));
        intent.putExtras(bundle);
        // NEW_TASK together with CLEAR_TASK starts the target in a fresh task, clearing any task
        // that already held it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The reply does not come back to onActivityResult: it goes to the caller's entry activity
        // named by caller_local_entry above, as declared in the manifest.
        mActivity.startActivityForResult(intent, 102);
    }
}
