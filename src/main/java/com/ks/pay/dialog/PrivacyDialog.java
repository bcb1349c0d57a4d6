/*
 * Modal two-button dialog whose title, content, hint, colors and button labels are stored by
 * chained setters and applied to the inflated layout only in onCreate. Callers get an instance
 * from create, configure it, then show it. Because populateViews runs once in onCreate, setters
 * called after that do not change the visible views. Both buttons dismiss the dialog and then
 * notify the optional listener.
 */
package com.ks.pay.dialog;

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
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.ks.base.R;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.ScreenUtils2;
import com.ks.base.views.dialog.BaseDialog;

public class PrivacyDialog extends BaseDialog {

    private String title;
    private String content;
    /**
     * Styled text, such as text carrying clickable spans; when non-empty it is shown instead of
     * the plain content string.
     */
    private CharSequence contentText;
    private String hint;
    private String confirmText;
    private String cancelText;
    private TextView titleView;
    private TextView contentView;
    private TextView hintView;
    private TextView confirmView;
    private TextView cancelView;
    private PrivacyDialogListener listener;
    /**
     * These three use 0 to mean "not set", so a fully transparent color or a gravity of 0 is
     * ignored and the layout's value stays.
     */
    private int contentColor;
    private int contentGravity;
    private int titleColor;

    /**
     * The only way to get an instance, since both constructors are private.
     */
    public static PrivacyDialog create(Context context) {
        return new PrivacyDialog(context);
    }

    private PrivacyDialog(@NonNull Context context) {
        this(context, R.style.Base_CustomDialog);
        this.context = context;

    }

    private PrivacyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The context is kept so that the resource-id setters can resolve strings before onCreate
        // runs.
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.base_privacy_dialog, null, false);
        // The width leaves 86dp of total horizontal margin against the screen width, and the
        // height wraps the content.
        setContentView(dialogView, new ViewGroup.LayoutParams(ScreenUtils2.getScreenWidth() - DimensionUtils.dpToPx(getContext(), 86.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        // The back key and outside taps cannot close the dialog, so it ends only through the two
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // findViews must run first, because the next two calls dereference the view fields it
        // fills.
        findViews();
        populateViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, in both buttons.
                dismiss();
                if (listener != null) {
                    listener.onCancel(PrivacyDialog.this);
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(PrivacyDialog.this);
                }
            }
        });
    }

    private void populateViews() {
        // Only this line makes the title visible; with no title, it keeps whatever visibility the
        // layout gives it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (titleColor != 0) {
            titleView.setTextColor(titleColor);
        }
        // Either content form counts as content; with neither, the content view is removed.
        if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(contentText)) {
            if (contentColor != 0) {
                contentView.setTextColor(contentColor);
            }
            if (!TextUtils.isEmpty(contentText)) {
                contentView.setText(contentText);
                // LinkMovementMethod makes clickable spans in the text respond to taps, and the
                // transparent highlight hides the pressed-link tint.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setHighlightColor(context.getResources().getColor(R.color.base_transparent));
            }else{
                contentView.setText(content);
            }
            if (contentGravity != 0) {
                contentView.setGravity(contentGravity);
            }
        } else {
            contentView.setVisibility(View.GONE);
            // The title becomes 16dp unless content is present and the hint is empty; for example,
            // with no content and no hint it is set here, and with a hint it is set below.
            if (TextUtils.isEmpty(hint)) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
        }
        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(View.GONE);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintView.setText(hint);
        }
        // An empty label keeps the layout's default button text.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
    }

    private void findViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        hintView = findViewById(R.id.tv_hint);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView = findViewById(R.id.tv_cancel);
    }

    /**
     * Resolves the string at call time, unlike the views, which are filled later in onCreate.
     */
    public PrivacyDialog setTitleText(@StringRes int titleResId) {
        this.title = context.getString(titleResId);
        return this;
    }

    public PrivacyDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    public PrivacyDialog setContent(@StringRes int contentResId) {
        this.content = context.getString(contentResId);
        return this;
    }

    public PrivacyDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Java sends a String argument to setContent(String), so only non-String values such as
     * Spanned text reach contentText.
     */
    public PrivacyDialog setContent(CharSequence content) {
        this.contentText = content;
        return this;
    }

    public PrivacyDialog setHint(@StringRes int hintResId) {
        this.hint = context.getString(hintResId);
        return this;
    }

    public PrivacyDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public PrivacyDialog setConfirmText(@StringRes int confirmTextResId) {
        this.confirmText = context.getString(confirmTextResId);
        return this;
    }

    public PrivacyDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public PrivacyDialog setCancelText(@StringRes int cancelTextResId) {
        this.cancelText = context.getString(cancelTextResId);
        return this;
    }

    public PrivacyDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public PrivacyDialog setListener(PrivacyDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public PrivacyDialog setContentColor(@ColorInt int color) {
        this.contentColor = color;
        return this;
    }

    /**
     * Returns null until onCreate has run findViews.
     */
    public TextView getContentView() {
        return this.contentView;
    }

    public PrivacyDialog setTitleColor(@ColorInt int color){
        this.titleColor = color;
        return this;
    }

    public PrivacyDialog setContentGravity(int gravity) {
        contentGravity = gravity;
        return this;
    }

    /**
     * Each callback runs after the dialog has already been dismissed.
     */
    public interface PrivacyDialogListener {
        void onConfirm(PrivacyDialog dialog);

        void onCancel(PrivacyDialog dialog);
    }
}
