// Stand-in for the Douyin open SDK's record-screen request used by OpenRecordImpl.
package com.bytedance.sdk.open.douyin.model;

import android.os.Bundle;

public class OpenRecord {
    public static class Request {
        public String callerLocalEntry;
        public Bundle extras;

        public void toBundle(Bundle bundle) {
            bundle.putString("_aweme_open_sdk_params_caller_local_entry", callerLocalEntry);
        }
    }
}
