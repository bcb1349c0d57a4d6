/*
 * Describes one free template: its video, face photo and cover URLs, duration in seconds, id and
 * paste info.
 */
package com.ks.videoedit.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamFreeTemplateEntity {
    public String templateUrl; //模板视频地址
    public String modelFaceUrl; //模板照片地址
    public String coverUrl; // 模板预制封面
    public int videoDuration; // 视频时长(单位: 秒)
    public int freeTemplateId;//模版视频ID
    public String pasteInfo;
}
