/*
 * Confirmation step before paying: it shows the original price, the coupon and the actual price,
 * lets the user pick the wx or zfb channel, and reports the choice through a DialogCallback.
 * Callers set the pay type and config with the chained setters before showing it, because onCreate
 * reads both and dismisses the dialog if either is null. The open button reports through onResult,
 * and the close button through onConfirm.
 */
package com.ks.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ks.base.utils.DensityUtils;
import com.ks.base.views.dialog.BaseDialog;
import com.ks.base.views.dialog.DialogCallback;
import com.syridor.pay.R;

/**
 * 确认支付弹窗
 */
public class VipPayWarningDialog extends BaseDialog {

    private View wxLayout;
    private View zfbLayout;
    private CheckBox wxCheckBox;
    private CheckBox zfbCheckBox;
    private TextView openButton;
    private DakaCamVipPayType vipPayType;
    private DakaCamVipPayConfig payConfig;
    private DialogCallback listener;

    /**
     * The two boxes act as a pair: choosing one layout checks its box and unchecks the other, so
     * exactly one stays checked.
     */
    private void selectWxPay(View view) {
        wxCheckBox.setChecked(true);
        zfbCheckBox.setChecked(false);
    }

    private void selectZfbPay(View view) {
        zfbCheckBox.setChecked(true);
        wxCheckBox.setChecked(false);
    }

    private void refreshPriceText() {
        String content;
        if (payConfig.isVip) {
            content = context.getString(R.string.dakacam_pay_renew_vip);
        } else {
            content = context.getString(R.string.dakacam_pay_become_vip);
        }
        //无优惠
        if (vipPayType.coupon <= 0) {
            // A zero or negative coupon keeps the plain label, with no spans.
            openButton.setText(content);
            return;
        }
        String currency = getContext().getString(R.string.dakacam_pay_per_unit);
        String coupon = currency + vipPayType.coupon;
        String hasCoupon = getContext().getString(R.string.dakacam_pay_has_coupon, coupon);
        content = content + hasCoupon;
        SpannableString spannableString = new SpannableString(content);
        // The first four characters stay white; from index 4 to the end the text is light grey at
        // 16dp.
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#eeeeee")), 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bold white span covers coupon.length() characters and ends just before the last
        // character. For example, a content length of 20 and a 3-character coupon text give start
        // 16 and end 19.
        int start = content.length() - 1 - coupon.length();
        int endIndex = content.length() - 1;
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), start, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        openButton.setText(spannableString);
    }

    private void confirmPayment(View v) {
        // The dialog is dismissed before the callback runs; the pay type is 1 when wx is checked
        // and 2 in every other case.
        dismiss();
        if (listener != null) {
            int payType;
            if (wxCheckBox.isChecked()) {
                payType = 1;
            } else {
                payType = 2;
            }
            listener.onResult(payType);
        }
    }

    private void onCloseClick(View view) {
        dismiss();
        if (listener != null) {
            // Closing reports through onConfirm instead of onResult, so a listener tells a close
            // from a payment choice by which method is called.
            listener.onConfirm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DensityUtils.dp2px(getContext(), 320.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dakacam_pay_dialog_warning, null), lp);
        // Back presses and outside taps do not dismiss it; only the open and close buttons do.
        setCancelable(false);
        getWindow().getAttributes().dimAmount = 0.9f;
        // Checked after the content view is set, so a missing pay type or config closes the dialog
        // before any field is read.
        if (vipPayType == null || payConfig == null) {
            dismiss();
            return;
        }
        TextView leftPriceText = findViewById(R.id.pay_warning_left_price);
        TextView rightPriceText = findViewById(R.id.pay_warning_right_price);
        TextView couponPriceText = findViewById(R.id.pay_warning_coupon_price);
        String currency = getContext().getString(R.string.dakacam_pay_per_unit);

        // For example, actual 18 and coupon 12 show the currency plus 30 on both price views and
        // the currency plus 12 as the coupon.
        leftPriceText.setText(currency + (vipPayType.actual + vipPayType.coupon));
        rightPriceText.setText(currency + (vipPayType.actual + vipPayType.coupon));
        couponPriceText.setText(currency + vipPayType.coupon);

        ((TextView) findViewById(R.id.pay_warning_actual_price)).setText(String.valueOf(vipPayType.actual));
        wxCheckBox = (CheckBox) findViewById(R.id.vip_pay_wx_checkBox);
        zfbCheckBox = (CheckBox) findViewById(R.id.vip_pay_zfb_checkBox);
        wxLayout = findViewById(R.id.vip_pay_wx_layout);
        zfbLayout = findViewById(R.id.vip_pay_zfb_layout);
        wxLayout.setVisibility(payConfig.wxPay ? View.VISIBLE : View.GONE);
        zfbLayout.setVisibility(payConfig.zfbPay ? View.VISIBLE : View.GONE);

        if (payConfig.isWxPay()) {
            wxCheckBox.setChecked(true);
            zfbCheckBox.setChecked(false);
        } else {
            wxCheckBox.setChecked(false);
            zfbCheckBox.setChecked(true);
        }
        wxLayout.setOnClickListener(this::selectWxPay);
        zfbLayout.setOnClickListener(this::selectZfbPay);

        openButton = findViewById(R.id.vip_pay_to_open);
        // openButton must be assigned first, because refreshPriceText writes its label.
        refreshPriceText();
        openButton.setOnClickListener(this::confirmPayment);

        findViewById(R.id.pay_warning_close).setOnClickListener(this::onCloseClick);
    }

    public VipPayWarningDialog(Context context) {
        super(context, R.style.Base_CustomDialogTransparent);
    }

    public static VipPayWarningDialog create(Context context) {
        return new VipPayWarningDialog(context);
    }

    public VipPayWarningDialog setListener(DialogCallback listener) {
        this.listener = listener;
        return this;
    }

    public VipPayWarningDialog setPayConfig(DakaCamVipPayConfig payConfig) {
        this.payConfig = payConfig;
        return this;
    }

    public VipPayWarningDialog setPayType(DakaCamVipPayType vipPayType) {
        this.vipPayType = vipPayType;
        return this;
    }
}
