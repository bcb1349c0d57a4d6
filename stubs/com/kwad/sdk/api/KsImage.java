// Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api: loads no real ad (see adstandin.AdStandIn).
package com.kwad.sdk.api;

public interface KsImage {
    String getImageUrl();
}
