/*
 * Drives the pay flow for a screen. It loads the price configuration, creates an order on the
 * server, runs the Alipay client and then checks the order result, publishing each step through
 * its own MutableLiveData. The order number returned by requestPreOrder is kept in orderNo, so
 * queryOrderResult only has something to query after a pre-order has succeeded, whether the
 * payment ran through startAlipayPay or is reported through handlePayCode. The last loaded
 * configuration is kept in vipConfig and read by the pay-type getters. Two RetryDialog helpers and
 * a contact dialog handle unclear or failed payments.
 */
package com.ks.pay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alipay.sdk.app.PayTask;
import com.ks.base.entity.PreOrderInfo;
import com.ks.base.event.BasePaySuccessEvent;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.AdRouter;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.PackageUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.base.views.dialog.UpgradeDialog;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.ClipboardUtil;
import com.syridor.common.EventBusUtil;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;
import com.syridor.pay.R;

import exception.ApiException;

import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class PayViewModel extends ViewModel {
    /**
     * Receives the configuration from loadVipInfo or loadCashierConfig, or null on any failure of
     * either.
     */
    public MutableLiveData<DakaCamVipAllConfig> vipConfigLiveData = new MutableLiveData<>();
    /**
     * Receives the created order, or null on failure; a non-null order also has its order number
     * copied into orderNo.
     */
    public MutableLiveData<PreOrderInfo> preOrderLiveData = new MutableLiveData<>();
    /**
     * Receives null when there is no order number, the query fails or the body is null; otherwise
     * it receives the server result.
     */
    public MutableLiveData<DakaCamOrderResult> orderResultLiveData = new MutableLiveData<>();
    /**
     * Receives values only for Alipay outcomes other than success: true for the cancel status, and
     * false for any other status, a null map or an error.
     */
    public MutableLiveData<Boolean> cancelledLiveData = new MutableLiveData<>();

    /**
     * Only requestPreOrder sets this, and only for a non-null order; nothing clears it, so later
     * queries use the last order created by this ViewModel.
     */
    private String orderNo;

    /**
     * payV2 is a blocking call, which is why startAlipayPay subscribes on Schedulers.io(). The
     * result map is emitted once and the stream then completes.
     */
    private static void payWithAlipay(FragmentActivity activity, String orderInfo, ObservableEmitter emitter) throws Exception {
        PayTask alipay = new PayTask(activity);
        Map<String, String> result = alipay.payV2(orderInfo, true);
        alipay.showLoading();
        emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * Confirming clears the clipboard, copies the account from AppServiceHelper.getWechat(), then
     * opens the com.tencent.mm app if it is installed or shows the install toast if it is not.
     * Cancel does nothing.
     */
    private void showWechatContactDialog(FragmentActivity activity) {
        UpgradeDialog.create(activity)
                .setContentText(activity.getString(R.string.dakacam_pay_copy_wechat, AppServiceHelper.getWechat()))
                .setTitleText(activity.getString(R.string.dakacam_pay_contact_customer))
                .setCancelText(activity.getString(R.string.dakacam_pay_dialog_cancel))
                .setConfirmText(activity.getString(R.string.dakacam_pay_add))
                .setListener(new UpgradeDialog.UpgradeListener() {
                    @Override
                    public void onConfirm(UpgradeDialog dialog) {
                        ClipboardUtil.clearClipboard(activity);
                        ClipboardUtil.copyToClipboard(activity, AppServiceHelper.getWechat());
                        if (PackageUtils.isPackageInstalled("com.tencent.mm")) {
                            // If the package manager or the launch intent is null, nothing opens
                            // and no toast is shown.
                            PackageManager packageManager = activity.getPackageManager();
                            if (packageManager != null) {
                                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                                if (intent != null) {
                                    activity.startActivity(intent);
                                }
                            }
                        } else {
                            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_pay_install_wx);
                        }
                    }

                    @Override
                    public void onCancel(UpgradeDialog dialog) {

                    }
                })
                .show();
    }

    /**
     * subscribeOn(io) keeps the blocking payment off the main thread. observeOn(mainThread) brings
     * the result back, so onAlipayResult and onPayError can call setValue.
     */
    public void startAlipayPay(FragmentActivity activity, String type, String orderInfo, int payType) {
        Disposable subscription = io.reactivex.Observable.<Map>create(e -> PayViewModel.payWithAlipay(activity, orderInfo, e))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    onAlipayResult(result);
                }, (Throwable throwable) -> {
                    onPayError(throwable);
                });
        // The subscription is registered under the key ZFB_CLIENT so HttpRequestManager holds this
        // disposable.
        HttpRequestManager.getInstance().addDisposable("ZFB_CLIENT", subscription);
    }

    /**
     * Failure always posts null. Codes 401, 402 and 406 also go to LoginRouter.handleErrorCode and
     * show the server message. vipConfig keeps its previous value on failure.
     */
    public void loadVipInfo() {
        HttpManager.getInstance()
                .createApi(PayApi.class)
                .getVipInfo()
                .compose(RxSchedulers.schedulerTransformer())
                .compose(RxSchedulers.responseTransformer())
                .subscribe(new ApiSubscriber<DakaCamVipAllConfig>() {
                    @Override
                    public void onSuccess(DakaCamVipAllConfig dakaCamVipAllConfig) {
                        // The field is stored before posting, so observers reacting to the
                        // LiveData already see it through getVipConfig and the pay-type getters.
                        vipConfig = dakaCamVipAllConfig;
                        vipConfigLiveData.setValue(dakaCamVipAllConfig);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        if (e != null && (e.code == 401 ||
                                e.code == 402 || e.code == 406)) {
                            vipConfigLiveData.setValue(null);
                            LoginRouter.handleErrorCode(e.code);
                            ToastUtils.showShortToast(ApplicationHolder.getApplication(), e.getMessage());
                        } else {
                            vipConfigLiveData.setValue(null);
                        }
                    }
                });
    }

    /**
     * Both loaders write this field, so the last successful response wins, whichever endpoint it
     * came from.
     */
    private DakaCamVipAllConfig vipConfig;

    /**
     * Returns null when no configuration has loaded or the chosen list is missing; isSign picks
     * higherList, otherwise payList. Callers must handle null as well as an empty list.
     */
    public List<DakaCamVipPayType> getWechatPayTypes(boolean isSign) {
        if (vipConfig == null) {
            return null;
        }
        if (isSign) {
            return vipConfig.higherList != null ? vipConfig.higherList.wechatItems : null;
        }
        return vipConfig.payList != null ? vipConfig.payList.wechatItems : null;
    }

    /**
     * RetryDialog sends its confirm button to onDismiss and its cancel button to onCancel. So here
     * the problem button opens the contact dialog and the sure-success button queries the order
     * again. Closing with the X or by touching outside calls onConfirm, which this callback does
     * not override.
     */
    public void showOrderFailDialog(FragmentActivity activity) {
        RetryDialog.create(activity)
                .setConfirmText(activity.getString(R.string.dakacam_pay_problem))
                .setContent(activity.getString(R.string.dakacam_pay_get_order_result_fail))
                .setCancelText(activity.getString(R.string.dakacam_pay_sure_success))
                .setListener(new DialogCallback() {
                    @Override
                    public void onCancel() {
                        queryOrderResult();
                    }

                    @Override
                    public void onDismiss() {
                        showWechatContactDialog(activity);
                    }
                })
                .show();
    }

    /**
     * A map without resultStatus posts nothing to any LiveData. Example: the success status starts
     * queryOrderResult, so its outcome arrives later on orderResultLiveData; the cancel status
     * posts true; any other status posts false.
     */
    private void onAlipayResult(Map map) throws Exception {
        if (map == null) {
            cancelledLiveData.setValue(false);
            return;
        }
        if (map.containsKey("resultStatus")) {
            String resultStatus = (String) map.get("resultStatus");
            if(TextUtils.equals(resultStatus, "9000")) { // 支付成功
                queryOrderResult();
            } else {
                boolean cancelled = TextUtils.equals(resultStatus, "6001"); // 支付取消
                cancelledLiveData.setValue(cancelled);
            }
        }
    }

    /**
     * Any exception from the payment stream reaches the UI the same way as an unknown status: a
     * false cancel flag.
     */
    private void onPayError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        cancelledLiveData.setValue(false);
    }

    /**
     * Handled the same way as loadVipInfo, but against the cashier config endpoint. Both methods
     * fill vipConfig and vipConfigLiveData, so if a screen calls both, the later response replaces
     * the earlier one.
     */
    public void loadCashierConfig() {
        HttpManager.getInstance()
                .createApi(PayApi.class)
                .getCashierConfig()
                .compose(RxSchedulers.schedulerTransformer())
                .compose(RxSchedulers.responseTransformer())
                .subscribe(new ApiSubscriber<DakaCamVipAllConfig>() {
                    @Override
                    public void onSuccess(DakaCamVipAllConfig dakaCamVipAllConfig) {
                        vipConfig = dakaCamVipAllConfig;
                        vipConfigLiveData.setValue(dakaCamVipAllConfig);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        if (e != null && (e.code == 401 ||
                                e.code == 402 || e.code == 406)) {
                            vipConfigLiveData.setValue(null);
                            LoginRouter.handleErrorCode(e.code);
                            ToastUtils.showShortToast(ApplicationHolder.getApplication(), e.getMessage());
                        } else {
                            vipConfigLiveData.setValue(null);
                        }
                    }
                });
    }

    /**
     * Shows the given body text. The problem button leads to the contact dialog, and the i-know
     * button does nothing beyond closing.
     */
    public void showPayProblemDialog(FragmentActivity activity, String body) {
        RetryDialog.create(activity)
                .setConfirmText(activity.getString(R.string.dakacam_pay_problem))
                .setContent(body)
                .setCancelText(activity.getString(R.string.dakacam_pay_i_know))
                .setListener(new DialogCallback() {
                    @Override
                    public void onDismiss() {
                        showWechatContactDialog(activity);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * The type argument is sent as the returnUrl form field. orderNo changes only after setValue
     * has notified observers, and a null info is still posted but leaves orderNo at its previous
     * value.
     */
    public void requestPreOrder(String type, int payType,int amountType) {
        HttpManager.getInstance()
                .createApi(PayApi.class)
                .createOrder(payType, type,amountType)
                .compose(RxSchedulers.schedulerTransformer())
                .compose(RxSchedulers.responseTransformer())
                .subscribe(new ApiSubscriber<PreOrderInfo>() {

                    @Override
                    public void onSuccess(PreOrderInfo info) {
                        preOrderLiveData.setValue(info);
                        if (info != null) {
                            orderNo = info.orderNo;
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // Unlike the config loaders, every error code goes to
                        // LoginRouter.handleErrorCode and is shown.
                        preOrderLiveData.setValue(null);
                        if (e != null) {
                            LoginRouter.handleErrorCode(e.code);
                            ToastUtils.showShortToast(ApplicationHolder.getApplication(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * Works like getWechatPayTypes, but over the alipayItems lists, with the same null rules.
     */
    public List<DakaCamVipPayType> getAlipayPayTypes(boolean isSign) {
        if (vipConfig == null) {
            return null;
        }
        if (isSign) {
            return vipConfig.higherList != null ? vipConfig.higherList.alipayItems : null;
        }
        return vipConfig.payList != null ? vipConfig.payList.alipayItems : null;
    }


    /**
     * 查询当前订单的支付结果
     */
    public void queryOrderResult() {
        // Without an order number there is nothing to query, so observers get null at once and no
        // request is made. This method is reached from handlePayCode, onAlipayResult and the
        // RetryDialog cancel button.
        if (TextUtils.isEmpty(orderNo)) {
            orderResultLiveData.setValue(null);
            return;
        }
        HttpManager.getInstance()
                .createApi(PayApi.class)
                .getOrderResult(orderNo)
                .compose(RxSchedulers.schedulerTransformer())
                .compose(RxSchedulers.responseTransformer())
                .subscribe(new ApiSubscriber<DakaCamOrderResult>() {
                    @Override
                    public void onSuccess(DakaCamOrderResult info) {
                        orderResultLiveData.setValue(info);

                        // Only a non-null result whose isOrderSuccess() is true saves the returned
                        // user info, posts BasePaySuccessEvent and calls
                        // AdRouter.setAdsEnabled(false). Any other result is only posted.
                        if (info != null && info.isOrderSuccess()) {
                            LoginRouter.saveUserInfo(info.userInfo);
                            EventBusUtil.postEvent(new BasePaySuccessEvent());

                            AdRouter.setAdsEnabled(false);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // Unlike requestPreOrder, failure here shows no toast.
                        orderResultLiveData.setValue(null);
                        if (e != null) {
                            LoginRouter.handleErrorCode(e.code);
                        }
                    }
                });

    }
    // region ========== 微信支付相关 ==========

    /**
     * 结果码为 -2 或 -1 时返回 false，其余情况查询订单结果并返回 true
     */
    public boolean handlePayCode(int result) {
        // Example: -2 returns false with no request. 0, or any other value apart from -1, runs
        // queryOrderResult and returns true.
        if (result == -2) {
            return false;
        } else if (result == -1) {
            return false;
        } else {
            queryOrderResult();
            return true;
        }
    }

    // endregion

    public DakaCamVipAllConfig getVipConfig() {
        // Null until one of the loaders succeeds.
        return vipConfig;
    }
}
