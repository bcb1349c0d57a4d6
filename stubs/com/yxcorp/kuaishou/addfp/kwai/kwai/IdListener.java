// Stand-in for the Kuaishou device-fingerprint SDK's id callback (not served by any registry).
package com.yxcorp.kuaishou.addfp.kwai.kwai;

import supplier.IdSupplier;

public interface IdListener {
    void onIdResult(boolean supported, IdSupplier supplier);
}
