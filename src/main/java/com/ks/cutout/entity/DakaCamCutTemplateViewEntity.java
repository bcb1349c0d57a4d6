/*
 * Plain data record holding a template view's f_type and its back and fore paths.
 */
package com.ks.cutout.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamCutTemplateViewEntity {
    public int f_type;
    public String backPath;
    public String forePath;
}
