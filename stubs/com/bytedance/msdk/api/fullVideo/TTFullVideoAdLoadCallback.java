// Stand-in for the GroMore mediation SDK, com.bytedance.msdk: loads no real ad (see adstandin.AdStandIn).
package com.bytedance.msdk.api.fullVideo;

import com.bytedance.msdk.api.AdError;

public interface TTFullVideoAdLoadCallback {
    void onFullVideoLoadFail(AdError error);

    void onFullVideoAdLoad();

    void onFullVideoCached();
}
