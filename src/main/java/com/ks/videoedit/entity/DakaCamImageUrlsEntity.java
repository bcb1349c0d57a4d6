/*
 * Carries original and face image URLs, a check flag and a failure reason.
 */
package com.ks.videoedit.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamImageUrlsEntity {
    public String originalImageUrl;
    public String modelFaceUrl;
    public boolean checkResult;
    public DakaCamImageFailEntity reason;
}
