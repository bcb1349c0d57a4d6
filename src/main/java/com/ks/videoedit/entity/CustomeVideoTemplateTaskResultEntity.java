/*
 * Holds a server reply for a template task. A non-empty `orderNo` means making started, while
 * `state` 632 or 636 calls for VIP payment or identity verification.
 */
package com.ks.videoedit.entity;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

@NotProguard
public class CustomeVideoTemplateTaskResultEntity {
    public static final int NEED_PAY = 632; //开通VIP
    public static final int NEED_CERT = 636; //需要实名认证

    public String orderNo;
    public int state;
    public String videoUrl;
    public int maxSearchTimes;
    public int searchInterval;
    public int waitSearchTime;
    public String msg;
    public String videoId;

    /**
     * Depends only on `orderNo`, not `state`. A null or empty `orderNo` gives false.
     */
    public boolean isMaking() {
        return !TextUtils.isEmpty(orderNo);
    }

    public boolean needPayVip() {
        return state == NEED_PAY;
    }

    public boolean needCert() {
        return state == NEED_CERT;
    }
}
