/*
 * Entry activity for incoming deeplinks: it forwards the link and closes itself at once. Without
 * intent data it opens the launch page. When the app already has a last activity, it routes the
 * URI through AppServiceHelper. Otherwise it opens the launch page with the URI string in its
 * extras.
 */
package com.ks.base.router;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ks.base.application.BaseApplication;
import com.ks.base.service.AppServiceHelper;
import com.syridor.common.VideoLogger;

public class SchemeFilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeIntent();
        // Finishing inside onCreate, after routing has started, keeps this activity from staying
        // on the back stack.
        finish();
        // Zero for both animations removes the close transition, so the activity is never seen.
        overridePendingTransition(0,0);
    }

    private void launchDefault() {
        VideoLogger.logObject("路由：启动页无deeplink地址");
        // NEW_TASK with CLEAR_TOP brings up the launch page and clears any activities above an
        // existing instance in its task.
        RouteRequest request = RouteRequest.builder()
                .withPath(RouterPaths.AppPaths.launch)
                .withContext(this)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .build();
        RouteNavigator.getInstance().navigate(request);
    }

    private void routeIntent() {
        //非deeplink
        if (getIntent() == null) {
            launchDefault();
            return;
        }
        Uri uri = getIntent().getData();
        //无参数
        if (uri == null) {
            launchDefault();
            return;
        }

        // A non-null last activity is taken to mean the app is already running, so the link goes
        // straight to its target.
        if (BaseApplication.getInstance().getLastActivity() != null) {
            AppServiceHelper.route(RouteRequest.builder()
                    .withPath(uri.toString())
                    .withContext(this)
                    .build());
        } else {
            Bundle bundle = new Bundle();
            // The launch page receives the full deeplink string under uriKey.
            bundle.putString(RouterPaths.ParamKeys.uriKey, uri.toString());
            VideoLogger.logObject("路由：" + uri.toString());
            RouteRequest request = RouteRequest.builder()
                    .withPath(RouterPaths.AppPaths.launch)
                    .withExtras(bundle)
                    .withContext(this)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .build();
            RouteNavigator.getInstance().navigate(request);
        }
    }
}
