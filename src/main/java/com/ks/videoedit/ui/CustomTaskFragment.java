/*
 * Shows the signed-in user's custom video tasks as a paged, pull-to-refresh list backed by
 * CustomTaskViewModel LiveData. initViews registers for events, creates the view model, builds the
 * list and its empty view, wires listeners, subscribes to LiveData and starts the first load. The
 * listeners and observers use views built in setupViews, so that order must hold. The shared
 * loadType field is set before each loadTasks call and is read again by the data and error
 * callbacks to decide whether to replace rows, append rows or show an error. Event-bus messages
 * about login, making state and deletion patch single rows or trigger a full reload.
 */
package com.ks.videoedit.ui;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseFragment;
import com.ks.base.event.BaseLoginResultEvent;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.views.BottomSpacingDecoration;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.ks.videoedit.R;
import com.ks.videoedit.adapter.DakaCamCustomTasksAdapter;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamDeleteResultEvent;
import com.ks.videoedit.entity.DakaCamMakingResultEvent;
import com.ks.videoedit.vm.CustomTaskViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.syridor.common.VideoLogger;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomTaskFragment extends BaseFragment {


    private SmartRefreshLayout refreshLayout;
    private DakaCamCustomTasksAdapter taskAdapter;

    private View emptyView;

    private CustomTaskViewModel viewModel;

    // 1 首次加载，2 加载更多，3 下拉刷新/重试
    private int loadType;
    /**
     * Adapter position of the last operate-button click. onDeleteResult and onCancelMakeResult
     * remove the row at this index once the matching request reports back.
     */
    private int clickedPosition;

    /**
     * Set by a login event and cleared whenever the tasks LiveData emits. onResume keeps reloading
     * while it is still true.
     */
    private boolean needsReload;
    /**
     * Lives inside emptyView. Its label depends on login state, and onRetryClick either reloads or
     * opens login.
     */
    private TextView retryButton;


    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_tab_task_view;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        EventBusUtil.register(this);
        // The view model is scoped to this fragment, so its LiveData outlives view rebuilds for as
        // long as the fragment does.
        this.viewModel = new ViewModelProvider(this).get(CustomTaskViewModel.class);
        setupViews();
        setListeners();
        observeViewModel();
        loadData();
    }

    private void setupViews() {
        ConstraintLayout taskRoot = rootView.findViewById(R.id.custom_task_root);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);

        // emptyView is inflated without attaching. The adapter shows it in place of rows when the
        // data is empty, because setUseEmpty(true) is set below.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.dakacam_custom_empty_layout, taskRoot, false);

        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.dakacam_custom_fragment_footer, taskRoot, false);
        retryButton = emptyView.findViewById(R.id.empty_error_retry);
        RecyclerView recyclerView = rootView.findViewById(R.id.custom_task_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds 10dp of spacing under each row, converted to pixels with the application context.
        recyclerView.addItemDecoration(new BottomSpacingDecoration(DensityUtils.dp2px(ApplicationHolder.getAppContext(), 10.0F)));
        taskAdapter = new DakaCamCustomTasksAdapter(null);
        taskAdapter.setUseEmpty(true);
        recyclerView.setAdapter(taskAdapter);
        // With no item animator, notifyItemChanged and removeAt redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        taskAdapter.setEmptyView(emptyView);
        taskAdapter.addFooterView(footerView);
        // Asks the adapter's load-more module to start loading the next page when the list is
        // within 3 items of its end.
        taskAdapter.getLoadMoreModule().setPreLoadNumber(3);
    }

    private void setListeners() {
        // Only the operate button is registered, so onItemChildClick fires only for that view.
        taskAdapter.addChildClickViewIds(R.id.item_task_operate);
        taskAdapter.setOnItemChildClickListener(this::onItemChildClick);

        taskAdapter.setOnItemClickListener(this::onItemClick);

        refreshLayout.setOnRefreshListener(this::onRefresh);

        taskAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        retryButton.setOnClickListener(this::onRetryClick);

    }

    private void observeViewModel() {
        // The loading indicator is shown before any data arrives. loadData may replace it at once
        // with the login prompt.
        showLoadingState();
        viewModel.tasks.observe(this, this::onDataLoaded);
        viewModel.loadError.observe(this, this::onRequestFinished);
        viewModel.loadModeLiveData.observe(this, this::onRefreshStateChanged);
        viewModel.noMoreData.observe(this, this::onNoMoreData);
        viewModel.deleteResult.observe(this, this::onDeleteResult);
        viewModel.submitResult.observe(this, this::onCancelMakeResult);
    }


    private void loadData() {
        // When logged out, no request is made. The empty view instead shows the retry button
        // labelled for login.
        if (LoginRouter.isLoggedIn()) {
            loadType = 1;
            showLoadingState();
            viewModel.loadTasks(loadType);
        } else {
            showErrorState(false);
        }
    }


    private void onRetryClick(View v) {
        if (LoginRouter.isLoggedIn()) {
            showLoadingState();
            // Retry uses mode 3, so a successful result replaces the list, and a failure with no
            // rows shows the retry screen again.
            loadType = 3;
            viewModel.loadTasks(loadType);
        } else {
            LoginRouter.showLogin(getActivity());
        }
    }

    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        CustomTaskEntity item = taskAdapter.getData().get(position);
        if (item == null) {
            return;
        }
        // Only successful tasks open the result screen. Tapping a row in any other state does
        // nothing.
        if (item.isSuccess()) {
            DakaCamWorkResultActivity.startActivity(getActivity(), item);
        }
    }

    private void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        CustomTaskEntity item = taskAdapter.getData().get(position);
        if (item == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.item_task_operate) {
            clickedPosition = position;
            // A failed task is deleted straight away by its order number. Any other state first
            // asks for confirmation to cancel making. The outcome comes back through deleteResult
            // or submitResult.
            if (item.isMakeFail()) {
                List<String> list = new ArrayList<>();
                list.add(item.orderNo);
                viewModel.deleteTasks(list);
            } else {
                showCancelDialog(item.orderNo);
            }
        }
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            loadType = 3;
            viewModel.loadTasks(loadType);
        } else {
            // When offline, pushing 3 into loadModeLiveData runs onRefreshStateChanged, which
            // closes the refresh header even though no request was sent. loadType is left
            // unchanged.
            viewModel.loadModeLiveData.setValue(3);
            showShortToast(R.string.common_network_failed);
        }
    }

    private void onLoadMore() {
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            // Closes any open refresh header before paging, then loads in mode 2 so the result is
            // appended.
            refreshLayout.finishRefresh();
            loadType = 2;
            viewModel.loadTasks(loadType);
        } else {
            // Mode 2 makes onRefreshStateChanged call finishLoadMore. loadMoreFail then puts the
            // adapter's footer into its failed state.
            viewModel.loadModeLiveData.setValue(2);
            showShortToast(R.string.common_network_failed);
            taskAdapter.getLoadMoreModule().loadMoreFail();
        }
    }

    /**
     * Modes 1 and 3 close the refresh header and mode 2 closes the refresh layout's load-more
     * footer. Null or any other value does nothing.
     */
    private void onRefreshStateChanged(Integer loadMode) {
        if (loadMode == null) {
            return;
        }
        switch (loadMode) {
            case 1:
            case 3:
                refreshLayout.finishRefresh();
                break;
            case 2:
                refreshLayout.finishLoadMore();
                break;
            default:
                break;
        }
    }

    private void onDataLoaded(List<CustomTaskEntity> taskEntities) {
        // Cleared before the null check, so even a null emission stops onResume from reloading.
        needsReload = false;
        if (taskEntities == null) {
            return;
        }
        if (!taskEntities.isEmpty()) {
            refreshLayout.setEnableRefresh(true);
            // The current loadType, not the data, picks the update. For example, after a pull
            // refresh (3) the list is replaced; after load more (2) the page is appended and the
            // footer completed; 1 or any other value installs a new list.
            switch (loadType) {
                case 3:
                    taskAdapter.setList(taskEntities);
                    break;
                case 2:
                    taskAdapter.addData(taskEntities);
                    taskAdapter.getLoadMoreModule().loadMoreComplete();
                    break;
                case 1:
                default:
                    taskAdapter.setNewInstance(taskEntities);
                    break;
            }
        } else {
            // An empty page during load more means the end of the data. Loading more is switched
            // off and the adapter shows its end state, while the existing rows stay.
            if (loadType == 2) {
                refreshLayout.setEnableLoadMore(false);
                taskAdapter.getLoadMoreModule().loadMoreEnd(true);
                return;
            }
            // An empty first load or refresh clears the rows. The screen then shows the network
            // error if offline, or the empty state otherwise.
            taskAdapter.setList(taskEntities);
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                showNetworkError();
                return;
            }
            showEmptyState();
        }
    }

    /**
     * The Boolean value is not read. Any failure goes through here, and the current network state
     * is checked first, except for load more.
     */
    private void onRequestFinished(Boolean error) {
        if (!NetworkUtil.isNetworkAvailable(getContext()) && loadType != 2) {
            showNetworkError();
            return;
        }
        // A failed page keeps the current rows, shows a toast and puts the footer into its failed
        // state.
        if (loadType == 2) {
            showShortToast(R.string.base_response_error_msg);
            taskAdapter.getLoadMoreModule().loadMoreFail();
        } else if (loadType == 3) {
            List<CustomTaskEntity> data = taskAdapter.getData();
            if (data.size() > 0) {
                showShortToast(R.string.base_response_error_msg);
            } else {
                showErrorState(true);
            }

        } else {
            showErrorState(true);
        }
    }

    private void showLoadingState() {
        if (emptyView == null) {
            return;
        }
        // Refresh stays off while loading. Only onDataLoaded with rows, or showEmptyState, turns
        // it back on.
        refreshLayout.setEnableRefresh(false);
        View emptyLoading = emptyView.findViewById(R.id.empty_loading);
        emptyLoading.setVisibility(View.VISIBLE);
        View errorLayout = emptyView.findViewById(R.id.empty_error_layout);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * @param needRetry 需要重试按钮，点击后重新加载。
     */
    private void showErrorState(boolean needRetry) {
        if (emptyView == null) {
            return;
        }
        // Refresh stays off on this screen, so the retry button is the only way to reload.
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ImageView emptyErrorIcon = emptyView.findViewById(R.id.empty_error_icon);
        emptyErrorIcon.setImageResource(R.mipmap.base_error_no_data);
        TextView emptyErrorTip = emptyView.findViewById(R.id.empty_error_tip);
        retryButton.setVisibility(View.VISIBLE);
        // false is passed only by loadData when logged out. The button then reads as a login
        // prompt, and the server error tip is hidden.
        if (needRetry) {
            retryButton.setText(R.string.base_click_retry);
            emptyErrorTip.setVisibility(View.VISIBLE);
            emptyErrorTip.setText(R.string.base_response_error_msg);
        } else {
            retryButton.setText(R.string.works_no_login);
            emptyErrorTip.setVisibility(View.GONE);
        }
    }

    /**
     * 更新作品页面的作品状态UI与数据
     */
    private void updateTaskState(CustomTaskEntity newTaskEntity) {
        if (newTaskEntity == null) {
            return;
        }
        if (TextUtils.isEmpty(newTaskEntity.orderNo)) {
            return;
        }
        if (taskAdapter == null || taskAdapter.getData() == null) {
            return;
        }
        // Linear search by order number. Only the first match is updated in place and redrawn. A
        // task not already in the list is not added.
        for (int i = 0; i < taskAdapter.getData().size(); i++) {
            CustomTaskEntity item = taskAdapter.getData().get(i);
            if (TextUtils.equals(newTaskEntity.orderNo, item.orderNo)) {
                //更新状态
                item.state = newTaskEntity.state;
                item.msg = newTaskEntity.msg;
                item.videoUrl = newTaskEntity.videoUrl;
                //替换数据
                taskAdapter.getData().set(i, item);
                //通过位置更新单个条目的UI
                taskAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in initViews, so no events reach the fragment after it is
        // destroyed.
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginResult(BaseLoginResultEvent result) {
        // Any login result reloads at once. needsReload stays true until the tasks LiveData emits,
        // so onResume reloads again if nothing has arrived yet.
        needsReload = true;
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            loadData();
        }
    }


    /**
     *
     * 接收制作状态，无任务信息时重新加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMakingState(DakaCamMakingResultEvent event) {
        // A null entity triggers a full reload in mode 1 with the loading indicator. Otherwise
        // only the matching row is patched.
        CustomTaskEntity taskEntity = event.entity;
        if (taskEntity == null) {
            loadType = 1;
            showLoadingState();
            viewModel.loadTasks(loadType);
            return;
        }
        updateTaskState(taskEntity);
    }

    /**
     *
     * 删除后回调通知刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWorkInfo(DakaCamDeleteResultEvent event) {
        if (event == null || event.workInfo == null) {
            return;
        }
        // Removes the first row whose non-empty order number matches the deleted work. Removing
        // the last row switches to the empty state.
        if (this.taskAdapter != null && ApplicationHolder.isActivityAlive(getContext())){
            List<CustomTaskEntity> strings = this.taskAdapter.getData();
            if (!strings.isEmpty()) {
                for (int i = 0; i < strings.size(); i++) {
                    CustomTaskEntity work = strings.get(i);
                    boolean result = !TextUtils.isEmpty(work.orderNo) && TextUtils.equals(work.orderNo, event.workInfo.orderNo);
                    if (result) {
                        VideoLogger.logObject("作品页：-删-除-作-品-");
                        this.taskAdapter.removeAt(i);
                        if (this.taskAdapter.getData().isEmpty()) {
                            showEmptyState();
                        }
                        break;
                    }
                }

            }
        }
    }


    private void onNoMoreData(Boolean noMoreData) {
        // The Boolean is not read. Any emission ends paging.
        taskAdapter.getLoadMoreModule().loadMoreEnd(true);
    }

    private void showNetworkError() {
        if (emptyView == null) {
            return;
        }
        // Refresh is disabled and the network icon and message are shown. The retry button becomes
        // visible but keeps whatever label it last had, and onRetryClick reloads if logged in.
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ImageView emptyErrorIcon = emptyView.findViewById(R.id.empty_error_icon);
        emptyErrorIcon.setImageResource(R.mipmap.daka_icon_net_error);
        TextView emptyErrorTip = emptyView.findViewById(R.id.empty_error_tip);
        emptyErrorTip.setText(R.string.base_loading_net_error);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        if (emptyView == null) {
            return;
        }
        // Unlike the error screens, this one turns refresh back on and hides the retry button.
        // Pull-to-refresh is then the only way to reload.
        this.refreshLayout.setEnableRefresh(true);
        View emptyLoading = emptyView.findViewById(R.id.empty_loading);
        emptyLoading.setVisibility(View.GONE);
        View emptyError = emptyView.findViewById(R.id.empty_error_layout);
        emptyError.setVisibility(View.VISIBLE);
        ImageView emptyErrorIcon = emptyView.findViewById(R.id.empty_error_icon);
        emptyErrorIcon.setImageResource(R.mipmap.base_error_no_data);
        TextView emptyErrorTip = emptyView.findViewById(R.id.empty_error_tip);
        emptyErrorTip.setVisibility(View.VISIBLE);
        emptyErrorTip.setText(R.string.default_empty_msg);
        retryButton.setVisibility(View.GONE);
    }

    private void onDeleteResult(Boolean result) {
        // Closes the loading indicator before handling the outcome. On success the row at
        // clickedPosition is removed, and the empty state appears if no rows remain.
        dismissLoading();
        if (result) {
            showShortToast(R.string.face_delete_success);
            if (taskAdapter != null) {
                taskAdapter.removeAt(clickedPosition);
                if (taskAdapter.getData().isEmpty()) {
                    showEmptyState();
                }
            }
        } else {
            showShortToast(R.string.face_delete_fail);
        }
    }

    private void onCancelMakeResult(Boolean result) {
        dismissLoading();
        if (result) {
            showShortToast(R.string.cancel_make_success);
            // Removal is skipped if clickedPosition is no longer inside the list.
            if (taskAdapter != null && clickedPosition < taskAdapter.getData().size()) {
                taskAdapter.removeAt(clickedPosition);
                if (taskAdapter.getData().isEmpty()) {
                    showEmptyState();
                }
            }
        } else {
            showShortToast(R.string.cancel_make_fail);
        }
    }

    public void showCancelDialog(String orderNo) {
        // The dialog's cancel button, labelled as cancelling the making, sends the cancel request.
        // The confirm button, labelled continue, has an empty callback.
        TwoButtonDialog.create(getActivity())
                .setCancelText(getString(R.string.cancel_making))
                .setTitleText(getString(R.string.tips))
                .setContentText(getString(R.string.custom_cancel_tip))
                .setConfirmText(getString(R.string.continue_make))
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {

                    }

                    @Override
                    public void onCancel(TwoButtonDialog dialog) {
                        if (viewModel != null) {
                            // This loading indicator is closed in onCancelMakeResult when
                            // submitResult emits.
                            showDefaultLoading();
                            viewModel.submitUrl(orderNo);
                        }
                    }
                })
                .show();
    }

}
