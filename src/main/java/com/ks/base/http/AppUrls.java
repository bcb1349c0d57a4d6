/*
 * Picks the legal-document URLs (privacy policy and user agreement) for the app package and
 * distribution channel the build runs as, and also holds other fixed links, bundled-video URIs and
 * the API base address. getPrivacyPolicyUrl and getUserAgreementUrl test the PackageUtils checks
 * in a fixed order, and the first match decides. They then branch on the channel string from
 * ChannelUtils, using isGenericChannel to sort out channels that contain none of a list of
 * substrings. Each app's URLs are constants in a nested interface. The static fields at the end
 * read string resources through ApplicationHolder when the class is first initialized, so the
 * application must be available before any member of AppUrls is touched.
 */
package com.ks.base.http;

import com.ks.base.R;
import com.ks.base.utils.ChannelUtils;
import com.ks.base.utils.PackageUtils;
import com.syridor.common.ApplicationHolder;

public class AppUrls {

    /**
     * Exact channel names, compared with equals in the two URL selectors; a channel that merely
     * contains one of these strings does not match them.
     */
    private static final String baiduChannel = "cutout_baidu";
    private static final String aliChannel = "cutout_ali";
    private static final String oppoChannel = "cutout_oppo";
    private static final String vivoChannel = "cutout_vivo";

    public static final String appName = "wantu";

    public static final String docUrl = "https://docs.example/doc/p/sample-document";

    private static final String galbeRioDemoUrl = "https://cdn.app.example/app/example/616/galbeRioDemoUrl_cn.mp4";

    private static final String cashierVideoUrlAlt = "https://cdn.app.example/app/example/616/customCashierUrl_cn.mp4";
    private static final String cashierVideoUrl = "https://cdn.app.example/app/example/616/customCashierUrl_cn.mp4";

    /**
     * Constants in an interface are implicitly public static final; each nested interface groups
     * one app's document links, chosen by the matching PackageUtils check below.
     */
    public interface WantuUrls {

        String privacyUrl = "https://cdn.app.example/h5/wantu/privacy_rg.html";
        String agreementUrl = "https://cdn.app.example/h5/wantu/wantu_agreement_rg.html";
        String privacyNocUrl = "https://cdn.app.example/h5/wantu/wantu_privacy_noc.html";
        String oppoPrivacyUrl = "https://cdn.app.example/h5/wantu/privacy_ks_oppo.html";
        String ksPrivacyUrl = "https://cdn.app.example/h5/wantu/privacy_ks.html";
        String ksAgreementUrl = "https://cdn.app.example/h5/wantu/wantu_agreement_ks.html";
        String agreementNocUrl = "https://cdn.app.example/h5/wantu/wantu_agreement_noc.html";
    }

    public interface BbxUrls {

        String privacyUrl = "https://cdn.app.example/h5/bbx/privacy_rg.html";
        String ksPrivacyUrl = "https://cdn.app.example/h5/bbx/privacy_ks.html";
        String ksAgreementUrl = "https://cdn.app.example/h5/bbx/agreement_ks.html";
        String agreementUrl = "https://cdn.app.example/h5/bbx/agreement_rg.html";
    }

    public interface DakaxiuUrls {

        String privacyUrl = "https://cdn.app.example/h5/dakaxiu/privacy_rg.html";
        String juyuPrivacyUrl = "https://cdn.app.example/h5/dakaxiu/privacy_juyu.html";
        String juyuAgreementUrl = "https://cdn.app.example/h5/dakaxiu/agreement_juyu.html";
        String agreementUrl = "https://cdn.app.example/h5/dakaxiu/agreement_rg.html";
    }

    public interface DakaWantuUrls {

        String privacyUrl = "http://www.legal.example/h5/dakawantu/privacy.html";
        String sgPrivacyUrl = "https://dkwt.partner.example/sg_privacy.html";
        String agreementUrl = "https://cdn.app.example/h5/dakawantu/agreement.html";
    }

    public interface DkxjUrls {

        String copyrightUrl = "https://cdn.app.example/h5/dkxj/dkxj_copyright_noc.html";
        String indaPrivacyUrl = "https://cdn.app.example/h5/dkxj/privacy_inda.html";
        String privacyUrl = "https://cdn.app.example/h5/dkxj/dkxj_privacy_rg.html";
        String noCountryPrivacyUrl = "https://cdn.app.example/h5/dkxj/dkxj_privacy_noc.html";
        String ksPrivacyUrl = "https://cdn.app.example/h5/dkxj/dkxj_privacy_ks.html";
        String agreementNocUrl = "https://cdn.app.example/h5/dkxj/dkxj_agreement_noc.html";
        String agreementUrl = "https://cdn.app.example/h5/dkxj/agreement_rg.html";
        String baseDirUrl = "https://cdn.app.example/h5/dkxj/";
        String ksAgreementUrl = "https://cdn.app.example/h5/dkxj/dkxj_agreement_ks.html";
        String indaAgreementUrl = "https://cdn.app.example/h5/dkxj/agreement_inda.html";
    }

    public interface DakaVideoUrls {

        String privacyUrl = "http://legal.example/dakavideo/privacy_rg.html";
        String agreementUrl = "http://legal.example/dakavideo/agreement_rg.html";
        String agreementNocUrl = "http://legal.example/dakavideo/agreement_noc.html";
        //用户版权协议
        String copyrightUrl = "http://legal.example/dakavideo/copyright_noc.html";
    }

    public interface QianxunUrls {

        String privacyUrl = "https://cdn.app.example/h5/qianxunxiangji/privacy_rg.html";
        String agreementUrl = "https://cdn.app.example/h5/qianxunxiangji/agreement_rg.html";
    }

    private static final String supportEmail = "support@mail.example";

    /**
     * Returns null when none of the package checks match. Within an app, exact channel matches are
     * tried before the substring-based generic test, so aliChannel and baiduChannel never reach
     * isGenericChannel. Example for isWantuKsksApp: oppoChannel returns oppoPrivacyUrl, while a
     * channel such as "cutout_store", which contains none of the excluded substrings, returns
     * privacyNocUrl.
     */
    public static String getPrivacyPolicyUrl() {

        String channel = ChannelUtils.getChannel();

        if (PackageUtils.isQianxunApp()) {
            return QianxunUrls.privacyUrl;
        }

        if (PackageUtils.isVideoMakerApp()) {
            return DakaVideoUrls.privacyUrl;
        }

        if (PackageUtils.isDakaCamApp()) {
            return DkxjUrls.privacyUrl;
        }

        if (PackageUtils.isWantuKsksApp()) {
            if (channel.equals(aliChannel) || channel.equals(baiduChannel)) {
                return WantuUrls.privacyUrl;
            } else if (channel.equals(oppoChannel)) {
                return WantuUrls.oppoPrivacyUrl;
            } else if (isGenericChannel()) {
                return WantuUrls.privacyNocUrl;
            } else {
                return WantuUrls.ksPrivacyUrl;
            }
        }

        if (PackageUtils.isBbxApp()) {
            if (channel.equals(aliChannel)) {
                return BbxUrls.privacyUrl;
            } else if (channel.contains("xiaomi")) {
                return BbxUrls.ksPrivacyUrl;
            } else {
                return BbxUrls.ksPrivacyUrl;
            }
        }

        if (PackageUtils.isDakaxiuApp()) {
            if (channel.equals(aliChannel) || channel.equals(vivoChannel)) {
                return DakaxiuUrls.privacyUrl;
            } else {
                return DakaxiuUrls.juyuPrivacyUrl;
            }
        }

        // For isWantuIndaApp only vivoChannel gets the DakaWantu privacyUrl; every other channel
        // gets sgPrivacyUrl.
        if (PackageUtils.isWantuIndaApp()) {
            if (channel.equals(vivoChannel)) {
                return DakaWantuUrls.privacyUrl;
            } else {
                return DakaWantuUrls.sgPrivacyUrl;
            }
        }
        return null;
    }

    /**
     * Reads the channel again rather than taking it as a parameter. Returns false for a null
     * channel and for any channel containing one of the listed substrings, so oppoChannel and
     * vivoChannel are never generic.
     */
    private static boolean isGenericChannel() {
        String channel = ChannelUtils.getChannel();
        //大厂：小米、广点通、华为、vivo、oppo、头条
        return channel != null &&
                !channel.contains("xiaomi") &&
                !channel.contains("guangdiantong") &&
                !channel.contains("huawei") &&
                !channel.contains("vivo") &&
                !channel.contains("oppo") &&
                !channel.contains("toutiao");
    }

    public static String getExtractVideoUri() {
        return "android.resource://" + ApplicationHolder.getApplication().getPackageName() + "/" + R.raw.extract;
    }

    /**
     * Same scheme as getExtractVideoUri, pointing at the demo raw resource.
     */
    public static String getDemoVideoUri() {
        return "android.resource://" + ApplicationHolder.getApplication().getPackageName() + "/" + R.raw.demo;
    }

    public static String getCashierVideoUrl() {
        return cashierVideoUrl;
    }

    public static String getSupportEmail() {
        return supportEmail;
    }

    /**
     * Follows getPrivacyPolicyUrl's package order and also returns null when no package matches,
     * but it has no separate branch for oppoChannel. For isWantuKsksApp, oppoChannel is not
     * generic, so it falls through to ksAgreementUrl. The isWantuIndaApp case ignores the channel
     * entirely.
     */
    public static String getUserAgreementUrl() {
        String channel = ChannelUtils.getChannel();

        if (PackageUtils.isQianxunApp()) {
            return QianxunUrls.agreementUrl;
        }

        if (PackageUtils.isVideoMakerApp()) {
            return DakaVideoUrls.agreementUrl;
        }

        if (PackageUtils.isDakaCamApp()) {
            return DkxjUrls.agreementUrl;
        }

        if (PackageUtils.isWantuKsksApp()) {
            if (channel.equals(aliChannel) || channel.equals(baiduChannel)) {
                return WantuUrls.agreementUrl;
            } else if (isGenericChannel()) {
                return WantuUrls.agreementNocUrl;
            } else {
                return WantuUrls.ksAgreementUrl;
            }
        }

        if (PackageUtils.isBbxApp()) {
            if (channel.equals(aliChannel)) {
                return BbxUrls.agreementUrl;
            } else {
                return BbxUrls.ksAgreementUrl;
            }
        }

        if (PackageUtils.isDakaxiuApp()) {
            if (channel.equals(aliChannel) || channel.equals(vivoChannel)) {
                return DakaxiuUrls.agreementUrl;
            } else {
                return DakaxiuUrls.juyuAgreementUrl;
            }
        }

        if (PackageUtils.isWantuIndaApp()) {
            return DakaWantuUrls.agreementUrl;
        }
        return null;
    }

    public static String getGalbeRioDemoUrl() {
        return galbeRioDemoUrl;
    }

    /**
     * Returns the same URL as getCashierVideoUrl.
     */
    public static String getCustomCashierUrl() {
        return cashierVideoUrl;
    }

    /**
     * Static initializers run in textual order, so urlPrefix and mainHost must stay declared above
     * baseUrl, which is built from them when the class initializes.
     */
    private static final String urlPrefix = ApplicationHolder.getApplication().getString(R.string.base_prefix);
    public static final String mainHost = ApplicationHolder.getApplication().getString(R.string.base_main_host);

    /**
     * The prefix is followed directly by the host with no separator added, so the resource strings
     * themselves must supply any scheme and slashes.
     */
    public static final String baseUrl = urlPrefix + mainHost;

    /** The API base URL; the setting "app.baseUrl" points it elsewhere (e.g. a local backend). */
    public static final String BASE_URL = System.getProperty("app.baseUrl", baseUrl);
}
