/*
 * Shows a confirm/cancel dialog whose content may be a styled CharSequence with tappable links.
 * Chained setters only store values. onCreate inflates base_privacy_dialog at a width of screen
 * width minus 86 dp, blocks cancelling by back key and outside touch, then runs initViews,
 * updateViews and bindListeners in that order. updateViews needs the views found by initViews, and
 * bindListeners needs the buttons. Because the back key and outside touch cannot close it, only
 * the two buttons close it. Each button dismisses the dialog and then calls the matching listener
 * method if a listener is set.
 */
package com.ks.base.views.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.ks.base.R;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.ScreenUtils2;

/**
 * @Description AlertDialog 可选最多两个按钮
 */
public class PrivacyDialog extends BaseDialog {
    private PrivacyListener listener;
    private TextView titleView;
    private TextView contentView;
    private TextView hintView;
    private TextView confirmButton;
    private TextView cancelButton;
    private String titleText;
    private String contentText;
    /**
     * Takes priority over contentText. When this is non-empty, contentText is never shown.
     */
    private CharSequence contentCharSequence;
    private String hintText;
    private String confirmText;
    private String cancelText;
    private int titleTextColor;
    private int contentTextColor;
    private int contentGravity;

    private PrivacyDialog(Context context) {
        this(context, R.style.Base_CustomDialog);
        this.context = context;
    }

    private PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 静态创建dialog实例
     */
    public static PrivacyDialog create(Context context) {
        return new PrivacyDialog(context);
    }

    public PrivacyDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    /**
     * Overload choice is by static type. A String argument goes to the String overload, while a
     * Spanned, or a String held in a CharSequence variable, lands here and enables link handling.
     */
    public PrivacyDialog setContentText(CharSequence contentCharSequence) {
        this.contentCharSequence = contentCharSequence;
        return this;
    }


    public PrivacyDialog setTitleText(int titleText) {
        this.titleText = context.getString(titleText);
        return this;
    }


    public PrivacyDialog setContentText(int contentText) {
        this.contentText = context.getString(contentText);
        return this;
    }

    public PrivacyDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }



    public PrivacyDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }


    public PrivacyDialog setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }


    /**
     * Returns null until onCreate has run initViews, which happens when the dialog is first
     * created or shown.
     */
    public TextView getContentView() {
        return contentView;
    }


    public PrivacyDialog setListener(PrivacyListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 0 means unset in updateViews, so fully transparent 0x00000000 cannot be requested.
     */
    public PrivacyDialog setContentTextColor(@ColorInt int contentTextColor) {
        this.contentTextColor = contentTextColor;
        return this;
    }


    public PrivacyDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /**
     * 点击按钮文本内容
     */
    public PrivacyDialog setConfirmText(int confirmText) {
        this.confirmText = context.getString(confirmText);
        return this;
    }

    public PrivacyDialog setCancelText(int cancelText) {
        this.cancelText = context.getString(cancelText);
        return this;
    }


    public PrivacyDialog setTitleTextColor(@ColorInt int titleTextColor) {
        this.titleTextColor = titleTextColor;
        return this;
    }


    /**
     * 0 means unset, so Gravity.NO_GRAVITY (0) cannot be applied and the layout's gravity is kept.
     */
    public PrivacyDialog setContentGravity(int gravity) {
        this.contentGravity = gravity;
        return this;
    }

    public PrivacyDialog setHintText(int hintText) {
        this.hintText = context.getString(hintText);
        return this;
    }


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

        // A zero color is skipped and the title keeps its layout color.
        if (titleTextColor != 0) {
            titleView.setTextColor(titleTextColor);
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

            // LinkMovementMethod lets ClickableSpans inside the CharSequence receive taps. Plain
            // contentText gets no movement method.
            if (!TextUtils.isEmpty(contentCharSequence)) {
                contentView.setText(contentCharSequence);
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                // Sets the highlight to the base_transparent color resource so a tapped link shows
                // no selection tint.
                contentView.setHighlightColor(context.getResources().getColor(R.color.base_transparent));
            } else {
                contentView.setText(contentText);
            }
            if (contentGravity != 0) {
                contentView.setGravity(contentGravity);
            }
        }

        //hint
        if (TextUtils.isEmpty(hintText)) {
            hintView.setVisibility(View.GONE);
        } else {
            // Any non-empty hint forces the title to 16 dip, even when the content is present.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintView.setText(hintText);
        }

        //confirm button
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }


        //cancel button
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first and onCancel runs afterwards. With no listener,
                // the tap just closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onCancel(PrivacyDialog.this);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(PrivacyDialog.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.base_privacy_dialog, null, false);
        // Width is screen width minus 86 dp converted to pixels. On a 1080 px screen at 3x density
        // that is 1080 - 258 = 822 px, and the height wraps the content.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ScreenUtils2.getScreenWidth() - DimensionUtils.dpToPx(getContext(), 86), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layout, lp);


        // Back key and outside touch are both disabled, so the buttons are the only way to close
        // the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
        updateViews();
        bindListeners();
    }


    public interface PrivacyListener {
        void onConfirm(PrivacyDialog dialog);

        void onCancel(PrivacyDialog dialog);
    }
}
