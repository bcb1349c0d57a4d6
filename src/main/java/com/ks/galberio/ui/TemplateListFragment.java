/*
 * Shows one channel's templates in a two-column staggered grid, loaded page by page through
 * TemplateListViewModel. Each request first records loadType: 1 for the first entry, 2 for
 * load-more, and 3 for pull-to-refresh or retry. The LiveData callbacks then read that field to
 * decide whether results replace or extend the list, and which state to show. The adapter's empty
 * view doubles as the loading, no-data, error and network-error screen. EventBus is registered in
 * initViews and released in onDestroy; its two subscribers append cached templates and scroll to a
 * template by id.
 */
package com.ks.galberio.ui;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseFragment;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.views.OffsetItemDecoration;
import com.ks.galberio.R;
import com.ks.galberio.TemplateCache;
import com.ks.galberio.adapter.DakaCamTemplateListAdapter;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.entity.DakaCamTemplateListEvent;
import com.ks.galberio.entity.DakaCamTemplatePositionEvent;
import com.ks.galberio.viewmodel.TemplateListViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 模板列表页
 */
public class TemplateListFragment extends BaseFragment {
    // 通用控件
    private View emptyView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DakaCamTemplateListAdapter adapter;
    private TextView emptyRetryButton;
    /**
     * Kept as a field so updatePosition can scroll to an item by index.
     */
    private StaggeredGridLayoutManager layoutManager;

    // MVVM架构：利用ViewModel分离状态和UI关注点
    private TemplateListViewModel viewModel;
    // 页面请求类型：1 首次进页面，2 上拉加载，3 下拉刷新
    private int loadType;
    // 动态数据
    public int channelId = 0;

    /**
     * 创建实例
     */
    public static TemplateListFragment newInstance(int channelId) {
        TemplateListFragment fragment = new TemplateListFragment();
        Bundle args = new Bundle();
        // Read back in initViews under the same key.
        args.putInt("channel_id", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_fragment_template_list;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // 注册事件
        EventBusUtil.register(this);

        // 创建并设置ViewModel
        viewModel = new ViewModelProvider(this).get(TemplateListViewModel.class);

        // A missing argument leaves channelId at 0, and onResume then never sends a request.
        if (getArguments() != null) {
            channelId = getArguments().getInt("channel_id", 0);
        }
        // 初始化当前控件
        initViews();

        // 初始化监听器
        setupListeners();

        // 开始观察数据
        observeViewModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews, so events can still arrive while the fragment
        // is stopped but not yet destroyed.
        EventBusUtil.unregister(this);
    }

    /**
     * Becomes true on the first templateList emission. Until then, every resume with a positive
     * channel repeats the first-load request.
     */
    private boolean dataLoaded = false;

    @Override
    public void onResume() {
        super.onResume();
        // The first load waits for onResume, so a fragment that is never resumed sends no request.
        if (!dataLoaded && channelId > 0) {
            loadType = 1;
            showLoading();
            viewModel.loadTemplates(channelId, loadType);
        }
    }

    // 初始化视图
    private void initViews() {
        // 加载当前页面控件
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.dakacam_view_empty_layout, null);
        // emptyView is inflated without a parent and given to the adapter, which shows it only
        // while it holds no data.
        emptyRetryButton = emptyView.findViewById(R.id.empty_error_retry);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DakaCamTemplateListAdapter(null);
        adapter.setEmptyView(emptyView);
        // Load-more fires once the list scrolls within 3 items of its end.
        adapter.getLoadMoreModule().setPreLoadNumber(3);
        // Item spacing is 7dp, converted to pixels for the decoration.
        recyclerView.addItemDecoration(new OffsetItemDecoration(DensityUtils.dip2px(ApplicationHolder.getApplication(), 7.0F)));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

        // Starts in the loading state with pull-to-refresh disabled until the first result.
        showLoading();
    }

    // 设置监听器处理各种回调
    private void setupListeners() {
        // 重试按钮点击监听
        emptyRetryButton.setOnClickListener(this::onRetryClick);

        // 下拉刷新监听
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);

        // 分页加载监听
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);

        //点击事件
        adapter.setOnItemClickListener(this::onItemClick);
    }

    /**
     * Observers are bound to the fragment's lifecycle, so they stop delivering once it is
     * destroyed.
     */
    private void observeViewModel() {
        // 观察模板数据变化
        viewModel.templateList.observe(this, this::onTemplatesLoaded);

        // 观察加载失败事件
        viewModel.loadFailed.observe(this, this::onLoadError);

        // 观察刷新状态
        viewModel.pageLiveData.observe(this, this::handleLoadState);

        // 观察没有更多数据
        viewModel.noMorePages.observe(this, this::onNoMoreData);
    }

    // 加载更多数据（上拉加载的回调）
    private void onLoadMore() {
        // When offline, no request is sent and loadType stays as it was. Value 2 makes
        // handleLoadState call finishLoadMore, and the footer is marked as failed.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            // 更新加载状态
            viewModel.pageLiveData.setValue(2);
            showShortToast(R.string.common_network_failed);
            adapter.getLoadMoreModule().loadMoreFail();
            return;
        }
        loadType = 2;
        // Stops any running pull-to-refresh animation so both indicators never run together.
        refreshLayout.finishRefresh();
        viewModel.loadTemplates(channelId, loadType);
    }

    // 处理下拉刷新回调，加载最新数据
    private void onRefreshRequested(RefreshLayout refreshLayout) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            // 更新加载状态
            viewModel.pageLiveData.setValue(3);
            showShortToast(R.string.common_network_failed);
            return;
        }
        loadType = 3;
        viewModel.loadTemplates(channelId, loadType);
    }

    // 没有更多数据
    private void onNoMoreData(Boolean isEnd) {
        adapter.getLoadMoreModule().loadMoreEnd();
    }

    // 列表项点击事件
    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The position maps straight into adapter data, since the list has no header items.
        DakaCamTemplateEntity item = this.adapter.getData().get(position);
        if (item != null) {
            // Records the list as the entry source in the shared TemplateCache before the detail
            // screen opens.
            TemplateCache.getInstance().setUserId("fromList");
            DakaCamTemplateDetailActivity.startActivity(this, channelId, item.id);
        }
    }

    // 处理各种加载状态
    private void handleLoadState(Integer state) {
        // States 1 and 3 (first load, refresh) end the refresh animation and 2 ends load-more;
        // other values are ignored.
        if (state != null) {
            switch (state) {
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
    }

    // 模板数据加载的回调
    private void onTemplatesLoaded(List<DakaCamTemplateEntity> list) {
        // Set before the null check, so even a null emission stops onResume from reloading.
        dataLoaded = true;
        // 空数据校验
        if (list == null) return;
        if (!list.isEmpty()) {
            // Re-enables pull-to-refresh, which showLoading turned off.
            refreshLayout.setEnableRefresh(true);

            // 下拉刷新时
            if (loadType == 3) {
                adapter.setList(list);
            }

            // 加入数据
            if (loadType == 2) {
                adapter.addData(list);
                adapter.getLoadMoreModule().loadMoreComplete();
            } else {
                adapter.setNewInstance(list);
            }
            return;
        }

        // 以下是空数据回调
        if (loadType == 2) {
            refreshLayout.setEnableLoadMore(false);
            adapter.getLoadMoreModule().loadMoreEnd();
            return;
        }

        // An empty first load or refresh is split into offline versus genuinely empty.
        boolean isConnected = NetworkUtil.isNetworkAvailable(getContext());
        if (!isConnected) {
            showNetworkError();
            return;
        }

        showNoData();
    }

    // 处理加载错误
    private void onLoadError(Boolean isError) {
        // 根据加载状态显示不同界面
        if (NetworkUtil.isNetworkAvailable(getContext()) == false) {
            showNetworkError();
            return;
        }

        // A failed load-more keeps the list, shows a toast and marks the footer so it can be
        // retried.
        if (loadType == 2) {
            showShortToast(R.string.base_response_error_msg);
            adapter.getLoadMoreModule().loadMoreFail();
            return;
        }

        // A failed refresh with items on screen only shows a toast and keeps the old list. With no
        // items, as on a failed first load, it falls through to the error view.
        if (loadType == 3) {
            adapter.getData();
            if (adapter.getData().size() > 0) {
                showShortToast(R.string.base_response_error_msg);
                return;
            }
        }

        // 显示错误状态
        showErrorState();
    }

    // 显示正在加载状态
    private void showLoading() {
        // Guards calls made before initViews has inflated emptyView.
        if (emptyView == null) {
            return;
        }
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.GONE);
    }

    // 显示没有数据状态
    private void showNoData() {
        if (emptyView == null) {
            return;
        }
        // Unlike the error states, no-data re-enables pull-to-refresh, because its retry button is
        // hidden.
        refreshLayout.setEnableRefresh(true);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ImageView errorIcon = emptyView.findViewById(R.id.empty_error_icon);
        errorIcon.setImageResource(R.mipmap.base_error_no_data);
        TextView errorTip = emptyView.findViewById(R.id.empty_error_tip);
        errorTip.setText(R.string.base_empty_msg);
        emptyRetryButton.setVisibility(View.GONE);
    }

    // 显示错误状态
    private void showErrorState() {
        if (emptyView == null) {
            return;
        }
        // The error states disable pulling and rely on the visible retry button instead.
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ImageView errorIcon = emptyView.findViewById(R.id.empty_error_icon);
        errorIcon.setImageResource(R.mipmap.base_error_no_data);
        TextView errorTip = emptyView.findViewById(R.id.empty_error_tip);
        errorTip.setText(R.string.base_response_error_msg);
        emptyRetryButton.setVisibility(View.VISIBLE);
    }

    // 显示网络异常状态
    private void showNetworkError() {
        if (emptyView == null) {
            return;
        }
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ImageView bgView = emptyView.findViewById(R.id.empty_error_icon);
        bgView.setImageResource(R.mipmap.base_error_no_data);
        TextView errorTip = emptyView.findViewById(R.id.empty_error_tip);
        errorTip.setText(R.string.base_loading_net_error);
        emptyRetryButton.setVisibility(View.VISIBLE);
    }

    /**
     *  重试按钮事件回调
     */
    private void onRetryClick(View v) {
        // Retry uses type 3, so a success replaces the list and a failure with an empty list shows
        // the error view again.
        showLoading();
        loadType = 3;
        viewModel.loadTemplates(channelId, loadType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(DakaCamTemplateListEvent event) {
        // The cache holds the channel's full list, and only the tail beyond the adapter's size is
        // appended. For example, cache 30 and adapter 20 appends subList(20, 30); a shorter or
        // equal cache changes nothing.
        List<DakaCamTemplateEntity> templateEntities = TemplateCache.getInstance().getChannelTemplates(channelId);
        if(templateEntities!=null && adapter!=null){
            int newSize = templateEntities.size();
            int oldSize = adapter.getData().size();
            if(templateEntities.size() > adapter.getData().size()){
                adapter.addData(templateEntities.subList(oldSize, newSize));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePosition(DakaCamTemplatePositionEvent event) {
        if (event == null) return;
        if (adapter == null || layoutManager == null) {
            return;
        }

        // The scan runs from the end, so with duplicate ids the last match wins. It is scrolled to
        // the top with offset 0; no match means no scroll.
        for (int i = adapter.getData().size() - 1; i >= 0; i--) {
            if (adapter.getData().get(i).id == event.templateId) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
