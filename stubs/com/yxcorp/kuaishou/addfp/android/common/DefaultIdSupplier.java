// Stand-in for the Kuaishou device-fingerprint SDK's fallback supplier (not served by any
// registry): a device without an id service; no OAID, not supported.
package com.yxcorp.kuaishou.addfp.android.common;

import com.yxcorp.kuaishou.addfp.kwai.kwai.IdListener;

import supplier.IdSupplier;

public class DefaultIdSupplier implements IdSupplier {

    @Override
    public boolean isTrackingLimited() {
        return false;
    }

    @Override
    public String getOaid() {
        return "";
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void requestIds(IdListener listener) {
        listener.onIdResult(false, this);
    }
}
