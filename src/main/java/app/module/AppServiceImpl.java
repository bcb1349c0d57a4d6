/*
 * Implements IAppService and is registered with ARouter under /app/service. Most methods read
 * remotely configured values from the ConfigHelper singleton. getPrivacyUrl and getAgreementUrl
 * fall back to built-in AppUrls addresses when the config value is empty. Other methods start
 * activities: the hot ad screen, a cold restart through AppStartActivity, and web pages.
 * isMainActivityOnTop checks whether MainActivity is the last tracked activity, and route hands
 * requests to RouteHandler.
 */
package app.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.app.ui.AppStartActivity;
import com.ks.app.ui.DakaCamHotAdActivity;
import com.ks.app.ui.MainActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.config.ConfigHelper;
import com.ks.base.http.AppUrls;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.IAppService;
import com.ks.base.ui.WebViewActivity;
import com.ks.base.utils.ChannelUtils;
import com.syridor.common.VideoLogger;

import app.navigation.RouteHandler;

import java.util.List;

@Route(path = "/app/service")
public class AppServiceImpl implements IAppService {

    /**
     * Does nothing; the service holds no state of its own.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void showHotAd(Activity context) {
        // Started from the given Activity, so the new screen joins that activity's task.
        Intent navIntent = new Intent(context, DakaCamHotAdActivity.class);
        context.startActivity(navIntent);
    }

    @Override
    public void restartApp(Context context) {
        VideoLogger.logObject("开始-重新-冷启动");
        Intent navIntent = new Intent(context, AppStartActivity.class);
        context.startActivity(navIntent);
    }

    @Override
    public String getPrivacyUrl() {
        String url = ConfigHelper.getInstance().getPrivacyUrl();
        // TextUtils.isEmpty treats null and "" alike, so either one switches to the AppUrls
        // default.
        if (TextUtils.isEmpty(url)){
            url = AppUrls.getPrivacyPolicyUrl();
        }
        return url;
    }

    @Override
    public String getAgreementUrl() {
        // Falls back to the built-in user agreement URL when config has none.
        String url = ConfigHelper.getInstance().getAgreementUrl();
        if (TextUtils.isEmpty(url)){
            url = AppUrls.getUserAgreementUrl();
        }
        return url;
    }

    @Override
    public boolean isSupportLocal() {
        return ConfigHelper.getInstance().isSupportLocal();
    }

    @Override
    public void openWebPage(Context context, String title, String url) {
        WebViewActivity.startActivity(context, title, url);
    }

    @Override
    public boolean isCertPassed() {
        return ConfigHelper.getInstance().isCertPassed();
    }

    @Override
    public String getDemoUrl() {
        return ConfigHelper.getInstance().getDemoUrl();
    }

    @Override
    public boolean requiresCertification(int videoFrom) {
        // videoFrom is passed through unchanged; the decision rests entirely on ConfigHelper.
        return ConfigHelper.getInstance().requiresCertification(videoFrom);
    }

    @Override
    public String getWechat() {
        return ConfigHelper.getInstance().getWechat();
    }



    @Override
    public boolean isSkipGuide() {
        return ConfigHelper.getInstance().isSkipGuide();
    }

    @Override
    public boolean isMainActivityOnTop() {
        // An instanceof check on null is false, so no tracked activity means false.
        Activity last = BaseApplication.getInstance().getLastActivity();

        if (last instanceof MainActivity){
            return true;
        }

        return false;
    }

    @Override
    public String getCashierUrl() {
        return ConfigHelper.getInstance().getCashierUrl();
    }

    @Override
    public boolean isNewCashier() {
        return ConfigHelper.getInstance().isNewCashier();
    }

    @Override
    public List<Integer> getSafeCheckArray() {
        return ConfigHelper.getInstance().getSafeCheckArray();
    }

    @Override
    public List<String> getPlatformIcons() {
        return ConfigHelper.getInstance().getPlatformIcons();
    }

    @Override
    public void requestConfig() {
        // Starts a config fetch with a null argument; results appear through the later
        // ConfigHelper getters.
        ConfigHelper.getInstance().requestConfig(null);
    }

    @Override
    public String getUserAgent() {
        return ConfigHelper.getInstance().getDemoUrl();
    }

    @Override
    public int getResolution() {
        return ConfigHelper.getInstance().getResolution();
    }

    @Override
    public boolean isShowAlbum() {
        return ConfigHelper.getInstance().isShowAlbum();
    }

    @Override
    public boolean isForceLogin() {
        return ConfigHelper.getInstance().isForceLogin();
    }
    @Override
    public boolean isDebugMode() {
        String channel = ChannelUtils.getChannel();
        // The "swap" channel always gets false; any other channel, including null, gets
        // ConfigHelper's isCutoutType value. The null check comes before equals so a missing
        // channel cannot throw.
        if (channel !=null && channel.equals("swap")) {
            return false;
        }
        return  ConfigHelper.getInstance().isCutoutType();
    }

    @Override
    public void route(RouteRequest url) {
        // All routing logic lives in RouteHandler; this only forwards the request.
        RouteHandler.route(url);
    }

}
