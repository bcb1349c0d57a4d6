/*
 * Shows a single-button alert built through chained setters that only store strings, which are
 * applied to the views later. Android calls onCreate once, when the dialog is first created or
 * shown. At that point the layout is inflated, initViews looks up the four TextViews, updateViews
 * pushes the stored text into them, and bindListeners wires the button. Because the setters never
 * touch views, calling them after the first show changes nothing on screen. A tap on the button
 * always dismisses the dialog first, then notifies the optional listener.
 */
package com.ks.base.views.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ks.base.R;

/**
 * @Description AlertDialog 单个按钮
 */
public class OneButtonDialog extends BaseDialog {
    /**
     * Assigned only through setListener, which skips null, so once set it cannot be cleared back
     * to null.
     */
    private OneButtonListener listener;
    private TextView titleView;
    private TextView contentView;
    private TextView hintView;
    private TextView confirmButton;
    private String titleText;
    private String contentText;
    private String hintText;
    private String confirmText;

    /**
     * The constructors are private, so instances come only from create(), which always uses the
     * Base_CustomDialog theme.
     */
    private OneButtonDialog(Context context) {
        this(context, R.style.Base_CustomDialog);
        this.context = context;
    }

    private OneButtonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 静态创建dialog实例
     */
    public static OneButtonDialog create(Context context) {
        return new OneButtonDialog(context);
    }

    /**
     * A null argument is ignored and the previous listener is kept.
     */
    public OneButtonDialog setListener(OneButtonListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        return this;
    }

    /**
     * 点击按钮文本内容
     */
    public OneButtonDialog setConfirmText(String confirmText) {
        // Empty or null text is dropped, so the label from the layout stays in place. The int
        // overload below has no such check.
        if (!TextUtils.isEmpty(confirmText)) {
            this.confirmText = confirmText;
        }
        return this;
    }

    public OneButtonDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }


    public OneButtonDialog setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    /**
     * Resource overloads resolve the string at once through context.getString, so the text follows
     * the locale of the context at call time.
     */
    public OneButtonDialog setTitleText(int titleText) {
        this.titleText = context.getString(titleText);
        return this;
    }

    public OneButtonDialog setConfirmText(int confirmText) {
        this.confirmText = context.getString(confirmText);
        return this;
    }

    public OneButtonDialog setHintText(int hintText) {
        this.hintText = context.getString(hintText);
        return this;
    }

    public OneButtonDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public OneButtonDialog setContentText(int contentText) {
        this.contentText = context.getString(contentText);
        return this;
    }

    /**
     * This must run after setContentView in onCreate. Before that the views do not exist, and the
     * fields below would be null when updateViews dereferences them.
     */
    private void initViews() {
        titleView = findViewById(R.id.clip_max_duration_tip);
        contentView = findViewById(R.id.tv_content);
        hintView = findViewById(R.id.tv_hint);
        confirmButton = findViewById(R.id.tv_know);
    }

    /**
     * Title size is forced to 16 dip unless content is present and hint is empty. With content "a"
     * and hint "" the size stays as laid out. With content "" and hint "" it becomes 16, and with
     * any non-empty hint it also becomes 16.
     */
    private void updateViews() {
        //title
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }

        //content
        if (TextUtils.isEmpty(contentText)) {
            contentView.setVisibility(View.GONE);
            // Both empty leaves the title as the only visible text.
            if (TextUtils.isEmpty(hintText)) {// content hint都为空
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
        } else {
            contentView.setText(contentText);
        }

        //hint
        if (TextUtils.isEmpty(hintText)) {
            hintView.setVisibility(View.GONE);
        } else {
            // A non-empty hint sets the title to 16 dip whatever the content branch did above.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintView.setText(hintText);
        }

        //confirm button
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
    }

    /**
     * Runs after updateViews, so confirmButton has already been looked up.
     */
    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before onConfirm runs, so the callback sees a dialog
                // that is already closing.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(OneButtonDialog.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.base_dialog_one_button, null), createLayoutParams());
        initViews();
        updateViews();
        bindListeners();
    }


    public interface OneButtonListener {
        void onConfirm(OneButtonDialog dialog);

    }
}
