/*
 * Holds the provider codes that UploadService.getService compares with an STS entity's cloudName,
 * plus integer STS type ids from 1 to 7.
 */
package com.ks.base.cloud;

public class CloudType {
    //渠道类型
    public final static String VOLCENGINE = "vol";  //火山引擎
    public final static String TENCENT = "ten";     //腾讯云
    public final static String ALIYUN = "ali";      //阿里云

    //系统sts，使用通用的sts
    public final static int STS_TYPE_1 = 1;
    public final static int STS_TYPE_2 = 2;
    public final static int STS_TYPE_3 = 3;
    public final static int STS_TYPE_4 = 4;
    public final static int STS_TYPE_5 = 5;
    public final static int STS_TYPE_6 = 6;
    public final static int STS_TYPE_7 = 7;
}
