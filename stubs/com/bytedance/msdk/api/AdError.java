// Stand-in for the GroMore mediation SDK, com.bytedance.msdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.msdk.api;

public class AdError {
    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
