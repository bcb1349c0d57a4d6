/*
 * Event hooks with empty bodies; subclasses override only the events they handle.
 */
package com.ks.base.views.dialog;

public abstract class DialogCallback {
    public void onConfirm(){}

    public void onResult(Object data){}

    public void onCancel(){}

    public void onDismiss(){}
}
