/*
 * Blocks the calling thread while Glide downloads or finds a cached image and returns its local
 * File, giving up after the timeout.
 */
package com.dorbeno.share.sharelib.util;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.syridor.common.ApplicationHolder;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 同步获取图片文件.
 */
public class ImageFileLoader {

    /**
     * 取得图片文件
     *
     * @param context  Context
     * @param url      图片Url
     * @param timeout  超时时间(毫秒)
     * @return 图片文件
     */
    public static File fetchFile(Context context, String url, long timeout) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A null context falls back to the application; if that is still judged invalid, no load
        // is started.
        context = resolveContext(context);
        if (!ApplicationHolder.isContextValid(context)) {
            return null;
        }
        File file = null;
        try {
            // Timeouts, interruption and load failures all land in the catch, so the caller simply
            // gets null.
            file = Glide.with(context).asFile().load(url).submit().get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 解析可用的Context.
     */
    private static Context resolveContext(Context context) {
        return context == null ? ApplicationHolder.getApplication() : context;
    }
}
