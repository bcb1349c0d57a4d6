/*
 * Holds a server reply to a cartoon request, with a state code, message, VIP flag and, after
 * success, a video id and URLs. Helper methods classify the reply by its state.
 */
package com.dorbeno.cartoon.entity;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

import java.io.Serializable;

@NotProguard
public class CartoonResult implements Serializable {
    //需要权限
    public static final int NEED_PAY = 623;

    //请求返回
    public int state;
    public String msg;

    public boolean isVip;
    //下面两个字段表明成功之后的返回的视频地址及ID
    public String videoId;
    public String videoUrl;
    public String originUrl;

    /**
     * 接口请求成功，并且视频也请求到
     */
    public boolean isSuccess() {
        // Both strings must be non-null and non-empty, so state 1 with an empty videoId still
        // counts as failure.
        return state == 1 && !TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(videoId);
    }

    public boolean needPayVip() {
        return state == NEED_PAY;
    }

    public boolean isForbid() {
        return state == 630;
    }

}
