/*
 * Holds an uploaded image's original URL with a state code and a message.
 */
package com.ks.videoedit.entity;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamImageUrlEntity {
    public String originalImageUrl;
    public int state;
    public String msg;

    /**
     * Both parts are needed: state 200 with a null or empty URL still fails.
     */
    public boolean isSuccess(){
        return state == 200 && !TextUtils.isEmpty(originalImageUrl);
    }

    public boolean isForbid(){
        return state == 630;//630: 敏感人物不允许制作
    }

}
