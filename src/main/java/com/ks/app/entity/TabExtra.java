/*
 * Plain holder for a tab index, channel id, entry flag and link.
 */
package com.ks.app.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class TabExtra {

    public int tab = 0;

    //channelId    投稿使用
    public int channelId;

    // 是否主包进入方式投稿,默认false
    public boolean isMain;

    //短视频链接
    public String url;

}
