/*
 * Shows a dialog with a feed ad above confirm and cancel buttons. Both buttons dismiss the dialog
 * first and then notify the optional DialogCallback. The close icon and the back key only dismiss
 * it, and no callback is made. The listener is read at click time, so setListener may be called
 * before or after the dialog is shown.
 */
package com.ks.galberio.imageswap.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ks.base.service.AdRouter;
import com.ks.base.views.dialog.BaseDialog;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.galberio.R;
import com.syridor.common.ApplicationHolder;

public class RewardVipDialog extends BaseDialog {

    private boolean actionTaken;

    private DialogCallback listener;

    private TextView confirmButton;

    private TextView cancelButton;

    private ViewGroup adContainer;

    public RewardVipDialog(Context context) {
        super(context, R.style.Base_CustomDialog);
    }

    public static RewardVipDialog create(Context context) {
        return new RewardVipDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.image_dialog_reward_vip, null),
                createLayoutParams());
        // Taps outside the dialog are ignored, but the back key still cancels it. A cancel made
        // that way reaches neither onConfirm nor onCancel.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        adContainer = findViewById(R.id.feedAdContainer);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton.setOnClickListener(v -> onConfirmClicked(v));
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        findViewById(R.id.reward_vip_close).setOnClickListener(v -> onCloseClicked(v));
        setOnDismissListener(dialog -> onDismissed(dialog));
        loadFeedAd();
    }

    /**
     * The ad is requested only while the host activity is alive. getActivity() must then be a
     * FragmentActivity, or the cast throws. The final argument 0 is passed through unchanged.
     */
    private void loadFeedAd() {
        if (!ApplicationHolder.isActivityAlive(getActivity())) {
            return;
        }
        AdRouter.showFeedAd((FragmentActivity) getActivity(), adContainer, 0);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * The dialog is dismissed before the callback runs, so a listener that opens another dialog or
     * screen does not stack it on top of this one.
     */
    private void onCancelClicked(View v) {
        dismiss();
        actionTaken = true;
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onConfirmClicked(View v) {
        dismiss();
        actionTaken = true;
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onDismissed(DialogInterface dialog) {

    }

    /**
     * Returns this, so the call can be chained onto create(context).
     */
    public RewardVipDialog setListener(DialogCallback listener) {
        this.listener = listener;
        return this;
    }
}
