// Stand-in for the face-liveness (bytedcertsdk) SDK's status codes, as (code, message) pairs.
package com.bytedance.labcv.bytedcertsdk.common.status;

import android.util.Pair;

public class Status {
    public static final Pair<Integer, String> NETWORK_ERROR = new Pair<>(-1000, "网络请求失败");
    public static final Pair<Integer, String> JSON_PARSE_ERROR = new Pair<>(-1001, "数据解析失败");
    public static final Pair<Integer, String> INVALID_PARAM = new Pair<>(-1002, "参数错误");
    public static final Pair<Integer, String> PERMISSION_DENIED = new Pair<>(-1003, "未获得相机权限");
    public static final Pair<Integer, String> VERIFY_NOT_PASSED = new Pair<>(-1004, "认证未通过");
}
