/*
 * Abstract callback whose confirm and cancel hooks do nothing unless a subclass overrides them.
 */
package com.ks.pay;

public abstract class PayDialogCallback {

    public void onConfirm(){

    }

    public void onCancel(){

    }
}
