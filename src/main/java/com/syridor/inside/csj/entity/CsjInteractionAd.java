/*
 * Wraps a loaded TTNativeExpressAd as an InsertAd. show() displays it as an interaction express ad
 * on the given activity and returns false when no ad is held. destroy() releases the SDK ad object
 * but keeps the reference.
 */
package com.syridor.inside.csj.entity;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.syridor.inside.api.insertAd.InsertAd;
import com.syridor.inside.api.insertAd.InsertAdCallback;

public class CsjInteractionAd extends InsertAd<TTNativeExpressAd> {
    @Override
    public boolean show(android.app.Activity activity) {
        if (adData != null) {
            adData.showInteractionExpressAd(activity);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void destroy() {
        if (adData != null) {
            adData.destroy();
        }
    }


    @Override
    public void setListener(InsertAdCallback interactionListener) {

    }


    public CsjInteractionAd(String appKey) {
        super(2, appKey);
    }
}
