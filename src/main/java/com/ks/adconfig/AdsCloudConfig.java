/*
 * Root of the ad cloud configuration, with one entry per slot or slot group; isValid is true when
 * any of its seven object fields is non-null, and it ignores the two int fields.
 */
package com.ks.adconfig;

import com.syridor.common.NotProguard;

@NotProguard
public class AdsCloudConfig {
    public AdCloudConfig openScreen;
    public int firstAd;
    public int inAdInterval; //跟上次看视频的间隔时间(秒）
    public AdCloudConfig reward;
    public AdCloudConfig picReward;
    public AdCloudConfig cartoonReward;
    public AdCloudConfig cutoutReward;
    public AdsInsertScreenConfig insertScreen;
    public AdsFeedConfig feed;

    public boolean isValid() {
        if (reward != null || picReward != null || cartoonReward != null
                || cutoutReward != null || openScreen != null
                || insertScreen != null || feed != null) {
            return true;
        }
        return false;
    }
}
