/*
 * Result of a cutout image request: success needs state 1 and both image URLs non-empty, while
 * state 630 is reported by isForbid.
 */
package com.ks.cutout.entity;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamCutImageUrlEntity {

    public String msg;
    public int state;

    public String originalImageUrl;
    public String segmentImageUrl;

    public boolean isSuccess() {
        return state == 1 && !TextUtils.isEmpty(segmentImageUrl) && !TextUtils.isEmpty(originalImageUrl);
    }

    public boolean isForbid() {
        return state == 630;
    }
}
