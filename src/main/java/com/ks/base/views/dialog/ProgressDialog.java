/*
 * A small, cancelable dialog that shows a progress ring and a percentage. It is built through
 * create and set up with withMessage and withCallback before it is shown. onCreate inflates a
 * fixed 120 by 120 dp layout and binds the views. The close icon dismisses and calls onCancel, and
 * a back-press cancel calls onCancel through the cancel listener. setProgress and setMessage can
 * be called before or after creation. Before creation the views are null: progress is dropped, and
 * the message is kept for bindViews to apply.
 */
package com.ks.base.views.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.base.R;
import com.ks.base.views.BaseColorfulRingProgressView;
import com.syridor.common.ResUtil;
import com.syridor.common.VideoLogger;

public class ProgressDialog extends BaseDialog{

    private BaseColorfulRingProgressView progressView;
    private TextView downloadText,percentText;
    /**
     * The callback may be null; each use checks for it.
     */
    private DialogCallback callback;
    /**
     * Kept so that a message set before onCreate is applied when bindViews runs.
     */
    private String message;

    private ProgressDialog(Context context){
        this(context,R.style.BaseProgressDialog);
        this.context = context;
    }

    private void onCancelled(DialogInterface dialogInterface) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Calls dismiss rather than cancel, so the cancel listener does not fire and onCancel runs
     * exactly once from here.
     */
    private void onCloseClicked(View view) {
        dismiss();
        if (callback != null) {
            callback.onCancel();
        }
    }

    private void bindViews() {
        downloadText = findViewById(R.id.download_tv);
        progressView = findViewById(R.id.download_progress);
        percentText = findViewById(R.id.down_percent_tv);
        ImageView mCloseIV = findViewById(R.id.icon_close);

        if (!TextUtils.isEmpty(message)) {
            downloadText.setText(message);
        }

        mCloseIV.setOnClickListener(this::onCloseClicked);
        // Registered during onCreate; because the dialog is cancelable, a back press runs
        // onCancelled.
        setOnCancelListener(this::onCancelled);
    }

    public void setProgress(int val) {
        // Example: 101 is dropped without any change, while 100 shows a full ring and "100%".
        if (val > 100) {
            return;
        }
        // The views are null before onCreate, so progress set before the first show is not kept
        // anywhere.
        if (progressView != null) {
            progressView.setPercent(val);
        }

        if(percentText!=null){
            VideoLogger.warn("BaseProgressDialog progress="+val);
            percentText.setText(val+"%");
        }
    }

    /**
     * Unlike withMessage, this also updates the visible text once the views exist.
     */
    public void setMessage(int msgId) {
        message = getContext().getString(msgId);
        if (downloadText != null) {
            downloadText.setText(message);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fixed square size, independent of the screen width.
        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ResUtil.dpToPx(120.0F),ResUtil.dpToPx(120.0F));
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.base_dialog_progress,null), lps);
        bindViews();
    }

    private ProgressDialog(Context context,int styleId) {
        super(context,styleId);
        this.context = context;
        setCancelable(true);
    }

    public static ProgressDialog create(Context context) {
        return new ProgressDialog(context);
    }

    public ProgressDialog withMessage(int msgId) {
        // Only stores the text, which bindViews applies later; after the dialog is created, use
        // setMessage instead.
        message = getContext().getString(msgId);
        return this;
    }

    public ProgressDialog withCallback(DialogCallback cb) {
        callback = cb;
        return this;
    }
}
