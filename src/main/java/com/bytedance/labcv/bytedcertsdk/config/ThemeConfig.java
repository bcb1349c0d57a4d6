package com.bytedance.labcv.bytedcertsdk.config;

import android.graphics.drawable.Drawable;

/**
 *
 * 主题参数配置
 */
public interface ThemeConfig {

    /**
     * 初始化时是否显示loding弹窗
     * @key SDK_INIT_LOADING
     * @return true:显示,false:不显示
     */
    String SDK_INIT_LOADING="SDK_INIT_LOADING";

    /**
     * 活体步骤progress宽度
     * @key PROGRESS_WIDTH
     * @return 默认-1表示使用默认值, 其他值会用于设置宽度
     */
    String PROGRESS_WIDTH = "PROGRESS_WIDTH";

    /**
     * 活体步骤progress已完成颜色
     * @key PROGRESS_COLOR
     * @return 该值会用作该颜色
     */
    String PROGRESS_COLOR = "PROGRESS_COLOR";


    /**
     * 活体步骤progress未完成颜色
     * @key PROGRESS_BG_COLOR
     * @return 该值会用于设置颜色
     */
    String PROGRESS_BG_COLOR = "PROGRESS_BG_COLOR";


    /**
     * 活体步骤progress间隔dp
     * @key PROGRESS_GAP
     * @return 默认-1表示使用默认值, 其他值会用于设置尺寸
     */
    String PROGRESS_GAP = "PROGRESS_GAP";

    /**
     * 活体步骤底部提示字体大小
     * @key TEXT_SIZE
     * @return 默认-1表示使用默认值, 其他值会用于设置该文本大小
     */
    String TEXT_SIZE = "TEXT_SIZE";


    /**
     * 活体步骤底部提示字体颜色
     * @key TEXT_COLOR
     * @return 该值会用作该文本颜色
     */
    String TEXT_COLOR = "TEXT_COLOR";


    /**
     * 活体结束页返回按钮
     * @key RETURN_STYPE
     * @return true表示默认值，false会隐藏该按钮（该页不允许回退）
     */
    String RETURN_STYPE = "RETURN_STYPE";


    /**
     * 活体首页背景色
     * @key SCREEN_COLOR
     * @return 默认-1表示使用默认值, 其他值会用该颜色
     */
    String SCREEN_COLOR = "SCREEN_COLOR";

    /**
     * 人脸核身导航栏颜色（包括状态栏颜色和导航栏颜色）
     * @key NAV_BAR_COLOR
     * @return 默认-1表示使用默认值,其他值会改变状态栏以及导航栏颜色
     */
    String NAV_BAR_COLOR = "NAV_BAR_COLOR";

    /**
     * 人脸核身H5的主题颜色是否为深色模式（黑色背景白色字体）
     * @key WEB_THEME_MODE
     * @return true表示深色模式，false（默认值）表示浅色模式
     */
    String WEB_THEME_MODE = "WEB_THEME_MODE";


    /**
     * 单例
     */
    ThemeConfig THEME_CONFIG = new ThemeConfigAdapter();


    /**
     * 设置底部美颜强度
     */
    void setBeautyIntensity(int intensity);

    /**
     * 获取底部美颜强度
     */
    int getBeautyIntensity();


    /**
     * Face-live 获取initSdk是否需要loading
     */
    boolean isInitNeedLoading();


    /**
     * Face-live 获取progress宽
     *
     * @return 返回-1使用默认, ,>0使用该值
     */
    float faceLiveProgressWidth();


    /**
     * Face-live 获取progress已完成颜色
     */
    int faceLiveProgressColor();


    /**
     * Face-live 获取progress未完成颜色
     */
    int faceLiveProgressBgColor();


    /**
     * Face-live 获取progress间隔dp
     *
     * @return 返回-1使用默认, ,>0使用该值
     */
    float faceLiveProgressGap();


    /**
     * Face-live 获取文字字体大小
     *
     * @return 返回-1使用默认, ,>0使用该值
     */
    float faceLiveTextSize();


    /**
     * Face-live 获取文字颜色
     */
    int faceLiveTextColor();


    /**
     * Face-live 获取背景色
     *
     * @return 默认-1表示纯白 ,其他值直接设置为背景色
     */
    int faceLiveScreenBgColor();


    /**
     * Face-live 获取背景图
     *
     * @return 默认null
     */
    @Deprecated
    Drawable faceLiveScreenBgImage();


    /**
     * Face-live 获取背景是否显示返回按钮
     */
    boolean isFaceLiveBack();


    /**
     * Face-live 获取背景返回按钮的图
     *
     * @return 返回null表示使用默认，不为空直接替换
     */
    Drawable faceLiveBackImage();


    /**
     * Face-live 获取topbar颜色
     */
    int faceLiveNavBarColor();


    /**
     * 人脸核身H5是否为深色模式
     */
    boolean isWebDarkMode();
}
