/*
 * Plain data holder for one ad slot's settings, filled by Gson from JSON; isSwitchOn reports the
 * slot enabled only when the switch value is exactly 1.
 */
package com.ks.adconfig;

import com.google.gson.annotations.SerializedName;
import com.syridor.common.NotProguard;

import java.util.List;

@NotProguard
public class AdCloudConfig {
    /**
     * The JSON key switch is mapped here because switch is a reserved word in Java.
     */
    @SerializedName("switch")
    public int adSwitch;

    /**
     * 广告来源
     */
    public int source;

    /**
     * 广告id
     */
    public String adverId;

    public String placementId;

    public int timeout;

    public int delay;
    public boolean needDownloadConfirmPop;
    public int showInterval;
    public int counts;
    public int coldShowCount;
    public int hotShowCount;

    /**
     * 广告后台静止时长
     */
    public int backgroundInterval;

    /**
     * 下载限制时间
     */
    public int downloadLimitMinutes;

    public List<Integer> position;

    public int resetInterval;

    public int secondAdSource;
    public String secondAdId;

    //兜底广告
    public int bakAdSource;
    public String bakAdId;

    public boolean isSwitchOn() {
        return adSwitch == 1;
    }
}
