package com.ks.player;

import android.view.ViewGroup;

import com.ks.playbase.event.PlayerEvent;
import com.ks.playbase.event.ReceiverEvent;
import com.ks.playbase.provider.DataProvider;
import com.ks.playbase.receiver.Receiver;
import com.ks.playbase.receiver.ReceiverConfig;
import com.ks.playbase.receiver.ReceiverFilter;
import com.ks.playbase.receiver.ReceiverGroup;

import media2.DataSource;

/**
 * 播放器控制接口。
 */
public interface PlayerControl {

    /**
     * 跳转到指定位置。
     *
     * @param position 目标位置
     */
    void seekTo(int position);

    /**
     * 设置初始播放位置
     *
     * @param pos 初始播放位置
     */
    void setStartPosition(int pos);

    /**
     * 设置视频数据源
     *
     * @param dataSource 数据源对象
     */
    void setDataSource(DataSource dataSource);

    /**
     * Player-side entry point that returns a boolean. notifyEvent takes the same PlayerEvent type
     * and returns nothing.
     */
    boolean handleEvent(PlayerEvent event);

    /**
     * 设置播放器选项
     *
     * @param key   选项键
     * @param value 选项值
     */
    void setOption(String key, Object value);

    /**
     * 设置视频容器视图
     *
     * @param container 容器视图组
     */
    void attachContainer(ViewGroup container);

    /**
     * Receiver-side counterpart of handleEvent that returns a boolean. sendEvent takes the same
     * ReceiverEvent type and returns nothing.
     */
    boolean filterEvent(ReceiverEvent event);

    /**
     * 设置播放数据提供者。
     *
     * @param provider 数据提供者
     */
    void setProvider(DataProvider provider);

    /**
     * 获取当前使用的接收器组。
     *
     * @return 接收器组
     */
    ReceiverGroup getReceiverGroup();

    void sendEvent(ReceiverEvent event);

    /**
     * Paired with removeReceiverListener. Pass the same Listener instance to both.
     */
    void addReceiverListener(ReceiverGroup.Listener lifecycleObserver);

    /**
     * @param dataSource 视频数据源
     * @param forceSetDataSource 布尔选项
     */
    void applyConfig(DataSource dataSource, boolean forceSetDataSource);

    /**
     * A ReceiverFilter is also the key of the boolean removeReceiver overload.
     */
    void setReceiverFilter(ReceiverFilter receiverFilter);

    /**
     * 设置接收器组。
     *
     * @param receiverGroup 接收器组
     */
    void setReceiverGroup(ReceiverGroup receiverGroup);

    /**
     * Returns a ReceiverConfig, not the PlayBaseConfig set up in PlayerBootstrap.
     */
    ReceiverConfig getPlayerConfig();

    /**
     * Overload of the void removeReceiver(String). This one selects receivers by ReceiverFilter
     * instead of by type name and returns a boolean.
     */
    boolean removeReceiver(ReceiverFilter type);

    void notifyEvent(PlayerEvent event);

    /**
     * 销毁播放器实例。
     */
    void destroy();

    void removeReceiverListener(ReceiverGroup.Listener lifecycleObserver);

    /**
     * 添加接收器到播放器。
     *
     * @param type     接收器类型
     * @param receiver 接收器实例
     */
    void addReceiver(String type, Receiver receiver);

    /**
     * 获取当前播放位置。
     *
     * @return 当前播放位置
     */
    int getCurrentPosition();

    /**
     * 获取视频总时长。
     *
     * @return 视频总时长
     */
    int getDuration();

    /**
     * 获取当前视频的播放状态。
     *
     * @return 当前状态
     */
    int getState();

    /**
     * 检查播放器是否正在播放。
     *
     * @return 如果正在播放返回true，否则返回false
     */
    boolean isPlaying();

    /**
     * 暂停播放。
     */
    void pause();

    /**
     * 重置播放器。
     */
    void reset();

    /**
     * 恢复播放。
     */
    void resume();

    /**
     * 移除指定类型的接收器。
     *
     * @param type 接收器类型
     */
    void removeReceiver(String type);

    /**
     * 设置循环播放模式
     *
     * @param loop 是否循环播放
     */
    void setLooping(boolean loop);

    /**
     * 设置播放音量
     *
     * @param left  左声道音量
     * @param right 右声道音量
     */
    void setVolume(float left, float right);

    /**
     * 停止播放。
     */
    void stop();

    boolean isInitialized();
}
