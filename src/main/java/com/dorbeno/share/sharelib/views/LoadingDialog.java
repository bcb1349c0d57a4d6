/*
 * Modal progress dialog in the ShareDialog style that touches outside it do not cancel; its
 * share_loading layout is set when the dialog is first created.
 */
package com.dorbeno.share.sharelib.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dorbeno.share.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.ShareDialog);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_loading);
    }
}
