package com.ks.base.config;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

import java.util.List;

/**
 * 业务通用配置实体类
 */
@NotProguard
public class MainAllConfigEntity {
    public boolean showAlbum = true;//是否展示相册tab（false/true）
    public boolean showCutoutTab = true;//是否展示拍照tab（false/true）
    public boolean supportLocal;//是否支持本地素材化（ false/true   默认false，为true时则需要支持2case换脸）
    public boolean cutoutType;//是否抠图模式（false/true）
    public boolean forceLogin = true;//是否强登录（false/true）
    public boolean showCustomTab = true;//是否展示虚拟主播tab（false/true ）
    /**
     * 0 means unset, and ConfigHelper.getResolution then falls back to 720.
     */
    public int resolution;//导出视频分辨率
    public boolean skipGuide = true;//是否跳过用户引导
    /**
     * May be null, in which case certification is never required.
     */
    public CertEntity cert;
    /**
     * 0表示第一个隐私协议弹窗，1表示第二个，第二个点击拒绝会一直弹，直到同意才不弹了
     */
    public List<Integer> safeCheckArray; // 安全检查策略
    public List<String> supportPlatformIcons;//相册可执行操作(支持上传的平台ICON，kuaishou、douyin)
    public String privacyUrl;//隐私协议内容
    public String email;//公司邮箱
    public String phoneNumber;//公司手机号
    public String wechat;//公司微信
    public String demoUrl;//视频Demo
    public String auditDemoUrl;//审核包Demo
    public String customDemoUrl;//自定义素材Demo
    public String galbeRioDemoUrl; //换脸Demo
    public String cashierRoute;//收银台路由，A 表示旧的，B 表示新的收银台
    public String customCashierUrl;//自定义素材收银台url
    public String galbeRioCashierUrl;//换脸收银台链接
    public String shareLink;//面对面扫码分享地址
    public String gdtAppId;//广点通appID
    public String csjAppId;//穿山甲appID
    public int guideFlowType;  //新手引导流程控制, 0 无登录引导, 1 先登录后引导 2 先引导后登录
    public String cooperateUrl;//合作加盟
    public String qq; // qq
    public String agreementUrl; // 用户协议
    public String recruitUrl; // 专属下载页招募链接

    public boolean isNewCashier() {
        // Only the exact string "B" selects the new cashier; null or any other value means the old
        // one.
        return TextUtils.equals("B", cashierRoute);
    }

    public boolean isPayGuideFlow() {
        // Only guideFlowType 1 counts; 0 and 2 both return false.
        return guideFlowType == 1;
    }
}
