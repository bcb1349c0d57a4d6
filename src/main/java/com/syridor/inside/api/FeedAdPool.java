/*
 * Binds the generic pool to FeedAd items and sends its refill requests to AdManager with the
 * options given at construction.
 */
package com.syridor.inside.api;

import android.content.Context;

import com.syridor.inside.api.feedAd.FeedAd;
import com.syridor.inside.api.feedAd.FeedAdOptions;

public class FeedAdPool extends AdPool<FeedAd> {
    
    protected FeedAdOptions options;
    
    /**
     * @param options <广告配置>
     */
    public FeedAdPool(Context context, FeedAdOptions options, int min) {
        super(context, min);
        this.options = options;
    }
    
    @Override
    public void requestMore() {
        // Resets imageCount on the shared options object, then requests minCount ads regardless of
        // the current shortfall.
        options.imageCount = 0;
        AdManager.getInstance(context).getFeedAds(options, minCount);
    }
    
    @Override
    public boolean isExpired(FeedAd item) {
        return item != null ? item.isValid() : false;
    }
    
    @Override
    public String getKey(FeedAd item) {
        return item != null ? item.getAdId() : null;
    }
}
