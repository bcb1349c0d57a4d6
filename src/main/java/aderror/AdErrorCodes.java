/*
 * Holds the ad layer's own error codes and messages, with alias constants that share each value.
 * Also offers two lookups: the CSJ app id, taken from storage with a resource fallback, and the
 * default splash options.
 */
package aderror;

import android.content.Context;
import android.text.TextUtils;

import app.cache.CacheUtil;

import com.ks.base.R;
import com.ks.base.common.StorageKeys;
import com.syridor.inside.api.options.SplashOptions;

/**
 * Error codes and messages the ad layer reports on its own, before or instead of an SDK answer.
 */
public class AdErrorCodes {
    public static final int DEFAULT_CODE = -1;
    public static final String DEFAULT_MESSAGE = "未知错误";
    /**
     * These aliases hold the same values as the constants above, so a check against any name
     * matches.
     */
    public static final int DEFAULT_ERROR_CODE = DEFAULT_CODE;
    public static final String DEFAULT_ERROR_MESSAGE = DEFAULT_MESSAGE;

    public static final int INVALID_PARAMS_CODE = -2;
    public static final String INVALID_PARAMS_MESSAGE = "参数错误";
    public static final int INVALID_PARAM_CODE = INVALID_PARAMS_CODE;
    public static final String INVALID_PARAM_MESSAGE = INVALID_PARAMS_MESSAGE;
    public static final int PARAM_ERROR_CODE = INVALID_PARAMS_CODE;
    public static final String PARAM_ERROR_MESSAGE = INVALID_PARAMS_MESSAGE;

    public static final int CONFIG_NOT_LOADED_CODE = -3;
    public static final String CONFIG_NOT_LOADED_MESSAGE = "广告配置未加载";

    /** The CSJ app id the server sent, else the one in the resources. */
    public static String getCsjAppId(Context context) {
        // The empty default means that a missing key and a stored empty string both fall back to
        // R.string.csj_appid.
        String appId = CacheUtil.getStringFromDefault(StorageKeys.CSJ_APP_ID_KEY, "");
        return TextUtils.isEmpty(appId) ? context.getString(R.string.csj_appid) : appId;
    }

    /** The app has no default splash slot: every splash slot comes from the cloud config. */
    public static SplashOptions getDefaultSplashOptions(Context context) {
        // Callers always get null here and must handle it.
        return null;
    }
}
