/*
 * A FrameLayout cashier screen for buying membership. It inflates its layout, gets a PayViewModel
 * from its host FragmentActivity, shows a loading state and asks the view model for the cashier
 * config. It then renders a normal or a higher tier with payment channels, price items, benefits,
 * user comments and agreement text. A pay click goes through startPay to a pre-order request, and
 * the LiveData answer opens a WeChat payment, an Alipay payment or an Alipay sign link. Payment
 * answers come back as EventBus events or LiveData values and lead to a success toast, a coupon
 * dialog or a delayed retry dialog. The host lifecycle drives a looping header video, the EventBus
 * registration and a query for pending orders on resume; payMode and payType are shared state that
 * must be set before the rendering and paying steps that read them.
 */
package com.ks.pay;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.entity.PreOrderInfo;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.ShareRouter;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.PackageUtils;
import com.ks.base.utils.ScreenUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.LoadingDialog;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.base.views.dialog.PrivacyDialog;
import com.ks.pay.entity.AgreeSubscriptionEntity;
import com.ks.playbase.event.PayEventListener;
import com.ks.playbase.receiver.ReceiverGroup;
import com.ks.player.KeepScreenReceiver;
import com.ks.player.ReceiverGroupManager;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.ResUtil;
import com.syridor.pay.R;

import media2.DataSource;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PayEventListener so that setPlayerActive can register the view with the header player
 * and receive its events in onPlayerEvent.
 */
public class VipPayView3 extends FrameLayout implements PayEventListener {

    private TextView titleText;
    private TextView normalVipButton;

    /**
     * Header video player, created in initVideo, attached and paused by lifecycle events, and
     * stopped and destroyed on ON_DESTROY.
     */
    private KeepScreenReceiver videoView;
    private View rootView;

    /**
     * 0表示普通会员  1 表示高级会员
     */
    private int payMode;

    /**
     * viewMode = 1 普通/高级会员切换，默认普通（无高级配置时转为3，配置默认高级时转为2）
     * viewMode = 2 普通/高级会员切换，默认高级
     * viewMode = 3 只显示普通会员，隐藏切换栏并显示标题
     * 其它 只显示普通会员，同时隐藏会员功能和评论列表
     */
    private int viewMode = 1;

    private TextView updateText;
    private TextView watermarkText;
    private TextView adFunctionText;
    private TextView videoFunctionText;
    private RelativeLayout customGuideLayout;
    private TextView customGuideButton;
    private ImageView customGuideArrow;
    private View leftLine;
    private View rightLine;
    private TextView functionTitle;

    private RecyclerView commentRecycler;
    /**
     * Package-private so PayRetryListener can read the current selection. It stays null until
     * updatePayTypes first finds a non-empty item list, which is why every reader checks it for
     * null.
     */
    DakaCamOldCashierAdapter payTypeAdapter;


    private TextView higherVipText;
    private TextView higherTag;
    private RelativeLayout higherLayout;

    private TextView payButton;

    private ImageView videoCover;

    /**
     * 1: 微信付款
     * 2: 支付宝支付
     */
    int payType = 1;
    private Group contentGroup;
    private CheckBox agreeCheckBox;
    private TextView retryButton;
    private TextView protocolText;
    private FrameLayout commentLayout;
    /**
     * Set on each pay click from the selected item's freeDays and read by onOrderResult to pick
     * the success toast. The retry and coupon paths call startPay directly, so they keep the value
     * from the last click.
     */
    private boolean isTrial;
    /**
     * Guards attachPlayer and detachPlayer so that ON_CREATE followed by ON_RESUME registers the
     * player listener only once, and repeated pauses do not clear receivers twice.
     */
    private boolean playerAttached;
    /**
     * Set when a WeChat pre-order is handed off successfully or an Alipay sign link is opened, and
     * cleared by queryPendingOrder when it starts the order query. A plain Alipay order through
     * startAlipayPay does not set it.
     */
    private boolean orderPending;
    /**
     * Set on any payment response event; cleared when a subscription sign link is opened.
     */
    private boolean payResponded;
    /**
     * Once showCouponDialog returns true, this stays true, so the coupon dialog is shown at most
     * once per view instance. A false return leaves later attempts open.
     */
    private boolean couponShown;
    private View loadingLayout;
    private View errorLayout;
    private View payTabLayout;
    private TextView vipEndTimeText;
    private CheckBox wxCheckBox;
    private CheckBox alipayCheckBox;
    private View wxLayout;
    private View alipayLayout;
    private RecyclerView payRecycler;

    /**
     * Host callback: onCancel is sent after a successful order and onConfirm from the coupon
     * dialog's confirm button.
     */
    private PayDialogCallback payListener;

    /**
     * Null when the context is not a FragmentActivity. In that case no LiveData is observed and no
     * config is ever requested.
     */
    private PayViewModel payViewModel;
    /**
     * Return URL sent with each pre-order request. If it is empty, startPay replaces it with a
     * fixed default, and that default is then kept for later calls.
     */
    private String returnUrl;

    /**
     * At most one loading dialog exists at a time: showLoading dismisses the previous one before
     * creating a new one, and dismissLoading nulls the field.
     */
    protected LoadingDialog loadingDialog;
    private View payBtnLayout;

    /**
     * The viewMode passed in is only a starting value. In debug builds it is forced to 4, which
     * applyConfig treats like any value other than 1 to 3: the full view without the function area
     * and comments.
     */
    public VipPayView3(@androidx.annotation.NonNull FragmentActivity context, int viewMode, String url) {
        super(context);
        this.viewMode = viewMode;
        returnUrl = url;
        if (AppServiceHelper.isDebugMode()) {
            this.viewMode = 4;
        }
        init();
    }

    public VipPayView3(@androidx.annotation.NonNull Context context) {
        this(context, null);
    }

    public VipPayView3(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructors used for XML inflation always start at viewMode 1 and have no return URL, so
     * startPay falls back to its default URL.
     */
    public VipPayView3(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewMode = 1;
        init();
    }

    /**
     * Order matters. The layout must be inflated before bindViews looks up children, and the view
     * model must exist before observeViewModel. The loading state is shown before the config
     * request so that the answer in applyConfig can replace it. Without a FragmentActivity context
     * the view stays in the loading state.
     */
    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dakacam_pay_view_all_cashier, this);
        if (getOwner() != null) {
            payViewModel = new ViewModelProvider(getOwner()).get(PayViewModel.class);
        }
        bindViews();
        bindListeners();
        observeViewModel();
        observeLifecycle();
        initVideo();
        showLoadingState();
        if (payViewModel != null) {
            payViewModel.loadCashierConfig();
        }
    }


    /**
     * Each LiveData is observed with the activity as owner. Callbacks therefore run only while the
     * activity is at least STARTED, and the observers are removed when it is destroyed.
     */
    private void observeViewModel() {
        if (payViewModel == null) {
            return;
        }
        LifecycleOwner owner = getLifecycleOwner();
        if (owner == null) {
            return;
        }

        // Each config emission, including one triggered by the retry button, re-renders the whole
        // screen through applyConfig.
        payViewModel.vipConfigLiveData.observe(owner, data -> applyConfig(data));

        payViewModel.preOrderLiveData.observe(owner, data -> onPreOrder(data));

        payViewModel.orderResultLiveData.observe(owner, data -> onOrderResult(data));

        // Boolean outcome of a payment that the view model reports directly. It is routed to the
        // same coupon or retry handling that receivePayResp uses.
        payViewModel.cancelledLiveData.observe(owner, data -> onPayResult(data));
    }



    private void observeLifecycle() {
        if (getLifecycle() == null) {
            return;
        }
        // A LifecycleRegistry brings a newly added observer up to the current state. If the view
        // is built after the activity has been created or resumed, ON_CREATE and any later events
        // still arrive, so the player and EventBus are always set up.
        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> onLifecycleEvent(source, event));
    }

    /**
     * ON_CREATE and ON_RESUME both call attachPlayer, and the playerAttached guard makes the
     * second call a no-op. ON_DESTROY detaches before releasing so that listeners and receivers
     * are cleared before the player is destroyed.
     */
    private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            attachPlayer();
            EventBusUtil.register(this);
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            detachPlayer();
            releasePlayer();

            EventBusUtil.unregister(this);
        } else if (event == Lifecycle.Event.ON_RESUME) {
            attachPlayer();
            resumePlayer();
            // The pending-order check runs one second after resume. A payment response event that
            // arrives within that second sets payResponded and suppresses the query.
            new Handler(Looper.myLooper()).postDelayed(this::queryPendingOrder, 1000);

        } else if (event == Lifecycle.Event.ON_PAUSE) {
            detachPlayer();
            pausePlayer();
        }
    }

    /**
     * true leads to a coupon dialog, which is skipped for guests or if one was already shown.
     * false leads to a retry dialog about 500 ms later.
     */
    private void onPayResult(Boolean data) {

        if (data) {
            showCouponDialogIfNeeded();
        } else {
            scheduleRetryDialog();
        }
    }

    /**
     * Receives the order-query result. It first dismisses the loading dialog opened by
     * queryPendingOrder. A null result shows the generic failure dialog. A result that is not
     * successful shows its msg through showPayError. Success shows the trial or normal toast and
     * notifies the listener through onCancel.
     */
    private void onOrderResult(DakaCamOrderResult dakaCamOrderResult) {
        dismissLoading();
        if (dakaCamOrderResult == null) {
            payViewModel.showOrderFailDialog(getOwnerActivity());
            return;
        }

        if (!dakaCamOrderResult.isOrderSuccess()) {
            showPayError(dakaCamOrderResult.msg);
            return;
        }
        if (isTrial) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_pay_trial_success);
        } else {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_pay_success);

        }
        if (payListener != null) {
            payListener.onCancel();
        }
    }

    /**
     * The branch depends on the payType field set by the last pay click or coupon choice, not on
     * anything in the pre-order data. Null data is ignored with no feedback.
     */
    private void onPreOrder(PreOrderInfo data) {
        if (data == null) {
            return;
        }
        if (payType == 2) {
            if (payTypeAdapter != null) {
                int pos = payTypeAdapter.getSelectedIndex();
                DakaCamVipPayType item = payTypeAdapter.getData().get(pos);
                if (item != null) {
                    // A subscription item with a sign number opens the sign link through an
                    // ACTION_VIEW intent. This marks the order pending and clears payResponded, so
                    // the next resume queries the order. Any other Alipay item passes orderInfo to
                    // the view model's Alipay flow under the "normal" tag.
                    if (item.isSubscriptionType() && !TextUtils.isEmpty(data.signNo)) {
                        orderPending = true;
                        payResponded = false;
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(data.getSignLink());
                        intent.setData(content_url);
                        // Without an owner activity, the intent is not started, but orderPending
                        // is already true.
                        if (getOwnerActivity() != null) {
                            getOwnerActivity().startActivity(intent);
                        }
                    } else {
                        payViewModel.startAlipayPay(getOwnerActivity(), "normal", data.orderInfo, item.type);
                    }
                }

            }
            return;
        }

        // Every payType other than 2 is treated as WeChat. If the router reports failure, a toast
        // is shown and no order is marked pending.
        boolean success = ShareRouter.handlePreOrder(data);
        if (!success) {
            ToastUtils.showShortToastRes(getContext(), R.string.dakacam_pay_wechat_fail);
        } else {
            orderPending = true;
        }
    }

    /**
     * The player is created against the owner activity, which may be null, and placed in the top
     * container. It loops the cashier video URL, and a receiver group is created up front.
     * setPlayerActive re-creates the group if it has been removed.
     */
    private void initVideo() {
        videoView = new KeepScreenReceiver(getOwnerActivity());
        final ViewGroup videoContainer = findViewById(R.id.vip_pay_top_video);
        videoView.attachContainer(videoContainer);

        final DataSource dataSource = new DataSource(AppServiceHelper.getCashierUrl());
        videoView.setLooping(true);
        videoView.setDataSource(dataSource);
        ReceiverGroup defaultRenderer = ReceiverGroupManager.getInstance()
                .createReceiverGroup(ApplicationHolder.getApplication());
        videoView.setReceiverGroup(defaultRenderer);
    }


    private void bindViews() {
        agreeCheckBox = rootView.findViewById(R.id.agreeBuyCheckBox);
        errorLayout = rootView.findViewById(R.id.vip_pay_error_layout);
        retryButton = rootView.findViewById(R.id.go_to_retry);
        loadingLayout = rootView.findViewById(R.id.vip_pay_loading_layout);
        payTabLayout = rootView.findViewById(R.id.pay_tab_layout);
        titleText = rootView.findViewById(R.id.vip_pay_title);
        // The title is the app name string followed directly by the VIP title string, with no
        // separator.
        titleText.setText(ApplicationHolder.getApplication().getString(com.ks.base.R.string.main_name) + ApplicationHolder.getApplication().getString(R.string.dakacam_pay_vip_title));
        normalVipButton = rootView.findViewById(R.id.pay_normal_vip);
        higherVipText = rootView.findViewById(R.id.pay_higher_vip_txt);
        higherLayout = rootView.findViewById(R.id.pay_higher_vip_layout);
        higherTag = rootView.findViewById(R.id.pay_higher_vip_tag);
        videoCover = rootView.findViewById(R.id.vip_pay_video_cover);
        contentGroup = rootView.findViewById(R.id.vip_pay_content_layout);
        vipEndTimeText = rootView.findViewById(R.id.vip_end_time);
        payRecycler = rootView.findViewById(R.id.vip_pay_recycler);
        wxCheckBox = rootView.findViewById(R.id.vip_pay_wx_checkBox);
        alipayCheckBox = rootView.findViewById(R.id.vip_pay_zfb_checkBox);
        wxLayout = rootView.findViewById(R.id.vip_pay_wx_layout);
        alipayLayout = rootView.findViewById(R.id.vip_pay_zfb_layout);
        functionTitle = rootView.findViewById(R.id.vip_function_title);
        leftLine = rootView.findViewById(R.id.vip_function_left_line);
        rightLine = rootView.findViewById(R.id.vip_function_right_line);
        customGuideArrow = rootView.findViewById(R.id.vip_custom_guide_right);
        customGuideLayout = rootView.findViewById(R.id.vip_custom_guide_layout);
        customGuideButton = rootView.findViewById(R.id.vip_custom_guide_btn);
        videoFunctionText = rootView.findViewById(R.id.pay_function_video);
        watermarkText = rootView.findViewById(R.id.pay_function_watermark);
        adFunctionText = rootView.findViewById(R.id.pay_function_ad);
        updateText = rootView.findViewById(R.id.pay_function_update);
        commentLayout = rootView.findViewById(R.id.vip_pay_comment_layout);
        commentRecycler = rootView.findViewById(R.id.vip_pay_comment_recycler);
        protocolText = rootView.findViewById(R.id.vip_protocol);
        payBtnLayout = rootView.findViewById(R.id.vip_pay_btn_layout);
        payButton = rootView.findViewById(R.id.vip_pay_to_open);
    }

    /**
     * Must run after bindViews, because every target view is looked up there.
     */
    private void bindListeners() {
        retryButton.setOnClickListener(this::onRetryClick);
        wxLayout.setOnClickListener(this::onWxCheckClick);
        alipayLayout.setOnClickListener(this::onAlipayCheckClick);
        payButton.setOnClickListener(this::onPayClick);
        normalVipButton.setOnClickListener(this::onNormalVipClick);
        higherLayout.setOnClickListener(this::onHigherClick);
        customGuideLayout.setOnClickListener(this::onCustomGuideClick);
    }

    /**
     * Forwards to the higher tab's click, so the banner switches tiers only when not already in
     * higher mode and the config is loaded.
     */
    private void onCustomGuideClick(View view) {
        higherLayout.performClick();
    }

    /**
     * Ignored when already on the normal tier or before any config exists. payMode is set to 0
     * before applyNormalConfig, because that method's helpers choose between payList and
     * higherList by reading payMode.
     */
    private void onNormalVipClick(View view) {
        if (payMode == 0) {
            return;
        }
        if (payViewModel == null || payViewModel.getVipConfig() == null) {
            return;
        }
        styleNormalTab();
        payMode = 0;

        applyNormalConfig(payViewModel.getVipConfig().payList);
    }

    /**
     * Mirror of onNormalVipClick for the higher tier. payMode becomes 1 before applyHigherConfig
     * for the same reason.
     */
    private void onHigherClick(View view) {
        if (payMode == 1) {
            return;
        }
        if (payViewModel == null || payViewModel.getVipConfig() == null) {
            return;
        }
        styleHigherTab();
        payMode = 1;

        applyHigherConfig(payViewModel.getVipConfig().higherList);
    }

    /**
     * The selected normal tab is widened past half the screen and the higher tab starts just after
     * it, so the two overlap. For example, on a 1080 px screen at density 3: unit is 540, normal
     * width is 540 + 120 = 660, and the higher left margin is 540 + 9 = 549 with width 540.
     */
    private void styleNormalTab() {

        normalVipButton.setBackgroundResource(R.mipmap.dakacam_pay_normal_select_bg);
        higherLayout.setBackgroundResource(R.mipmap.dakacam_pay_higher_unselect_bg);
        int unit = ScreenUtils.getScreenWidth() / 2;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) normalVipButton.getLayoutParams();
        params.width = unit + DensityUtils.dp2px(getContext(), 40);
        int unit2 = DensityUtils.dp2px(getContext(), 15);
        normalVipButton.setPadding(0, unit2, DensityUtils.dp2px(getContext(), 20), unit2);
        normalVipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        normalVipButton.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) higherLayout.getLayoutParams();
        params.leftMargin = unit + DensityUtils.dp2px(getContext(), 3);
        params.width = unit;
        higherLayout.setLayoutParams(params);

        int unit3 = DensityUtils.dp2px(getContext(), 13);
        higherVipText.setPadding(0, unit3, 0, unit3);
        higherVipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        higherVipText.setTextColor(Color.WHITE);

        int unit5 = DensityUtils.dp2px(getContext(), 10);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) higherTag.getLayoutParams();
        params1.topMargin = unit5;
        higherTag.setLayoutParams(params1);
    }

    /**
     * Here the higher tab widens and slides left over the normal tab. With the same 1080 px screen
     * at density 3: normal width is 540, and the higher tab gets width 540 + 120 = 660 and left
     * margin 540 - 120 = 420, so it spans 420 to 1080.
     */
    private void styleHigherTab() {

        normalVipButton.setBackgroundResource(R.mipmap.dakacam_pay_normal_unselect_bg);
        higherLayout.setBackgroundResource(R.mipmap.dakacam_pay_higher_select_bg);

        int unit = ScreenUtils.getScreenWidth() / 2;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) normalVipButton.getLayoutParams();
        params.width = unit;
        int unit2 = DensityUtils.dp2px(getContext(), 13);
        normalVipButton.setPadding(0, unit2, 0, unit2);
        normalVipButton.setLayoutParams(params);
        normalVipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        params = (FrameLayout.LayoutParams) higherLayout.getLayoutParams();
        params.width = unit + DensityUtils.dp2px(getContext(), 40);
        params.leftMargin = unit - DensityUtils.dp2px(getContext(), 40);
        higherLayout.setLayoutParams(params);
        int unit3 = DensityUtils.dp2px(getContext(), 15);
        higherVipText.setPadding(DensityUtils.dp2px(getContext(), 20), unit3, 0, unit3);
        higherVipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        higherVipText.setTextColor(Color.parseColor("#FFE8CE66"));

        int unit5 = DensityUtils.dp2px(getContext(), 12);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) higherTag.getLayoutParams();
        params1.topMargin = unit5;
        higherTag.setLayoutParams(params1);
    }

    /**
     * Reloads the config. The answer comes back through vipConfigLiveData to applyConfig, which
     * leaves the error state.
     */
    private void onRetryClick(View view) {
        payViewModel.loadCashierConfig();
    }

    /**
     * Makes the two channel checkboxes behave like radio buttons and loads the WeChat items for
     * the current tier. payType is not changed here; onPayClick derives it from the checkbox
     * state.
     */
    private void onWxCheckClick(View view) {
        wxCheckBox.setChecked(true);
        alipayCheckBox.setChecked(false);
        if (payTypeAdapter != null && payViewModel != null) {
            payTypeAdapter.setNewInstance(payViewModel.getWechatPayTypes(payMode == 1));
            updatePayButton();
        }
    }

    private void onAlipayCheckClick(View view) {

        alipayCheckBox.setChecked(true);
        wxCheckBox.setChecked(false);
        if (payTypeAdapter != null && payViewModel != null) {
            payTypeAdapter.setNewInstance(payViewModel.getAlipayPayTypes(payMode == 1));
            updatePayButton();
        }
    }

    /**
     * Payment is blocked while the agreement checkbox is visible and unchecked. An INVISIBLE
     * checkbox, set when showCheckbox is not 1, does not block payment.
     */
    private void onPayClick(View view) {
        if (agreeCheckBox.getVisibility() == View.VISIBLE && !agreeCheckBox.isChecked()) {
            try {
                // The popup config is always read from uiConfig.sign, even for non-subscription
                // items. Any missing link in that chain throws and falls into the catch, which
                // shows the same toast as when no popup is configured.
                PayUiConfig payUiConfig = payViewModel.getVipConfig().uiConfig;
                PayPrivacyConfig popPri = payUiConfig.sign;
                if (popPri.popConfig != null && !TextUtils.isEmpty(popPri.popConfig.content)
                    && popPri.popConfig.hyperlink != null) {
                    showAgreementDialog();
                } else {
                    Toast.makeText(getContext(), "请先同意会员服务协议", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), "请先同意会员服务协议", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            return;
        }

        // Alipay is chosen only when its row is visible and checked. In every other case,
        // including when neither row is visible, WeChat (1) is used.
        if (alipayCheckBox.getVisibility() == View.VISIBLE && alipayCheckBox.isChecked()) {
            payType = 2;
        } else {
            payType = 1;
        }
        // With no items loaded, the click does nothing after the agreement check.
        if (payTypeAdapter != null && !payTypeAdapter.getData().isEmpty()) {
            int pos = payTypeAdapter.getSelectedIndex();
            DakaCamVipPayType item = payTypeAdapter.getData().get(pos);
            // For example, an item with freeDays 7 marks the purchase as a trial, while freeDays 0
            // marks it as a normal purchase.
            isTrial = item.freeDays > 0;
            startPay(payType, item.type);
        }
    }

    /**
     * Builds the agreement popup from uiConfig.sign.popConfig. Confirming checks the agreement box
     * and clicks the pay button again, so onPayClick now passes the gate and pays. Cancelling
     * leaves the box unchecked.
     */
    private void showAgreementDialog() {
        PayUiConfig payUiConfig = payViewModel.getVipConfig().uiConfig;
        PayPrivacyConfig popPri = payUiConfig.sign;
        AgreeSubscriptionEntity popConfig = popPri.popConfig;
        // The content is rewritten in place. Each "##" is replaced in turn by that link's text,
        // and the link's index is where the text first occurs. For example, "Read ## and ##" with
        // links A and B becomes "Read A and B", with index 5 for A and index 11 for B. If a link's
        // text also appears earlier in the content, its index points there instead.
        for (int i = 0; i < popConfig.hyperlink.size(); i++) {
            PayLinkConfig config = popConfig.hyperlink.get(i);
            popConfig.content = popConfig.content.replaceFirst("##", config.text);
            config.index = popConfig.content.indexOf(config.text);
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(popConfig.content);
        for (int i = 0; i < popConfig.hyperlink.size(); i++) {
            PayLinkConfig link = popConfig.hyperlink.get(i);
            // Every link in this popup uses the popup's single color. The inline agreement text
            // instead uses each link's own color.
            UrlLinkSpan myUrlSpan = new UrlLinkSpan(link.link, link.text, popConfig.color);
            spannableStringBuilder.setSpan(myUrlSpan, link.index, link.index + link.text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        PrivacyDialog.create(getOwnerActivity())
            .setCancelText(popConfig.cancelBtn.text)
            .setConfirmText(popConfig.agreeBtn.text)
            .setContentText(spannableStringBuilder)
            .setListener(new PrivacyDialog.PrivacyListener() {
                @Override
                public void onConfirm(PrivacyDialog dialog) {
                    agreeCheckBox.setChecked(true);
                    payButton.performClick();
                }

                @Override
                public void onCancel(PrivacyDialog dialog) {
                }
            })
            .show();
    }

    /**
     * Renders the higher tier. A null config or missing view model shows the error state. The
     * end-time badge appears only for current members. Each channel row is shown according to its
     * flag, and the guide button is hidden. updatePayTypes and updateComments then read the tier
     * from the view model config by payMode, not from the data argument, so payMode must already
     * be 1.
     */
    private void applyHigherConfig(DakaCamVipPayConfig data) {
        if (data == null) {
            showErrorState();
            return;
        }
        if (payViewModel == null) {
            showErrorState();
            return;
        }
        if (data.isVip) {
            vipEndTimeText.setVisibility(View.VISIBLE);
            vipEndTimeText.setBackgroundResource(R.drawable.dakacam_pay_higher_end_time);
            vipEndTimeText.setText(getContext().getString(R.string.dakacam_pay_higher_end_time, data.vipEndTime));
        } else {
            vipEndTimeText.setVisibility(View.GONE);
        }

        wxLayout.setVisibility(data.wxPay ? VISIBLE : GONE);
        alipayLayout.setVisibility(data.zfbPay ? VISIBLE : GONE);

        wxCheckBox.setButtonDrawable(R.drawable.dakacam_pay_higher_checkbox_selector);
        alipayCheckBox.setButtonDrawable(R.drawable.dakacam_pay_higher_checkbox_selector);

        functionTitle.setTextColor(Color.parseColor("#FFDCB83E"));
        leftLine.setBackgroundResource(R.drawable.dakacam_pay_higher_function_left_line);
        rightLine.setBackgroundResource(R.drawable.dakacam_pay_higher_function_right_line);

        customGuideLayout.setBackgroundResource(R.drawable.dakacam_pay_custom_higher_bg);
        customGuideArrow.setBackgroundResource(R.mipmap.dakacam_pay_custom_higher_right_bg);
        customGuideButton.setVisibility(GONE);

        Drawable drawableRes = ResUtil.getDrawableRes(R.mipmap.dakacam_pay_icon_higher_video);
        videoFunctionText.setCompoundDrawablesWithIntrinsicBounds(null, drawableRes, null, null);
        drawableRes = ResUtil.getDrawableRes(R.mipmap.dakacam_pay_icon_higher_watermark);
        watermarkText.setCompoundDrawablesWithIntrinsicBounds(null, drawableRes, null, null);
        drawableRes = ResUtil.getDrawableRes(R.mipmap.dakacam_pay_icon_higher_no_ad);
        adFunctionText.setCompoundDrawablesWithIntrinsicBounds(null, drawableRes, null, null);
        drawableRes = ResUtil.getDrawableRes(R.mipmap.dakacam_pay_icon_higher_update);
        updateText.setCompoundDrawablesWithIntrinsicBounds(null, drawableRes, null, null);

        updatePayTypes();
        updateComments();
    }

    /**
     * Skipped while the view is not visible. Dismissing the dialog restarts the same payment
     * through PayRetryListener.
     */
    private void showRetryDialog() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        RetryDialog.create(getOwnerActivity())
            .setConfirmText(getContext().getString(R.string.base_click_retry))
            .setContent(getContext().getString(R.string.dakacam_pay_fail_to_retry))
            .setListener(new PayRetryListener(this)).show();
    }

    /**
     * Runs on every config emission. viewMode 1 is resolved here: a config with no higherList
     * becomes 3, and one whose defaultShowHigher is true becomes 2. Because the field is
     * overwritten, a later emission starts from the resolved mode rather than from 1.
     */
    private void applyConfig(DakaCamVipAllConfig data) {
        if (data == null) {
            showErrorState();
            return;
        }
        showContent();
        if (viewMode == 1) {
            if (data.higherList == null) {
                viewMode = 3;
            } else {
                boolean defaultSelectHigher = data.defaultShowHigher();
                if (defaultSelectHigher) {
                    viewMode = 2;
                }
            }
        }

        // Modes 1 and 2 show the tier tabs. Mode 3 and every other value hide them and show the
        // title instead.
        if (viewMode == 1) {
            showNormalMode(data.payList);
        } else if (viewMode == 2) {
            showHigherMode(data.higherList);
        } else if (viewMode == 3) {
            showVipMode(data.payList);
        } else {
            showFullVipMode(data.payList);
        }
    }

    /**
     * payMode is set before styling and applying, because the helpers called from
     * applyHigherConfig read it.
     */
    private void showHigherMode(DakaCamVipPayConfig payList) {
        payMode = 1;
        payTabLayout.setVisibility(VISIBLE);
        styleHigherTab();
        applyHigherConfig(payList);

    }

    private void showNormalMode(DakaCamVipPayConfig payList) {
        payMode = 0;
        payTabLayout.setVisibility(VISIBLE);
        styleNormalTab();
        applyNormalConfig(payList);
    }

    /**
     * payMode is left as it is. Only the normal config is rendered, and applyNormalConfig also
     * hides the guide banner in this mode.
     */
    private void showVipMode(DakaCamVipPayConfig payList) {
        payTabLayout.setVisibility(GONE);
        titleText.setVisibility(VISIBLE);
        styleNormalTab();
        applyNormalConfig(payList);
    }

    /**
     * The function area and comment list are hidden. applyNormalConfig also skips comments when
     * viewMode is 4.
     */
    private void showFullVipMode(DakaCamVipPayConfig payList) {
        payTabLayout.setVisibility(GONE);
        titleText.setVisibility(VISIBLE);
        styleNormalTab();
        rootView.findViewById(R.id.pay_vip_function_layout).setVisibility(GONE);
        commentRecycler.setVisibility(GONE);
        applyNormalConfig(payList);
    }

    /**
     * The error, loading and content areas are mutually exclusive, and each of these three methods
     * shows exactly one of them.
     */
    private void showErrorState() {
        errorLayout.setVisibility(VISIBLE);
        contentGroup.setVisibility(GONE);
        loadingLayout.setVisibility(GONE);
    }

    private void showLoadingState() {
        contentGroup.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
    }

    private void showContent() {
        errorLayout.setVisibility(GONE);
        contentGroup.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
    }

    /**
     * Renders the normal tier in the same steps as applyHigherConfig, with the default styles. It
     * also shows the guide banner and button unless viewMode is 3. As with the higher tier,
     * updatePayTypes reads the items through payMode, not from the data argument.
     */
    private void applyNormalConfig(DakaCamVipPayConfig data) {
        if (data == null) {
            showErrorState();
            return;
        }
        if (payViewModel == null) {
            showErrorState();
            return;
        }
        if (data.isVip) {
            vipEndTimeText.setVisibility(View.VISIBLE);
            vipEndTimeText.setBackgroundResource(R.drawable.dakacam_pay_normal_end_time);
            vipEndTimeText.setText(getContext().getString(R.string.dakacam_pay_normal_end_time, data.vipEndTime));
        } else {
            vipEndTimeText.setVisibility(View.GONE);
        }

        wxLayout.setVisibility(data.wxPay ? VISIBLE : GONE);
        alipayLayout.setVisibility(data.zfbPay ? VISIBLE : GONE);
        wxCheckBox.setButtonDrawable(R.drawable.dakacam_pay_checkbox_selector);
        alipayCheckBox.setButtonDrawable(R.drawable.dakacam_pay_checkbox_selector);

        functionTitle.setTextColor(ContextCompat.getColor(getContext(), com.ks.base.R.color.base_start_color));
        leftLine.setBackgroundResource(R.drawable.dakacam_pay_vip_function_left_line);
        rightLine.setBackgroundResource(R.drawable.dakacam_pay_vip_function_right_line);

        customGuideLayout.setVisibility(viewMode == 3 ? GONE : VISIBLE);
        customGuideLayout.setBackgroundResource(R.drawable.dakacam_pay_custom_guide_bg);
        customGuideArrow.setBackgroundResource(R.mipmap.dakacam_pay_custom_guide_right_bg);
        customGuideButton.setVisibility(VISIBLE);

        Drawable drawableRes = ResUtil.getDrawableRes(R.mipmap.dakacam_pay_icon_video);
        videoFunctionText.setCompoundDrawablesWithIntrinsicBounds(null, drawableRes, null, null);
        drawableRes = ResUtil.getDrawableRes(R.mipmap.dakacam_pay_icon_water_mask);
        watermarkText.setCompoundDrawablesWithIntrinsicBounds(null, drawableRes, null, null);
        drawableRes = ResUtil.getDrawableRes(R.mipmap.dakacam_pay_icon_no_ad);
        adFunctionText.setCompoundDrawablesWithIntrinsicBounds(null, drawableRes, null, null);
        drawableRes = ResUtil.getDrawableRes(R.mipmap.dakacam_pay_icon_update);
        updateText.setCompoundDrawablesWithIntrinsicBounds(null, drawableRes, null, null);

        updatePayTypes();
        if (viewMode != 4) {
            updateComments();
        }
    }

    /**
     * Picks the comment list for the current tier by payMode. The whole comment block is hidden
     * when the config, the tier or the comments are missing or empty. The adapter is created once
     * with a vertical layout and nested scrolling off, so the list scrolls with the page. Later
     * calls only replace its data.
     */
    private void updateComments() {
        if (payViewModel == null || payViewModel.getVipConfig() == null) {
            commentLayout.setVisibility(GONE);
            return;
        }
        DakaCamVipPayConfig payList;
        if (payMode == 0) {
            payList = payViewModel.getVipConfig().payList;
        } else {
            payList = payViewModel.getVipConfig().higherList;
        }
        if (payList == null) {
            commentLayout.setVisibility(GONE);
            return;
        }
        List<DakaCamPayComment> comment = payList.comment;
        if (comment == null || comment.isEmpty()) {
            commentLayout.setVisibility(GONE);
            return;
        }
        commentLayout.setVisibility(VISIBLE);
        if (commentAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            commentRecycler.setLayoutManager(layoutManager);
            commentAdapter = new DakaCamCommentAdapter(comment);
            commentRecycler.setNestedScrollingEnabled(false);
            commentRecycler.setAdapter(commentAdapter);
        } else {
            commentAdapter.setNewInstance(comment);
        }
    }

    private DakaCamCommentAdapter commentAdapter;

    /**
     * The default channel comes from the tier's isWxPay flag: WeChat is checked if it is true,
     * otherwise Alipay. The item list for that channel and tier then fills the adapter. An empty
     * list hides the item row and the pay button but leaves the adapter's old data in place.
     */
    private void updatePayTypes() {
        if (payViewModel == null) {
            return;
        }
        if (payViewModel.getVipConfig() == null) {
            return;
        }
        DakaCamVipPayConfig payList;
        if (payMode == 0) {
            payList = payViewModel.getVipConfig().payList;
        } else {
            payList = payViewModel.getVipConfig().higherList;
        }
        if (payList == null) {
            return;
        }

        List<DakaCamVipPayType> listTypes;
        if (payList.isWxPay()) {
            wxCheckBox.setChecked(true);
            alipayCheckBox.setChecked(false);
            listTypes = payViewModel.getWechatPayTypes(payMode == 1);
        } else {
            wxCheckBox.setChecked(false);
            alipayCheckBox.setChecked(true);
            listTypes = payViewModel.getAlipayPayTypes(payMode == 1);
        }
        if (listTypes == null || listTypes.isEmpty()) {
            payRecycler.setVisibility(GONE);
            payBtnLayout.setVisibility(GONE);
            return;
        }
        payBtnLayout.setVisibility(VISIBLE);
        payRecycler.setVisibility(VISIBLE);
        // The button is refreshed before the adapter receives the new list. It works anyway
        // because updatePayButton reads the select flags from the config's own item lists, not
        // from the adapter.
        updatePayButton();

        if (payTypeAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            payRecycler.setLayoutManager(layoutManager);
            // The spacing decoration is added only when the adapter is first created. Adding it
            // again on each refresh would stack the spacing.
            payRecycler.addItemDecoration(new SpacingItemDecoration(10));
            payTypeAdapter = new DakaCamOldCashierAdapter(listTypes);
            payRecycler.setNestedScrollingEnabled(false);
            payRecycler.setAdapter(payTypeAdapter);
            payTypeAdapter.setHigherMode(payMode == 1);
            payTypeAdapter.setOnItemClickListener((adapter, view, position) -> onPayTypeSelected(adapter, view,
                position));

        } else {
            payTypeAdapter.setHigherMode(payMode == 1);
            payTypeAdapter.setNewInstance(listTypes);
        }
    }

    /**
     * Clicking the already selected item does nothing. Otherwise the select flag moves from the
     * old row to the clicked row, only those two rows are redrawn, and the button label is
     * refreshed for the new item.
     */
    private void onPayTypeSelected(BaseQuickAdapter adapter, View view, int position) {

        int pos = payTypeAdapter.getSelectedIndex();
        if (pos == position) {
            return;
        }
        DakaCamVipPayType last = payTypeAdapter.getData().get(pos);
        if (last != null) {
            last.select = false;
            payTypeAdapter.notifyItemChanged(pos);
        }
        DakaCamVipPayType newSelect = payTypeAdapter.getData().get(position);
        if (newSelect != null) {
            newSelect.select = true;
            payTypeAdapter.notifyItemChanged(position);
        }
        updatePayButton();
    }

    /**
     * The label says renew for members and become-member otherwise. The first selected item in the
     * checked channel's list chooses between subscription and normal agreement text and may add a
     * coupon suffix. If no item is selected, the agreement text is left unchanged. If the channel
     * list is null, the agreement text is hidden.
     */
    private void updatePayButton() {
        if (payViewModel == null) {
            return;
        }
        if (payViewModel.getVipConfig() == null) {
            return;
        }
        DakaCamVipPayConfig payList;
        if (payMode == 0) {
            payList = payViewModel.getVipConfig().payList;
        } else {
            payList = payViewModel.getVipConfig().higherList;
        }
        if (payList == null) {
            return;
        }

        String openVip;
        if (payList.isVip) {
            openVip = getContext().getString(R.string.dakacam_pay_renew_vip);
        } else {
            openVip = getContext().getString(R.string.dakacam_pay_become_vip);
        }
        String couponStr = "";

        List<DakaCamVipPayType> listTypes = null;
        if (wxCheckBox.isChecked()) {
            listTypes = payList.wechatItems;
        } else {
            listTypes = payList.alipayItems;
        }
        if (listTypes != null) {
            for (int i = 0; i < listTypes.size(); i++) {
                DakaCamVipPayType payType = listTypes.get(i);
                if (payType.select) {
                    // 显示连续订阅文案
                    if (payType.showSubTip) {
                        setSignPrivacy(payViewModel.getVipConfig().uiConfig);
                    } else {
                        // 显示普通付费的文案
                        setNormalPrivacy(payViewModel.getVipConfig().uiConfig, true);
                    }
                    // A coupon is shown only for items that are not free trials. For example,
                    // freeDays 0 with coupon 10 gives the per-unit string followed by "10".
                    // freeDays 3 gives no suffix.
                    if (payType.freeDays <= 0 && payType.coupon > 0) {
                        couponStr = getContext().getString(R.string.dakacam_pay_per_unit) + payType.coupon;
                    }
                    break;
                }
            }
        } else {
            protocolText.setVisibility(GONE);
        }

        // No coupon: a plain label in the tier's colors, white on the normal tier and a dark gold
        // on the higher tier.
        if (TextUtils.isEmpty(couponStr)) {
            payButton.setText(openVip);
            if (payMode == 0) {
                payButton.setBackgroundResource(R.drawable.base_btn_selector);
                payButton.setTextColor(Color.WHITE);
            } else {
                payButton.setBackgroundResource(R.drawable.dakacam_pay_higher_btn_selector);
                payButton.setTextColor(Color.parseColor("#FF694A0E"));
            }
        } else {

            String buttonString = openVip + getContext().getString(R.string.dakacam_pay_has_coupon, couponStr);
            SpannableString ss;
            // The bold span covers the couponStr.length() characters just before the final
            // character. For a 12-character button string and a 3-character couponStr, startIndex
            // is 8 and characters 8 to 10 are bolded.
            int startIndex = buttonString.length() - 1 - couponStr.length();
            if (payMode == 0) {
                payButton.setBackgroundResource(R.drawable.base_btn_selector);
                ss = new SpannableString(buttonString);
                // The first four characters keep the main color. Everything after them is
                // recolored and shrunk to 16 dip, and the coupon segment is then recolored back
                // and made bold.
                ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#eeeeee")), 4, buttonString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(16, true), 4, buttonString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(Color.WHITE), startIndex,
                    buttonString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), startIndex, buttonString.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                payButton.setText(ss);
            } else {
                payButton.setBackgroundResource(R.drawable.dakacam_pay_higher_btn_selector);
                ss = new SpannableString(buttonString);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF694A0E")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#CC694A0E")), 4, buttonString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(16, true), 4, buttonString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF694A0E")), startIndex,
                    buttonString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), startIndex, buttonString.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                payButton.setText(ss);
            }
        }
    }

    /**
     * The checkbox is INVISIBLE rather than GONE when it is not required, so the layout keeps its
     * space. An unparsable color falls back to grey, and the size is in sp. This method never
     * changes the protocol text's visibility, so a GONE set earlier by setSignPrivacy or
     * updatePayButton remains.
     */
    private void setNormalPrivacy(PayUiConfig payUiConfig, boolean copySelect) {
        if (payUiConfig == null || payUiConfig.normal == null) {
            return;
        }
        agreeCheckBox.setVisibility(payUiConfig.normal.showCheckbox == 1 ? View.VISIBLE : View.INVISIBLE);
        PayPrivacyConfig pry = payUiConfig.normal;
        try {
            protocolText.setTextColor(Color.parseColor(pry.color));
        } catch (Exception e) {
            protocolText.setTextColor(Color.parseColor("#555555"));
            e.printStackTrace();
        }
        protocolText.setTextSize(pry.size);
        if (pry.hyperlink == null) {
            return;
        }
        PayLinkConfig config;
        // Uses the same in-place "##" replacement as showAgreementDialog, but each link keeps its
        // own color.
        for (int i = 0; i < pry.hyperlink.size(); i++) {
            config = pry.hyperlink.get(i);
            pry.content = pry.content.replaceFirst("##", config.text);
            config.index = pry.content.indexOf(config.text);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(pry.content);
        for (int i = 0; i < pry.hyperlink.size(); i++) {
            PayLinkConfig link = pry.hyperlink.get(i);
            UrlLinkSpan myUrlSpan = new UrlLinkSpan(link.link, link.text, link.color);
            spannableStringBuilder.setSpan(myUrlSpan, link.index, link.index + link.text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        protocolText.setText(spannableStringBuilder);
        // LinkMovementMethod makes the link spans clickable, and the transparent highlight color
        // hides the tap highlight.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setHighlightColor(ResUtil.getColorRes(R.color.base_transparent));
    }

    /**
     * Without a sign config, the agreement text is hidden. Otherwise it is made visible and styled
     * like the normal text.
     */
    private void setSignPrivacy(PayUiConfig payUiConfig) {
        if (payUiConfig == null || payUiConfig.sign == null) {
            protocolText.setVisibility(GONE);
            return;
        }
        agreeCheckBox.setVisibility(payUiConfig.sign.showCheckbox == 1 ? View.VISIBLE : View.INVISIBLE);
        protocolText.setVisibility(VISIBLE);
        PayPrivacyConfig pry = payUiConfig.sign;
        try {
            protocolText.setTextColor(Color.parseColor(pry.color));
        } catch (Exception e) {
            protocolText.setTextColor(Color.parseColor("#555555"));
            e.printStackTrace();
        }
        protocolText.setTextSize(pry.size);

        if (pry.hyperlink == null) {
            return;
        }
        PayLinkConfig config;
        for (int i = 0; i < pry.hyperlink.size(); i++) {
            config = pry.hyperlink.get(i);
            pry.content = pry.content.replaceFirst("##", config.text);
            config.index = pry.content.indexOf(config.text);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(pry.content);
        for (int i = 0; i < pry.hyperlink.size(); i++) {
            PayLinkConfig link = pry.hyperlink.get(i);
            UrlLinkSpan myUrlSpan = new UrlLinkSpan(link.link, link.text, link.color);
            spannableStringBuilder.setSpan(myUrlSpan, link.index, link.index + link.text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        protocolText.setText(spannableStringBuilder);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setHighlightColor(ResUtil.getColorRes(R.color.base_transparent));
    }

    /**
     * Returns whether the dialog was shown. This requires a loaded config, a non-empty item list,
     * a selected item with a positive coupon, and a config for the current tier.
     */
    private boolean showCouponDialog() {
        if (payTypeAdapter == null || payViewModel == null) {
            return false;
        }
        if (payViewModel.getVipConfig() == null) {
            return false;
        }
        if (payTypeAdapter.getData().isEmpty()) {
            return false;
        }
        int pos = payTypeAdapter.getSelectedIndex();
        DakaCamVipPayType item = payTypeAdapter.getData().get(pos);
        if (item == null || item.coupon <= 0) {
            return false;
        }

        DakaCamVipPayConfig payList = null;
        if (payViewModel.getVipConfig() != null) {
            if (payMode == 0) {
                payList = payViewModel.getVipConfig().payList;
            } else {
                payList = payViewModel.getVipConfig().higherList;
            }
        }
        if (payList == null) {
            return false;
        }
        VipPayWarningDialog.create(getOwnerActivity())
            .setPayConfig(payList)
            .setPayType(item)
            .setListener(new DialogCallback() {
                @Override
                public void onConfirm() {
                    if (payListener != null) {
                        payListener.onConfirm();
                    }
                }

                // The dialog returns its chosen channel as an Integer. It replaces payType and
                // immediately restarts payment with the same item.
                @Override
                public void onResult(Object obj) {
                    if (obj instanceof Integer) {
                        payType = (int) obj;
                        startPay(payType, item.type);
                    }
                }
            })
            .show();
        return true;
    }

    /**
     * Precondition: payViewModel is non-null. WeChat (1) and Alipay (2) require their apps to be
     * installed, otherwise a toast is shown and no request is sent. Any other payType skips both
     * checks. The pre-order answer comes back through preOrderLiveData to onPreOrder.
     */
    final void startPay(int payType, int productType) {
        if (payType == 1) {
            if (!ShareRouter.isWeChatInstalled()) {
                ToastUtils.showShortToastRes(getContext(), R.string.dakacam_pay_install_wx);
                return;
            }
        } else if (payType == 2) {
            if (!PackageUtils.isPackageInstalled("com.eg.android.AlipayGphone")) {
                ToastUtils.showShortToastRes(getContext(), R.string.dakacam_pay_install_alipay);
                return;
            }
        }
        // The default is written into the field, so every later payment reuses it.
        if (TextUtils.isEmpty(returnUrl)) {
            returnUrl = "candy://daka.camera/app/main";
        }
        payViewModel.requestPreOrder(returnUrl, payType, productType);
    }

    @Override
    public void onPlayerEvent(int event, Bundle param) {
        // 视频开始渲染后淡出封面
        if (event == -99015) {
            ObjectAnimator.ofFloat(videoCover, "alpha", 1f, 0f).setDuration(100).start();
        }
    }

    /**
     * Delivered by EventBus on the main thread while the view is registered, between ON_CREATE and
     * ON_DESTROY.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePayResp(DakaCamWxPayEvent event) {
        // Set before the null checks, so even a null event suppresses the order query on the next
        // resume.
        payResponded = true;
        if (event == null || payViewModel == null) {
            return;
        }
        // If the view model handles the code itself, the view does nothing further.
        boolean handle = payViewModel.handlePayCode(event.wxCode);
        if (handle) {
            return;
        }
        if (event.isUserCancel()) {
            showCouponDialogIfNeeded();
        } else {
            scheduleRetryDialog();
        }
    }

    /**
     * Shows the retry dialog about 500 ms later on the main thread. showRetryDialog checks
     * visibility again at that time.
     */
    private void scheduleRetryDialog() {
        new Handler(Looper.getMainLooper()).postDelayed(this::showRetryDialog, 500);
    }

    private void attachPlayer() {
        if (!playerAttached) {
            playerAttached = true;
            setPlayerActive(true);
        }
    }

    private void detachPlayer() {
        if (playerAttached) {
            playerAttached = false;
            setPlayerActive(false);
        }
    }

    /**
     * When activated, the view registers as the player's event listener and creates a receiver
     * group, or refreshes the existing one. When deactivated, it unregisters, clears the group's
     * shared values and removes its receivers.
     */
    private void setPlayerActive(boolean state) {
        if (videoView == null) {
            return;
        }
        if (state) {
            videoView.addOnPlayerEventListener(this);
            if (videoView.getReceiverGroup() == null) {
                ReceiverGroup defaultRenderer = ReceiverGroupManager.getInstance()
                        .createReceiverGroup(ApplicationHolder.getApplication());
                videoView.setReceiverGroup(defaultRenderer);
            } else {
                ReceiverGroupManager.getInstance().updateReceiverGroup(getContext(), videoView.getReceiverGroup());
            }
        } else {
            videoView.removeOnPlayerEventListener(this);
            if (videoView.getReceiverGroup() != null) {
                if (videoView.getReceiverGroup().getGroupValue() != null) {
                    videoView.getReceiverGroup().getGroupValue().clearValues();
                }
                videoView.getReceiverGroup().clearReceivers();
            }
        }
    }

    /**
     * Detaches from the container before stopping and destroying the player.
     */
    private void releasePlayer() {
        if (videoView == null) {
            return;
        }
        videoView.attachContainer(null);
        videoView.stop();
        videoView.destroy();
    }

    private void resumePlayer() {
        if (videoView == null) {
            return;
        }
        videoView.resume();
    }

    private void pausePlayer() {
        if (videoView == null) {
            return;
        }
        videoView.pause();
    }

    /**
     * This and the next three getters return the context only when it is a FragmentActivity, and
     * null otherwise. Every caller must therefore handle a missing owner.
     */
    private FragmentActivity getOwnerActivity() {
        if (getContext() instanceof FragmentActivity) {
            return (FragmentActivity) getContext();
        }
        return null;
    }

    private LifecycleOwner getLifecycleOwner() {
        if (getContext() instanceof FragmentActivity) {
            return (FragmentActivity) getContext();
        }
        return null;
    }

    private Lifecycle getLifecycle() {
        if (getContext() instanceof FragmentActivity) {
            return ((FragmentActivity) getContext()).getLifecycle();
        }
        return null;
    }

    private ViewModelStoreOwner getOwner() {
        if (getContext() instanceof FragmentActivity) {
            return (FragmentActivity) getContext();
        }
        return null;
    }

    /**
     * An empty message shows the generic order-failure dialog. Otherwise the server's message is
     * shown in the problem dialog.
     */
    public void showPayError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            payViewModel.showOrderFailDialog(getOwnerActivity());
        } else {
            payViewModel.showPayProblemDialog(getOwnerActivity(), msg);
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Replaces any open loading dialog. Without an owner activity, no dialog is shown. The dialog
     * cannot be cancelled by back press or an outside touch, so only dismissLoading closes it.
     */
    public void showLoading(String msg) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (getOwnerActivity() == null) {
            return;
        }
        loadingDialog = LoadingDialog.create(getOwnerActivity());
        loadingDialog.withMessage(msg, true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Guests never see the coupon dialog, and it is shown at most once per view. couponShown
     * records whether this attempt actually showed it.
     */
    public boolean showCouponDialogIfNeeded() {
        if (LoginRouter.isGuest()) {
            return false;
        }
        if (couponShown) {
            return false;
        }
        couponShown = showCouponDialog();
        return couponShown;
    }

    /**
     * Runs only while the view is visible. It needs a launched payment with no response event yet;
     * clearing orderPending first means each launch is queried at most once. For example, if a
     * sign link was opened and no event arrived, one query runs behind a loading dialog, and the
     * result arrives in onOrderResult.
     */
    private void queryPendingOrder() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (orderPending && !payResponded && payViewModel != null) {
            orderPending = false;
            showLoading(getContext().getString(R.string.dakacam_pay_query_order));
            payViewModel.queryOrderResult();
        }
    }

    /**
     * A single listener; a later call replaces the earlier one.
     */
    public void setListener(PayDialogCallback listener) {
        payListener = listener;
    }
}
