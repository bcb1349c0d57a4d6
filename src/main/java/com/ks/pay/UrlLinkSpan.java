/*
 * Clickable text span that opens its stored URL and title through the router's /base/webView path
 * when tapped, and paints the link in a color given as a string.
 */
package com.ks.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;

public class UrlLinkSpan extends ClickableSpan {


    private String linkUrl;
    private String linkTitle;
    private String linkColor;
    public UrlLinkSpan(String linkUrl, String linkTitle, String linkColor) {
        this.linkUrl = linkUrl;
        this.linkTitle = linkTitle;
        this.linkColor = linkColor;
    }

    /**
     * Sends url and title as Bundle extras, and builds the route request with the tapped view's
     * context.
     */
    @Override
    public void onClick(@NonNull View view) {
        Bundle bundle  = new Bundle();
        bundle.putString("url",linkUrl);
        bundle.putString("title",linkTitle);
        RouteNavigator navigator = RouteNavigator.getInstance();
        final RouteRequest routeRequest = RouteRequest.builder().setContext(view.getContext()).setPath("/base/webView").setExtras(bundle).build();
        navigator.navigate(routeRequest);

    }

    /**
     * Does not call the ClickableSpan default, so this span sets no underline itself.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        //设置颜色
        try {
            // A null or unparseable color string throws here, and the paint keeps its existing
            // color.
            ds.setColor(Color.parseColor(linkColor));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
