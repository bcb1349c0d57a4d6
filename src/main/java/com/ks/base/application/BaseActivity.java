/*
 * Base for the app's screens, with a fixed order in onCreate. FLAG_SECURE is set before any
 * content, fields are injected after setContentView, and initViews runs last so subclasses see
 * both. A main-looper handler runs posted work and is emptied in onDestroy. At most one loading
 * dialog is tracked in loadingDialog, and it is dismissed on destroy.
 */
package com.ks.base.application;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gyf.immersionbar.ImmersionBar;
import com.ks.base.R;
import com.ks.base.views.LoadingDialog;
import com.ks.base.views.dialog.OneButtonDialog;

import app.cache.CacheUtil;

/**
 * The app's screens: sets the layout, fills @Autowired fields from the intent, sets up the status
 * bar, then hands over to initViews. Screens are secure (no screenshot or recording) unless the
 * user allowed it in About or the debug page. Also holds the shared toast, loading and alert helpers.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null whenever no dialog is tracked; dismissLoadingDialog always clears it.
     */
    protected LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initViews(@Nullable Bundle savedInstanceState);

    /**
     * Whether the content is laid out under a transparent status bar.
     */
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

    /**
     * Whether the status bar uses dark icons over a light page.
     */
    protected boolean useLightStatusBar() {
        return true;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key counts as false, so screens are secure by default; the flag is set before
        // content so the first frame is covered.
        if (!CacheUtil.getBooleanFromDefault("allow_screenshot", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(getLayoutId());
        // Injection comes after the layout and before initViews, so @Autowired fields are set when
        // initViews reads them.
        ARouter.getInstance().inject(this);
        if (shouldUseImmersiveMode()) {
            // statusBarDarkFont receives useLightStatusBar: true means dark icons.
            ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(useLightStatusBar()).init();
        }
        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Pending posts are removed before super.onDestroy so none runs on a destroyed screen; the
        // dialog is dismissed so its window is not left attached.
        handler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
        super.onDestroy();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayedTask(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastById(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showLongToastById(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the loading dialog with the message, or without text when visible is false. A dialog
     * already showing only gets the new message.
     */
    public void showLoadingMessage(String message, boolean visible) {
        // A dialog shown on a finishing or destroyed activity has no valid window, so the call is
        // dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // When a dialog is already showing, only its text changes, and visible is ignored.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(message);
            return;
        }
        loadingDialog = LoadingDialog.create(this).withMessage(message, visible);
        loadingDialog.show();
    }

    public void showLoadingById(int resId) {
        showLoadingMessage(getString(resId), true);
    }

    public void showDefaultLoading() {
        showDefaultLoadingCancelable(true);
    }

    public void showDefaultLoadingCancelable(boolean cancelable) {
        // A null message with visible true gives a dialog without text.
        showLoadingMessage(null, true);
        // Applies to the new dialog or to the one already showing.
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancelable);
        }
    }

    public void updateLoadingMessage(String message) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next call builds a fresh one.
        loadingDialog = null;
    }

    public void showAlertDialog(String title, String message, String confirm, OneButtonDialog.OneButtonListener listener) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        OneButtonDialog.create(this)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText(confirm)
                .setListener(listener)
                .show();
    }

    /**
     * Tells the user the network is down; with finishPage the screen closes once they confirm.
     */
    public void showNetErrorDialog(boolean finishPage) {
        showAlertDialog(getString(R.string.base_dialog_tip), getString(R.string.base_loading_net_error),
                getString(R.string.base_dialog_know), dialog -> {
                    if (finishPage) {
                        finish();
                    }
                });
    }
}
