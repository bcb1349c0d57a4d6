/*
 * Acts as a blank gate screen that checks camera permission before face liveness detection starts.
 * When permission is granted it logs a camera-permit event, opens FaceLiveSDKActivity with whether
 * permission was already held at creation, and closes itself. When permission is denied it closes,
 * logs the event, and reports a PERMISSION_DENIED response to the BytedFaceLiveManager singleton.
 * onCreate records the starting permission state and begins the check. Permission results go to
 * PermissionUtils, and a true pendingPermissionCheck makes onResume run the check again once.
 */
package com.bytedance.labcv.bytedcertsdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.labcv.bytedcertsdk.callback.LifecycleCallback;
import com.bytedance.labcv.bytedcertsdk.common.ResultCodes;
import com.bytedance.labcv.bytedcertsdk.manager.BytedFaceLiveManager;
import com.bytedance.labcv.bytedcertsdk.net.BDResponse;
import com.bytedance.labcv.bytedcertsdk.utils.EventLogUtils;
import com.bytedance.labcv.bytedcertsdk.utils.PermissionUtils;
import com.bytedance.labcv.bytedcertsdk.utils.UiUtils;

import java.util.HashMap;

public class FaceLivePreActivity extends AppCompatActivity {

    /**
     * Read in onCreate before any request, so the live activity can tell whether the user had to
     * grant permission in this flow.
     */
    boolean hasPermission;
    /**
     * Public so other code can set it; onResume clears it before rechecking, so each true value
     * causes only one new check.
     */
    public boolean pendingPermissionCheck = false;
    /**
     * Set once the live activity has been started from onStart.
     */
    boolean launchedLive = false;

    private void requestPermissionAndStart() {
        PermissionUtils.checkPermissionAndStartFaceLive(
                FaceLivePreActivity.this,
                new LifecycleCallback() {
                    @Override
                    public void onStart() {
                        boolean isCameraOpenSuccess = true;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("camera_permit", isCameraOpenSuccess?"1":"0");
                        params.put("detection_type", "motion");
                        EventLogUtils.onEvent("face_detection_camera_permit", params);

                        // This activity finishes right after launching, so leaving the live screen
                        // does not come back to this empty screen.
                        Intent intent = new Intent(FaceLivePreActivity.this, FaceLiveSDKActivity.class);
                        intent.putExtra("already_has_permission", hasPermission);
                        startActivity(intent);
                        launchedLive = true;
                        finish();
                    }

                    @Override
                    public void onStop() {
                        // The screen is closed first, then the denial goes to the manager as a
                        // BDResponse with PERMISSION_DENIED status.
                        finish();
                        boolean isCameraOpenSuccess = false;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("camera_permit", isCameraOpenSuccess?"1":"0");
                        params.put("detection_type", "motion");
                        EventLogUtils.onEvent("face_detection_camera_permit", params);

                        BDResponse errorResponse = new BDResponse(ResultCodes.Status.PERMISSION_DENIED);
                        BytedFaceLiveManager.getInstance().onFaceLiveFinish(errorResponse);
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty layout gives the activity no visible content of its own beyond the permission
        // prompt.
        LinearLayout emptyLayout = new LinearLayout(this);
        setContentView(emptyLayout);

        hasPermission = PermissionUtils.checkHasPermission(this, null);

        UiUtils.changeStatusBarColor("#ffffffff", this);

        requestPermissionAndStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed on to PermissionUtils with this activity, because the request was
        // started through PermissionUtils.
        PermissionUtils.onRequestPermissionsResult(FaceLivePreActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingPermissionCheck) {
            // The flag is cleared before the call, so a check that pauses and resumes the activity
            // does not repeat itself.
            pendingPermissionCheck = false;
            requestPermissionAndStart();
        }
    }
}
