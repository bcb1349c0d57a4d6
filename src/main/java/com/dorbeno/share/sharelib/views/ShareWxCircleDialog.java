/*
 * A dialog with a confirm area and a close icon: confirming dismisses and then notifies the
 * callback, while closing only dismisses. Its content is inflated in onCreate at a fixed 320 dp
 * width.
 */
package com.dorbeno.share.sharelib.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ks.base.utils.DensityUtils;
import com.ks.base.views.dialog.BaseDialog;
import com.ks.base.views.dialog.DialogCallback;
import com.dorbeno.share.R;

public class ShareWxCircleDialog extends BaseDialog {

    public ShareWxCircleDialog(Context context) {
        super(context, R.style.Base_CustomDialogTransparent);
    }

    private DialogCallback callback;

    public static ShareWxCircleDialog newInstance(Context context) {
        return new ShareWxCircleDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 320 dp is converted to pixels for the screen density, for example 960 px at density 3,
        // while the height wraps the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dpToPx(getContext(), 320F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.share_wx_circle_dialog, null);
        setContentView(view, params);

        findViewById(R.id.share_wx_circle_layout).setOnClickListener(this::onConfirmClick);

        findViewById(R.id.img_close).setOnClickListener(this::onCloseClick);
    }


    private void onCloseClick(View view) {
        dismiss();
    }
    public ShareWxCircleDialog setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The dialog is dismissed before the callback runs. DialogCallback.onDismiss is called only
     * from here, not from the close icon.
     */
    private void onConfirmClick(View view) {
        dismiss();
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
