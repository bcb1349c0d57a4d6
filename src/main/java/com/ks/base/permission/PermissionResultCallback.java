/*
 * Result listener with no-op defaults; override only the needed outcome.
 */
package com.ks.base.permission;

public abstract class PermissionResultCallback {

    public void onGranted() {}

    public void onDenied() {}
}
