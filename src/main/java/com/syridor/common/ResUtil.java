/*
 * Resolves colors, strings, drawables and dimensions through the Application held by
 * ApplicationHolder, so callers need no Context. Every method except parseColor therefore depends
 * on ApplicationHolder having been set.
 */
package com.syridor.common;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * Title: 资源工具类
 */
public class ResUtil {

    /**
     * Color字符串转换为int
     *
     * @param colorStr 为空或解析失败时返回0
     *
     * */
    public static int parseColor(String colorStr) {
        // Null, empty or unparseable input gives 0, the same value as fully transparent black, so
        // callers cannot tell it apart from a real "#00000000".
        if (TextUtils.isEmpty(colorStr)) {
            return 0;
        }

        int result = 0;
        try {
            result = Color.parseColor(colorStr);
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param dpValue
     *
     * */
    public static int dpToPx(float dpValue) {
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue,ApplicationHolder.getApplication().getResources().getDisplayMetrics());

        // Rounds half away from zero: 1.5 dp at density 3 is 4.5 px, giving 5, and -4.5 gives -5.
        int result =  (int) (value >= 0 ? value + 0.5f : value - 0.5f);
        return result != 0? result : 0;
    }

    // 返回给定 id 对应的资源格式化后的字符串
    public static String getFormattedString(@StringRes int resource, Object... formatArgs) {
        // formatArgs fill the placeholders in the resource's text as String.format does.
        return ApplicationHolder.getApplication().getString(resource,formatArgs);
    }

    public static String getStringRes(@StringRes int resId) {
        return ApplicationHolder.getApplication().getString(resId);
    }

    // 根据 drawable 资源给的 id，返回对应的 drawable
    public static Drawable getDrawableRes(@DrawableRes int resId) {
        return ContextCompat.getDrawable(ApplicationHolder.getApplication(),resId);
    }

    // 根据 dimen 资源给的 id，返回对应的 尺寸
    public static int getDimenPixelSize(@DimenRes int resId) {
        // getDimensionPixelSize rounds and keeps any nonzero size at least one pixel, whereas
        // getDimension2 returns the raw float.
        return ApplicationHolder.getApplication().getResources().getDimensionPixelSize(resId);
    }

    // 根据 color 资源回对应的颜色值
    public static int getColorRes(@ColorRes int resId) {
        return ContextCompat.getColor(ApplicationHolder.getApplication(),resId);
    }

    public static float getDimension2(@DimenRes int resId) {
        return ApplicationHolder.getApplication().getResources().getDimension(resId);
    }
}
