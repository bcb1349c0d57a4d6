/*
 * Server rule for forced certification: the video-from values it covers and the completed count
 * allowed before it applies.
 */
package com.ks.base.config;

import com.syridor.common.NotProguard;

@NotProguard
public class CertEntity {
    public String videoFrom;
    public int afterCount;

    @Override
    public String toString() {
        return "CertEntity{" +
                "videoFrom='" + videoFrom + '\'' +
                ", afterCount=" + afterCount +
                '}';
    }
}
