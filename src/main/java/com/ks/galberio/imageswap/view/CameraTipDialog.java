/*
 * Shows a transparent-styled tip dialog 320 dp wide with wrapped height. The back key cannot close
 * it, so tapping the "know" view is its only way to close.
 */
package com.ks.galberio.imageswap.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ks.base.utils.DimensionUtils;
import com.ks.base.views.dialog.BaseDialog;
import com.ks.galberio.R;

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
        // The width is converted from 320 dp to pixels for the current density, so the dialog
        // keeps the same physical width on every screen.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DimensionUtils.dp(getContext(), 320.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.image_dialog_camera_tip, null),
                layoutParams);
        // With cancelling turned off, the back key does nothing, which leaves the "know" view as
        // the only exit.
        setCancelable(false);
        findViewById(R.id.camera_tip_know).setOnClickListener(v -> onKnowClicked(v));
    }

    private void onKnowClicked(View v) {
        dismiss();
    }
}
