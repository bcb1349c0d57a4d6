/*
 * Single-method callback that receives an enabled flag together with an async flag.
 */
package app.refresh;

public interface EnabledStateListener {

    void setEnabledState(boolean enabled, boolean async);

}
