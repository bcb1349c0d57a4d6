/*
 * Carries no data. The album screen posts a new instance one second after setup.
 */
package com.ks.videoedit.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamRePlayVideoEvent {
}
