/*
 * Empty type with no fields or methods, marked with the NotProguard annotation.
 */
package com.ks.base.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class BaseWorkTab {
}
