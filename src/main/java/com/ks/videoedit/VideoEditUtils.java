/*
 * Builds the module's working directories under the app's external files directory and recognizes
 * share links from several video platforms. getEditDir is the root, and the frame, extract and
 * clip directories are created beneath it, each through ensureDir, which creates a missing
 * directory and returns its absolute path with a trailing separator. The link checks test whether
 * the text contains one of each platform's fixed URL prefixes.
 */
package com.ks.videoedit;

import android.text.TextUtils;

import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;

import java.io.File;

public class VideoEditUtils {

    public static final int MODE_FIRST = 1;

    public static final int MODE_SECOND = 2;

    /**
     * Alias of MODE_FIRST, so both compare equal.
     */
    public static final int MODE_ONE = MODE_FIRST;

    //TYPE
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    //参数模板
    public static final String KEY_PARAM_TEMPLATE = "param_template";
    public static final String KEY_PARAM_FACE_MD5 = "param_face_md5";
    public static final String KEY_PARAM_FACE_URL = "param_face_url";
    public static final String KEY_ALBUM_PATH = "albumPath";
    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String KEY_PATH = "path";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";

    public static final String KEY_CACHE_LAST_CLIPBOARD = "cache_last_clipboard";

    public static final String PLATFORM_KUAISHOU = "kuaishou";
    private static final String BILIBILI_HOST = "https://www.bilibili.com";
    private static final String KUAISHOU_HOST = "https://www.kuaishou.com";
    private static final String KUAISHOU_SHORT_HOST = "https://v.kuaishou.com/";
    public static final String PLATFORM_BILIBILI = "bilibili";
    public static final String PLATFORM_DOUYIN = "douyin";
    public static final String PLATFORM_XIAOHONGSHU = "xiaohongshu";
    private static final String BILIBILI_SHORT_HOST = "https://b23.tv/";
    private static final String DOUYIN_SHORT_HOST = "https://v.douyin.com/";
    private static final String DOUYIN_HOST = "https://www.iesdouyin.com/";
    private static final String XIAOHONGSHU_HOST = "http://xhslink.com/";

    public static String getFrameDir() {
        // getEditDir runs first, so the edit root exists before mkdir creates the child directory.
        return ensureDir(getEditDir() + "frame") + File.separator;
    }

    public static String getExtractDir() {
        return ensureDir(getEditDir() + "extract") + File.separator;
    }

    private static String ensureDir(String path){
        File dirFile = new File(path);

        if (!dirFile.exists()) {
            // mkdir creates only the last path segment and fails if its parent is missing; a
            // failure is logged but the path is still returned.
            boolean makeSuccess = dirFile.mkdir();
            if (!makeSuccess) {
                VideoLogger.logObject("自定义：创建文件失败");
            }
        }

        // 确保最后一个是分隔符
        String absolutePath = dirFile.getAbsolutePath();
        // Callers append another separator; because java.io.File collapses repeated separators,
        // getEditDir() plus frame still resolves to the frame directory inside edit.
        return absolutePath + File.separator;
    }


    public static String getEditDir() {
        String filesPath = ApplicationHolder.getApplication().getExternalFilesDir("") + File.separator + "edit";
        return ensureDir(filesPath) + File.separator;
    }

    public static String getClipDir() {
        return ensureDir(getEditDir() + "clip") + File.separator;
    }

    public static boolean isKuaishouLink(CharSequence link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        // A plain substring test, so a link embedded in longer shared text, with a path after the
        // short host, still matches.
        return link.toString().contains(KUAISHOU_SHORT_HOST) || link.toString().contains(KUAISHOU_HOST);
    }

    public static  boolean isBilibiliLink(CharSequence link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        return link.toString().contains(BILIBILI_SHORT_HOST) || link.toString().contains(BILIBILI_HOST);
    }

    public static boolean isDouyinLink(CharSequence link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        return link.toString().contains(DOUYIN_SHORT_HOST) || link.toString().contains(DOUYIN_HOST);
    }

    public static boolean isXiaohongshuLink(CharSequence link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        // Only the plain-http short-link prefix is recognized for this platform.
        return link.toString().contains(XIAOHONGSHU_HOST);
    }
}
