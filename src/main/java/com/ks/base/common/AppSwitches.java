/*
 * Lazily created process-wide singleton holding two cutout flags, whether it is supported and
 * whether it is turned on; both are false until set.
 */
package com.ks.base.common;

/**
 * app基础公共开关配置
 */
public class AppSwitches {
    private boolean cutoutSupported = false;
    private boolean cutoutEnabled = false;

    /**
     * volatile lets the double-checked locking in getInstance hand out only a fully built
     * instance.
     */
    private static volatile AppSwitches instance;

    public static AppSwitches getInstance(){
        if(instance == null){
            synchronized (AppSwitches.class){
                if(instance == null){
                    instance = new AppSwitches();
                }
            }
        }
        return instance;
    }

    public void setCutoutEnabled(boolean isCutoutEnabled){
        cutoutEnabled = isCutoutEnabled;
    }

    public boolean isCutoutEnabled(){
        return cutoutEnabled;
    }

    public boolean isCutoutSupported() {
        return cutoutSupported;
    }

    public void setCutoutSupported(boolean cutoutSupported) {
        this.cutoutSupported = cutoutSupported;
    }
}
