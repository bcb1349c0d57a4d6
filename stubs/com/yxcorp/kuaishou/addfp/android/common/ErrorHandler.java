// Stand-in for the Kuaishou device-fingerprint SDK's error reporter (not served by any registry):
// it only prints what it is handed.
package com.yxcorp.kuaishou.addfp.android.common;

public class ErrorHandler {

    public static void handle(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
