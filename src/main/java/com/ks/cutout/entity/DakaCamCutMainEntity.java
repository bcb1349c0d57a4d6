/*
 * Empty marker type with no fields or methods.
 */
package com.ks.cutout.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamCutMainEntity {
}
