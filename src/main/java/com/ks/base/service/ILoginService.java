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
     * 检查用户是否已登录
     * @return 是否已登录
     */
    boolean isLoggedIn();
    
    /**
     * 检查用户是否为新用户
     * @return 是否为新用户
     */
    boolean isNewUser();

    /**
     * No range is stated, and LoginRouter.setPoints passes the value on as given, zero and
     * negatives included.
     */
    void setPoints(int points);


    /**
     * 获取用户名称
     * @return 用户名称
     */
    String getUserName();

    /**
     * 获取用户ID
     * @return 用户ID
     */
    String getUserId();
    /**
     * LoginRouter.getDisplayName strips everything up to and including the first hyphen of the ID
     * read back through getUserId.
     */
    void setUserId(String userId);

    /**
     * This is kept apart from isLoggedIn, and the interface does not tie the two answers together.
     */
    boolean isGuest();

    /**
     * 检查Token是否过期
     * @return 是否过期
     */
    boolean isSessionExpired();
    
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
     * 获取用户信息
     * @param callback 回调接口
     */
    void fetchUserInfo(ApiSubscriber<Object> callback);
    
    /**
     * 检查手机号是否已绑定
     * @return 是否已绑定
     */
    boolean isPhoneBound();
    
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
     * 登录
     * @param activity 当前Activity
     * @param callback 登录回调
     */
    void login(FragmentActivity activity, DialogCallback callback);
    
    /**
     * 退出登录
     */
    void logout();
    
    /**
     * 清除用户数据
     */
    void clearUserData();
    
    /**
     * 打开登录页面
     * @param activity 当前Activity
     */
    void openLoginPage(FragmentActivity activity);
    
    /**
     * 获取Token
     * @return Token字符串
     */
    String getToken();
    
    /**
     * 获取用户昵称
     * @return 昵称
     */
    String getNickname();
    
    /**
     * 检查用户是否为会员
     * @return 是否为会员
     */
    boolean isMember();
    
    /**
     * 检查登录是否已验证
     * @return 是否已验证
     */
    boolean isVerified();
    
    /**
     * 打开账号中心页面
     * @param activity 当前Activity
     */
    void openAccountCenter(FragmentActivity activity);
}
