/*
 * Holds the result of a submitted task together with local polling data, and turns the numeric
 * state into yes-or-no checks that the caller uses to pick the next step. State 0 with an order
 * number means making has started, and 3 means it is still running. State 1 with both a video id
 * and a URL means it is done, and 2 or 999 means it failed. State 623 or 636 means the user must
 * pay or verify their identity.
 */
package com.ks.galberio.entity;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

import java.io.Serializable;

/**
 * 任务提交结果实体
 */
@NotProguard
public class SubmitGalbeRioTaskResult implements Serializable {

    /**
     * 失败
     */
    public static final int CONSTANT_FAIL = 2;

    /**
     * 非法视频
     */
    public static final int CONSTANT_INVALID = 621;

    /**
     * 无内容
     */
    public static final int CONSTANT_NONE = 999;

    /**
     * 该视频含有非法内容，不能使用啊
     */
    public static final int CONSTANT_ILLEGAL = 622;

    /**
     * 该功能需要VIP专属哦，成为VIP后即可使用
     */
    public static final int CONSTANT_NEED_PAY = 623;

    /**
     * 该功能需要实名后才能使用哦
     */
    public static final int CONSTANT_NEED_CERT = 636;

    /**
     * 0：初始
     * 1：成功
     * 2：失败
     * 3:进行中
     * 200:识别成功
     */
    public int state;

    // 是重复的任务
    public boolean isRepeat;

    /**
     * 换脸订单号
     */
    public String orderNo;

    /**
     * 视频id
     */
    public String videoId;

    /**
     * 视频下载地址
     */
    public String videoUrl;

    /**
     * 视频下载到本地的路径
     */
    public String localPath;

    /**
     * 失败原因 ： 成功后为成功说明
     */
    public String msg;

    // 最大查询次数
    public int maxSearchTimes;

    // 查询间隔时长（s）
    public int searchInterval;

    // 总计等待时长
    public int waitTime;

    // 已经等待查询时长
    public int waitSearchTime;

    // 服务端文件位置
    public String serverPath;

    // 识别成功
    public boolean isIdentifySuccess() {
        return state == 200;
    }

    // 换脸中
    public boolean isMaking() {
        return state == 3;
    }

    // 换脸成功
    public boolean isSuccess() {
        // TextUtils.isEmpty treats null and empty alike. So state 1 with a missing videoUrl gives
        // false here, and also false from isMakeFail, which only matches 2 and 999.
        return state == 1 && !TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(videoId);
    }

    /**
     * 换脸成功
     */
    public boolean hasMakeSuccess() {
        return state == 1 && !TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(videoId);
    }

    // 换脸失败
    public boolean isMakeFail() {
        return state == CONSTANT_FAIL || state == CONSTANT_NONE;
    }

    /**
     * 开始合成
     */
    public boolean isStartMaking() {
        // State 0 still returns false here when orderNo is null or empty.
        return state == 0 && !TextUtils.isEmpty(orderNo);
    }

    /**
     * 不是会员
     */
    public boolean needPayVip() {

        return state == CONSTANT_NEED_PAY;
    }

    /**
     * 需要实名
     */
    public boolean needCert() {

        return state == CONSTANT_NEED_CERT;
    }
}
