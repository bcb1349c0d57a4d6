/*
 * Builds a confirm/cancel prompt from the base_upgrade_dialog layout, configured by chained
 * setters that only record text, colors, sizes, gravity and cancelability. Android calls onCreate
 * once, when the dialog is first created or shown. There, initViews finds the title under
 * R.id.tv_title along with the other views, updateViews applies the recorded values with zero
 * meaning "leave as laid out", and bindListeners wires both buttons. Field for field it matches
 * TwoButtonDialog in the same package, differing only in layout, title id and listener type. Each
 * tap dismisses the dialog before the listener is told.
 */
package com.ks.base.views.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.ks.base.R;

/**
 * @Description AlertDialog 可选最多两个按钮
 */
public class UpgradeDialog extends BaseDialog {
    private UpgradeListener listener;
    private TextView titleView;
    private TextView contentView;
    private TextView hintView;
    private TextView confirmButton;
    private TextView cancelButton;
    private String titleText;
    private String contentText;
    private CharSequence contentCharSequence;
    private String hintText;
    private String confirmText;
    private String cancelText;
    private int titleTextColor;
    private int contentTextColor;
    private int confirmTextColor;
    private int cancelTextColor;
    /**
     * A value of 0 marks a size as unset. When applied, sizes use the dip unit.
     */
    private float titleTextSize;
    private float contentTextSize;
    /**
     * True by default, so the back key closes the dialog unless the flag is cleared before the
     * first show.
     */
    private boolean cancelable = true;
    private int contentGravity;

    private UpgradeDialog(Context context) {
        this(context, R.style.Base_CustomDialog);
        this.context = context;
    }

    private UpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 静态创建dialog实例
     */
    public static UpgradeDialog create(Context context) {
        return new UpgradeDialog(context);
    }

    public UpgradeDialog setListener(UpgradeListener listener) {
        this.listener = listener;
        return this;
    }

    public UpgradeDialog setConfirmTextColor(@ColorInt int confirmTextColor) {
        this.confirmTextColor = confirmTextColor;
        return this;
    }

    public UpgradeDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /**
     * Null until onCreate has run initViews.
     */
    public TextView getContentView() {
        return contentView;
    }

    public UpgradeDialog setContentTextColor(@ColorInt int contentTextColor) {
        this.contentTextColor = contentTextColor;
        return this;
    }

    public UpgradeDialog setConfirmText(int confirmText) {
        this.confirmText = context.getString(confirmText);
        return this;
    }

    public UpgradeDialog setTitleTextColor(@ColorInt int titleTextColor) {
        this.titleTextColor = titleTextColor;
        return this;
    }

    public UpgradeDialog setCancelTextColor(@ColorInt int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        return this;
    }

    public UpgradeDialog setContentGravity(int gravity) {
        this.contentGravity = gravity;
        return this;
    }

    /**
     * The int is stored as a float and later applied as dip. For example, 15 gives 15 dip.
     */
    public UpgradeDialog setContentTextSize(int sp) {
        this.contentTextSize = sp;
        return this;
    }

    public UpgradeDialog setCancelText(int cancelText) {
        this.cancelText = context.getString(cancelText);
        return this;
    }

    public UpgradeDialog setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    public UpgradeDialog setContentText(CharSequence contentCharSequence) {
        this.contentCharSequence = contentCharSequence;
        return this;
    }

    public UpgradeDialog setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    public UpgradeDialog setTitleText(int titleText) {
        this.titleText = context.getString(titleText);
        return this;
    }

    public UpgradeDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public UpgradeDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /**
     * 设置是否可以通过返回键取消对话框
     */
    public UpgradeDialog setCancelableFlag(boolean cancelable) {
        // Takes effect only when updateViews runs in onCreate, not immediately.
        this.cancelable = cancelable;
        return this;
    }

    public UpgradeDialog setHintText(int hintText) {
        this.hintText = context.getString(hintText);
        return this;
    }

    public UpgradeDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public UpgradeDialog setContentText(int contentText) {
        this.contentText = context.getString(contentText);
        return this;
    }

    /**
     * Must follow setContentView. Every field here is dereferenced unchecked by updateViews and
     * bindListeners.
     */
    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        hintView = findViewById(R.id.tv_hint);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);
    }

    private void updateViews() {
        //title
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }

        // The back-key behaviour follows the flag, but outside touches are always ignored.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // Later branches may replace this size with 16 dip. With a non-empty hint, titleTextSize
        // has no lasting effect.
        if (titleTextSize != 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
        }
        if (titleTextColor != 0) {
            titleView.setTextColor(titleTextColor);
        }

        if (contentTextSize != 0) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentTextSize);
        }

        //content
        if (TextUtils.isEmpty(contentText) && TextUtils.isEmpty(contentCharSequence)) {//content为空
            contentView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(hintText)) {// content hint都为空
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
        } else {
            if (contentTextColor != 0) {
                contentView.setTextColor(contentTextColor);
            }

            // Styled content takes precedence. LinkMovementMethod routes taps to its
            // ClickableSpans, and the base_transparent highlight avoids a colored flash.
            if (!TextUtils.isEmpty(contentCharSequence)) {
                contentView.setText(contentCharSequence);
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setHighlightColor(context.getResources().getColor(R.color.base_transparent));
            } else {
                contentView.setText(contentText);
            }
            // Gravity 0 is treated as unset, so the layout's gravity remains.
            if (contentGravity != 0) {
                contentView.setGravity(contentGravity);
            }
        }

        //hint
        if (TextUtils.isEmpty(hintText)) {
            hintView.setVisibility(View.GONE);
        } else {
            // Any non-empty hint forces the title to 16 dip.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintView.setText(hintText);
        }

        //confirm button
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        // A zero color keeps the layout color. This is applied even when confirmText is empty.
        if (confirmTextColor != 0) {
            confirmButton.setTextColor(confirmTextColor);
        }

        //cancel button
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        // Same zero rule for the cancel button color.
        if (cancelTextColor != 0) {
            cancelButton.setTextColor(cancelTextColor);
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first. onCancel runs only if a listener was set.
                dismiss();
                if (listener != null) {
                    listener.onCancel(UpgradeDialog.this);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first. onConfirm runs only if a listener was set.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(UpgradeDialog.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated without a parent and sized by createLayoutParams.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.base_upgrade_dialog, null, false), createLayoutParams());
        initViews();
        updateViews();
        bindListeners();
    }

    /**
     * Callers learn which button closed the dialog, and they receive the dialog instance itself.
     */
    public interface UpgradeListener {
        void onConfirm(UpgradeDialog dialog);

        void onCancel(UpgradeDialog dialog);
    }
}
