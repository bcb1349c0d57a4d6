/*
 * A non-cancelable confirm dialog with two buttons. The fluent with* setters store text, colors
 * and gravity in fields. onCreate inflates the layout, looks up the views, copies those fields
 * into them and wires the buttons. The fields are read only during onCreate, so with* calls made
 * after the first show do not change what is displayed. Each button dismisses first and then calls
 * the matching Listener method if one is set. Both constructors are private, so instances come
 * from create.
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
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.ScreenUtils;

public class PrivacyDialog2 extends BaseDialog {
    private Listener listener;
    private String title;
    /**
     * A value of 0 means keep the layout's gravity; the two color fields below use 0 the same way.
     */
    private int contentGravity;
    private int contentColor;
    private int titleColor;
    private String confirmText;
    private String cancelText;
    private String content;
    private String hint;
    /**
     * Takes precedence over content when both are set, and it is the only path that makes links
     * tappable.
     */
    private CharSequence contentText;

    private TextView titleView;
    private TextView contentView;
    private TextView hintView;
    private TextView confirmButton;
    private TextView cancelButton;

    public interface Listener {
        void onConfirm(PrivacyDialog2 dialog);
        void onCancel(PrivacyDialog2 dialog);
    }

    private PrivacyDialog2(Context context) {
        this(context, R.style.Base_CustomDialog);
        this.context = context;
    }

    public static PrivacyDialog2 create(Context context) {
        return new PrivacyDialog2(context);
    }

    public PrivacyDialog2 withConfirmText(String text) {
        this.confirmText = text;
        return this;
    }

    /**
     * A String argument resolves to the more specific withContent(String), so only non-String
     * sequences such as spanned text reach this overload.
     */
    public PrivacyDialog2 withContent(CharSequence text) {
        this.contentText = text;
        return this;
    }

    /**
     * The string is resolved at call time with the stored context; the int overloads below work
     * the same way.
     */
    public PrivacyDialog2 withTitle(int id) {
        this.title = context.getString(id);
        return this;
    }

    public PrivacyDialog2 withContent(int id) {
        this.content = context.getString(id);
        return this;
    }

    public PrivacyDialog2 withContent(String content) {
        this.content = content;
        return this;
    }

    public PrivacyDialog2 withCancelText(String text) {
        this.cancelText = text;
        return this;
    }

    public PrivacyDialog2 withHint(String string) {
        this.hint = string;
        return this;
    }

    /**
     * Returns null until onCreate has run bindViews.
     */
    public TextView getContentView() {
        return contentView;
    }

    public PrivacyDialog2 withListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public PrivacyDialog2 withContentColor(@ColorInt int color) {
        this.contentColor = color;
        return this;
    }

    public PrivacyDialog2 withTitle(String title) {
        this.title = title;
        return this;
    }

    public PrivacyDialog2 withConfirmText(int id) {
        this.confirmText = context.getString(id);
        return this;
    }

    public PrivacyDialog2 withCancelText(int id) {
        this.cancelText = context.getString(id);
        return this;
    }

    public PrivacyDialog2 withTitleColor(@ColorInt int color) {
        this.titleColor = color;
        return this;
    }

    public PrivacyDialog2 withContentGravity(int gravity) {
        this.contentGravity = gravity;
        return this;
    }

    public PrivacyDialog2 withHint(int id) {
        this.hint = context.getString(id);
        return this;
    }


    private PrivacyDialog2(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, so the size is passed explicitly: screen width
        // minus 86 dp, with the height wrapping the content.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.base_privacy_dialog,null,false), new ViewGroup.LayoutParams(
                ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(getContext(), 86),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Neither the back key nor an outside tap closes the dialog, so the user has to pick a
        // button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindViews();
        bindData();
        setClickListeners();
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing before the callback lets the listener see the dialog already
                        // gone, for example before it opens another dialog.
                        dismiss();
                        if (listener != null) {
                            listener.onCancel(PrivacyDialog2.this);
                        }
                    }
                });
        confirmButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onConfirm(PrivacyDialog2.this);
                        }
                    }
                });
    }

    private void bindData() {
        // The title is made visible only when text exists; otherwise it keeps the layout's
        // visibility. The title color is still applied in either case.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (titleColor != 0) {
            titleView.setTextColor(titleColor);
        }
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(contentText)) {
            contentView.setVisibility(View.GONE);
            // The title drops to 16 dp in every case except content present with no hint. No
            // content and no hint is handled here; a hint, with or without content, is handled
            // further down.
            if (TextUtils.isEmpty(hint)) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
        } else {
            if (contentColor != 0) {
                contentView.setTextColor(contentColor);
            }
            if (!TextUtils.isEmpty(contentText)) {
                contentView.setText(contentText);

                // LinkMovementMethod makes clickable spans respond to taps, and the transparent
                // highlight avoids a colored flash on the tapped span.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setHighlightColor(
                        context.getResources().getColor(R.color.base_transparent));
            } else {
                // Plain content gets no movement method, so nothing in it is tappable.
                contentView.setText(content);
            }

            if (contentGravity != 0) {
                contentView.setGravity(contentGravity);
            }
        }

        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(View.GONE);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintView.setText(hint);
        }

        // Empty or null text leaves the button label from the layout; the cancel button works the
        // same way.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
    }

    private void bindViews() {
        // This must run after setContentView, because findViewById searches the content view set
        // in onCreate.
        titleView =  findViewById(R.id.clip_max_duration_tip);
        contentView =  findViewById(R.id.tv_content);
        hintView =  findViewById(R.id.tv_hint);
        confirmButton =  findViewById(R.id.tv_confirm);
        cancelButton =  findViewById(R.id.tv_cancel);
    }
}
