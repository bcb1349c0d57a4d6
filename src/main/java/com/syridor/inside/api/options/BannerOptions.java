/*
 * Banner request options with a size given by the caller and a 20-minute validity window.
 */
package com.syridor.inside.api.options;

public class BannerOptions extends AdOptions {
    public BannerOptions(int source, String slotId, int width, int height) {
        super(source, slotId, 20);
        this.width = width;
        this.height = height;
    }
}
