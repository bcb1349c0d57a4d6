/*
 * Sets global play-base options once: logging on, soft decoding off, and play records capped at
 * 100 entries. It then passes the context to PlayerInitializer.init.
 */
package com.ks.player;

import android.content.Context;

import com.ks.playbase.config.PlayBaseConfig;

/**
 * 播放器启动引导类，负责配置和初始化播放器环境。
 */
public class PlayerBootstrap {

    /**
     * 设置并初始化播放器环境
     *
     * @param context 应用程序上下文
     */
    public static void setUp(Context context) {
        PlayBaseConfig.setLogEnabled(true);
        PlayBaseConfig.setSoftDecoding(false);

        // 配置播放记录
        com.ks.playbase.record.PlayRecordManager.RecordConfig recordConfig = new
                com.ks.playbase.record.PlayRecordManager.RecordConfig.Builder()
                .setMaxRecordCount(100)
                .build();
        com.ks.playbase.record.PlayRecordManager.setRecordConfig(recordConfig);

        // 初始化播放器环境
        PlayerInitializer.init(context);
    }
}
