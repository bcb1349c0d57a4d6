/*
 * Shows a tip dialog on a transparent dialog style, with its layout set to 320 dp wide and
 * wrap-content height. It cannot be cancelled, and it closes when its acknowledge view is tapped.
 */
package com.ks.cutout.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ks.base.utils.DensityUtils;
import com.ks.base.views.dialog.BaseDialog;
import com.ks.cutout.R;

public class CameraTipDialog extends BaseDialog {
    public CameraTipDialog(Context context) {
        super(context, R.style.Base_CustomDialogTransparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is converted from dp to pixels so the dialog keeps the same physical size on
        // any screen density.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.dp2px(getContext(), 320.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dakacam_cut_dialog_camera_tip, null);
        setContentView(inflate, layoutParams);
        // Back presses and outside taps cannot close it, which leaves the acknowledge click below
        // as its own way out.
        setCancelable(false);

        findViewById(R.id.camera_tip_know).setOnClickListener(this::onKnowClicked);
    }

    private void onKnowClicked(View v) {
        dismiss();
    }

    public static CameraTipDialog create(Context context) {
        return new CameraTipDialog(context);
    }
}
