/*
 * Privacy settings parsed from JSON: a version number and UI configs for the main and warning
 * dialogs.
 */
package com.ks.base.privacy;

import com.syridor.common.NotProguard;

@NotProguard
public class MainPrivacyEntity {

    public int privacyVersion;
    public MainPrivacyUIConfig privacyUIConfig;
    public MainPrivacyUIConfig privacyWarningUIConfig;
    public boolean userFromUpdateShow;

}
