/*
 * Hook RouteNavigator consults before navigating; returning true stops the navigation there.
 */
package com.ks.base.router;

public interface Interceptor2 {
    /**
     * @return true if intercepted, otherwise return false
     */
    boolean intercept(RouteRequest request);
}
