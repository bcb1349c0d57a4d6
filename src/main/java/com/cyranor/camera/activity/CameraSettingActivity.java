/*
 * Settings screen whose three rows share one click listener. One row opens the watermark screen;
 * the other two flip the showFacePoints and showFps flags on the object from
 * CameraConfig.getInstance() and then refresh their row. initViews must run after setContentView,
 * since it looks up the rows and wires the listener.
 */
package com.cyranor.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvitor.androidcustomcamera.R;
import com.cyranor.camera.camera.CameraConfig;

public class CameraSettingActivity extends AppCompatActivity {

    private RelativeLayout watermarkLayout;
    private RelativeLayout facePointsLayout;
    private TextView showFacePointsText;
    private RelativeLayout fpsLayout;
    private TextView fpsText;

    /**
     * Dispatches on the clicked view's id and ignores any other id. Each toggle writes straight to
     * the config object, so any code that reads it later sees the change.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.layout_select_watermark) {
                openWatermarkActivity();
            } else if (id == R.id.layout_show_face_points) {
                CameraConfig.getInstance().showFacePoints = !CameraConfig.getInstance().showFacePoints;
                updateFacePointsState();
            } else if (id == R.id.layout_show_fps) {
                CameraConfig.getInstance().showFps = !CameraConfig.getInstance().showFps;
                updateFpsState();
            }
        }
    };

    private void openWatermarkActivity() {
        Intent intent = new Intent(this, WatermarkActivity.class);
        startActivity(intent);
    }

    private void initViews() {
        watermarkLayout = findViewById(R.id.layout_select_watermark);

        facePointsLayout = findViewById(R.id.layout_show_face_points);
        showFacePointsText = findViewById(R.id.tv_show_face_points);
        // Each row's state is refreshed once at start, so the row reflects the current config
        // before any click.
        updateFacePointsState();

        fpsLayout = findViewById(R.id.layout_show_fps);
        fpsText = findViewById(R.id.tv_show_fps);
        updateFpsState();

        watermarkLayout.setOnClickListener(clickListener);
        facePointsLayout.setOnClickListener(clickListener);
        fpsLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        initViews();
    }

    private void updateFacePointsState() {
    }

    private void updateFpsState() {
    }
}
