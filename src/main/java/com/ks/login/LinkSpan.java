/*
 * A clickable text span that, when tapped, routes through RouteNavigator to "/base/webView" with
 * its url and title, and paints its text in the given color string.
 */
package com.ks.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;

public class LinkSpan extends ClickableSpan {

    private String url;
    private String title;
    private String color;

    public LinkSpan(String url, String title, String color){
        this.url = url;
        this.title = title;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {

        // The url and title go into the route extras under the keys "url" and "title".
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);

        RouteNavigator.getInstance().navigate(RouteRequest.builder()
                .setContext(widget.getContext())
                .setPath("/base/webView")
                .setExtras(bundle)
                .getCallback());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Without a call to super, ClickableSpan's default underline and link color are not
        // applied, so only this color is used; Color.parseColor throws IllegalArgumentException
        // for a string it cannot parse.
        ds.setColor(Color.parseColor(color));
    }
}
