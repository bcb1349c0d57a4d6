/*
 * Lists the logged-in user's works in a three-column grid with pull-to-refresh and load-more,
 * paging through DakaCamWorkListViewModel. Loads are started in one of three modes (1 initial, 2
 * load more, 3 refresh), and onWorkListChanged uses the view model's current mode to decide
 * whether results replace or extend the adapter data. EventBus events drive updates from
 * elsewhere: a finished work reloads page 1, a login result reloads the list, and an update event
 * records a work that is removed from the grid on the next onResume. Logged-out users see a login
 * button inside the list's empty view.
 */
package com.ks.galberio.ui;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseFragment;
import com.ks.base.event.BaseLoginResultEvent;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.views.OffsetItemDecoration;
import com.ks.galberio.R;
import com.ks.galberio.adapter.DakaCamTemplateWorkAdapter;
import com.ks.galberio.entity.DakaCamUpdateWorkEvent;
import com.ks.galberio.entity.DakaCamWorkEntity;
import com.ks.galberio.entity.DakaCamWorkFinishEvent;
import com.ks.galberio.viewmodel.DakaCamWorkListViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkListFragment extends BaseFragment {
    private TextView emptyTip;
    private View emptyView;
    private TextView retryButton;
    private SmartRefreshLayout refreshLayout;
    private DakaCamTemplateWorkAdapter workAdapter;
    /**
     * Holds the work from the latest update event until onResume finds an entry with the same
     * workId and removes it.
     */
    private DakaCamWorkEntity pendingDeleteWork;

    private DakaCamWorkListViewModel viewModel;
    /**
     * Set by the login event and cleared when any list result arrives. onResume reloads while it
     * is still set.
     */
    private boolean needsReload;

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_fragment_work_list;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(DakaCamWorkListViewModel.class);
        findViews();
        bindListeners();
        observeViewModel();
        loadWorks();
        // Registration happens after the views and the view model exist, because event handlers
        // use both. It is paired with the unregister in onDestroy.
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    private void observeViewModel() {
        viewModel.works.observe(this, this::onWorkListChanged);
        viewModel.noMoreData.observe(this, this::onLoadEnd);
    }

    private void bindListeners() {
        workAdapter.setOnItemClickListener(this::onWorkItemClick);
        workAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        retryButton.setOnClickListener(this::onLoginClick);
    }

    private void onWorkListChanged(List<DakaCamWorkEntity> works) {
        // Every result ends the refresh spinner and the loading dialog, whatever the mode.
        refreshLayout.finishRefresh();
        dismissLoading();
        needsReload = false;
        // load mode: 1 initial load, 2 load more, 3 refresh
        final int loadMode = viewModel.getLoadMode();
        // The empty view is attached only once, on the first result.
        if (workAdapter.getEmptyLayout() == null) {
            workAdapter.setEmptyView(emptyView);
        }
        // A null first page becomes an empty list, so it falls through to loadMoreEnd like an
        // empty page. For example, mode 1 with null shows the empty view and stops load-more.
        if (loadMode == 1 && works == null) {
            works = new ArrayList<>();
        }
        if (works != null && !works.isEmpty()) {
            // Refresh (3) replaces the data through setList, the initial load (1) through
            // setNewInstance, and load more (2) appends to it.
            if (loadMode == 3) {
                workAdapter.setList(works);
            } else if (loadMode == 1) {
                workAdapter.setNewInstance(works);
            } else {
                workAdapter.addData(works);
            }
            workAdapter.getLoadMoreModule().loadMoreComplete();
        } else {
            workAdapter.getLoadMoreModule().loadMoreEnd();
        }
    }

    /**
     * Whatever value is sent, load-more is marked finished, so no further pages are requested.
     */
    private void onLoadEnd(Boolean done) {
        workAdapter.getLoadMoreModule().loadMoreEnd();
    }

    private void onWorkItemClick(BaseQuickAdapter adapter, View view, int position) {
        DakaCamWorkEntity workEntity = workAdapter.getData().get(position);
        if (null != workEntity) {
            DakaCamTemplateResultActivity.startActivity(getActivity(), workEntity, false);
        }
    }

    /**
     * With no network, the spinner has to be stopped here, because no result will come back to
     * call finishRefresh.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            showShortToast(R.string.common_network_failed);
            refreshLayout.finishRefresh();
            return;
        }
        viewModel.loadWorks(3);
    }

    private void onLoadMore() {
        // Marking the load as failed, rather than ended, leaves load-more able to try again later.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            showShortToast(R.string.common_network_failed);
            workAdapter.getLoadMoreModule().loadMoreFail();
            return;
        }
        viewModel.loadWorks(2);
    }

    private void loadWorks() {
        // Logged-in users load page 1. Everyone else sees the login button in the empty view
        // instead of the tip.
        if (LoginRouter.isLoggedIn()) {
            showDefaultLoading();
            emptyTip.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            viewModel.loadWorks(1);
        } else {
            emptyTip.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    private void findViews() {
        // The empty view is inflated without a parent, because the adapter hosts it. The tip and
        // the login button are looked up in it rather than in rootView.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.dakacam_view_list_empty, null);
        RecyclerView workRecyclerView = rootView.findViewById(R.id.work_recyclerview);
        workRecyclerView.addItemDecoration(new OffsetItemDecoration(4));
        // Three columns with a 4-unit offset decoration between items.
        workRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        workAdapter = new DakaCamTemplateWorkAdapter(null);
        workRecyclerView.setAdapter(workAdapter);
        retryButton = emptyView.findViewById(R.id.empty_error_retry);
        emptyTip = emptyView.findViewById(R.id.empty_error_tip);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshWorkInfo(DakaCamWorkFinishEvent event) {
        // A finished work reloads in mode 1, which replaces the list through setNewInstance.
        viewModel.loadWorks(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginResult(BaseLoginResultEvent event) {
        // The flag makes onResume reload again if no list has come back by then.
        needsReload = true;
        loadWorks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWorkInfo(DakaCamUpdateWorkEvent event) {
        if (event != null && event.workInfo != null) {
            // The event is dropped when the adapter is not built or the context's activity is no
            // longer alive. Otherwise only the latest work is kept.
            if (workAdapter == null || !ApplicationHolder.isActivityAlive(getContext())) {
                return;
            }
            pendingDeleteWork = event.workInfo;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            loadWorks();
        }
        // The pending work stays set when the list is empty or has no match, so a later onResume
        // tries again.
        if (pendingDeleteWork == null) return;
        List<DakaCamWorkEntity> workEntityList = workAdapter.getData();
        if (workEntityList.isEmpty()) {
            return;
        }
        for (int i = 0; i < workEntityList.size(); i++) {
            DakaCamWorkEntity workEntity = workEntityList.get(i);
            // Entries with an empty workId never match. Only the first match is removed, and then
            // the pending work is cleared.
            boolean equals = !TextUtils.isEmpty(workEntity.workId)
                    ? TextUtils.equals(workEntity.workId, pendingDeleteWork.workId)
                    : false;
            if (equals) {
                VideoLogger.logObject("作品页：删除作品");
                workAdapter.removeAt(i);
                pendingDeleteWork = null;
                return;
            }
        }
    }

    private void onLoginClick(View v) {
        // In the empty view, the retry button acts as the login entry for logged-out users.
        LoginRouter.showLogin(getActivity());
    }
}
