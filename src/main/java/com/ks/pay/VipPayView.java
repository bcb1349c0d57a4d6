/*
 * Shows a VIP cashier panel that loads plan prices through a shared PayViewModel, lets the user
 * pick one of three plans and a pay channel, then drives the pre-order, the external payment app
 * and the final order check. initView binds views and listeners, subscribes to the model's
 * LiveData and starts loading; config results flow into bindConfig, pre-orders into onPreOrder and
 * order results into onOrderResult. State is spread over payMode (1 is the WeChat path, 2 the
 * Alipay path), selectedIndex (0 and 1 are the two higher plans, 2 the normal plan) and the
 * waitingForOrder and wxResultReceived flags, which decide whether an order query runs one second
 * after the host resumes. The model and lifecycle come from a FragmentActivity context or a
 * fragment; with neither, no model is created and nothing is observed.
 */
package com.ks.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.ks.base.entity.PreOrderInfo;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.ShareRouter;
import com.ks.base.utils.PackageUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.LoadingDialog;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.playbase.event.PayEventListener;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.ResUtil;
import com.syridor.pay.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * PayEventListener is implemented only by an empty onPlayerEvent; WeChat results arrive instead
 * through the EventBus subscriber receivePayResp, which the lifecycle observer registers and
 * unregisters.
 */
public class VipPayView extends FrameLayout implements PayEventListener {
    private View loadingLayout;
    private View contentLayout;
    private View errorLayout;
    private TextView endTimeText;
    //高级VIP
    private View higherPrice1Layout;
    private TextView higherPriceTitle1;
    private TextView higherPrice1;
    private TextView higherPriceTotal1;
    private View higherPrice2Layout;
    private TextView higherPriceTitle2;
    private TextView higherPrice2;
    private TextView higherPriceTotal2;
    private TextView higherTitle;
    private TextView higherDesc1;
    private TextView higherDesc2;
    //普通VIP
    private View normalPriceLayout;
    private TextView normalTitle;
    private TextView normalDesc;
    private TextView normalSubTitle;
    private TextView normalPrice;
    private TextView normalTotal;

    private CheckBox wxCheckBox;
    private View wxLayout;
    private CheckBox zfbCheckBox;
    private View zfbLayout;
    private TextView protocolText;
    private TextView autoTipView;
    private TextView payButton;
    private ImageView closeButton;
    private ImageView errorCloseButton;
    private TextView retryButton;

    /**
     * Context passed to the constructor; only a FragmentActivity here supplies the view model,
     * lifecycle and the activity used for dialogs. The fragment constructor leaves it null.
     */
    private Context hostContext;
    /**
     * Set only by the fragment constructor, and consulted after hostContext when resolving the
     * owner, lifecycle and activity.
     */
    private Fragment fragment;
    private View rootView;

    /**
     * Passed to requestPreOrder; when empty, startPay replaces it with a fixed in-app link before
     * the first request.
     */
    private String payUrl;
    /**
     * Becomes true once tryPay has shown the coupon dialog; nothing in this class resets it, so
     * later tryPay calls return false.
     */
    private boolean payStarted;
    //支付渠道
    int payMode;

    /**
     * Host callback: onConfirm is used for closing (close button, blank areas, or the coupon
     * dialog's confirm) and onCancel for a successful order.
     */
    private PayDialogCallback listener;
    private View spaceLayout;
    private View spaceErrorLayout;
    /**
     * When true, the close button and blank-area views are shown and notifyClose reaches the
     * listener; when false, showContent and showErrorState leave those views alone and closing
     * does nothing.
     */
    private boolean spaceClickable;

    /**
     * Selected plan: 0 and 1 index the two higher-plan entries, 2 picks the first normal-plan
     * entry; getPayType, the coupon dialog and the pay button all read it.
     */
    private int selectedIndex;
    /**
     * Shared with the owner through ViewModelProvider; null when neither a FragmentActivity
     * context nor a fragment is available.
     */
    private PayViewModel viewModel;

    /**
     * Set when a payment app or signing page has been launched; the resume-time query consumes and
     * clears it, so at most one query runs per launch.
     */
    private boolean waitingForOrder;
    /**
     * Set by any WeChat result event. Once set, the delayed resume query no longer runs until the
     * next payment starts.
     */
    private boolean wxResultReceived;

    /**
     * For the context constructors, the model, observers and loading only attach when the context
     * is a FragmentActivity.
     */
    public VipPayView(Context context) {
        super(context);
        hostContext = context;
        initView();
    }

    public VipPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;
        initView();
    }

    /**
     * Switches to the plan content; the close and blank-area views are swapped back from their
     * error variants only in blank-click mode.
     */
    private void showContent() {
        if (spaceClickable) {
            spaceErrorLayout.setVisibility(GONE);
            spaceLayout.setVisibility(VISIBLE);
            errorCloseButton.setVisibility(GONE);
            closeButton.setVisibility(VISIBLE);
        }
        errorLayout.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
    }

    public VipPayView(Context context, String payUrl) {
        super(context);
        hostContext = context;
        this.payUrl = payUrl;
        initView();
    }

    public VipPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hostContext = context;
        initView();
    }

    /**
     * Order matters: the model must exist before observeViewModel, views must be bound before
     * listeners and state changes, and the loading state is shown before loadVipInfo so the
     * spinner covers the fetch.
     */
    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dakacam_pay_view_new_cashier, this);
        if (getOwner() != null) {
            viewModel = new ViewModelProvider(getOwner()).get(PayViewModel.class);
        }
        bindViews();
        bindListeners();
        observeViewModel();
        observeLifecycle();
        showLoadingState();
        if (viewModel != null) {
            viewModel.loadVipInfo();
        }
    }

    /**
     * Ties EventBus registration to the owner's create and destroy events; androidx Lifecycle
     * replays ON_CREATE when an observer is added to an already created owner, so registration
     * happens even if the view is built late.
     */
    private void observeLifecycle() {
        if (getLifecycle() == null) {
            return;
        }
        getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_CREATE) {
                    EventBusUtil.register(VipPayView.this);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    EventBusUtil.unregister(VipPayView.this);
                } else if (event == Lifecycle.Event.ON_RESUME) {
                    // One second after each resume, for example on return from the payment app,
                    // checks whether an order result still needs querying; queryOrderIfNeeded does
                    // its own visibility and flag checks.
                    new Handler(Looper.myLooper()).postDelayed(() -> queryOrderIfNeeded(), 1000);
                }
            }
        });
    }

    /**
     * Looks up each child of the inflated cashier layout; must run before bindListeners and any
     * state method, which dereference these fields.
     */
    private void bindViews() {
        errorLayout = rootView.findViewById(R.id.vip_pay_error_layout);
        retryButton = rootView.findViewById(R.id.go_to_retry);
        contentLayout = rootView.findViewById(R.id.vip_pay_content_layout);
        loadingLayout = rootView.findViewById(R.id.vip_pay_loading_layout);
        //截止时间
        endTimeText = rootView.findViewById(R.id.pay_end_time);
        //VIP
        higherTitle = rootView.findViewById(R.id.pay_higher_title);
        higherDesc1 = rootView.findViewById(R.id.pay_higher_desc1);
        higherDesc2 = rootView.findViewById(R.id.pay_higher_desc2);
        //高级VIP 1,2
        higherPriceTitle1 = rootView.findViewById(R.id.pay_higher_price_title1);
        higherPriceTitle2 = rootView.findViewById(R.id.pay_higher_price_title2);
        higherPrice1 = rootView.findViewById(R.id.pay_higher_price_price1);
        higherPrice2 = rootView.findViewById(R.id.pay_higher_price_price2);
        higherPriceTotal1 = rootView.findViewById(R.id.pay_higher_price_total1);
        higherPriceTotal2 = rootView.findViewById(R.id.pay_higher_price_total2);
        //普通vip
        normalTitle = rootView.findViewById(R.id.pay_normal_title);
        normalDesc = rootView.findViewById(R.id.pay_normal_desc);
        normalSubTitle = rootView.findViewById(R.id.pay_normal_sub_title);
        normalPrice = rootView.findViewById(R.id.pay_normal_price);
        normalTotal = rootView.findViewById(R.id.pay_normal_total);
        //layout
        higherPrice1Layout = rootView.findViewById(R.id.pay_higher_price1);
        higherPrice2Layout = rootView.findViewById(R.id.pay_higher_price2);
        normalPriceLayout = rootView.findViewById(R.id.pay_normal_price_layout);

        wxCheckBox = rootView.findViewById(R.id.vip_pay_wx_checkBox);
        zfbCheckBox = rootView.findViewById(R.id.vip_pay_zfb_checkBox);
        wxLayout = rootView.findViewById(R.id.vip_pay_wx_layout);
        zfbLayout = rootView.findViewById(R.id.vip_pay_zfb_layout);
        protocolText = rootView.findViewById(R.id.vip_protocol);
        autoTipView = rootView.findViewById(R.id.vip_auto_tip);
        payButton = rootView.findViewById(R.id.vip_pay_to_open);
        closeButton = rootView.findViewById(R.id.vip_pay_close);
        errorCloseButton = rootView.findViewById(R.id.vip_pay_error_close);
        spaceLayout = rootView.findViewById(R.id.vip_space_layout);
        spaceErrorLayout = rootView.findViewById(R.id.vip_space_error_layout);
    }

    /**
     * The three price cards share onPriceSelected, which tells them apart by view id.
     */
    private void bindListeners() {
        retryButton.setOnClickListener(this::onRetryClick);
        wxLayout.setOnClickListener(this::onWxLayoutClick);
        zfbLayout.setOnClickListener(this::onZfbLayoutClick);
        higherPrice1Layout.setOnClickListener(this::onPriceSelected);
        higherPrice2Layout.setOnClickListener(this::onPriceSelected);
        normalPriceLayout.setOnClickListener(this::onPriceSelected);
        payButton.setOnClickListener(this::onPayButtonClick);
        closeButton.setOnClickListener(this::onCloseClick);
        errorCloseButton.setOnClickListener(this::onErrorCloseClick);
        //空白处
        spaceLayout.setOnClickListener(this::onSpaceClick);
        spaceErrorLayout.setOnClickListener(this::onSpaceErrorClick);
    }

    private void onErrorCloseClick(View v) {
        notifyClose();
    }

    private void onSpaceClick(View v) {
        notifyClose();
    }

    private void onSpaceErrorClick(View v) {
        notifyClose();
    }

    /**
     * Retry from the error layout reloads through loadCashierConfig, not the loadVipInfo call used
     * at start.
     */
    private void onRetryClick(View view) {
        viewModel.loadCashierConfig();
    }

    /**
     * Registers the four LiveData streams against the resolved owner; it is skipped entirely
     * without a model or lifecycle owner, which leaves the view in its loading state.
     */
    private void observeViewModel() {
        if (viewModel == null) {
            return;
        }
        LifecycleOwner owner = getLifecycleOwner();
        if (owner == null) {
            return;
        }
        viewModel.vipConfigLiveData.observe(owner, config -> {
            bindConfig(config);
        });
        viewModel.preOrderLiveData.observe(owner, this::onPreOrder);
        viewModel.orderResultLiveData.observe(owner, this::onOrderResult);
        viewModel.cancelledLiveData.observe(owner, payState -> handlePayState(payState));
    }

    /**
     * A cancelledLiveData value of true offers the coupon dialog through tryPay; false shows the
     * retry dialog after a delay.
     */
    private void handlePayState(Boolean aBoolean) {
        if (aBoolean) {
            tryPay();
        } else {
            scheduleRetryDialog();
        }
    }

    /**
     * Posts to the main looper with a 500 ms delay; showRetryDialog then checks visibility itself,
     * so a view hidden in the meantime gets no dialog.
     */
    private void scheduleRetryDialog() {
        new Handler(Looper.getMainLooper()).postDelayed(this::showRetryDialog, 500);
    }

    /**
     * A null config means the fetch failed and switches to the error layout. Otherwise it fills
     * end times and texts, picks the default channel from payList.isWxPay(), binds that channel's
     * prices, and finally selects the first higher plan, which also refreshes the pay button.
     */
    private void bindConfig(DakaCamVipAllConfig allConfig) {
        if (allConfig == null) {//获取失败
            showErrorState();
            return;
        }
        showContent();
        bindEndTime(allConfig);
        DakaCamVipPayConfig vipConfig = allConfig.payList;
        higherTitle.setText(allConfig.higherTitle);
        // Both description lines empty hides the block; if exactly one is non-empty, it goes into
        // the first line and higherDesc2 is left untouched.
        if (TextUtils.isEmpty(allConfig.higherDesc1) && TextUtils.isEmpty(allConfig.higherDesc2)) {
            findViewById(R.id.pay_higher_desc_layout).setVisibility(GONE);
        } else if (!TextUtils.isEmpty(allConfig.higherDesc1) && !TextUtils.isEmpty(allConfig.higherDesc2)) {
            higherDesc1.setText(allConfig.higherDesc1);
            higherDesc2.setText(allConfig.higherDesc2);
        } else {
            higherDesc1.setText(TextUtils.isEmpty(allConfig.higherDesc1) ? allConfig.higherDesc2 : allConfig.higherDesc1);
        }
        normalTitle.setText(allConfig.normalTitle);
        normalDesc.setText(allConfig.normalDesc);
        // Without payList the channel rows keep their inflated visibility and payMode keeps its
        // value (0 at first, which getPayType treats like channel 1).
        if (vipConfig != null) {
            wxLayout.setVisibility(vipConfig.wxPay ? VISIBLE : GONE);
            zfbLayout.setVisibility(vipConfig.zfbPay ? VISIBLE : GONE);
            wxCheckBox.setButtonDrawable(R.drawable.dakacam_pay_checkbox_selector);
            zfbCheckBox.setButtonDrawable(R.drawable.dakacam_pay_checkbox_selector);
            // Prices and payMode are set before the default selection below, because
            // onPriceSelected reads getPayType, which depends on both.
            if (vipConfig.isWxPay()) {
                wxCheckBox.setChecked(true);
                zfbCheckBox.setChecked(false);
                bindHigherPrices();
                payMode = 1;
            } else {
                wxCheckBox.setChecked(false);
                zfbCheckBox.setChecked(true);
                payMode = 2;
                bindNormalPrices();
            }
        }
        //默认高级
        onPriceSelected(higherPrice1Layout);
    }

    private void onCloseClick(View view) {
        notifyClose();
    }

    /**
     * Closing only reaches the host in blank-click mode; otherwise the close, error-close and
     * blank handlers all do nothing.
     */
    private void notifyClose() {
        if (listener != null && spaceClickable) {
            listener.onConfirm();
        }
    }

    /**
     * The channel is read from the checkboxes at click time: 2 only if the Alipay box is visible
     * and checked, else 1, so a hidden Alipay row always pays through channel 1.
     */
    private void onPayButtonClick(View view) {
        if (zfbCheckBox.getVisibility() == VISIBLE && zfbCheckBox.isChecked()) {
            payMode = 2;
        } else {
            payMode = 1;
        }
        DakaCamVipPayType payType = getPayType();
        if (payType != null) {
            startPay(payMode, payType.type);
        }
    }

    /**
     * Returns true only when a coupon dialog was actually shown: that needs loaded config, a
     * resolved plan with coupon above 0, and a plan config (payList for index 2, higherList for 0
     * and 1).
     */
    private boolean tryShowCoupon() {
        if (viewModel == null || viewModel.getVipConfig() == null) {
            return false;
        }
        DakaCamVipPayType payType = getPayType();
        if (payType == null || payType.coupon <= 0) {
            return false;
        }
        DakaCamVipPayConfig payConfig = null;
        if (viewModel.getVipConfig() != null) {
            if (selectedIndex == 2) {
                payConfig = viewModel.getVipConfig().payList;
            } else {
                payConfig = viewModel.getVipConfig().higherList;
            }
        }
        if (payConfig == null) {
            return false;
        }
        // The dialog's confirm closes the host via listener.onConfirm; its Integer result is a
        // channel code passed to startPay together with the plan type captured here, not re-read
        // later.
        VipPayWarningDialog.create(getOwnerActivity())
                .setPayConfig(payConfig)
                .setPayType(payType)
                .setListener(new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }

                    @Override
                    public void onResult(Object obj) {
                        if (obj instanceof Integer) {
                            startPay((Integer) obj, payType.type);
                        }
                    }
                })
                .show();
        return true;
    }

    /**
     * Guests never get the offer, and at most one coupon dialog is shown per view: payStarted
     * stays false until tryShowCoupon succeeds and then blocks further calls.
     */
    public boolean tryPay() {
        if (LoginRouter.isGuest()) {
            return false;
        }
        if (payStarted) {
            return false;
        }
        payStarted = tryShowCoupon();
        return payStarted;
    }

    private void showLoadingState() {
        contentLayout.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
    }

    /**
     * The error layout replaces the content; in blank-click mode the error-specific close and
     * blank views replace the normal ones, so closing still works.
     */
    private void showErrorState() {
        if (spaceClickable) {
            errorCloseButton.setVisibility(VISIBLE);
            closeButton.setVisibility(GONE);
            spaceErrorLayout.setVisibility(VISIBLE);
            spaceLayout.setVisibility(GONE);
        }
        errorLayout.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
        loadingLayout.setVisibility(GONE);
    }

    /**
     * Skipped when the view is not visible; dismissing the dialog restarts payment through
     * RetryCallback with the current channel and plan.
     */
    private void showRetryDialog() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        RetryDialog.create(getOwnerActivity())
                .setConfirmText(getContext().getString(R.string.base_click_retry))
                .setContent(getContext().getString(R.string.dakacam_pay_fail_to_retry))
                .setListener(new RetryCallback(this))
                .show();
    }

    /**
     * Choosing the WeChat row rebinds all three price cards with channel 1 prices and refreshes
     * the button; selectedIndex is kept, so the same card slot now resolves to the new channel's
     * plan.
     */
    private void onWxLayoutClick(View view) {
        wxCheckBox.setChecked(true);
        zfbCheckBox.setChecked(false);
        payMode = 1;
        bindHigherPrices();
        refreshPayButton();
    }

    /**
     * Maps the clicked card id to selectedIndex 0, 1 or 2 and gives only that card the selected
     * background; an unknown id keeps the index but still refreshes the button.
     */
    private void onPriceSelected(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.pay_normal_price_layout) {
            selectedIndex = 2;
            normalPriceLayout.setBackgroundResource(R.drawable.dakacam_pay_new_higher_select);
            higherPrice1Layout.setBackgroundResource(R.drawable.dakacam_pay_new_higher_unselect);
            higherPrice2Layout.setBackgroundResource(R.drawable.dakacam_pay_new_higher_unselect);
        } else if (v.getId() == R.id.pay_higher_price1) {
            selectedIndex = 0;
            normalPriceLayout.setBackgroundResource(R.drawable.dakacam_pay_new_normal_unselect);
            higherPrice1Layout.setBackgroundResource(R.drawable.dakacam_pay_new_higher_select);
            higherPrice2Layout.setBackgroundResource(R.drawable.dakacam_pay_new_higher_unselect);
        } else if (v.getId() == R.id.pay_higher_price2) {
            selectedIndex = 1;
            normalPriceLayout.setBackgroundResource(R.drawable.dakacam_pay_new_normal_unselect);
            higherPrice1Layout.setBackgroundResource(R.drawable.dakacam_pay_new_higher_unselect);
            higherPrice2Layout.setBackgroundResource(R.drawable.dakacam_pay_new_higher_select);
        }
        refreshPayButton();
    }

    /**
     * Rebuilds the pay button and privacy text for the current plan. The label depends on isVip of
     * the matching config (payList for index 2, higherList otherwise), the signing notice is used
     * when the plan has showSubTip, and a positive coupon is appended as styled text.
     */
    private void refreshPayButton() {
        DakaCamVipPayType payType = getPayType();
        if (payType == null) {
            return;
        }
        if (viewModel.getVipConfig() == null) {
            return;
        }
        DakaCamVipPayConfig payConfig;
        if (selectedIndex == 2) {
            payConfig = viewModel.getVipConfig().payList;
        } else {
            payConfig = viewModel.getVipConfig().higherList;
        }
        if (payConfig == null) {
            return;
        }
        String payLabel;
        if (payConfig.isVip) {
            payLabel = getContext().getString(R.string.dakacam_pay_renew_vip);
        } else {
            payLabel = getContext().getString(R.string.dakacam_pay_become_vip);
        }
        if (payType.showSubTip) {
            //显示签约隐私政策
            setSignPrivacy(viewModel.getVipConfig().uiConfig);
        } else {
            setPrivacyText(viewModel.getVipConfig().uiConfig, false);
        }

        // The coupon text is the per-unit string followed by the coupon number; a coupon of 0 or
        // less yields an empty string and a plain white label.
        String coupon = payType.coupon > 0 ? getContext().getString(R.string.dakacam_pay_per_unit) + payType.coupon
                : "";
        if (TextUtils.isEmpty(coupon)) {
            payButton.setText(payLabel);
            payButton.setBackgroundResource(R.drawable.base_btn_selector);
            payButton.setTextColor(Color.WHITE);
            return;
        }
        //设置优惠券的大小
        String text = payLabel + getContext().getString(R.string.dakacam_pay_has_coupon,coupon);
        //优惠券开始位置
        int couponStart = text.length() - 1 - coupon.length();
        payButton.setBackgroundResource(R.drawable.base_btn_selector);
        SpannableString string = new SpannableString(text);
        // Styling uses fixed offsets: the first 4 characters are white, the rest grey at 16dp,
        // then the coupon part is white and bold. couponStart expects exactly one character after
        // the coupon in the formatted string; for example, text length 12 with a 3-character
        // coupon gives couponStart 8 and bold over indices 8 to 10.
        string.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(Color.parseColor("#eeeeee")), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new AbsoluteSizeSpan(16, true), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(Color.WHITE), couponStart, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new StyleSpan(Typeface.BOLD), couponStart, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payButton.setText(string);
    }

    private void onZfbLayoutClick(View view) {
        zfbCheckBox.setChecked(true);
        wxCheckBox.setChecked(false);
        payMode = 2;
        bindNormalPrices();
        refreshPayButton();
    }

    /**
     * Fills the two higher cards from the first two WeChat higher plans and the normal card from
     * the first WeChat normal plan; it needs at least two higher entries and one normal entry, or
     * it leaves all texts unchanged.
     */
    private void bindHigherPrices() {
        List<DakaCamVipPayType> higherTypes = viewModel.getWechatPayTypes(true);
        List<DakaCamVipPayType> normalTypes = viewModel.getWechatPayTypes(false);
        if (higherTypes == null || higherTypes.size() < 2 || normalTypes == null || normalTypes.isEmpty()) {
            return;
        }
        DakaCamVipPayType higherType1 = higherTypes.get(0);
        higherPriceTitle1.setText(higherType1.title);
        higherPrice1.setText(higherType1.payUnit);
        higherPriceTotal1.setText(higherType1.actualPayTip);
        DakaCamVipPayType higherType2 = higherTypes.get(1);
        higherPriceTitle2.setText(higherType2.title);
        higherPrice2.setText(higherType2.payUnit);
        higherPriceTotal2.setText(higherType2.actualPayTip);
        //普通VIP
        DakaCamVipPayType normalType = normalTypes.get(0);
        normalSubTitle.setText(normalType.title);
        normalPrice.setText(normalType.payUnit);
        normalTotal.setText(normalType.actualPayTip);
    }

    /**
     * Same card filling as bindHigherPrices, but from the Alipay plan lists used by channel 2.
     */
    private void bindNormalPrices() {
        List<DakaCamVipPayType> higherTypes = viewModel.getAlipayPayTypes(true);
        List<DakaCamVipPayType> normalTypes = viewModel.getAlipayPayTypes(false);
        if (higherTypes == null || higherTypes.size() < 2 || normalTypes == null || normalTypes.isEmpty()) {
            return;
        }
        DakaCamVipPayType higherType1 = higherTypes.get(0);
        higherPriceTitle1.setText(higherType1.title);
        higherPrice1.setText(higherType1.payUnit);
        higherPriceTotal1.setText(higherType1.actualPayTip);
        DakaCamVipPayType higherType2 = higherTypes.get(1);
        higherPriceTitle2.setText(higherType2.title);
        higherPrice2.setText(higherType2.payUnit);
        higherPriceTotal2.setText(higherType2.actualPayTip);
        //普通VIP
        DakaCamVipPayType normalType = normalTypes.get(0);
        normalSubTitle.setText(normalType.title);
        normalPrice.setText(normalType.payUnit);
        normalTotal.setText(normalType.actualPayTip);
    }

    /**
     * 显示非签约隐私政策
     */
    private void setPrivacyText(PayUiConfig payConfig, boolean isSubScription) {
        // Shows the non-signing protocol text built from uiConfig.normal, or hides it if that is
        // absent; isSubScription only controls the auto tip view, and the one caller here passes
        // false.
        if (payConfig == null || payConfig.normal == null) {
            protocolText.setVisibility(GONE);
            return;
        }
        autoTipView.setVisibility(isSubScription ? VISIBLE : GONE);
        protocolText.setVisibility(VISIBLE);
        PayPrivacyConfig normalConfig = payConfig.normal;
        // An unparsable colour string makes parseColor throw, so the text falls back to a fixed
        // grey.
        try {
            protocolText.setTextColor(Color.parseColor(normalConfig.color));
        } catch (Exception e) {
            protocolText.setTextColor(Color.parseColor("#555555"));
            e.printStackTrace();
        }
        protocolText.setTextSize(normalConfig.size);
        if (normalConfig.hyperlink == null) {
            return;
        }
        // Each hyperlink replaces the next ## placeholder with its text and records where that
        // text first appears. For example, 'Read ## and ##' with links A and B becomes 'Read A and
        // B' with indices 5 and 11. content is rewritten on the config object itself, so the
        // placeholders are consumed on the first call and later calls only recompute indices.
        for (int i = 0; i < normalConfig.hyperlink.size(); i++) {
            PayLinkConfig config = normalConfig.hyperlink.get(i);
            normalConfig.content = normalConfig.content.replaceFirst("##", config.text);
            config.index = normalConfig.content.indexOf(config.text);
        }
        // Each span starts at the recorded index and runs for the link text's length;
        // LinkMovementMethod makes the spans clickable and the transparent highlight colour
        // suppresses the tap highlight.
        SpannableStringBuilder builder = new SpannableStringBuilder(normalConfig.content);
        for (int i = 0; i < normalConfig.hyperlink.size(); i++) {
            PayLinkConfig config = normalConfig.hyperlink.get(i);
            UrlLinkSpan linkSpan = new UrlLinkSpan(config.link, config.text, normalConfig.color);
            builder.setSpan(linkSpan, config.index, config.index + config.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        protocolText.setText(builder);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setHighlightColor(ResUtil.getColorRes(R.color.base_transparent));
    }

    /**
     * Shows end dates only for configs whose isVip is set; the normal date is read only when
     * higherList is also present. With both dates the normal line comes first, separated by two
     * spaces; with neither the view is hidden.
     */
    private void bindEndTime(DakaCamVipAllConfig allConfig) {
        if (allConfig == null) {
            return;
        }
        String higherEnd = null;
        String normalEnd = null;
        DakaCamVipPayConfig higherConfig = allConfig.higherList;
        if (higherConfig != null && higherConfig.isVip) {
            higherEnd = higherConfig.vipEndTime;
        }
        if (higherConfig != null && allConfig.payList != null && allConfig.payList.isVip) {
            normalEnd = allConfig.payList.vipEndTime;
        }
        if (TextUtils.isEmpty(normalEnd) && TextUtils.isEmpty(higherEnd)) {
            endTimeText.setVisibility(GONE);
        } else {
            endTimeText.setVisibility(VISIBLE);
            String text;
            if (TextUtils.isEmpty(normalEnd)) {
                text = getContext().getString(R.string.dakacam_pay_higher_end_time, higherEnd);
            } else if (TextUtils.isEmpty(higherEnd)) {
                text = getContext().getString(R.string.dakacam_pay_normal_end_time, normalEnd);
            } else {
                text = getContext().getString(R.string.dakacam_pay_normal_end_time, normalEnd)
                        + "  " + getContext().getString(R.string.dakacam_pay_higher_end_time, higherEnd);
            }
            endTimeText.setText(text);
        }
    }

    /**
     * 显示签约隐私政策
     */
    private void setSignPrivacy(PayUiConfig payConfig) {
        // Signing variant: uses uiConfig.sign in the auto tip view and hides the normal protocol
        // text; when sign is missing, only the tip is hidden and protocolText keeps its previous
        // state.
        if (payConfig == null || payConfig.sign == null) {
            autoTipView.setVisibility(GONE);
            return;
        }
        protocolText.setVisibility(GONE);
        autoTipView.setVisibility(VISIBLE);
        PayPrivacyConfig signConfig = payConfig.sign;
        try {
            autoTipView.setTextColor(Color.parseColor(signConfig.color));
        } catch (Exception e) {
            autoTipView.setTextColor(Color.parseColor("#555555"));
            e.printStackTrace();
        }

        autoTipView.setTextSize(signConfig.size);
        if (signConfig.hyperlink == null) {
            return;
        }
        // Same placeholder substitution and index recording as setPrivacyText, applied to the sign
        // config's content.
        for (int i = 0; i < signConfig.hyperlink.size(); i++) {
            PayLinkConfig config = signConfig.hyperlink.get(i);
            signConfig.content = signConfig.content.replaceFirst("##", config.text);
            config.index = signConfig.content.indexOf(config.text);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(signConfig.content);
        for (int i = 0; i < signConfig.hyperlink.size(); i++) {
            PayLinkConfig config = signConfig.hyperlink.get(i);
            UrlLinkSpan linkSpan = new UrlLinkSpan(config.link, config.text, signConfig.color);
            builder.setSpan(linkSpan, config.index, config.index + config.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        autoTipView.setText(builder);
        autoTipView.setMovementMethod(LinkMovementMethod.getInstance());
        autoTipView.setHighlightColor(ResUtil.getColorRes(R.color.base_transparent));
    }

    /**
     * getOwner, getLifecycle, getLifecycleOwner and getOwnerActivity share one lookup order: an
     * activity context wins, then the fragment, else null.
     */
    private ViewModelStoreOwner getOwner() {
        if (hostContext instanceof FragmentActivity) {
            return (FragmentActivity) hostContext;
        }
        if (fragment != null) {
            return fragment;
        }
        return null;
    }

    private Lifecycle getLifecycle() {
        if (hostContext instanceof FragmentActivity) {
            return ((FragmentActivity) hostContext).getLifecycle();
        }
        if (fragment != null) {
            return fragment.getLifecycle();
        }
        return null;
    }

    private LifecycleOwner getLifecycleOwner() {
        if (hostContext instanceof FragmentActivity) {
            return (FragmentActivity) hostContext;
        }
        if (fragment != null) {
            return fragment;
        }
        return null;
    }

    /**
     * For a fragment this returns its current activity, which can be null when the fragment is
     * detached; dialogs and intents in this class use this result.
     */
    private FragmentActivity getOwnerActivity() {
        if (hostContext instanceof FragmentActivity) {
            return (FragmentActivity) hostContext;
        }
        if (fragment != null) {
            return fragment.getActivity();
        }
        return null;
    }

    public void setListener(PayDialogCallback listener) {
        this.listener = listener;
    }

    /**
     * The fragment constructor leaves hostContext null, so every owner lookup resolves through the
     * fragment; fragment must be assigned before initView because initView resolves the model and
     * lifecycle.
     */
    public VipPayView(Fragment fragment, String url) {
        super(fragment.requireContext());
        this.fragment = fragment;
        this.payUrl = url;
        initView();
    }

    /**
     * Resolves the selected plan from the current channel's lists: payMode 2 reads the Alipay
     * lists, any other value the WeChat ones. Returns null unless there are at least two higher
     * plans and one normal plan; for example, selectedIndex 1 with payMode 2 returns
     * getAlipayPayTypes(true).get(1).
     */
    DakaCamVipPayType getPayType() {
        List<DakaCamVipPayType> higherTypes;
        List<DakaCamVipPayType> normalTypes;
        if (payMode == 2) {
            higherTypes = viewModel.getAlipayPayTypes(true);
            normalTypes = viewModel.getAlipayPayTypes(false);
        } else {
            higherTypes = viewModel.getWechatPayTypes(true);
            normalTypes = viewModel.getWechatPayTypes(false);
        }
        if (higherTypes == null || normalTypes == null || higherTypes.isEmpty() || normalTypes.isEmpty()) {
            return null;
        }
        if (higherTypes.size() < 2) {
            return null;
        }
        if (selectedIndex == 0) {
            return higherTypes.get(0);
        } else if (selectedIndex == 1) {
            return higherTypes.get(1);
        } else if (selectedIndex == 2) {
            return normalTypes.get(0);
        }
        return null;
    }

    /**
     * Entry point for both the pay button and retries: it checks that the channel's app is
     * installed (WeChat for mode 1, a package check for mode 2), fills a default return link, then
     * requests a pre-order whose result arrives in onPreOrder. Other modes skip the install check.
     */
    void startPay(int payMode, int vipType) {
        if (payMode == 1) {//微信支付
            if (!ShareRouter.isWeChatInstalled()) {
                ToastUtils.showShortToastRes(getContext(), R.string.dakacam_pay_install_wx);
                return;
            }
        } else if (payMode == 2) {
            if (!PackageUtils.isPackageInstalled("com.eg.android.AlipayGphone")) {
                ToastUtils.showShortToastRes(getContext(), R.string.dakacam_pay_install_alipay);
                return;
            }
        }
        // An empty payUrl is replaced once and the replacement is kept for later requests.
        if (TextUtils.isEmpty(payUrl)) {
            payUrl = "candy://daka.camera/app/main";
        }
        this.payMode = payMode;
        // Resetting this flag lets the resume-time query run again for the new payment; a WeChat
        // event from an earlier attempt would otherwise block it.
        wxResultReceived = false;
        viewModel.requestPreOrder(payUrl, payMode, vipType);
    }

    /**
     * Channel 2 either opens a signing page (subscription plans with a signNo) or starts the
     * in-app Alipay payment; other channels hand the pre-order to ShareRouter. waitingForOrder is
     * set only where the result must be polled on resume: after the signing page opens or after a
     * successful WeChat launch.
     */
    private void onPreOrder(PreOrderInfo preOrderInfo) {
        if (preOrderInfo == null) {
            return;
        }
        if (payMode == 2) {
            DakaCamVipPayType payType = getPayType();
            if (payType == null) {
                return;
            }
            // getPayType is read again here, so the card selected when the pre-order arrives
            // decides the subscription handling.
            if (payType.isSubscriptionType() && !TextUtils.isEmpty(preOrderInfo.signNo)) {
                waitingForOrder = true;
                //跳转到服务协议页
                Intent intent = new Intent();
                // ACTION_VIEW with the sign link lets the system choose a handler; nothing is
                // launched when no owner activity is available.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(preOrderInfo.getSignLink());
                intent.setData(content_url);
                if (getOwnerActivity() != null) {
                    getOwnerActivity().startActivity(intent);
                }
            } else {
                viewModel.startAlipayPay(getOwnerActivity(), "normal", preOrderInfo.orderInfo, payType.type);
            }
        } else {
            if (ShareRouter.handlePreOrder(preOrderInfo)) {
                waitingForOrder = true;
            } else {
                ToastUtils.showShortToastRes(getContext(), R.string.dakacam_pay_wechat_fail);
            }
        }
    }

    @Override
    public void onPlayerEvent(int id, Bundle bundle) {

    }

    //等待微信返回结果
    private void queryOrderIfNeeded() {
        // Runs from the delayed resume callback; a hidden view, no pending order, an already
        // received WeChat event, or a missing model means no query. The flag is cleared first so a
        // later resume does not repeat the query, and onOrderResult closes the progress dialog.
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (waitingForOrder && !wxResultReceived && viewModel != null) {
            waitingForOrder = false;
            showProgress(getContext().getString(R.string.dakacam_pay_query_order));
            viewModel.queryOrderResult();
        }
    }

    /**
     * An empty message shows the generic failure dialog; otherwise the message is shown in the
     * payment-problem dialog.
     */
    public void showOrderError(String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            viewModel.showOrderFailDialog(getOwnerActivity());
        } else {
            viewModel.showPayProblemDialog(getOwnerActivity(), errorMsg);
        }
    }

    /**
     * Always clears the query progress first. A null result counts as failure; on success it shows
     * a toast through the application context and reports to the host via listener.onCancel.
     */
    private void onOrderResult(DakaCamOrderResult orderResult) {
        dismissProgress();
        if (orderResult == null) {
            viewModel.showOrderFailDialog(getOwnerActivity());
            return;
        }
        if (orderResult.isOrderSuccess()) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_pay_success);
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            showOrderError(orderResult.msg);
        }
    }

    /**
     * At most one loading dialog is kept; showProgress replaces it and dismissProgress clears it.
     */
    protected LoadingDialog loadingDialog;

    /**
     * The dialog cannot be cancelled by back or outside taps, so it stays until dismissProgress,
     * which onOrderResult calls. It is skipped when there is no owner activity.
     */
    public void showProgress(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (getOwnerActivity() == null) {
            return;
        }
        loadingDialog = LoadingDialog.create(getOwnerActivity());
        loadingDialog.withMessage(message, true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void dismissProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * EventBus delivers WeChat results on the main thread. Marking the result first stops the
     * delayed resume query. When handlePayCode returns false, a user cancel leads to the coupon
     * offer via tryPay and other codes lead to the retry dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePayResp(DakaCamWxPayEvent resp) {
        wxResultReceived = true;
        if (resp != null && viewModel != null && !viewModel.handlePayCode(resp.wxCode)) {
            if (resp.isUserCancel()) {
                tryPay();
            } else {
                scheduleRetryDialog();
            }
        }
    }

    /**
     * Call after construction: enabling shows the close button at once and makes later state
     * switches and close clicks use the blank-click views; disabling does not hide anything
     * already shown.
     */
    public void setSpaceClick(boolean spaceClick) {
        this.spaceClickable = spaceClick;
        if (spaceClick) {
            closeButton.setVisibility(VISIBLE);
        }
    }
}
