/*
 * Plain data record giving a template's type, view string, width and height.
 */
package com.ks.cutout.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamCutTemplateDataEntity {
    public String type;
    public String view;
    public int width;
    public int height;
}
