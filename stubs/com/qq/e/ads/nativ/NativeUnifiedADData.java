// Stand-in for the GDT (Tencent) ad SDK, com.qq.e: loads no real ad (see adstandin.AdStandIn).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.List;

/** A placeholder self-render ad: plain texts, no image, clicks on the bound views. */
public class NativeUnifiedADData {
    public static final int NATIVE_2IMAGE_2TEXT = 1;

    private final String slot;
    private NativeADEventListener listener;

    NativeUnifiedADData(String slot) {
        this.slot = slot;
    }

    public String getTitle() {
        return "AD " + slot;
    }

    public String getDesc() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public String getImgUrl() {
        return "";
    }

    public List<String> getImgList() {
        return Collections.emptyList();
    }

    /**
     * Fixed in this stub; real ads report their own pattern type.
     */
    public int getAdPatternType() {
        return NATIVE_2IMAGE_2TEXT;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onADClicked();
                    }
                });
            }
        }
        if (listener != null) {
            listener.onADExposed();
        }
    }

    /**
     * Ignored in this stub, so the media view stays empty and no video callback arrives.
     */
    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
