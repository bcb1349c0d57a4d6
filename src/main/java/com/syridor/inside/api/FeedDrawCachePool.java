/*
 * Pool of feed-draw ads for one slot, built on AdPool. It caps minCount at 3. When more ads are
 * wanted, it asks the manager for this slot's ads with fresh options, which polls its own pool.
 */
package com.syridor.inside.api;

import android.content.Context;

import com.syridor.inside.api.feedDraw.FeedDrawAd;
import com.syridor.inside.api.options.FeedDrawOptions;

/**
 * 信息流模板广告缓存池
 */
public class FeedDrawCachePool extends AdPool<FeedDrawAd> {
    protected FeedDrawOptions feedDrawOptions;

    public FeedDrawCachePool(Context context, FeedDrawOptions options, int minSize) {
        super(context, minSize);
        this.feedDrawOptions = options;
        // For example, a minSize of 5 is lowered to a minCount of 3, while a minSize of 2 keeps
        // what the superclass set.
        if (minSize > 3) {
            this.minCount = 3;
        }

    }

    @Override
    public boolean isExpired(FeedDrawAd ad) {
        return ad != null && ad.isValid();

    }

    @Override
    public String getKey(FeedDrawAd ad) {
        return "";
    }

    @Override
    public void requestMore() {
        // Builds new options with only source, slot id and a third value of 0, then goes through
        // getFeedDrawAds, so the request reaches the pool stored for this slot id.
        AdManager.getInstance(context).getFeedDrawAds(new FeedDrawOptions(feedDrawOptions.source, feedDrawOptions.slotId, 0), minCount);
    }
}
