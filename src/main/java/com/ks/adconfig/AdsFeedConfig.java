/*
 * Groups three feed ad slot settings, each a separate AdCloudConfig.
 */
package com.ks.adconfig;

import com.syridor.common.NotProguard;

@NotProguard
public class AdsFeedConfig {
    //视频
    public AdCloudConfig making;
    //漫剧
    public AdCloudConfig cartoonMaking;
    //预审
    public AdCloudConfig preMake;
}
