/*
 * Shows one channel's image templates in a two-column staggered grid, with pull-to-refresh,
 * load-more paging and a state page that the adapter uses as its empty view. The field requestType
 * records which kind of request was issued last: first load, refresh or load more. The view
 * model's templateList, loadFailed, pageChanged and noMoreData observers read it to decide whether
 * rows are replaced or appended and which state page or toast appears. Observers are attached in
 * initViews(Bundle), and onResume issues the first load only while channelId is positive and no
 * list has arrived. Two EventBus subscribers append new entries from ImageEntityCache and scroll
 * to a given template id.
 */
package com.ks.galberio.imageswap.ui;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseFragment;
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.PaddingItemDecoration;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.adapter.ImageListAdapter;
import com.ks.galberio.imageswap.entity.ImageEntity;
import com.ks.galberio.imageswap.entity.ImageListEvent;
import com.ks.galberio.imageswap.entity.ImageListPositionEvent;
import com.ks.galberio.imageswap.vm.ImageTemplateViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.syridor.common.EventBusUtil;

import galberio.ImageEntityCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageListFragment extends BaseFragment {

    /**
     * The three request kinds are passed to loadWithMode and come back through pageChanged, where
     * they pick which refresh-layout animation to finish.
     */
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_LOAD_MORE = 2;
    private static final int TYPE_REFRESH = 3;
    /**
     * Zero means no channel, and onResume requests nothing while it stays zero.
     */
    public int channelId = 0;
    private RecyclerView recyclerView;
    private ImageListAdapter adapter;
    private View emptyView;
    private SmartRefreshLayout refreshLayout;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Set on the first templateList emission, even a null one, so later onResume calls do not
     * reload the list.
     */
    private boolean dataLoaded = false;

    /**
     * Must be set before loadWithMode is called, because onDataLoaded and onLoadStateChanged read
     * it when the result or failure arrives.
     */
    private int requestType;
    private ImageTemplateViewModel viewModel;
    private TextView retryButton;

    /**
     * The id is stored under "channel_id", which initViews(Bundle) reads back into channelId.
     */
    public static ImageListFragment newInstance(int channelId) {
        ImageListFragment fragment = new ImageListFragment();
        Bundle args = new Bundle();
        args.putInt("channel_id", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 加载列表数据
     */
    private void loadMore() {
        // When offline, posting TYPE_LOAD_MORE to pageChanged makes onLoadingStateChanged finish
        // the load-more animation, and loadMoreFail lets the adapter's load-more footer try again;
        // requestType is left unchanged.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            viewModel.pageChanged.setValue(TYPE_LOAD_MORE);
            showShortToast(R.string.common_network_failed);
            adapter.getLoadMoreModule().loadMoreFail();
            return;
        }
        // finishRefresh stops any pull-to-refresh still running, so a refresh and a load more do
        // not overlap.
        requestType = TYPE_LOAD_MORE;
        refreshLayout.finishRefresh();
        viewModel.loadWithMode(channelId, requestType);
    }

    /**
     * 重试
     */
    private void onRetry(View view) {
        // The spinner is shown in the state page, the view model is told a refresh is coming, and
        // TYPE_REFRESH makes the result replace the rows.
        showLoading();
        requestType = TYPE_REFRESH;
        viewModel.requestRefresh();
        viewModel.loadWithMode(channelId, requestType);
    }

    /**
     * Failure feedback depends on connectivity and then on the request kind. With no network, the
     * network page is shown for every kind. A failed load more gives a toast and a failed footer.
     * A failed refresh keeps the rows on screen with a toast, or shows the error page when there
     * are none. A failed first load shows the error page.
     */
    private void onLoadStateChanged(Boolean loaded) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            showNetworkError();
        } else if (requestType == TYPE_LOAD_MORE) {
            showShortToast(R.string.base_response_error_msg);
            adapter.getLoadMoreModule().loadMoreFail();
        } else if (requestType == TYPE_REFRESH) {
            if (adapter.getData() == null || adapter.getData().size() <= 0) {
                showErrorState();
            } else {
                showShortToast(R.string.base_response_error_msg);
            }
        } else {
            showErrorState();
        }
    }

    /**
     * When offline, TYPE_REFRESH is posted to pageChanged so the header animation ends, a toast is
     * shown and nothing is requested.
     */
    private void onRefresh(RefreshLayout layout) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            viewModel.pageChanged.setValue(TYPE_REFRESH);
            ToastUtils.showShortToastRes(getActivity(), R.string.common_network_failed);
            return;
        }
        requestType = TYPE_REFRESH;
        viewModel.loadWithMode(channelId, requestType);
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        retryButton.setOnClickListener(this::onRetry);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // The adapter's load-more module triggers this, using the preload distance set in
        // initViews.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMore);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    /**
     * The state pages all live in emptyView and do nothing before initViews inflates it. The empty
     * state differs from the error states by passing true to setEnableRefresh and hiding retry.
     */
    private void showEmptyState() {
        if (emptyView == null) {
            return;
        }
        refreshLayout.setEnableRefresh(true);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ImageView errorIcon = emptyView.findViewById(R.id.empty_error_icon);
        errorIcon.setImageResource(R.mipmap.image_icon_no_data);
        TextView errorTip = emptyView.findViewById(R.id.empty_error_tip);
        errorTip.setText(R.string.image_default_empty_msg);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Refresh is disabled here, so the retry button handled by onRetry is the only way out of this
     * page.
     */
    private void showErrorState() {
        if (emptyView == null) {
            return;
        }
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ImageView errorIcon = emptyView.findViewById(R.id.empty_error_icon);
        errorIcon.setImageResource(R.mipmap.image_icon_data_error);
        TextView errorTip = emptyView.findViewById(R.id.empty_error_tip);
        errorTip.setText(R.string.base_response_error_msg);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same layout as the error page but with the network icon and text, and it also
     * leaves only retry enabled.
     */
    private void showNetworkError() {
        if (emptyView == null) {
            return;
        }
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ImageView errorIcon = emptyView.findViewById(R.id.empty_error_icon);
        errorIcon.setImageResource(R.mipmap.image_icon_net_error);
        TextView errorTip = emptyView.findViewById(R.id.empty_error_tip);
        errorTip.setText(R.string.base_loading_net_error);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Banner entities whose deep link starts with "http" open the /base/webView route with title
     * and url extras. Other banners route their deep link as a path through AppServiceHelper.
     * Non-banner entities mark the cache's current work as "fromList" and open the detail screen
     * for this channel and template id.
     */
    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        ImageEntity entity = this.adapter.getData().get(position);
        if (entity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>(2);
        map.put("name", entity.previewName + "_" + entity.id);
        map.put("channel", String.valueOf(channelId));
        entity.isVip();
        if (entity.isBanner()) {
            if (entity.deepLink.startsWith("http")) {
                Bundle bundle = new Bundle();
                bundle.putString("title", entity.previewName);
                bundle.putString("url", entity.deepLink);
                RouteNavigator.getInstance().navigate(RouteRequest.builder().setContext(view.getContext()).setExtras(bundle).setPath("/base/webView").build());
            } else {
                AppServiceHelper.route(RouteRequest.builder().setContext(view.getContext()).setPath(entity.deepLink).build());
            }
        } else {
            ImageEntityCache.getInstance().setCurrentWorkId("fromList");
            ImageDetailActivity.startActivity(this, channelId, entity.getTemplateId());
        }
    }

    private void observeViewModel() {
        // The cache's current page is set to this channel before any result is observed.
        ImageEntityCache.getInstance().setCurrentPage(channelId);
        viewModel.templateList.observe(this, this::onDataLoaded);
        viewModel.loadFailed.observe(this, this::onLoadStateChanged);
        viewModel.pageChanged.observe(this, this::onLoadingStateChanged);
        viewModel.noMoreData.observe(this, this::onLoadEnd);
    }

    /**
     * Any emission, true or false, marks load-more as ended.
     */
    private void onLoadEnd(Boolean noMoreData) {
        adapter.getLoadMoreModule().loadMoreEnd();
    }

    /**
     * type: 1：普通加载；2、触底加载；3、刷新
     *
     * @param type
     */
    private void onLoadingStateChanged(Integer type) {
        // A null or unknown type leaves both animations running.
        if (type == null) {
            return;
        }
        switch (type) {
            case TYPE_NORMAL:
            case TYPE_REFRESH:
                refreshLayout.finishRefresh();
                break;
            case TYPE_LOAD_MORE:
                refreshLayout.finishLoadMore();
                break;
        }
    }

    /**
     * For a non-empty list, refresh is re-enabled; TYPE_LOAD_MORE appends and completes the
     * footer, while the other kinds end with setNewInstance replacing the rows. For an empty list,
     * TYPE_LOAD_MORE turns load-more off; otherwise the empty page or the network page is shown.
     */
    private void onDataLoaded(List dataList) {
        dataLoaded = true;
        // A null list still counts as loaded, so onResume will not request again.
        if (dataList == null) {
            return;
        }
        if (!dataList.isEmpty()) {
            refreshLayout.setEnableRefresh(true);
            if (requestType == TYPE_REFRESH) {
                adapter.setList(dataList);
            }
            if (requestType == TYPE_LOAD_MORE) {
                adapter.addData(dataList);
                adapter.getLoadMoreModule().loadMoreComplete();
            } else {
                adapter.setNewInstance(dataList);
            }

        } else {
            if (requestType == TYPE_LOAD_MORE) {
                refreshLayout.setEnableLoadMore(false);
                adapter.getLoadMoreModule().loadMoreEnd();
            } else {
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    showNetworkError();
                } else {
                    showEmptyState();
                }
            }
        }
    }

    private void initViews() {
        // Inflated without a parent because the adapter hosts it as its empty view; the show*
        // methods find their children inside it.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.image_view_empty_layout, null);
        retryButton = emptyView.findViewById(R.id.empty_error_retry);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageListAdapter(null);
        // Cover size depends on the channel id read from the arguments, so channelId must be set
        // before this runs.
        adapter.setCoverSize(channelId);
        adapter.setEmptyView(emptyView);
        // Load-more starts while three items remain below the visible area, not when the very end
        // is reached.
        adapter.getLoadMoreModule().setPreLoadNumber(3);
        recyclerView.addItemDecoration(new PaddingItemDecoration(DimensionUtils.dpToPx(getContext(), 7.0F)));
        recyclerView.setAdapter(adapter);
        // With no item animator, replaced and appended rows redraw without change animations.
        recyclerView.setItemAnimator(null);
        showLoading();
    }

    private void showLoading() {
        if (emptyView == null) {
            return;
        }
        // Refresh stays disabled while the spinner shows; onDataLoaded re-enables it when rows
        // arrive.
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_fragment_list;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; both subscribers run on the main thread.
        EventBusUtil.register(this);
        viewModel = new ViewModelProvider(this).get(ImageTemplateViewModel.class);
        if (getArguments() != null) {
            // Defaults to 0 when the key is missing, which keeps onResume from loading.
            channelId = getArguments().getInt("channel_id", 0);
        }
        initViews();
        bindListeners();
        observeViewModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, a fragment for channel 5 loads on its first resume; once templateList has
        // emitted, later resumes skip the request.
        if (!dataLoaded && channelId > 0) {
            requestType = TYPE_NORMAL;
            showLoading();
            viewModel.loadWithMode(channelId, requestType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(ImageListEvent event) {
        // The cached list is treated as the shown list plus new entries, and only the tail beyond
        // the current size is appended. For example, with 20 rows shown and 30 cached, entries 20
        // to 29 are added; a cache of 20 or fewer adds nothing.
        List<ImageEntity> newEntities = ImageEntityCache.getInstance().getEntities(channelId);
        if (newEntities != null && adapter != null) {
            int newListSize = newEntities.size();
            int listSize = adapter.getData().size();
            if (newEntities.size() > adapter.getData().size()) {
                adapter.addData(newEntities.subList(listSize, newListSize));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePosition(ImageListPositionEvent event) {
        if (event == null) {
            return;
        }
        if (adapter == null || layoutManager == null) {
            return;
        }
        // The search runs from the last row to the first and scrolls the nearest match from the
        // end to the top with no offset; if nothing matches, the grid does not scroll.
        for (int i = adapter.getData().size() - 1; i >= 0; i--) {
            if (adapter.getData().get(i).getTemplateId() == event.templateId) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
