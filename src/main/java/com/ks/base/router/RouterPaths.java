/*
 * Constant route paths and parameter keys shared by the router code. Paths use ARouter's
 * "/group/name" form, where the first segment is the group ARouter files the route under, and each
 * module's paths sit in their own nested interface.
 */
package com.ks.base.router;

public class RouterPaths {

    /**
     * A full scheme URI rather than a route path, so it does not follow the /group/name form.
     */
    public static final String CAMERA_SCHEME = "candy://daka.camera";


    /**
     * Keys for values passed between routes; SchemeFilterActivity stores the deeplink string under
     * uriKey for the launch page.
     */
    public interface ParamKeys {
        String videoKey = "video";
        String myWorkKey = "myWork";
        String mainKey = "main";
        String customKey = "custom";
        String guideKey = "guide";
        String settingKey = "setting";
        String channelIdKey = "channelId";
        String uriKey = "uri";
        /**
         * An int value, unlike the String key names around it.
         */
        int templateType = 1;
        String templateIdKey = "templateId";
        String tabKey = "tab";
    }

    public interface AppPaths {
        String service = "/app/service";
        /**
         * Target SchemeFilterActivity opens when there is no deeplink data or no last activity.
         */
        String launch = "/app/launch";
        String main = "/app/main";
        String setting = "/app/setting";
        String about = "/app/about";
        String debugInfo = "/app/debugInfo";
    }

    public interface WebViewPaths {
        String webView = "/base/webView";
    }

    public interface TemplatePaths {
        String detail = "/template/detail";
        String workDetail = "/template/workDetail";
    }

    public interface LoginPaths {
        String service = "/login/service";
    }

    public interface CustomFacePaths {
        String service = "/customFace/service";
    }

    public interface SharePaths {
        String service = "/share/service";
    }

    public interface UpgradePaths {
        String service = "/upgrade/service";
    }

    public interface ImageFacePaths {
        String service = "/imageFace/service";
        String detail = "/imageFace/detail";
    }

    /**
     * Some paths here start with other groups (wallPaper, videoFace), so ARouter files them under
     * those groups rather than galbeRio.
     */
    public interface GalbeRioPaths {
        String service = "/galbeRio/service";
        String detail = "/galbeRio/detail";
        String wallPaperDetail = "/wallPaper/detail";
        String wallPaperList = "/wallPaper/wallPaperList";
        String videoSpecialList = "/videoFace/specialList";

    }

    public interface AdPaths {
        String service = "/ad/service";
    }

    public interface CutoutPaths {
        String main = "/cutout/main";
        String service = "/cutout/service";
    }

    public interface CartoonPaths {
        String preview = "/cartoon/preview";
        String service = "/cartoon/service";
        String result = "/cartoon/result";
    }

    public interface PayPaths {
        String newVip = "/pay/newVip";
        String oldVip = "/pay/oldVip";
        String service = "/pay/service";
    }
}
