// Stand-in for the face-liveness (bytedcertsdk) SDK: ResultCodes.Status names the same codes as
// common.status.Status.
package com.bytedance.labcv.bytedcertsdk.common;

public class ResultCodes {
    public static final class Status extends com.bytedance.labcv.bytedcertsdk.common.status.Status {
    }
}
