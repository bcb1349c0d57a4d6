/*
 * Keeps one eagerly built instance that registers the WeChat API and the Douyin SDK in init, then
 * sends login, pay and open-app requests through that registered API. Before init runs, those
 * calls return false or do nothing. Shares go through share, which stores the listener in one
 * shared field and starts the QQ or WeChat channel activity. getShareCallback returns that
 * listener until clearCallback or release drops it.
 */
package wechat;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.dorbeno.share.sharelib.bean.ShareObject;
import com.dorbeno.share.sharelib.bean.SharePlainTextObject;
import com.dorbeno.share.sharelib.channel.BaseChannelActivity;
import com.dorbeno.share.sharelib.channel.qq.QQChannelActivity;
import com.dorbeno.share.sharelib.channel.wx.WXChannelActivity;
import com.ks.base.entity.PreOrderInfo;
import com.ks.base.utils.PackageUtils;
import com.syridor.common.ApplicationHolder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

import sharelistener.ShareListener;

/**
 * The app's gateway to WeChat (login, pay, share) and to the share channels. The WeChat app id
 * and the Douyin client key are read from the manifest's meta-data WX_APP_ID and
 * DOUYIN_CLIENT_KEY.
 */
public class ShareSdkManager {

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static final ShareSdkManager INSTANCE = new ShareSdkManager();

    /**
     * Holds the application that init last registered with; later calls compare against it to
     * detect a new application instance.
     */
    private Application application;
    private IWXAPI wxApi;
    /**
     * Only one share listener is kept: each share replaces the previous one, even with null.
     */
    private ShareListener shareCallback;

    public static ShareSdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the app with WeChat and sets up Douyin. Runs once per application; later calls do
     * nothing.
     */
    public synchronized void init() {
        // Skips registration only when the API exists and the holder still returns the same
        // application; a different application instance forces a fresh registration.
        if (wxApi != null && application == ApplicationHolder.getApplication()) {
            return;
        }
        application = ApplicationHolder.getApplication();
        String appId = PackageUtils.getMetaData(application, "WX_APP_ID");
        IWXAPI api = WXAPIFactory.createWXAPI(application, appId);
        api.registerApp(appId);
        DouYinOpenApiFactory.init(new DouYinOpenConfig(PackageUtils.getMetaData(application, "DOUYIN_CLIENT_KEY")));
        // Assigned last, so a throw during registration or Douyin setup leaves wxApi as it was.
        wxApi = api;
    }

    /**
     * Null until init has run.
     */
    public IWXAPI getWxApi() {
        return wxApi;
    }

    public IWXAPI getWXApi() {
        // Alias of getWxApi with the same null-before-init result.
        return getWxApi();
    }

    /**
     * Asks WeChat to sign the user in. The answer comes back to the app's wxapi.WXEntryActivity.
     *
     * @return whether WeChat took the request
     */
    public boolean requestWeChatLogin() {
        if (wxApi == null) {
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope; WeChat echoes state back unchanged with its reply.
        req.scope = "snsapi_userinfo";
        req.state = ApplicationHolder.getApplication().getPackageName();
        return wxApi.sendReq(req);
    }

    /**
     * Hands the server's pre-order to WeChat Pay. The answer comes back to wxapi.WXPayEntryActivity.
     *
     * @return whether WeChat took the request
     */
    public boolean payPreOrder(PreOrderInfo info) {
        // A null info or an API that init has not set returns false before any field is read.
        if (wxApi == null || info == null) {
            return false;
        }
        // Every field is copied unchanged from the server's pre-order, because WeChat checks sign
        // against exactly these values.
        PayReq req = new PayReq();
        req.appId = info.appId;
        req.partnerId = info.partnerId;
        req.prepayId = info.prepayId;
        req.packageValue = info.packageValue;
        req.nonceStr = info.nonceStr;
        req.timeStamp = info.timeStamp;
        req.sign = info.sign;
        return wxApi.sendReq(req);
    }

    public void shareToWeChatFriend(FragmentActivity activity, String content) {
        // Passes no listener, which also clears any callback left over from an earlier share.
        share(activity, new SharePlainTextObject(104, 1, content), null);
    }

    public void openWeChat(Activity activity) {
        // Does nothing before init.
        if (wxApi != null) {
            wxApi.openWXApp();
        }
    }

    /**
     * The target a share-board code stands for: 1 WeChat, 3 WeChat moments, 4 Douyin.
     */
    public String getResultCode(int channel) {
        // Any other code, such as 2, falls to the default branch.
        switch (channel) {
            case 1:
                return "WECHAT";
            case 3:
                return "WECHAT_CIRCLE";
            case 4:
                return "DOU_YIN";
            default:
                return "";
        }
    }

    /**
     * Starts the channel screen of the object's share mode (3 QQ, otherwise WeChat), which reports
     * to listener.
     */
    public void share(Activity activity, ShareObject object, ShareListener listener) {
        // Stored before the screen starts, so the listener is in place from the moment the intent
        // is sent.
        shareCallback = listener;
        // Only shareMode 3 picks QQ; every other mode, including unknown ones, goes to the WeChat
        // screen.
        Class<?> channel = object.shareMode == 3 ? QQChannelActivity.class : WXChannelActivity.class;
        activity.startActivity(BaseChannelActivity.createIntent(activity, object, channel));
    }

    public void shareObject(Activity activity, ShareObject object, ShareListener listener) {
        share(activity, object, listener);
    }

    public ShareListener getShareCallback() {
        return shareCallback;
    }

    public void clearCallback() {
        shareCallback = null;
    }

    public void release() {
        clearCallback();
        // Drops the share listener first, then releases the share API tied to the current
        // application.
        UMShareAPI.get(ApplicationHolder.getApplication()).release();
    }
}
