/*
 * Serializable template entry read by the list and detail adapters. The accessors turn raw fields
 * into checks: banner means type 1, webp means coverLinkType 2 with a non-empty dynamic link, and
 * getTemplateName never returns null.
 */
package com.ks.galberio.imageswap.entity;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@NotProguard
public class ImageEntity implements Serializable {
    public String nickname = "";
    public String headImg;
    public String previewName;
    public String previewPic;
    public String dynamicCoverLink;//封面动图
    public String deepLink;
    public int type;
    public boolean isVip;
    /**
     * Width divided by height. The default 0.5625 is 9/16, and ImageListAdapter divides the cover
     * width by it to get the height.
     */
    public float imgRate = 0.5625f;
    public int channelId = -1;
    /**
     * Set to true by ImageListAdapter the first time the entity is bound.
     */
    public boolean isReport = false;
    public int id = 0; //模板id
    public int coverLinkType = 1;//2:dynamicCoverLink webp
    public int vipType = 2;

    public int getChannel() {
        return channelId;
    }

    public void setChannel(int channelId) {
        this.channelId = channelId;
    }

    public int getTemplateId() {
        return id;
    }

    /**
     * Returns "" for a null previewName, so callers need no null check.
     */
    @NotNull
    public String getTemplateName() {
        if (previewName == null) {
            return "";
        }
        return previewName;
    }

    public boolean isBanner() {
        return this.type == 1;
    }

    public boolean isVip() {
        return this.isVip;
    }

    /**
     * Both conditions must hold. Type 2 with an empty link is treated as not webp, which makes the
     * adapter fall back to previewPic.
     */
    public boolean isWebp(){
        return coverLinkType == 2 && !TextUtils.isEmpty(dynamicCoverLink);
    }
}
