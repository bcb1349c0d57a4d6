/*
 * Builds the VIP cashier: it inflates the layout, gets a PayViewModel from the hosting activity or
 * fragment, shows loading while the config loads, then shows either an error panel or the channel
 * toggles and a horizontal plan list. The pay button sets payType and calls startPay. startPay
 * checks that the payment app is installed and requests a preorder, and handlePreOrderInfo then
 * opens the Alipay sign link, pays through Alipay, or hands the preorder to WeChat. Results return
 * through four LiveData observers and an EventBus WeChat event. pendingQuery and wxResultReceived
 * decide whether a resume triggers an order query one second later.
 */
package com.ks.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.entity.PreOrderInfo;
import com.ks.base.service.ShareRouter;
import com.ks.base.utils.PackageUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.LoadingDialog;
import com.ks.base.views.dialog.DialogCallback;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.ResUtil;
import com.syridor.pay.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会员购买页
 */
public class VipPayView2 extends FrameLayout {

    /**
     * The inflated cashier layout; all child views are looked up through it in initViews.
     */
    @NonNull
    private View rootView;

    private PayDialogCallback listener;
    @NonNull
    private View errorLayout;
    @NonNull
    private View spaceLayout;
    @NonNull
    private View spaceErrorLayout;
    @NonNull
    private View contentLayout;
    @NonNull
    private RecyclerView payRecycler;
    @NonNull
    private View loadingLayout;
    @NonNull
    private CheckBox wechatCheckBox;
    @NonNull
    private View wechatLayout;
    @NonNull
    private CheckBox alipayCheckBox;
    @NonNull
    private View alipayLayout;
    @NonNull
    private TextView protocolText;
    @NonNull
    private TextView autoTipText;
    @NonNull
    private TextView descText;
    @NonNull
    private TextView descText1;
    @NonNull
    private TextView descText2;
    @NonNull
    private TextView openButton;
    @NonNull
    private ImageView closeView;
    @NonNull
    private ImageView errorCloseView;
    @NonNull
    private TextView retryButton;
    /**
     * When true, the close and space views send taps to listener.onConfirm, and the error and
     * content states also toggle those views; set only through setSpaceClick.
     */
    private boolean spaceClickEnabled;

    private PayViewModel viewModel;
    /**
     * Set after the warning dialog is first shown and never reset, so showPayTypeDialog shows that
     * dialog at most once per view.
     */
    private boolean dialogShown;
    /**
     * Sent with every preorder request; startPay replaces an empty value with a fixed default.
     */
    private String targetUrl;
    /**
     * The Fragment constructor sets fragment and the Context constructors set context; the
     * AttributeSet constructors set neither, and the owner helpers check context before fragment.
     */
    private Fragment fragment;
    private Context context;

    public VipPayView2(@NonNull Fragment f, String url) {
        super(f.requireContext());
        fragment = f;
        targetUrl = url;
        init();
    }

    public VipPayView2(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Set by any WeChat result event and never cleared; once set, queryOrderIfPending no longer
     * queries.
     */
    private boolean wxResultReceived;
    /**
     * Created by showPayList on each config load; it stays null until the first config arrives.
     */
    DakaCamOldCashierAdapter payAdapter;

    public VipPayView2(Context context, String url) {
        super(context);
        this.context = context;
        targetUrl = url;
        init();
    }

    public VipPayView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // 跳转支付后回到页面时是否需要查询订单
    private boolean pendingQuery;

    public VipPayView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Checks Alipay and unchecks WeChat, then swaps the list to the config's Alipay items and
     * refreshes the button title once the adapter and config exist.
     */
    private void selectAlipay(View view) {
        alipayCheckBox.setChecked(true);
        wechatCheckBox.setChecked(false);
        if (payAdapter != null && viewModel != null && viewModel.getVipConfig() != null && viewModel.getVipConfig().payList != null) {
            List<DakaCamVipPayType> alipaylist = viewModel.getVipConfig().payList.alipayItems;
            payAdapter.setNewInstance(alipaylist);
            updatePayTitle(viewModel.getVipConfig());
        }
    }

    /**
     * A null result shows the generic failure dialog, and an unsuccessful one goes through
     * onPayFailed with its message. Success shows a toast and calls listener.onCancel.
     */
    private void handleOrderResult(DakaCamOrderResult result) {
        dismissLoadingDialog();
        if (result == null) {
            viewModel.showOrderFailDialog(getOwnerActivity());
        } else if (!result.isOrderSuccess()) {
            onPayFailed(result.msg);
        } else {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_pay_success);
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * Runs 1000 ms after each resume. Nothing happens unless the view is visible.
     */
    private void queryOrderIfPending() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        // 支付跳转返回后查询订单
        if (pendingQuery && !wxResultReceived && viewModel != null) {
            // The flag is cleared before the query so that one return from a payment app triggers
            // only one query.
            pendingQuery = false;
            showLoadingDialog(getContext().getString(R.string.dakacam_pay_query_order));
            viewModel.queryOrderResult();
        }
    }

    final void startPay(int payType, int type) {
        // Type 1 needs WeChat installed and type 2 needs the Alipay app installed.
        // Otherwise a toast is shown and no preorder is made.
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
        // The preorder reply is delivered to handlePreOrderInfo, which routes on the payType field
        // rather than this argument.
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = "candy://daka.camera/app/main";
        }
        viewModel.requestPreOrder(targetUrl, payType, type);
    }

    /**
     * 更新开通按钮文案及协议
     *
     * @param allConfig
     */
    private void updatePayTitle(DakaCamVipAllConfig allConfig) {
        // Only payList is required; a null uiConfig is handled inside the privacy setters.
        if (allConfig == null || allConfig.payList == null) {
            return;
        }

        boolean vip = allConfig.payList.isVip;
        String title = vip ? getContext().getString(R.string.dakacam_pay_renew_vip) : getContext().getString(R.string.dakacam_pay_become_vip);
        String couponString = "";
        List<DakaCamVipPayType> list = null;
        // With WeChat unchecked, including when neither box is checked, the Alipay items are read.
        if (wechatCheckBox.isChecked()) {
            list = allConfig.payList.wechatItems;
        } else {
            list = allConfig.payList.alipayItems;
        }

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                DakaCamVipPayType item = list.get(i);
                // Each item flagged as selected applies its protocol text and coupon, so if
                // several are flagged the last one wins.
                if (item.select) {
                    //根据showSubTip显示对应协议
                    if (item.showSubTip) {
                        setSignPrivacy(allConfig.uiConfig);
                    } else {
                        setNormalPrivacy(allConfig.uiConfig);
                    }
                    // A coupon of 0 or less leaves couponString empty, so the button shows the
                    // plain renew or become-VIP title.
                    if (item.coupon > 0) {
                        couponString = getContext().getString(R.string.dakacam_pay_per_unit) + item.coupon;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(couponString)) {
            openButton.setText(title);
            return;
        }

        title += getContext().getString(R.string.dakacam_pay_has_coupon, couponString);
        SpannableString ss = new SpannableString(title);
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#eeeeee"));
        // Text from offset 4 to the end is tinted and sized 16 dip; the characters before offset 4
        // keep the button's own style.
        ss.setSpan(foregroundColorSpan, 4, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //文字大小
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
        ss.setSpan(sizeSpan, 4, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The coupon text is taken to end one character before the end of the formatted title: for
        // a 20-character title and a 3-character coupon string, white bold covers offsets 16 to
        // 19.
        int couponStart = title.length() - 1 - couponString.length();
        int couponEnd = title.length() - 1;
        foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
        ss.setSpan(foregroundColorSpan, couponStart, couponEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //文字加粗
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        ss.setSpan(styleSpan, couponStart, couponEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        openButton.setText(ss);
    }

    private void initViews() {
        TextView title = rootView.findViewById(R.id.vip_pay_title);
        // The title width is estimated as text size times character count so the gradient spans
        // the text; CLAMP holds the end colour beyond that width.
        float textWidth = title.getPaint().getTextSize() * (title.getText().length());

        int startColor = Color.parseColor("#FFAA97F8");
        int endColor = Color.parseColor("#FFF75EA8");
        //标题文字渐变色
        LinearGradient mLinearGradient = new LinearGradient(0, 0, textWidth, 0, startColor, endColor,
                Shader.TileMode.CLAMP);
        title.getPaint().setShader(mLinearGradient);
        title.invalidate();

        descText = rootView.findViewById(R.id.vip_pay_desc);
        descText1 = rootView.findViewById(R.id.vip_pay_desc1);
        descText2 = rootView.findViewById(R.id.vip_pay_desc2);
        errorLayout = rootView.findViewById(R.id.vip_pay_error_layout);
        errorCloseView = rootView.findViewById(R.id.vip_pay_error_close);
        spaceLayout = rootView.findViewById(R.id.vip_space_layout);
        spaceErrorLayout = rootView.findViewById(R.id.vip_space_error_layout);
        contentLayout = rootView.findViewById(R.id.vip_pay_content_layout);
        retryButton = rootView.findViewById(R.id.go_to_retry);
        payRecycler = rootView.findViewById(R.id.vip_pay_recycler);
        openButton = rootView.findViewById(R.id.vip_pay_to_open);
        closeView = rootView.findViewById(R.id.vip_pay_close);
        // Hidden by default; setSpaceClick(true) or showContent with spaceClickEnabled makes it
        // visible.
        closeView.setVisibility(View.GONE);
        wechatCheckBox = rootView.findViewById(R.id.vip_pay_wx_checkBox);
        alipayCheckBox = rootView.findViewById(R.id.vip_pay_zfb_checkBox);
        wechatLayout = rootView.findViewById(R.id.vip_pay_wx_layout);
        alipayLayout = rootView.findViewById(R.id.vip_pay_zfb_layout);
        loadingLayout = rootView.findViewById(R.id.vip_pay_loading_layout);
        protocolText = rootView.findViewById(R.id.vip_protocol);
        autoTipText = rootView.findViewById(R.id.vip_auto_tip);
    }

    /**
     * Swaps the space and close views to their error versions only in space-click mode; the error
     * panel always replaces content and loading.
     */
    private void showErrorState() {
        if (spaceClickEnabled) {
            errorCloseView.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.GONE);
            spaceErrorLayout.setVisibility(View.VISIBLE);
            spaceLayout.setVisibility(View.GONE);
        }
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * EventBus registration follows the host's create and destroy events, so receivePayResp only
     * fires in between. An observer added late receives the missed events, so registration still
     * happens if the host was already created.
     */
    private void onLifecycleEvent(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            EventBusUtil.register(this);
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            EventBusUtil.unregister(this);
        } else if (event == Lifecycle.Event.ON_RESUME) {
            // Each resume schedules the pending-order check 1000 ms later on the current thread's
            // looper.
            new Handler(Looper.myLooper()).postDelayed(() -> {
                queryOrderIfPending();
            }, 1000);
        }
    }

    /**
     * Binds config, preorder, order result and cancel/fail streams to the host lifecycle; without
     * a view model or lifecycle owner nothing is observed.
     */
    private void observeViewModel() {
        if (viewModel == null) {
            return;
        }
        LifecycleOwner lifecycleOwner = getLifecycleOwner();
        if (lifecycleOwner == null) {
            return;
        }

        viewModel.vipConfigLiveData.observe(lifecycleOwner, this::handleConfig);
        viewModel.preOrderLiveData.observe(lifecycleOwner, this::handlePreOrderInfo);
        viewModel.orderResultLiveData.observe(lifecycleOwner, this::handleOrderResult);
        viewModel.cancelledLiveData.observe(lifecycleOwner, this::handlePayStatus);
    }

    /**
     * Order matters: views are found before listeners bind and before showLoadingView uses them,
     * and observers are attached before the config load starts.
     */
    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dakacam_pay_view_cashier, this);

        if (getOwner() != null) {
            viewModel = new ViewModelProvider(getOwner()).get(PayViewModel.class);
        }
        initViews();
        bindClickListeners();
        observeViewModel();
        showLoadingView();
        viewModel.loadCashierConfig();
        if (getLifecycle() == null) {
            return;
        }
        getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> onLifecycleEvent(owner, event));
    }

    /**
     * Alipay (2) is chosen only when its checkbox is visible and checked, and WeChat (1)
     * otherwise. The field is set before the empty-list check, so it changes even when no payment
     * starts.
     */
    private void onPayButtonClick(View view) {
        if (alipayCheckBox.getVisibility() == View.VISIBLE && alipayCheckBox.isChecked() == true) {
            payType = 2;
        } else {
            payType = 1;
        }
        if (payAdapter == null || payAdapter.getData().isEmpty()) {
            return;
        }
        int index = payAdapter.getSelectedIndex();
        DakaCamVipPayType type = payAdapter.getData().get(index);
        startPay(payType, type.type);
    }

    /**
     * Mirrors selectAlipay for WeChat: it checks WeChat, shows the config's WeChat items and
     * refreshes the title.
     */
    private void selectWechat(View view) {
        wechatCheckBox.setChecked(true);
        alipayCheckBox.setChecked(false);
        if (payAdapter != null && viewModel != null) {
            List<DakaCamVipPayType> alipaylist = viewModel.getVipConfig().payList.wechatItems;
            payAdapter.setNewInstance(alipaylist);
            updatePayTitle(viewModel.getVipConfig());
        }
    }

    /**
     * Keeps a single selection by clearing the old item's flag, setting the new one and refreshing
     * only those two rows; tapping the selected row does nothing.
     */
    private void onPayItemClick(BaseQuickAdapter adapter, View view, int position) {
        int index = payAdapter.getSelectedIndex();
        if (index == position) {
            return;
        }
        DakaCamVipPayType oldSelectPayType = payAdapter.getData().get(index);
        if (oldSelectPayType != null) {
            oldSelectPayType.select = false;
            payAdapter.notifyItemChanged(index);
        }
        DakaCamVipPayType selectPayType = payAdapter.getData().get(position);
        if (selectPayType != null) {
            selectPayType.select = true;
            payAdapter.notifyItemChanged(position);
        }
        updatePayTitle(viewModel.getVipConfig());
    }

    /**
     * A missing config or payList shows the error panel with the retry button; otherwise content
     * is shown and the list is rebuilt.
     */
    private void handleConfig(DakaCamVipAllConfig config) {
        if (config == null || config.payList == null) {
            showErrorState();
        } else {
            showContent();
            showPayList(config.payList);
        }
    }

    /**
     * Skipped when the view is hidden. Dismissing the dialog retries with the same channel and
     * plan through RetryPayListener, and confirming does nothing.
     */
    private void showRetryDialog() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        RetryDialog dialog = RetryDialog.create(getOwnerActivity());
        dialog.setConfirmText(getContext().getString(R.string.base_click_retry))
                .setContent(getContext().getString(R.string.dakacam_pay_fail_to_retry))
                .setListener(new RetryPayListener(this)).show();
    }

    /**
     * 支付状态
     * true: 取消
     * false: 失败
     *
     * @param isCancel
     */
    private void handlePayStatus(Boolean isCancel) {
        // True (cancelled) offers the pay-type dialog; false (failed) schedules the retry dialog
        // 500 ms later.
        if (isCancel) {
            showPayTypeDialog();
        } else {
            scheduleRetryDialog();
        }
    }

    /**
     * Routes on the payType field: 2 is handled as Alipay, and every other value as WeChat.
     */
    private void handlePreOrderInfo(PreOrderInfo preOrderInfo) {
        if (preOrderInfo == null) {
            return;
        }

        if (payType == 2) { // alipay
            if (payAdapter != null) {
                int index = payAdapter.getSelectedIndex();
                DakaCamVipPayType type = payAdapter.getData().get(index);
                if (type != null) {
                    // Subscription plans that have a sign number open the sign link in an external
                    // viewer and rely on the resume query. Other Alipay plans pay through the view
                    // model without setting pendingQuery.
                    if (type.isSubscriptionType() && !TextUtils.isEmpty(preOrderInfo.signNo)) {
                        pendingQuery = true;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(preOrderInfo.getSignLink()));
                        if (getOwnerActivity() != null) {
                            getOwnerActivity().startActivity(intent);
                        }
                    } else {
                        viewModel.startAlipayPay(getOwnerActivity(), "normal", preOrderInfo.orderInfo, type.type);
                    }
                }

            }
        } else { // wx
            // A true return marks the order for a query on resume; false shows the WeChat failure
            // toast.
            if (ShareRouter.handlePreOrder(preOrderInfo)) {
                pendingQuery = true;
            } else {
                ToastUtils.showShortToastRes(getContext(), R.string.dakacam_pay_wechat_fail);
            }
        }
    }

    /**
     * These four helpers resolve in the same order: a FragmentActivity context first, then the
     * fragment, else null.
     */
    private Lifecycle getLifecycle() {
        if (context instanceof FragmentActivity) {
            return ((FragmentActivity) context).getLifecycle();
        } else if (fragment != null) {
            return fragment.getLifecycle();
        } else {
            return null;
        }
    }

    private LifecycleOwner getLifecycleOwner() {
        if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        } else if (fragment != null) {
            return fragment;
        } else {
            return null;
        }
    }

    private ViewModelStoreOwner getOwner() {
        if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        } else if (fragment != null) {
            return fragment;
        } else {
            return null;
        }
    }

    /**
     * With a fragment, this returns its current activity, which is null while the fragment is
     * detached.
     */
    private FragmentActivity getOwnerActivity() {
        if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        } else if (fragment != null) {
            return fragment.getActivity();
        } else {
            return null;
        }
    }

    /**
     * The counterpart of showErrorState: it restores the space and close views in space-click mode
     * and shows content and the recycler.
     */
    private void showContent() {
        if (spaceClickEnabled) {
            spaceErrorLayout.setVisibility(View.GONE);
            spaceLayout.setVisibility(View.VISIBLE);
            errorCloseView.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);
        }
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        payRecycler.setVisibility(VISIBLE);
    }

    /**
     * Channel rows follow wxPay and zfbPay, and the initially checked box follows isWxPay(). The
     * list items come from the view model, not directly from the config.
     */
    private void showPayList(@NonNull DakaCamVipPayConfig config) {
        if (viewModel == null) {
            showErrorState();
            return;
        }
        wechatLayout.setVisibility(config.wxPay ? VISIBLE : GONE);
        alipayLayout.setVisibility(config.zfbPay ? VISIBLE : GONE);
        List<DakaCamVipPayType> list = null;
        if (config.isWxPay()) {
            wechatCheckBox.setChecked(true);
            alipayCheckBox.setChecked(false);
            list = viewModel.getWechatPayTypes(false);
        } else {
            wechatCheckBox.setChecked(false);
            alipayCheckBox.setChecked(true);
            list = viewModel.getAlipayPayTypes(false);
        }
        // VIP users see their end time in one line; other users see the two fixed description
        // lines instead.
        if (config.isVip) {
            descText.setVisibility(VISIBLE);
            descText1.setVisibility(GONE);
            descText2.setVisibility(GONE);
            descText.setText(getContext().getString(R.string.dakacam_pay_end_time, config.vipEndTime));
        } else {
            descText.setVisibility(GONE);
            descText1.setVisibility(VISIBLE);
            descText2.setVisibility(VISIBLE);

        }
        // This runs before the new adapter exists because it reads item flags from the config's
        // lists, not from the adapter.
        updatePayTitle(viewModel.getVipConfig());

        LinearLayoutManager layoutParams = new LinearLayoutManager(getContext());
        layoutParams.setOrientation(LinearLayoutManager.HORIZONTAL);
        payRecycler.setLayoutManager(layoutParams);
        payRecycler.addItemDecoration(new SpacingItemDecoration(10));

        // Each call replaces the adapter with a new one over the chosen list and rebinds the item
        // click handler.
        payAdapter = new DakaCamOldCashierAdapter(list);
        payRecycler.setNestedScrollingEnabled(false);
        payRecycler.setAdapter(payAdapter);
        payAdapter.setOnItemClickListener((adapter, view, position) -> onPayItemClick(adapter, view, position));
    }

    /**
     * Hides only the recycler, not the content layout, while the loading panel is shown.
     */
    private void showLoadingView() {
        payRecycler.setVisibility(GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Without a normal config, only the protocol line is hidden; otherwise it replaces the
     * auto-renew tip.
     */
    private void setNormalPrivacy(PayUiConfig config) {
        if (config == null || config.normal == null) {
            protocolText.setVisibility(GONE);
            return;
        }
        autoTipText.setVisibility(GONE);
        protocolText.setVisibility(VISIBLE);
        PayPrivacyConfig data = config.normal;
        try {
            // An unparsable colour falls back to the default grey instead of throwing.
            protocolText.setTextColor(Color.parseColor(data.color));
        } catch (Exception e) {
            protocolText.setTextColor(Color.parseColor("#555555"));
            e.printStackTrace();
        }
        // The configured size is applied in sp, the TextView default unit.
        protocolText.setTextSize(data.size);
        if (data.hyperlink == null) {
            return;
        }

        // Each ## is filled in turn with a link's text, and the first occurrence of that text is
        // recorded. Example: "Read ## and ##" with links A and B becomes "Read A and B", with
        // spans at offsets 5 and 11. The config's content is overwritten in place, so a later call
        // with the same config finds no placeholders.
        for (int i = 0; i < data.hyperlink.size(); i++) {
            PayLinkConfig linkConfig = data.hyperlink.get(i);
            data.content = data.content.replaceFirst("##", linkConfig.text);
            linkConfig.index = data.content.indexOf(linkConfig.text);
        }
        SpannableStringBuilder styledText = new SpannableStringBuilder(data.content);

        for (int i = 0; i < data.hyperlink.size(); i++) {
            PayLinkConfig linkConfig = data.hyperlink.get(i);
            styledText.setSpan(new UrlLinkSpan(linkConfig.link, linkConfig.text, data.color), linkConfig.index, linkConfig.index + linkConfig.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        protocolText.setText(styledText);
        // LinkMovementMethod makes the spans clickable, and the transparent highlight hides the
        // tap highlight.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setHighlightColor(ResUtil.getColorRes(R.color.base_transparent));
    }

    /**
     * Same steps as setNormalPrivacy, but for the auto-renew tip, which replaces the protocol
     * line; without a sign config only the tip is hidden.
     */
    private void setSignPrivacy(PayUiConfig config) {
        if (config == null || config.sign == null) {
            autoTipText.setVisibility(GONE);
            return;
        }
        protocolText.setVisibility(GONE);
        autoTipText.setVisibility(VISIBLE);
        PayPrivacyConfig data = config.sign;
        try {
            autoTipText.setTextColor(Color.parseColor(data.color));
        } catch (Exception e) {
            autoTipText.setTextColor(Color.parseColor("#555555"));
            e.printStackTrace();
        }
        autoTipText.setTextSize(data.size);
        if (data.hyperlink == null) {
            return;
        }
        for (int i = 0; i < data.hyperlink.size(); i++) {
            PayLinkConfig linkConfig = data.hyperlink.get(i);
            data.content = data.content.replaceFirst("##", linkConfig.text);
            linkConfig.index = data.content.indexOf(linkConfig.text);
        }
        SpannableStringBuilder styledText = new SpannableStringBuilder(data.content);
        for (int i = 0; i < data.hyperlink.size(); i++) {
            PayLinkConfig linkConfig = data.hyperlink.get(i);
            styledText.setSpan(new UrlLinkSpan(linkConfig.link, linkConfig.text, data.color), linkConfig.index, linkConfig.index + linkConfig.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        autoTipText.setText(styledText);
        autoTipText.setMovementMethod(LinkMovementMethod.getInstance());
        autoTipText.setHighlightColor(ResUtil.getColorRes(R.color.base_transparent));
    }

    /**
     * All four close and space taps end here, and they reach listener.onConfirm only after
     * setSpaceClick(true).
     */
    private void notifyClose() {
        if (listener != null && spaceClickEnabled) {
            listener.onConfirm();
        }
    }

    private void bindClickListeners() {
        retryButton.setOnClickListener(view -> onRetryClick(view));
        wechatLayout.setOnClickListener(view -> selectWechat(view));
        alipayLayout.setOnClickListener(view -> selectAlipay(view));
        openButton.setOnClickListener(view -> onPayButtonClick(view));
        closeView.setOnClickListener(view -> onCloseClick(view));
        errorCloseView.setOnClickListener(view -> onErrorCloseClick(view));
        spaceLayout.setOnClickListener(view -> onSpaceClick(view));
        spaceErrorLayout.setOnClickListener(view -> onSpaceErrorClick(view));

    }

    private void onSpaceErrorClick(View view) {
        notifyClose();
    }

    private void onErrorCloseClick(View view) {
        notifyClose();
    }

    private void onCloseClick(View view) {
        notifyClose();
    }

    private void onSpaceClick(View view) {
        notifyClose();
    }

    private void onRetryClick(View view) {
        // Reloads the config; the result comes back through handleConfig, which shows either
        // content or the error panel again.
        viewModel.loadCashierConfig();
    }

    public void setListener(PayDialogCallback listener) {
        this.listener = listener;
    }

    protected LoadingDialog loadingDialog;
    /**
     * Channel of the current attempt: 1 is WeChat and 2 is Alipay. It is set by the pay button and
     * the warning dialog, and read by handlePreOrderInfo and RetryPayListener.
     */
    int payType = 1;

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 显示支付弹框
     */
    public void showPayTypeDialog() {
        // Needs a loaded config and a non-empty plan list; the currently selected plan is captured
        // for the dialog.
        if (payAdapter == null || viewModel == null || viewModel.getVipConfig() == null || viewModel.getVipConfig().payList == null || payAdapter.getData() == null || payAdapter.getData().isEmpty()) {
            return;
        }
        int index = payAdapter.getSelectedIndex();
        DakaCamVipPayType type = payAdapter.getData().get(index);
        if (type == null) {
            return;
        }
        if (!dialogShown) {
            VipPayWarningDialog.create(getOwnerActivity()).setPayConfig(viewModel.getVipConfig().payList).setPayType(type).setListener(new DialogCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onResult(Object data) {
                    // The dialog reports the chosen channel as an Integer, and other result types
                    // are ignored. Payment restarts with the plan captured when the dialog was
                    // built.
                    if (data instanceof Integer) {
                        payType = (Integer) data;
                        startPay(payType, type.type);
                    }
                }
            }).show();
            dialogShown = true;
        }
    }

    /**
     * Any existing dialog is replaced. Without an activity nothing is shown, and the new dialog
     * cannot be cancelled, so it stays until dismissLoadingDialog runs.
     */
    public void showLoadingDialog(String message) {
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

    /**
     * An empty message shows the generic failure dialog; otherwise the message is shown in the
     * pay-problem dialog.
     */
    public void onPayFailed(String response) {

        if (TextUtils.isEmpty(response)) {
            viewModel.showOrderFailDialog(getOwnerActivity());
        } else {
            viewModel.showPayProblemDialog(getOwnerActivity(), response);
        }
    }

    /**
     * 微信支付结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePayResp(DakaCamWxPayEvent event) {
        // Recorded before the null checks, so even an empty event stops the resume query.
        wxResultReceived = true;
        if (event == null || viewModel == null) {
            return;
        }

        // Codes the view model handles itself stop here. Otherwise a user cancel offers the
        // pay-type dialog and other failures schedule the retry dialog.
        if (!viewModel.handlePayCode(event.wxCode)) {
            if (event.isUserCancel()) {
                showPayTypeDialog();
            } else {
                scheduleRetryDialog();
            }
        }
    }

    private void scheduleRetryDialog() {
        // Posted to the main looper, so showRetryDialog checks visibility 500 ms after the
        // failure.
        new Handler(Looper.getMainLooper()).postDelayed(() -> showRetryDialog(), 500);
    }

    /**
     * Enabling only reveals the close button now; the error and content toggles apply on the next
     * state change, and disabling hides nothing.
     */
    public void setSpaceClick(boolean enable) {
        spaceClickEnabled = enable;
        if (enable) {
            closeView.setVisibility(View.VISIBLE);
        }
    }
}
