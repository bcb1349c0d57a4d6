/*
 * Displays one web page in a WebView under a title bar with a back button. The URL and title
 * arrive as intent extras, through ARouter injection at /base/webView or through startActivity,
 * which writes the same url and title keys. When no title is passed, the page's own document title
 * fills the header once the page reports it.
 */
package com.ks.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.R;
import com.ks.base.application.BaseActivity;

@Route(path = "/base/webView")
public class WebViewActivity extends BaseActivity {

    /**
     * Public because the injector assigns these fields directly.
     */
    @Autowired(name = "url")
    public String pageUrl;

    @Autowired(name = "title")
    public String pageTitle;

    private TextView titleView;

    private int swipeCounter = 1;

    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_webview;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        final WebView webView = findViewById(R.id.webView);
        // Falls back to the raw extras when injection left a field empty, so launches that bypass
        // the router still get their values.
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = getIntent().getStringExtra("url");
        }
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = getIntent().getStringExtra("title");
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A passed-in title wins; the page title is used only while pageTitle is still
                // empty. titleView can be null here because it is looked up only after loadUrl
                // starts the load.
                if (TextUtils.isEmpty(pageTitle)) {
                    pageTitle = title;
                    if (titleView != null) {
                        titleView.setText(pageTitle);
                    }
                }
            }
        };

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // Plain file access stays on, but scripts from file URLs may not read other files or
        // cross-origin content.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Compatibility mode lets some insecure content load inside an HTTPS page while other
        // kinds stay blocked.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(pageUrl);

        ImageView backView = findViewById(R.id.webview_back);
        titleView = findViewById(R.id.webview_title);
        titleView.setText(pageTitle);

        backView.setOnClickListener(this::onBackClick);
    }


    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        // The counter is bumped before the comparison; starting from 1 it reaches -100 only after
        // wrapping past Integer.MAX_VALUE, so in practice this returns false.
        swipeCounter++;
        return swipeCounter == -100;
    }
}
