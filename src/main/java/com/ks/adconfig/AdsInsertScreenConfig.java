/*
 * Holds the home insert-screen slot config plus a new-user grace period in days.
 */
package com.ks.adconfig;

import com.syridor.common.NotProguard;

@NotProguard
public class AdsInsertScreenConfig {
    public AdCloudConfig home;
    public int newUserNoDisplayDays;
}
