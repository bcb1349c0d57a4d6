package com.ks.base.service;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ks.base.common.BaseUserInfo;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.views.dialog.DialogCallback;

/**
 * 登录服务接口
 * 提供登录相关功能的统一入口，通过ARouter暴露
 */
public interface ILoginService extends IProvider {
    
    /**
     * 检查账号是否异常
     * @return 是否异常
     */
    boolean isAccountAbnormal();
    
    /**
     * 检查用户是否为市场测试用户
     * @return 是否为市场测试用户
     */
    boolean isMarketTester();

    /**
     * No range is stated, and LoginRouter.handleErrorCode passes the value on as given, zero and
     * negatives included.
     */
    void handleErrorCode(int code);


    /**
     * 获取用户名称
     * @return 用户名称
     */
    String getUserName();

    /**
     * 获取用户ID
     * @return 用户ID
     */
    String getUserCode();
    /**
     * Hands on the code of WeChat's login response: empty on a user cancel, null on other errors.
     */
    void postWxLoginResult(String code);

    /**
     * This is kept apart from isLoggedIn, and the interface does not tie the two answers together.
     */
    boolean isGuest();

    /**
     * 检查手机号是否已绑定
     * @return 是否已绑定
     */
    boolean isPhoneBound();
    
    /**
     * 刷新Token
     */
    void refreshToken();
    
    /**
     * 保存用户信息
     * @param userInfo 用户信息对象
     */
    void saveUserInfo(BaseUserInfo userInfo);
    
    /**
     * 注销账号
     * @param callback 回调接口
     */
    void cancelAccount(ApiSubscriber<Object> callback);
    
    /**
     * 检查认证是否已通过
     * @return 是否已通过
     */
    boolean isAuthPassed();
    
    /**
     * 获取用户头像URL
     * @return 头像URL
     */
    String getAvatarUrl();
    
    /**
     * 检查用户是否设置了密码
     * @return 是否设置了密码
     */
    boolean hasPassword();
    
    /**
     * 提示绑定手机号，确认后打开绑定页面
     * @param activity 当前Activity
     * @param callback 弹窗回调
     */
    void promptBindPhone(FragmentActivity activity, DialogCallback callback);
    
    /**
     * 退出登录
     */
    void logout();
    
    /**
     * 清除用户数据
     */
    void clearUserData();
    
    /**
     * 打开绑定手机号页面
     * @param activity 当前Activity
     */
    void showBindPhone(FragmentActivity activity);
    
    /**
     * 获取Token
     * @return Token字符串
     */
    String getToken();
    
    /**
     * 获取展示用的用户ID
     * @return 用户ID
     */
    String getUserCodeV2();
    
    /**
     * 检查用户是否已登录
     * @return 是否已登录
     */
    boolean isLoggedIn();
    
    /**
     * 检查是否显示水印
     * @return 是否显示水印
     */
    boolean isWatermarkEnabled();
    
    /**
     * 打开登录页面
     * @param activity 当前Activity
     */
    void showLogin(FragmentActivity activity);
}
