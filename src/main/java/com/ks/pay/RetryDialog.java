/*
 * A cancellable dialog with content text, a confirm button, an optional cancel button and a close
 * icon. Callers set the text and a DialogCallback through the chained setters before show(),
 * because onCreate reads them only once. The callback methods are mapped as follows: confirm calls
 * onDismiss, cancel calls onCancel, and a dismissal with no button pressed, such as the close
 * icon, back or an outside touch, calls onConfirm.
 */
package com.ks.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ks.base.views.dialog.BaseDialog;
import com.ks.base.views.dialog.DialogCallback;
import com.syridor.pay.R;

public class RetryDialog extends BaseDialog {
    private DialogCallback listener;
    private String content;
    private String cancelText;
    private String confirmText;
    /**
     * Both button handlers set this before dismiss(), so the onDismissed run triggered by that
     * dismiss skips its onConfirm call.
     */
    private boolean actionTaken;

    private TextView confirmButton;
    private TextView contentView;
    private TextView cancelButton;

    private void onDismissed(DialogInterface dialog) {
        if (actionTaken) return;
        if (listener != null) listener.onConfirm();
    }

    private void onConfirmClicked(View view) {
        actionTaken = true;
        dismiss();
        if (listener != null) listener.onDismiss();
    }

    private void onCancelClicked(View view) {
        actionTaken = true;
        dismiss();
        if (listener != null) listener.onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dakacam_pay_dialog_retry, null), createLayoutParams());
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        cancelButton = findViewById(R.id.retry_dialog_cancel);
        confirmButton = findViewById(R.id.retry_dialog_confirm);
        contentView = findViewById(R.id.retry_dialog_content);

        // Setters called after onCreate change only the fields, not the views. An empty text keeps
        // the layout's default text, and an empty cancelText hides the cancel button.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(this::onConfirmClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        findViewById(R.id.retry_close_img).setOnClickListener(this::onCloseClicked);
        setOnDismissListener(this::onDismissed);

    }

    public RetryDialog(@NonNull Context context) {
        super(context, R.style.Base_CustomDialogTransparent);
    }

    /**
     * 关闭弹窗
     */
    private void onCloseClicked(View view) {
        // actionTaken stays false on this path, so onDismissed calls the listener's onConfirm.
        dismiss();
    }


    public static RetryDialog create(Context context) {
        return new RetryDialog(context);
    }

    public RetryDialog setListener(DialogCallback listener) {
        this.listener = listener;
        return this;
    }
    public RetryDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public RetryDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public RetryDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }


}
