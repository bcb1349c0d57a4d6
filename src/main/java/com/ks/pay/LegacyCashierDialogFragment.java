/*
 * Shows the same bottom dialog as CashierDialogFragment, but hosts VipPayView2, the view
 * PayServiceImpl picks when the new cashier is off. The static show method puts the source string
 * into the arguments. onCreateView reads it back as returnUrl and builds the view into the same
 * layout container. onActivityCreated pins the window to the bottom at full width. Either callback
 * from the view runs the base callback and then dismisses the dialog.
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

public class LegacyCashierDialogFragment extends MessageDialogFragment {
    private View contentView;
    private static final String returnUrlKey = "returnUrl";
    private String returnUrl;
    private void initLegacyCashierView() {
        FrameLayout container = contentView.findViewById(R.id.pay_layout_container);
        // Unlike CashierDialogFragment, there is no context check before the view is built, so the
        // view is built on every pass.
        VipPayView2 cashierView = new VipPayView2(LegacyCashierDialogFragment.this, returnUrl);
        container.addView(cashierView);
        cashierView.setSpaceClick(true);
        cashierView.setListener(new PayDialogCallback(){
            @Override
            public void onConfirm() {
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

    public static LegacyCashierDialogFragment showLegacyCashierDialog(FragmentActivity activity, String source) {
        LegacyCashierDialogFragment bottomSheetDialog = new LegacyCashierDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(returnUrlKey, source);
        bottomSheetDialog.setArguments(bundle);
        // The tag CashierFragment is shared with the newer dialog.
        bottomSheetDialog.show(activity.getSupportFragmentManager(), "CashierFragment");
        return bottomSheetDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after super so the dialog window exists; the window settings match the newer
        // cashier dialog one for one.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().gravity = Gravity.BOTTOM;
        window.getAttributes().dimAmount = 0.3f;
        window.getAttributes().windowAnimations = R.style.PayDialogFragmentStyle;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This inflates the same layout and applies the same style as CashierDialogFragment, so
        // both dialogs differ only in the pay view they host.
        contentView = inflater.inflate(R.layout.dakacam_pay_fragment_cashier, container, false);
        setStyle(STYLE_NO_FRAME, R.style.PayDialogFragmentStyle);

        if (getArguments() != null) {
            // A missing argument leaves returnUrl null for VipPayView2.
            returnUrl = getArguments().getString(returnUrlKey);
        }
        initLegacyCashierView();
        return contentView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
