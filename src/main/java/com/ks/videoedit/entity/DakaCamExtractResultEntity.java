/*
 * Holds a single `video` string returned by an extract step.
 */
package com.ks.videoedit.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamExtractResultEntity {
    public String video;
}
