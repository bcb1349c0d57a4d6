/*
 * Result of checking a video frame: image URLs, a pass flag and a reason.
 */
package com.ks.videoedit.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamVideoFrameEntity {
    public String originalImageUrl;
    public String modelFaceUrl;
    public boolean checkResult;
    public String reason;//校验不通过原因
}
