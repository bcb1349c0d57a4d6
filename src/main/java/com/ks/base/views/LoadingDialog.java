/*
 * Loading dialog that inflates a fixed layout, optionally shows a message, and can run a counting
 * progress text. Instances come from the static factories. withMessage must be applied before the
 * dialog is created, because bindLoadingText reads message and messageVisible once in onCreate;
 * setMessage also updates the text view if it already exists. startTimer ticks on the main thread
 * every 100ms, raising progress until 95, and dismissing the dialog disposes the timer.
 */
package com.ks.base.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.ks.base.R;
import com.ks.base.views.dialog.BaseDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LoadingDialog extends BaseDialog {

    /**
     * Default window type; a custom type is applied in onCreate only if it lies in the application
     * window range.
     */
    private int windowType = WindowManager.LayoutParams.TYPE_APPLICATION;
    private TextView loadingTextView;
    private Disposable timerDisposable;
    private int progress;

    private String message;
    private boolean messageVisible = true;

    private LoadingDialog(Context context) {
        this(context, R.style.Base_CustomDialogTransparent);
        this.context = context;
    }

    private LoadingDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private LoadingDialog(Context context, @StyleRes int themeResId, int windowType) {
        super(context, themeResId);
        this.context = context;
        this.windowType = windowType;
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    /**
     * 创建Dialog
     *
     * @param context    当前上下文
     * @param windowType Dialog窗口类型
     */
    public static LoadingDialog createWithType(Context context, int windowType) {
        return new LoadingDialog(context, R.style.Base_CustomDialogTransparent, windowType);
    }


    /**
     * Each tick adds one and formats the rendering string with the new value; starting from 0, the
     * text reaches 95 after 95 ticks, about 9.5 seconds, and the next tick cancels the timer.
     */
    private void updateProgressText(Long time) throws Exception {
        int value = this.progress;
        if (value >= 95) {
            cancelTimer();
            return;
        }
        value++;
        this.progress = value;
        loadingTextView.setText(context.getString(R.string.base_video_rendering, value));
    }

    private static void logError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    private void bindLoadingText() {
        loadingTextView = findViewById(R.id.loading_text_view);
        // A hidden message leaves the view gone and skips setting text; an empty message keeps the
        // layout's own text.
        if (!messageVisible) {
            loadingTextView.setVisibility(View.GONE);
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            loadingTextView.setText(message);
        }
    }

    private void cancelTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
            // Nulled so that a second cancel does nothing.
            timerDisposable = null;
        }
    }

    public void startTimer() {
        // Emissions are observed on the main thread so that updateProgressText may touch the view;
        // the error handler only prints the stack trace.
        timerDisposable = Observable.interval(100L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateProgressText, LoadingDialog::logError);
    }

    public void setMessage(String message) {
        this.message = message;
        if (loadingTextView != null) {
            loadingTextView.setText(message);
        }
    }

    public LoadingDialog withMessage(String message, boolean visible) {
        this.message = message;
        this.messageVisible = visible;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.base_dialog_loading, null);
        setContentView(view, params);
        Window window = getWindow();
        if (window != null) {
            try {
                // Outside that range the window keeps its default type; any exception from setType
                // is printed and the dialog still shows.
                if (windowType >= WindowManager.LayoutParams.TYPE_APPLICATION
                        && windowType <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW) {
                    window.setType(windowType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bindLoadingText();
        // Ties timer disposal to dismissal, so ticks stop when the dialog goes away.
        setOnDismissListener(this::onDismissed);

    }

    private void onDismissed(DialogInterface dialogInterface) {
        cancelTimer();
    }
}
