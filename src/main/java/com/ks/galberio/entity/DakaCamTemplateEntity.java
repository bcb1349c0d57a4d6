package com.ks.galberio.entity;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

import java.io.Serializable;

/**
 * 模板实体
 */
@NotProguard
public class DakaCamTemplateEntity implements Serializable {

    /**
     * 图片展位比
     */
    public float imgRate = 0.5625f;
    /**
     * 模板id
     */
    public int id;

    /**
     * 模板card type，1 为 banner
     */
    public int type;

    /**
     * 腾讯视频模板类型
     * 模板type，1：单人模板，2：双人模板
     */
    public int tencentTemplateType;

    /**
     * 模板视频
     */
    public String previewMp4;
    /**
     * 首帧图片
     */
    public String previewPic;

    /**
     * 动态封面图
     */
    public String dynamicCoverLink;

    /**
     * 动态封面图类型
     * 0：静态封面
     * <p>
     * 1：静态的jpeg图片
     * <p>
     * 2：动态的webp图片
     * <p>
     * <p>
     * 0和1 都用原有的静态封面
     * 2使用动态封面
     */
    public int coverLinkType = 1;

    /**
     * 模板名称，也是教程页面标题，图片的时候是静态话题
     */
    public String previewName;

    /**
     * 是否是VIP权益
     */
    public boolean isVip;

    /**
     * 腾讯 图片模板A的图片地址
     */
    public String templateModelUser1Image;

    /***
     * 腾讯 图片模板B的图片地址
     */
    public String templateModelUser2Image;

    /**
     * 跳转webview的深链
     */
    public String deepLink;
    public boolean isImageType;
    /**
     * Stays -1 unless the data sets it.
     */
    public int channelId = -1; // 话题Id，仅banner有

    public boolean isReport = false;

    /**
     * Only type 1 counts as a banner. Every other value is a normal card.
     */
    public boolean isBanner() {
        return type == 1;
    }

    /**
     * Only type 2 counts as double face. 1 and any other value do not.
     */
    public boolean isDoubleFace() {
        return tencentTemplateType == 2;
    }

    public boolean isVip() {
        return isVip;
    }

    /**
     * 判断是否是webp动态封面页数据
     *
     * @return 结果
     */
    public boolean isWebp() {
        // Type 2 with an empty link returns false, so the static cover is used. The default
        // coverLinkType of 1 never gives a webp cover.
        return coverLinkType == 2 && !TextUtils.isEmpty(dynamicCoverLink);
    }
}
