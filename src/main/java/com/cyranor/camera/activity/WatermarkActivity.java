/*
 * Demo screen for the watermark effect; it only inflates its layout and is opened from the
 * settings screen.
 */
package com.cyranor.camera.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvitor.androidcustomcamera.R;

/**
 * 水印效果演示页面
 */

public class WatermarkActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark);
    }
}
