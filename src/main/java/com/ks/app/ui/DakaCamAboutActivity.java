/*
 * About page that shows the build number and routes taps on its rows: rate the app in the market,
 * read the privacy policy, see a version toast, or open the debug info route after five fast taps.
 * bindViews looks up the views and must run before initViews attaches the shared onClick handler
 * to them. A long press on the screenshot button stores a flag for later launches. A long press on
 * the logo looks for the newest entry in the tpLogger cache folder.
 */
package com.ks.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.app.R;
import com.ks.base.application.BaseActivity;
import com.ks.base.config.ConfigHelper;
import com.ks.base.http.AppUrls;
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.storage.FileStorageManager;
import com.ks.base.ui.WebViewActivity;
import com.syridor.common.AppBuildConfig;

import java.io.File;

import app.cache.CacheUtil;

@Route(path = "/app/about", extras = 1)
public class DakaCamAboutActivity extends BaseActivity {

    private View starView;

    private View versionView;

    private View privacyView;

    private static final long DEBUG_WINDOW_MS = 3000;
    private static final int CLICK_TARGET = 5;
    /**
     * Sliding record of the last CLICK_TARGET tap times, oldest first; slots not yet filled hold 0
     * and so count as long ago once uptime is past DEBUG_WINDOW_MS.
     */
    private final long[] clickTimestamps = new long[CLICK_TARGET];
    private Button showDebugInfoButton;
    private Button screenshotButton;


    private void bindViews() {
        privacyView = findViewById(R.id.privacyRelativeLayout);
        screenshotButton = findViewById(R.id.allowScreenshot);
        findViewById(R.id.about_btn_back).setOnClickListener((view) -> {
            finish();
        });
        versionView = findViewById(R.id.versionViewRelativeLayout);
        starView = findViewById(R.id.about_star_view);
        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(getString(R.string.main_about_version, AppBuildConfig.buildNumber));
        showDebugInfoButton = findViewById(R.id.showAppDebugInfo);

        findViewById(R.id.about_logo).setOnLongClickListener((view) -> onLogoLongClick(view));
    }

    // Opens the debug info page after CLICK_TARGET taps within DEBUG_WINDOW_MS
    private void onDebugTap() {
        long[] ls = clickTimestamps;
        // Shifts every entry one slot left, dropping the oldest, so that the newest time can go in
        // the last slot.
        System.arraycopy(ls, 1, ls, 0, ls.length - 1);
        ls[ls.length - 1] = SystemClock.uptimeMillis();
        // Passes when the oldest of the five taps is within 3000 ms; taps at 10000, 10500, 11000,
        // 11500 and 12000 ms pass because 10000 >= 12000 - 3000.
        if (clickTimestamps[0] >= SystemClock.uptimeMillis() - DEBUG_WINDOW_MS) {
            RouteNavigator.getInstance().navigate(RouteRequest.builder().fromContext(this)
                    .setPath("/app/debugInfo").getCallback());
        }
    }


    /**
     * Uses the external cache if there is one, else the internal cache, then the tpLogger folder
     * inside it; if that is a directory, file becomes its last listed entry, or null when the
     * directory is empty or cannot be listed.
     */
    private boolean onLogoLongClick(View view) {
        File cacheDir = getExternalCacheDir();
        String path = (cacheDir != null ? cacheDir : getCacheDir()).getAbsolutePath();
        File file = new File(path + File.separatorChar + "tpLogger");
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            file = (files != null && files.length > 0) ? files[files.length - 1] : null;
        }
        if (file == null) return true;
        // Reached unless tpLogger is an empty or unlistable directory; registers this activity
        // with FileStorageManager under its toString key.
        FileStorageManager.getInstance().bindLifecycle(this.toString(), DakaCamAboutActivity.this);
        return true;
    }

    /**
     * Null contexts are ignored; a non-Activity context needs FLAG_ACTIVITY_NEW_TASK because it
     * has no task to start the page into.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, DakaCamAboutActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_about;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        bindViews();
        privacyView.setOnClickListener(this::onClick);
        versionView.setOnClickListener(this::onClick);
        starView.setOnClickListener(this::onClick);
        showDebugInfoButton.setOnClickListener(this::onClick);
        screenshotButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Stored in the default cache under allow_screenshot; returning false leaves the
                // long press unconsumed.
                CacheUtil.putBooleanToDefault("allow_screenshot", true);
                Toast.makeText(getApplicationContext(), "已经允许截图和录屏,重新启动软件后生效", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), "已经允许截图和录屏,重新启动软件后生效", Toast.LENGTH_LONG).show();

                return false;
            }
        });
    }

    /**
     * Shared click handler for the four views wired in initViews, chosen by view id; any other id
     * does nothing.
     */
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.about_star_view) {
            try {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.showAppDebugInfo) {
            onDebugTap();
        } else if (id == R.id.privacyRelativeLayout) {
            String configPrivacyUrl = ConfigHelper.getInstance().getPrivacyUrl();
            // The configured privacy URL wins; the built-in AppUrls address is used only when
            // config returns null or an empty string.
            WebViewActivity.startActivity(this,
                    TextUtils.isEmpty(configPrivacyUrl) ? AppUrls.getPrivacyPolicyUrl() : configPrivacyUrl,
                    getString(R.string.main_setting_privacy));
        } else if (id == R.id.versionViewRelativeLayout) {
            Toast.makeText(getApplicationContext(),
                    "已经是最新版本", Toast.LENGTH_LONG)
                    .show();
        }
    }

}
