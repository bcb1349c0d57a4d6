/*
 * ARouter provider contract for checking wallpaper support on an Activity and applying a
 * wallpaper.
 */
package com.xs.ads.service;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IWallPaperService extends IProvider {
    boolean isSupported(Activity activity);

    boolean applyWallpaper(Activity activity);
}
