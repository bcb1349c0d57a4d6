/*
 * Holds no members; the private constructor blocks creating instances.
 */
package app.sdkinfo;

public final class StaticUtils {

    private StaticUtils() {
    }
}
