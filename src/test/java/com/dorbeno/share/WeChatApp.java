/*
 * Sets up a WeChat package that the WeChat SDK accepts, and builds the intents WeChat would send
 * back, for tests of the app's sharing and its WeChat entry screen. install registers the package
 * in Robolectric's package manager with a share activity, signed with the signature the SDK itself
 * holds. answer then turns an SDK response into the intent the SDK's own channel starts, so a test
 * can build the app's wxapi.WXEntryActivity from it.
 */
package com.dorbeno.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

/**
 * Plays the WeChat app on the test device: installs it (signed as the WeChat SDK expects, with a
 * share screen) and sends its answers to the app the way WeChat does, through the SDK's channel.
 */
public final class WeChatApp {

    public static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    public static void install() throws Exception {
        // The signature is read by reflection from the SDK's own private static field, so the
        // installed package carries exactly the value the SDK compares against, and the test keeps
        // no copy of it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".plugin.wallet.pay.PayEntry");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        // The activity is registered before the two filters are attached to it. One filter answers
        // ACTION_SEND for any MIME type; the other makes the activity a launcher entry.
        ComponentName shareScreen = new ComponentName(PACKAGE, PACKAGE + ".ui.ShareScreen");
        packages.addActivityIfNotPresent(shareScreen);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        packages.addIntentFilterForActivity(shareScreen, send);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(shareScreen, launcher);
    }

    /** The intent WeChat starts the app's wxapi.WXEntryActivity with to hand it resp. */
    public static Intent answer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        args.bundle = bundle;
        // Robolectric records the activity start made by send instead of running it.
        // getNextStartedActivity takes that intent off the recorded queue, so it is returned only
        // once. If send started nothing, the call returns null and putExtra throws a
        // NullPointerException.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", args.token);
    }
}
