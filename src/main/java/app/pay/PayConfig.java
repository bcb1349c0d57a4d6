/*
 * Fixed build constants: release build type, debug off, and the application id.
 */
package app.pay;

public final class PayConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.syridor.pay";
}
