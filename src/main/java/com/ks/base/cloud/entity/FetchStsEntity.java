/*
 * Carries short-lived cloud storage credentials in one provider-neutral shape, and isValid decides
 * whether a cached set can still be used.
 */
package com.ks.base.cloud.entity;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

/**
 * 获取秘钥信息,不同的云存储获取到的实体不同,这里将常用的字段统一定义.
 */
@NotProguard
public class FetchStsEntity {
    public String bucketName;
    //URL域名地址
    public String bucketDomain;
    public String endpoint;
    // 临时秘钥id
    public String accessKeyId;
    // 临时秘钥
    public String secretAccessKey;
    // seesion token
    public String sessionToken;
    // 过期时长[秒为单位]
    public long expiredTime;
    // 请求时间点
    public long requestTime = -1L;
    public String region;
    // 云存储类型名称
    public String cloudName;

    /**
     * 临时秘钥在有效期基础上预留2分钟作为临界点
     */
    public boolean isValid() {
        // Elapsed seconds since requestTime (in ms) must stay under expiredTime minus 120, so with
        // expiredTime 1800, 1000 s passes and 1700 s fails. An unset requestTime (-1) measures
        // from the epoch and fails.
        if (!TextUtils.isEmpty(cloudName) && !TextUtils.isEmpty(accessKeyId) && !TextUtils.isEmpty(secretAccessKey)
                && !TextUtils.isEmpty(sessionToken)
                && ((System.currentTimeMillis() - requestTime) / 1000 < (expiredTime - 2 * 60))) {
            return true;
        }
        return false;
    }
}
