/*
 * Shows a non-cancelable tip in a transparent-styled dialog 320 dp wide and as tall as its
 * content; create() only calls the constructor, and tapping camera_tip_know is the one shown way
 * to close it.
 */
package com.ks.videoedit.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ks.base.utils.DensityUtils;
import com.ks.base.views.dialog.BaseDialog;
import com.ks.videoedit.R;

public class CameraTipDialog extends BaseDialog {
    public CameraTipDialog(Context context) {
        super(context, R.style.Base_CustomDialogTransparent);
    }

    public static CameraTipDialog create(Context context) {
        return new CameraTipDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dpToPx(getContext(), 320), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dakacam_dialog_camera_tip, null), params);
        // With cancel disabled the back key does not close the dialog, so the click listener below
        // is the only way out.
        setCancelable(false);
        findViewById(R.id.camera_tip_know).setOnClickListener(this::onKnowClick);
    }

    private void onKnowClick(View v) {
        dismiss();
    }
}
