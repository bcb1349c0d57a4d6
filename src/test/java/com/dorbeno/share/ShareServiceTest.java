/*
 * Exercises the share module through ShareRouter and the WeChat helpers as another module would,
 * after each setup resets static state, records the privacy agreement, runs the deferred init and
 * builds a host activity. Calls record the activities they start on the application, and
 * nextStarted reads them after idling the paused main looper. Channel activities are then built
 * from those intents to see what they hand to WeChat, and WeChat's answer is replayed by building
 * WXEntryActivity from WeChatApp.answer.
 */
package com.dorbeno.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorbeno.share.sharelib.bean.ShareImageObject;
import com.dorbeno.share.sharelib.bean.SharePlainTextObject;
import com.dorbeno.share.sharelib.bean.ShareTextObject;
import com.dorbeno.share.sharelib.channel.BaseChannelActivity;
import com.dorbeno.share.sharelib.channel.wx.WXChannelActivity;
import com.dorbeno.share.sharelib.views.ShareBoardCell;
import com.dorbeno.bbx.wxapi.WXEntryActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.entity.PreOrderInfo;
import com.ks.base.privacy.PrivacyDialogHelper;
import com.ks.base.service.ShareRouter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import wechat.ShareSdkManager;

/**
 * The share module as the other modules reach it: the /share/service provider through
 * ShareRouter, after the user agreed to the privacy terms, and the WeChat app answering.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareServiceTest {

    private FragmentActivity activity;

    @Before
    public void agreeAndStart() throws Exception {
        FreshProcess.reset();
        PrivacyDialogHelper.markPrivacyAgreed();
        BaseApplication.getInstance().dispatchDelayInit();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void weChatLoginAndPayGoToTheWeChatApp() throws Exception {
        // Before WeChat is installed, both the check and the login request report false.
        assertFalse(ShareRouter.isWeChatInstalled());
        assertFalse(ShareRouter.requestWeChatLogin());

        WeChatApp.install();
        assertTrue(ShareRouter.isWeChatInstalled());
        assertTrue(ShareRouter.requestWeChatLogin());
        Intent auth = nextStarted();
        assertEquals(WeChatApp.PACKAGE, auth.getComponent().getPackageName());
        // The login request asks WeChat for the user-info scope.
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));

        PreOrderInfo order = new PreOrderInfo();
        order.appId = "wx-app";
        order.partnerId = "partner";
        order.prepayId = "prepay-1";
        order.nonceStr = "nonce";
        order.timeStamp = "1700000000";
        order.sign = "sign";
        // A complete prepay order is accepted and becomes a pay intent to WeChat carrying its
        // prepay id and the fixed package value.
        assertTrue(ShareRouter.handlePreOrder(order));
        Intent pay = nextStarted();
        assertEquals(WeChatApp.PACKAGE, pay.getComponent().getPackageName());
        assertEquals("prepay-1", pay.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("Sign=WXPay", pay.getStringExtra("_wxapi_payreq_packagevalue"));
    }

    @Test
    public void imageIsSavedSharedToWeChatAndItsAnswerEndsTheShare() throws Exception {
        WeChatApp.install();
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The bitmap is saved off the main thread before the channel opens, so the started intent
        // is polled for.
        ShareRouter.shareImage(activity, bitmap);

        Intent open = MainLooper.waitFor(this::nextStarted);
        assertEquals(WXChannelActivity.class.getName(), open.getComponent().getClassName());
        ShareImageObject image = open.getParcelableExtra(BaseChannelActivity.SHARE_OBJECT_KEY);
        File saved = new File(image.imagePath);
        assertTrue(saved.exists());
        // The image travels as the path of a file saved in a folder named templateShare.
        assertEquals("templateShare", saved.getParentFile().getName());
        // A callback is held while the share is open and is cleared once WeChat has answered.
        assertNotNull(ShareSdkManager.getInstance().getShareCallback());

        WXChannelActivity channel = Robolectric.buildActivity(WXChannelActivity.class, open).setup().get();
        Intent toWeChat = MainLooper.waitFor(() -> shadowOf(channel).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, toWeChat.getAction());
        assertEquals(WeChatApp.PACKAGE, toWeChat.getPackage());
        assertNotNull(toWeChat.getParcelableExtra(Intent.EXTRA_STREAM));
        // The channel hands WeChat an ACTION_SEND with the image as a stream and shows the opening
        // toast.
        assertEquals("正在打开微信", ShadowToast.getTextOfLatestToast());

        SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
        // errCode 0 is a sent message; the entry and the waiting channel both finish.
        sent.errCode = 0;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.answer(sent)).setup().get();
        assertTrue(entry.isFinishing());
        assertTrue(channel.isFinishing());
        assertNull(ShareSdkManager.getInstance().getShareCallback());
    }

    @Test
    public void shareFailsWithoutWeChat() {
        // Without WeChat the channel finishes on start and hands nothing on.
        ShareSdkManager.getInstance().shareToWeChatFriend(activity, "hello");
        WXChannelActivity channel = Robolectric.buildActivity(WXChannelActivity.class, nextStarted()).setup().get();

        assertTrue(channel.isFinishing());
        assertNull(shadowOf(channel).getNextStartedActivity());
    }

    @Test
    public void linkKeepsItsThumbnailOnTheWayToTheChannel() throws Exception {
        WeChatApp.install();
        ShareRouter.shareLink(activity, "https://example.org/app");
        // The intent goes through a parcel, as it would across processes, so the check covers the
        // thumbnail id surviving that trip.
        Intent delivered = parcelled(nextStarted());
        ShareTextObject link = delivered.getParcelableExtra(BaseChannelActivity.SHARE_OBJECT_KEY);
        assertEquals(com.ks.base.R.mipmap.ic_launcher, link.thumbnailResId);

        WXChannelActivity channel = Robolectric.buildActivity(WXChannelActivity.class, delivered).setup().get();
        Intent toWeChat = shadowOf(channel).getNextStartedActivity();
        String text = toWeChat.getStringExtra(Intent.EXTRA_TEXT);
        // The text to WeChat is the app title line followed by the link.
        assertTrue(text, text.startsWith(activity.getString(R.string.share_app_title, activity.getString(com.ks.base.R.string.main_name))));
        assertTrue(text, text.endsWith("https://example.org/app"));
    }

    @Test
    public void boardSendsTextToAFriendAndOpensWeChatForMoments() throws Exception {
        WeChatApp.install();
        ShareRouter.shareText(activity, "see this", false);
        // The cell with the first label sends the text to a friend with share mode 1.
        cell(ShadowDialog.getLatestDialog(), "微信").performClick();
        SharePlainTextObject text = nextStarted().getParcelableExtra(BaseChannelActivity.SHARE_OBJECT_KEY);
        assertEquals("see this", text.getText());
        assertEquals(1, text.shareMode);

        ShareRouter.shareText(activity, "see this", false);
        // The second cell opens a further dialog whose WeChat-circle button closes it and opens
        // WeChat.
        cell(ShadowDialog.getLatestDialog(), "朋友圈").performClick();
        Dialog moments = ShadowDialog.getLatestDialog();
        moments.findViewById(R.id.share_wx_circle_layout).performClick();
        assertFalse(moments.isShowing());
        Intent weChat = nextStarted();
        assertEquals(WeChatApp.PACKAGE, weChat.getComponent().getPackageName());
    }

    private Intent nextStarted() {
        // Idles first so starts posted to the main looper are recorded before reading.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent as the started activity receives it, after crossing as a parcel. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Set so the ShareTextObject extra can be unparcelled with the share module's classes.
        delivered.setExtrasClassLoader(ShareTextObject.class.getClassLoader());
        return delivered;
    }

    private static View cell(Dialog board, String label) {
        // Idles so the board's cells exist before the search; a missing cell fails with its label
        // as the message.
        shadowOf(Looper.getMainLooper()).idle();
        View found = find(board.getWindow().getDecorView(), label);
        assertNotNull(label, found);
        return found;
    }

    private static View find(View view, String label) {
        // Depth-first: a ShareBoardCell is matched on its text view and never searched further,
        // and the first match in child order wins.
        if (view instanceof ShareBoardCell) {
            TextView text = view.findViewById(R.id.share_cell_tv);
            return label.contentEquals(text.getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
