/*
 * Dialog that offers a reward VIP and shows a feed ad inside itself. onCreate inflates the layout,
 * wires the confirm, cancel and close buttons, then asks AdRouter to fill the ad container.
 * Callers build it with create, attach a DialogCallback through setListener, and show it. Confirm
 * ends in the callback's onDismiss, cancel ends in its onCancel, and close only dismisses.
 */
package com.ks.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ks.base.R;
import com.ks.base.service.AdRouter;
import com.ks.base.views.dialog.BaseDialog;
import com.ks.base.views.dialog.DialogCallback;
import com.syridor.common.ApplicationHolder;

/**
 * 奖励VIP提示弹窗，内含信息流广告
 */
public class RewardVipDialog extends BaseDialog {

    private ViewGroup adContainer;

    private TextView cancelView, confirmView;

    private DialogCallback listener;
    /**
     * Set to true by both the confirm and the cancel click, but not by the close button.
     */
    private boolean confirmed;


    public RewardVipDialog(Context context) {
        super(context, R.style.Base_CustomDialog);
    }

    public static RewardVipDialog create(Context context) {
        return new RewardVipDialog(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, so its size comes only from createLayoutParams.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.image_dialog_reward_vip, null), createLayoutParams());
        // The back key can close the dialog, but a tap outside it cannot.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        adContainer = findViewById(R.id.feedAdContainer);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView.setOnClickListener(this::onConfirmClick);
        cancelView.setOnClickListener(this::onCancelClick);
        findViewById(R.id.reward_vip_close).setOnClickListener(this::onCloseClick);
        setOnDismissListener(this::onDismissed);
        // Runs last because the ad needs adContainer, which is only found above.
        loadFeedAd();
    }

    private void onDismissed(DialogInterface dialog) {

    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void loadFeedAd() {
        // The ad is shown only while the host activity is alive; the cast assumes that activity is
        // a FragmentActivity.
        if (ApplicationHolder.isActivityAlive(getActivity())) {
            AdRouter.showFeedAd((FragmentActivity) getActivity(), adContainer, 0);
        }
    }

    private void onCancelClick(View view) {
        // Dismisses first, then reports the choice; the listener may be null, in which case
        // nothing is reported.
        dismiss();
        confirmed = true;
        if (listener != null)
            listener.onCancel();
    }

    private void onConfirmClick(View view) {
        dismiss();
        confirmed = true;
        // Confirm is reported through onDismiss, not through a separate confirm callback.
        if (listener != null)
            listener.onDismiss();
    }


    /**
     * Returns this so it can be chained after create.
     */
    public RewardVipDialog setListener(DialogCallback listener) {
        this.listener = listener;
        return this;
    }
}
