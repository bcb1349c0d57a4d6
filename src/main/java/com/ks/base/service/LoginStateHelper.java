/*
 * Keeps one process-wide flag that setLoginRequired overwrites; volatile makes each write visible
 * to other threads.
 */
package com.ks.base.service;

/**
 * Whether a login is still owed: cleared once the user logs in.
 */
public class LoginStateHelper {

    private static volatile boolean loginRequired;

    public static void setLoginRequired(boolean required) {
        loginRequired = required;
    }
}
