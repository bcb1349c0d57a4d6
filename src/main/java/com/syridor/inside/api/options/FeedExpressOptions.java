/*
 * Express feed options that carry the requested image count and size, with a 10-minute validity
 * window.
 */
package com.syridor.inside.api.options;

/**
 * 信息流广告的选项
 * 来源为2时最多只能展示3个，多的会被忽略
 *
 */
public class FeedExpressOptions extends AdOptions {

    public FeedExpressOptions(int source, String slotId, int imageCount, int width, int height) {
        super(source, slotId);
        this.imageCount = imageCount;
        // Only source 2 is capped: source 2 with 5 images gives 3, while source 1 keeps 5.
        if (source == 2 && imageCount > 3) {
            this.imageCount = 3;
        }
        this.width = width;
        this.height = height;
    }

    /**
     * Leaves width and height at the base 1x1 and applies no cap to the count.
     */
    public FeedExpressOptions(int source, String slotId, int imageCount) {
        super(source, slotId);
        this.imageCount = imageCount;
    }

}
