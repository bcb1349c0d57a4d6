/*
 * Serializable template record for the cutout feature, carrying download and preview links, the
 * VIP flag, channel and cover style. The detail fragment passes it through a Bundle to the make
 * screen, so each field is a primitive or a String that serializes directly.
 */
package com.ks.cutout.entity;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

import java.io.Serializable;

@NotProguard
public class DakaCamCutEntity implements Serializable {
    public String download;
    public String deepLink;
    public String md5;
    public int type;//banner1
    public String previewPic;
    public String previewName;
    public int pageNo;
    /**
     * Used when no ratio is supplied; 0.5625 equals 9/16.
     */
    public float imgRate = 0.5625f;//默认模板比例
    /**
     * Stays -1 until setChannel assigns a channel.
     */
    public int channelId = -1;
    public boolean isVip;
    public int id = 0;
    public boolean encryption;
    public int downloadStatus;
    public String dynamicCoverLink;
    public int coverLinkType = 1;// 1图片  2webp
    public int key;
    public int cutoutType;
    public int unuse3 = 20;
    public int unuse2 = 10;
    public int unuse1 = 10;
    public boolean select;

    public int getTemplateId() {
        return id;
    }

    public boolean isBanner() {
        return type == 1;
    }

    /**
     * A webp cover needs both type 2 and a non-empty link; type 2 with an empty link returns
     * false.
     */
    public boolean isWebp() {
        return coverLinkType == 2 && !TextUtils.isEmpty(dynamicCoverLink);
    }

    public void setChannel(int channelId) {
        this.channelId = channelId;
    }
}
