/*
 * Plain data holder whose only field is the app id it belongs to.
 */
package config;

import com.syridor.common.NotProguard;

/**
 * Outside-switch config kept per CSJ app id by AdManager.
 */
@NotProguard
public class SwitchConfig {
    public String appId;
}
