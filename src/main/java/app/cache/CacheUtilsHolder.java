/*
 * Holds no members, and its private constructor blocks instantiation from outside.
 */
package app.cache;

@SuppressWarnings("ALL")
public final class CacheUtilsHolder {


    private CacheUtilsHolder() {
    }


}
