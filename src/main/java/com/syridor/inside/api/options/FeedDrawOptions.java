/*
 * Draw-feed options that keep the base imageCount of 1. They store a clamped count in imageCount2,
 * with width2 and height2 set to 1080x1920.
 */
package com.syridor.inside.api.options;

public class FeedDrawOptions extends AdOptions {
    public int imageCount2;
    public int width2;
    public int height2;
    public FeedDrawOptions(int source, String slotId, int imageCount) {
        super(source, slotId);
        this.imageCount2 = 3;
        this.width2 = 1080;
        this.height2 = 1920;
        // Counts outside 1..3 fall back to 3: 2 stays 2, while 0 or 5 become 3.
        if (imageCount <= 3 && imageCount >= 1) {
            this.imageCount2 = imageCount;
        } else {
            this.imageCount2 = 3;
        }
    }
}
