/*
 * Confirm handler for the real-name dialog. It shows the activity's loading indicator and requests
 * temporary access credentials, then hands the response to AkResponseCallback, which reads
 * certManager and activity back from this listener.
 */
package com.ks.cert;

import com.ks.base.application.BaseActivity;
import com.ks.base.http.HttpManager;
import com.ks.base.views.dialog.OneButtonDialog;
import com.syridor.common.http.RxSchedulers;

class AkConfirmListener implements OneButtonDialog.OneButtonListener {

    final CertManager certManager;
    final BaseActivity activity;

    AkConfirmListener(CertManager certManager, BaseActivity activity)
    {
        this.certManager = certManager;
        this.activity = activity;
    }

    @Override
    public void onConfirm(OneButtonDialog dlg) {
        activity.showDefaultLoading();
        HttpManager.getInstance().createApi(CertApi.class).ksStsCredentials()
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleNullableResult())
                .subscribe(new AkResponseCallback(this));
    }
}
