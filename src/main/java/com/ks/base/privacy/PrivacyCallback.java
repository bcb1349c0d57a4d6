/*
 * Results that the privacy dialogs in PrivacyDialogHelper report back to their caller.
 */
package com.ks.base.privacy;

public interface PrivacyCallback {
    /**
     * 二次提示中点击退出
     */
    void onAgree();

    /**
     * 同意隐私协议
     */
    void onResult(boolean agree);

    void onError(String error);
}
