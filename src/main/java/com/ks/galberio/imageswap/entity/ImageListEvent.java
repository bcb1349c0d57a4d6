/*
 * Carries no fields, so an instance conveys only its type.
 */
package com.ks.galberio.imageswap.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class ImageListEvent {
}
