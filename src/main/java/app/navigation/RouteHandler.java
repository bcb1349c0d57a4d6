/*
 * Dispatches a route request either as an in-app event or as a navigation. route searches the
 * application's activity stack for a running MainActivity. If one is found and the path contains
 * /app/main, it posts a TabExtra built from the path on the event bus instead of navigating.
 * parseTabExtra builds that TabExtra, reading tab and channel numbers from the query string.
 */
package app.navigation;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.ks.app.entity.TabExtra;
import com.ks.app.ui.MainActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.router.RouterUtils;
import com.ks.base.utils.NumberParser;
import com.syridor.common.EventBusUtil;

import java.util.List;

public class RouteHandler {

    public static void route(RouteRequest request) {
        // Null requests and empty paths are dropped without any navigation or event.
        if (request == null || TextUtils.isEmpty(request.getPath())) {
            return;
        }

        boolean needRefresh = request.getPath().contains("/app/main");
        Activity activity = null;
        List<Activity> list = BaseApplication.getInstance().getActivityStack();
        for (Activity activity1 : list) {
            // Takes the running MainActivity, if any. If none is running, the request is navigated.
            if (activity1 instanceof MainActivity) {
                activity = activity1;
                break;
            }
        }

        boolean isMainActivity = activity instanceof MainActivity;

        // A main path with no running MainActivity, or any other path, goes through the navigator.
        if (needRefresh && isMainActivity) {
            EventBusUtil.postEvent(parseTabExtra(request.getPath()));
        } else {
            RouteNavigator.getInstance().navigate(request);
        }
    }

    public static TabExtra parseTabExtra(String url) {
        TabExtra extra = new TabExtra();

        if (TextUtils.isEmpty(url)) {
            return extra;
        }

        if (!url.startsWith("candy://daka.camera")) {
            url = "candy://daka.camera" + url;
        }

        if (url.contains("/app/main")) {
            extra.isMain = true;
        }

        extra.url = url;

        Uri uri = Uri.parse(url);
        if (uri != null) {
            // The second arguments are the defaults handed to the parser: 0 for tab and -1 for
            // channelId.
            extra.tab = NumberParser.boxedIntOrDefault(RouterUtils.getQueryParam(uri, "tab"), 0);
            extra.channelId = NumberParser.boxedIntOrDefault(RouterUtils.getQueryParam(uri, "channelId"), -1);
        }

        return extra;
    }
}
