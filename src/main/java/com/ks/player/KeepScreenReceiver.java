/*
 * Turns the content view's keep-screen-on flag on or off as player info events arrive, by
 * overriding BaseReceiver callbacks. Info codes -99004 and -99006 switch it on, and -99007, -99016
 * and -99005 switch it off. Error code -100 calls reset(). It also holds at most one Releasable
 * callback; installing a different one releases the previous one first.
 */
package com.ks.player;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ks.playbase.assist.AssistPlay;
import com.ks.playbase.assist.ProduceImpl;

import java.lang.ref.SoftReference;

import media2.DataSource;

public class KeepScreenReceiver extends BaseReceiver {

    public interface Releasable {
        void release();
    }

    /**
     * Held softly, so the collector may clear it, after which releaseCallback does nothing.
     */
    private SoftReference<Releasable> callbackRef;

    public KeepScreenReceiver(Context context) {
        super(context);
    }
    
    @Override
    protected void onExtraEvent(int eventCode, Bundle bundle) {
        // 本接收器不做处理
    }

    @Override
    protected void onInfo(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -99004:
            case -99006:
                // 设置屏幕常亮
                setKeepScreen(true);
                break;
            case -99007:
            case -99016:
            case -99005:
                // 取消屏幕常亮设置
                setKeepScreen(false);
                break;
        }
    }

    @Override
    protected void onStateChanged(DataSource dataSource) {
    }

    @Override
    protected void onErrorEvent(int eventCode, Bundle bundle) {
        if (eventCode == -100) {
            reset();
        }
    }

    @Override
    protected AssistPlay createAssistant(Context context) {
        AssistPlay assistPlay = new AssistPlay(context);
        assistPlay.setProducer(new ProduceImpl());
        return assistPlay;
    }

    public void setCallback(Releasable callback) {
        // Passing the current instance again returns early, so it is not released.
        if (isCallbackSet(callback)) {
            return;
        }
        releaseCallback();
        callbackRef = new SoftReference<>(callback);
    }

    /**
     * release() runs before the reference is cleared. Nothing happens if no callback is set or it
     * was already collected.
     */
    private void releaseCallback() {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().release();
            callbackRef.clear();
        }
    }

    private boolean isCallbackSet(Releasable callback) {
        return callbackRef != null && callback == callbackRef.get();
    }

    private void setKeepScreen(boolean enable) {
        View contentView = getContentView();
        // When no content view is available, the flag is left unchanged.
        if (contentView != null) {
            contentView.setKeepScreenOn(enable);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
