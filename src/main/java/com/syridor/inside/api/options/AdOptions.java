/*
 * Serializable request parameters shared by all ad kinds. Subclasses choose the validity window
 * and fill only the fields that their kind of ad uses.
 */
package com.syridor.inside.api.options;

import java.io.Serializable;

/**
 * 广告请求参数，不同的广告，选项是不同的
 *
 */
public abstract class AdOptions implements Serializable {
    public int minutesOfValidity;
    public int source;
    public boolean muted;
    public String slotId;
    public int priority;
    public int imageCount;
    public int width;
    public int height;
    public int autoClose;
    public int autoCloseDelay;
    public String umengKeyPrefix;

    protected AdOptions(int source, String slotId) {
        // Sets the validity window to 10 minutes by default.
        this(source, slotId,10);
    }

    /**
     * Fills the defaults first: unmuted, priority 0, one image, a 1x1 size, autoClose 0 and a
     * delay of 5. Subclasses overwrite some of these after calling super.
     */
    protected AdOptions(int source, String slotId, int minutesOfValidity) {
        this.muted = false;
        this.priority = 0;
        this.imageCount = 1;
        this.width = 1;
        this.height = 1;
        this.autoClose = 0;
        this.autoCloseDelay = 5;
        this.source = source;
        this.slotId = slotId;
        this.minutesOfValidity = minutesOfValidity;
    }

    /**
     * Also uses the 10-minute window. umengKeyPrefix is set after delegating, so it stays null
     * under the other constructors.
     */
    protected AdOptions(int source, String slotId, String umengKeyPrefix) {
        this(source, slotId, 10);
        this.umengKeyPrefix = umengKeyPrefix;
    }
}
