/*
 * Shows the VIP pay view as a bottom dialog. showCashierDialog stores the source string under the
 * returnUrl key in the arguments and shows the fragment. onCreateView inflates the layout, reads
 * that value back and places a VipPayView built from it into the container. onActivityCreated then
 * pins the dialog window to the bottom at full width. The value must be in the arguments before
 * onCreateView runs, because the pay view is built there.
 */
package com.ks.pay;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ks.base.application.MessageDialogFragment;
import com.syridor.pay.R;

public class CashierDialogFragment extends MessageDialogFragment {
    private View contentView;
    private static final String returnUrlKey = "returnUrl";
    private String returnUrl;
    private void initCashierView() {
        FrameLayout container = contentView.findViewById(R.id.pay_layout_container);
        // This check runs after the container lookup; with no context the container stays empty
        // and the dialog shows without a pay view.
        if (getContext() == null) {
            return;
        }
        VipPayView cashierView = new VipPayView(CashierDialogFragment.this, returnUrl);
        container.addView(cashierView);
        cashierView.setSpaceClick(true);
        cashierView.setListener(new PayDialogCallback(){
            @Override
            public void onConfirm() {
                // The base callback runs first, then the dialog closes, so a confirm or a cancel
                // from the pay view both end the dialog.
                super.onConfirm();
                dismiss();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                dismiss();
            }
        });
    }

    public static CashierDialogFragment showCashierDialog(FragmentActivity activity, String source) {
        CashierDialogFragment bottomSheetDialog = new CashierDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(returnUrlKey, source);
        bottomSheetDialog.setArguments(bundle);
        // The tag is the same one LegacyCashierDialogFragment uses, so a lookup by tag cannot tell
        // the two apart.
        bottomSheetDialog.show(activity.getSupportFragmentManager(), "CashierFragment");
        return bottomSheetDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 窗体贴底显示
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().gravity = Gravity.BOTTOM;
        // A dim amount of 0.3 darkens the screen behind the sheet only slightly, on the 0 to 1
        // scale.
        window.getAttributes().dimAmount = 0.3f;
        window.getAttributes().windowAnimations = R.style.PayDialogFragmentStyle;
        // Full width with content height, so together with BOTTOM gravity the sheet sits on the
        // bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dakacam_pay_fragment_cashier, container, false);
        setStyle(STYLE_NO_FRAME, R.style.PayDialogFragmentStyle);

        if (getArguments() != null) {
            // Without arguments, returnUrl stays null and the pay view is built with null.
            returnUrl = getArguments().getString(returnUrlKey);
        }
        initCashierView();
        return contentView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
