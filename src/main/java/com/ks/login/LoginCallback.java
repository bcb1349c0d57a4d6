/*
 * Callback contract a login dialog uses to report cancellation or success.
 */
package com.ks.login;

public interface LoginCallback {
    void onLoginCancelled();
    void onLoginSucceeded();
}
