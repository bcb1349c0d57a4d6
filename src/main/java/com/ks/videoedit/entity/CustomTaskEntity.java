/*
 * Holds one video-making task: its order, URLs, timing, size and a numeric `state`. The predicate
 * methods sort that state into making, queued, done, failed, under review or cancelled. The class
 * is `Serializable` because the album screen carries it as an intent extra, and it also derives a
 * local clip cache path from `createTime`.
 */
package com.ks.videoedit.entity;

import com.ks.videoedit.VideoEditUtils;
import com.syridor.common.NotProguard;
import media.util.TimeFormatUtils;

import java.io.Serializable;

@NotProguard
public class CustomTaskEntity implements Serializable {

    public static final int MAKING = 3;
    public static final int MAKING_QUEUE = 0;
    public static final int MAKING_SUCCESS = 1;
    public static final int MAKING_FAIL = 2;
    public static final int MAKING_TIMEOUT = 5;
    public static final int TEMPLATE_REVIEW = 13;
    public static final int TEMPLATE_UNSAFE = 12;
    public static final int TEMPLATE_FAIL = 14;

    public static final int NONE = -1;

    public String orderNo;
    public String coverUrl;
    public String videoUrl;
    /**
     * Defaults to 0 unless set.
     */
    public int id = 0;//正常制作记录id
    public int state;
    public long createTime;
    public String localVideo;
    public String templateUrl;
    public String shortVideoPlatformVideoUrl;
    public String shortVideoPlatformShareUrl;
    public boolean isDelSelect;
    public int videoFrom = 2;
    public int duration;
    public int width;
    public int height;
    public int bitrate;
    public String modelFaceMd5;
    public String msg;
    public int totalDuration;
    public int startTime;
    public int endTime;
    public int userTemplateId;

    /**
     * An entity whose `state` was never set has the default 0, which equals `MAKING_QUEUE`, so it
     * counts as making.
     */
    public boolean isMaking(){
        return state == MAKING || state == MAKING_QUEUE;
    }

    /**
     * This is `NONE` (-1), not `MAKING_QUEUE`, which `isMaking` covers instead.
     */
    public boolean isQueue(){
        return state == NONE;
    }

    /**
     * Returns true only for state 999, which has no named constant here and matches no other
     * predicate.
     */
    public boolean hasCancel(){
        return state == 999;
    }

    public boolean isSuccess(){
        return state == MAKING_SUCCESS;
    }

    /**
     * The fail codes are 2, 5, 12 and 14. The review code 13 is left out, because `isReview`
     * reports it.
     */
    public boolean isMakeFail(){
        return (state == MAKING_FAIL || state == MAKING_TIMEOUT
                || state == TEMPLATE_UNSAFE || state == TEMPLATE_FAIL);
    }

    public boolean isReview(){
        return state == TEMPLATE_REVIEW;
    }

    /**
     * The path depends only on `createTime`, so tasks with equal `createTime` get the same path.
     */
    public String getClipCachePath(){
        return VideoEditUtils.getClipDir() + getTemplateName() + ".mp4";
    }

    public String getTemplateName(){
        // `createTime` is multiplied by 1000 before formatting, so 1 becomes 1000.
        return TimeFormatUtils.formatDateTime(createTime * 1000L);
    }
}
