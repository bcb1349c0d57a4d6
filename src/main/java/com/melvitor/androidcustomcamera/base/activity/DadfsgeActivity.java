/*
 * Base activity that sets the subclass's layout, then asks for storage, camera and audio
 * permissions and runs the initData hook, in that order.
 */
package com.melvitor.androidcustomcamera.base.activity;

import android.Manifest;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public abstract class DadfsgeActivity extends AppCompatActivity {

    private final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        //请求权限
        requestPermissions();
        //初始化
        initData();

    }

    protected abstract int getLayoutId();

    protected void requestPermissions() {
        // Request code 123 identifies this request in the permission result callback; the request
        // does not block, so initData runs before the user answers.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 123);
    }

    public void initData() {
    }
}
