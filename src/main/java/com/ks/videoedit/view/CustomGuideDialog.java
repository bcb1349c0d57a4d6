/*
 * Shows the guide layout in a transparent-styled dialog fixed at 320 dp wide with its height
 * wrapping the content; the back key cannot cancel it, and tapping custom_guide_know is the only
 * shown way to dismiss it.
 */
package com.ks.videoedit.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ks.base.utils.DensityUtils;
import com.ks.base.views.dialog.BaseDialog;
import com.ks.videoedit.R;

public class CustomGuideDialog extends BaseDialog {
    public CustomGuideDialog(@NonNull Context context) {
        super(context, R.style.Base_CustomDialogTransparent);
    }

    public static CustomGuideDialog create(Context context) {
        return new CustomGuideDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The explicit LayoutParams are needed because the view is inflated with a null parent,
        // which leaves the layout root's own width and height unused.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dpToPx(getContext(), 320), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dakacam_custom_dialog_guide, null), params);
        setCancelable(false);
        findViewById(R.id.custom_guide_know).setOnClickListener(this::onKnowClick);
    }

    private void onKnowClick(View v) {
        dismiss();
    }
}
