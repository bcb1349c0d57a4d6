package com.ks.galberio.entity;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

import java.io.Serializable;

/**
 * 壁纸item 数据类定义
 */
@NotProguard
public class WallPaperEntity implements Serializable {

    /**
     * 动态壁纸id
     */
    public int wallpaperId;

    /**
     * 视频地址
     */
    public String videoUrl;

    /**
     * 视频地址 自带水印
     */
    public String videoOverlayUrl;

    /**
     * 视频封面
     */
    public String cover;

    /**
     * 模板人群标签
     */
    public String tags;

    /**
     * 版权声明
     */
    public String music;

    public String minVideoUrl;

    public String m3u8Url;

    // 音频地址
    public String audioUrl;

    // 音频缓存后的地址
    public String aacUrl;

    // 时长
    public int duration;

    //封面的宽高
    public int height;

    public int width;

    /**
     * 0.5625 is 9/16. It is used as it stands until replaced.
     */
    public double defaultImgRate = 0.5625;

    // 封面竖版
    public String coverStand;

    // 壁纸类型，2 为 webp 动态封面
    public int wallpaperType;

    // 封面动图
    public String coverGif;

    // 封面的webp类型
    public String coverWebp;

    public String labels;

    // 话题
    public String topic;

    // 标题
    public String title;

    /**
     * 是否是webp动态封面页数据
     *
     * @return 结果
     */
    public boolean isWebp() {
        // Needs both type 2 and a non-empty coverWebp. coverGif plays no part in this check.
        return wallpaperType == 2 && !TextUtils.isEmpty(coverWebp);
    }
}
