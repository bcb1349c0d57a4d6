/*
 * Shows one fixed layout and nothing else; onCreate only inflates that resource.
 */
package com.melvitor.androidcustomcamera;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MabcnActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nouse_activity_mabcn);

    }
}
