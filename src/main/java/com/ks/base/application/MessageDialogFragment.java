/*
 * Base dialog fragment that can pop a one-button message over its host activity, and whose show
 * adds it to a fragment manager while tolerating state loss, falling back to the normal show when
 * the reflective setup fails.
 */
package com.ks.base.application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ks.base.views.dialog.OneButtonDialog;

import java.lang.reflect.Field;

public class MessageDialogFragment extends DialogFragment {

    public void showMessage(String title, String message, String confirm, OneButtonDialog.OneButtonListener listener) {
        // Shows nothing when the fragment has no activity or the activity is finishing, since the
        // dialog needs a live activity as its context.
        if (getActivity() != null && !getActivity().isFinishing()) {
            OneButtonDialog.create(getActivity())
                    .setContentText(message)
                    .setTitleText(title)
                    .setConfirmText(confirm)
                    .setListener(listener)
                    .show();
        }
    }


    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // An already added fragment is not added again, so repeated show calls are ignored.
        if(!isAdded()){
            // 通过反射设置显示状态后以允许状态丢失的方式提交，反射失败时使用默认的show
            boolean failed = false;
            // mDismissed and mShownByMe are set to match a shown dialog before the transaction is
            // added by hand below.
            try {
                Class<?> cls = Class.forName("androidx.fragment.app.DialogFragment");
                Field mDismissedFiedld = cls.getDeclaredField("mDismissed");
                mDismissedFiedld.setAccessible(true);
                mDismissedFiedld.set(this, false);

                Field mShownByMeFiedld = cls.getDeclaredField("mShownByMe");
                mShownByMeFiedld.setAccessible(true);
                mShownByMeFiedld.set(this, true);
            }catch (Exception e){
                e.printStackTrace();
                failed = true;
            }finally {
                if (!failed) {
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.add(this, tag);
                    ft.commitAllowingStateLoss();
                }
            }
            if (failed) {
                super.show(manager, tag);
            }
        }

    }
}
