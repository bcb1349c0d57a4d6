/*
 * Hosts a single camera fragment, forwards back presses to it, and tells it when the Home key is
 * pressed. Home presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS broadcasts with reason "homekey".
 * The receiver is registered in onResume and unregistered in onPause, so it listens only while the
 * activity is in the foreground, and each register is paired with one unregister.
 */
package com.cyranor.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.melvitor.androidcustomcamera.R;
import com.cyranor.camera.fragment.CameraFragment;

/**
 * 相机页面
 */

public class CameraActivity extends AppCompatActivity {
    private static final String FRAGMENT_TAG = "fragment_camera";
    private CameraFragment cameraFragment;

    /**
     * The fragment is looked up by tag rather than through the field. After recreation from saved
     * state the field stays null while the fragment manager restores the fragment.
     */
    private BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        private final String REASON_KEY = "reason";
        private final String HOME_KEY_VALUE = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(REASON_KEY);
                if (TextUtils.isEmpty(reason)) {
                    return;
                }
                if (reason.equals(HOME_KEY_VALUE)) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    CameraFragment fragment = (CameraFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
                    if (fragment != null) {
                        fragment.onHomePressed();
                    }
                }
            }
        }
    };

    /**
     * 监听Home键
     */
    private void registerHomeKeyReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(systemDialogReceiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        // Falls through to the default back behaviour when the fragment field is null, as it is
        // after recreation, or when the fragment does not consume the press.
        if (cameraFragment == null || !cameraFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // On recreation the fragment manager re-adds the saved fragment itself, so adding another
        // one here would stack a duplicate.
        if (savedInstanceState == null && cameraFragment == null) {
            cameraFragment = new CameraFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, cameraFragment, FRAGMENT_TAG)
                    .commit();
        }
        setupViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterHomeKeyReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCamera();
        registerHomeKeyReceiver();
    }

    private void resumeCamera() {
    }

    private void setupViews() {
    }

    private void unregisterHomeKeyReceiver() {
        unregisterReceiver(systemDialogReceiver);
    }
}
