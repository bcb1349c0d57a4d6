/*
 * Requests the SDK token with the prepared parameters when run on the UI thread, and passes itself
 * to TokenCallback so later callbacks reach certManager and activity through it.
 */
package com.ks.cert;

import android.app.Activity;

import com.bytedance.labcv.bytedcertsdk.manager.BytedFaceLiveManager;

import java.util.HashMap;

class StartTokenRunnable implements Runnable {

    final CertManager certManager;
    final HashMap params;
    final Activity activity;

    StartTokenRunnable(CertManager certManager, HashMap params, Activity activity)
    {
        this.certManager = certManager;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run() {
        BytedFaceLiveManager.getInstance().startBytedToken(true, params, new TokenCallback(this));
    }
}
