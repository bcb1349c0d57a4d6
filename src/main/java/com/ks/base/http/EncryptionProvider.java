/*
 * Provides the HTTP layer's CryptoHandler by passing strings to EncryptUtil together with the
 * application and the enable flag.
 */
package com.ks.base.http;

import com.xs.top.seclib.EncryptUtil;
import com.syridor.common.AppBuildConfig;
import com.syridor.common.ApplicationHolder;

public class EncryptionProvider implements PublicSingleton.CryptoHandler {

    @Override
    public boolean isEncryptEnabled() {
        // Read on every call, so encrypt and decrypt follow the current
        // AppBuildConfig.debugLogEnabled value.
        return AppBuildConfig.debugLogEnabled;
    }

    @Override
    public String decrypt(String s) {
        return EncryptUtil.decrypt(ApplicationHolder.getApplication(), isEncryptEnabled(), s);
    }

    @Override
    public String encrypt(String msg) {
        return EncryptUtil.encrypt(ApplicationHolder.getApplication(), isEncryptEnabled(), msg);
    }
}
