/*
 * Shows an alert with confirm and cancel buttons, where callers chain setters for text, colors,
 * sizes, gravity and back-key cancelability. The setters only store fields. Android calls onCreate
 * once, when the dialog is first created or shown, and it inflates base_dialog_two_button and then
 * runs initViews, updateViews and bindListeners in that order, since each step needs the views
 * from the one before. Zero values for colors, sizes and gravity mean "keep the layout default".
 * Every button tap dismisses the dialog before calling the listener, if one is set.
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
public class TwoButtonDialog extends BaseDialog {
    private TwoButtonListener listener;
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
     * Zero means unset. Both sizes are applied in dip units in updateViews.
     */
    private float titleTextSize;
    private float contentTextSize;
    /**
     * Defaults to true, so the back key cancels unless setCancelableFlag(false) is called before
     * the first show.
     */
    private boolean cancelable = true;
    private int contentGravity;

    private TwoButtonDialog(Context context) {
        this(context, R.style.Base_CustomDialog);
        this.context = context;
    }

    private TwoButtonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 静态创建dialog实例
     */
    public static TwoButtonDialog create(Context context) {
        return new TwoButtonDialog(context);
    }

    public TwoButtonDialog setListener(TwoButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public TwoButtonDialog setConfirmTextColor(@ColorInt int confirmTextColor) {
        this.confirmTextColor = confirmTextColor;
        return this;
    }

    public TwoButtonDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public TextView getContentView() {
        return contentView;
    }

    public TwoButtonDialog setContentTextColor(@ColorInt int contentTextColor) {
        this.contentTextColor = contentTextColor;
        return this;
    }

    public TwoButtonDialog setConfirmText(int confirmText) {
        this.confirmText = context.getString(confirmText);
        return this;
    }

    public TwoButtonDialog setTitleTextColor(@ColorInt int titleTextColor) {
        this.titleTextColor = titleTextColor;
        return this;
    }

    public TwoButtonDialog setCancelTextColor(@ColorInt int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        return this;
    }

    public TwoButtonDialog setContentGravity(int gravity) {
        this.contentGravity = gravity;
        return this;
    }

    /**
     * The int is widened to float and later applied with COMPLEX_UNIT_DIP. setContentTextSize(14)
     * yields 14 dip.
     */
    public TwoButtonDialog setContentTextSize(int sp) {
        this.contentTextSize = sp;
        return this;
    }

    public TwoButtonDialog setCancelText(int cancelText) {
        this.cancelText = context.getString(cancelText);
        return this;
    }

    public TwoButtonDialog setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    public TwoButtonDialog setContentText(CharSequence contentCharSequence) {
        this.contentCharSequence = contentCharSequence;
        return this;
    }

    public TwoButtonDialog setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    public TwoButtonDialog setTitleText(int titleText) {
        this.titleText = context.getString(titleText);
        return this;
    }

    public TwoButtonDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public TwoButtonDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /**
     * 设置是否可以通过返回键取消对话框
     */
    public TwoButtonDialog setCancelableFlag(boolean cancelable) {
        // Read only in updateViews during onCreate, so changing it after the first show has no
        // effect.
        this.cancelable = cancelable;
        return this;
    }

    public TwoButtonDialog setHintText(int hintText) {
        this.hintText = context.getString(hintText);
        return this;
    }

    public TwoButtonDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public TwoButtonDialog setContentText(int contentText) {
        this.contentText = context.getString(contentText);
        return this;
    }

    private void initViews() {
        titleView = findViewById(R.id.clip_max_duration_tip);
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

        // Cancelability is applied here, not in the setter. Outside touches are always disabled
        // regardless of the flag.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // This caller size can be overwritten below. With titleTextSize 20 and a non-empty hint,
        // the title ends at 16 dip.
        if (titleTextSize != 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
        }
        if (titleTextColor != 0) {
            titleView.setTextColor(titleTextColor);
        }

        // Applied before the visibility check, so a size set for empty content is harmless but
        // unused.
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
            // A zero color is skipped and the layout color is kept.
            if (contentTextColor != 0) {
                contentView.setTextColor(contentTextColor);
            }

            // A non-empty CharSequence wins over contentText. LinkMovementMethod makes its
            // ClickableSpans tappable, and the base_transparent highlight suppresses the tap tint.
            if (!TextUtils.isEmpty(contentCharSequence)) {
                contentView.setText(contentCharSequence);
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setHighlightColor(context.getResources().getColor(R.color.base_transparent));
            } else {
                contentView.setText(contentText);
            }
            // Zero (Gravity.NO_GRAVITY) cannot be applied and leaves the layout gravity.
            if (contentGravity != 0) {
                contentView.setGravity(contentGravity);
            }
        }

        //hint
        if (TextUtils.isEmpty(hintText)) {
            hintView.setVisibility(View.GONE);
        } else {
            // A non-empty hint forces the title to 16 dip, overriding titleTextSize.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintView.setText(hintText);
        }

        //confirm button
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        // The button color is applied independently of the text, so it works even when the label
        // comes from the layout.
        if (confirmTextColor != 0) {
            confirmButton.setTextColor(confirmTextColor);
        }

        //cancel button
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (cancelTextColor != 0) {
            cancelButton.setTextColor(cancelTextColor);
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss comes before onCancel. Without a listener, the tap only closes the
                // dialog.
                dismiss();
                if (listener != null) {
                    listener.onCancel(TwoButtonDialog.this);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss comes before onConfirm, so the callback runs on a dialog that is already
                // closing.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(TwoButtonDialog.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout params come from createLayoutParams, and the inflated root is attached with a
        // null parent.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.base_dialog_two_button, null, false), createLayoutParams());
        initViews();
        updateViews();
        bindListeners();
    }


    /**
     * Each button maps to exactly one method, and both methods receive the dialog that was tapped.
     */
    public interface TwoButtonListener {
        void onConfirm(TwoButtonDialog dialog);

        void onCancel(TwoButtonDialog dialog);
    }
}
