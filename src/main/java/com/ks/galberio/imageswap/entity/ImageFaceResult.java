/*
 * State holder for a face-making request. The predicates interpret state: 1 with a non-empty
 * videoUrl and videoId is success, FAIL or NONE is failure, MAKING is in progress, and NEED_PAY
 * requires payment. None of the predicates tests BUSY.
 */
package com.ks.galberio.imageswap.entity;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

@NotProguard
public class ImageFaceResult {
    public static final int NONE = 999;
    public static final int FAIL = 2;
    public static final int MAKING = 3;
    public static final int NEED_PAY = 623;
    public static final int BUSY = 620;
    public int state;
    public String msg;
    public String videoId;
    public String videoUrl;

    /**
     * State 1 alone is not enough. Empty videoUrl or videoId makes this false. isSuccess applies
     * the same test.
     */
    public boolean hasMakeSuccess() {
        return this.state == 1 && !TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(videoId);
    }

    /**
     * Matches the literal 2, which equals FAIL, or NONE (999).
     */
    public boolean isMakeFail() {
        return this.state == 2 || this.state == NONE;
    }

    public boolean isMaking() {
        return this.state == MAKING;
    }

    public boolean needPayVip() {
        return this.state == NEED_PAY;
    }

    public boolean isSuccess() {
        return this.state == 1 && !TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(videoId);
    }
}
