/*
 * Shows one channel's wallpapers in a two-column staggered grid with pull-to-refresh and paged
 * load-more, backed by WallPaperViewModel. Each user action sets loadType (1 for the first load
 * from onResume, 2 for load-more, 3 for refresh or retry) and then asks the view model to load.
 * The view model's LiveData results come back through the observers, which read loadType to decide
 * whether to replace or append data and which error to show. A single inflated empty view serves
 * as the loading, empty and error screen. EventBus events keep the grid in step with
 * WallPaperCache and scroll to a given wallpaper.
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
import com.ks.galberio.WallPaperCache;
import com.ks.galberio.R;
import com.ks.galberio.adapter.WallPaperListAdapter;
import com.ks.galberio.entity.WallPaperEntity;
import com.ks.galberio.entity.WallPaperListEvent;
import com.ks.galberio.entity.WallPaperPositionEvent;
import com.ks.galberio.viewmodel.WallPaperViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WallPaperListFragment extends BaseFragment {

    /**
     * Only a value above 0 lets onResume start the first load.
     */
    public int channelId = 0;
    /**
     * Set to true by the first result delivered, null included, after which onResume no longer
     * reloads.
     */
    private boolean isFirstIn = false;
    /**
     * Kind of the latest request: 1 first load, 2 load-more, 3 refresh or retry. The result and
     * error handlers read it to decide how to apply the outcome.
     */
    private int loadType;
    private TextView error_retry;
    private View emptyView;

    private RecyclerView dakacamRecyclerview;
    private SmartRefreshLayout dakacamSmartRefreshLayout;
    private WallPaperListAdapter goodsListAdapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private WallPaperViewModel viewModel;

    private int wallPaperType;

    public static WallPaperListFragment newInstance(int channel, int type) {
        WallPaperListFragment fragment = new WallPaperListFragment();
        Bundle args = new Bundle();
        args.putInt("channel_id", channel);
        args.putInt("wallPaperType", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wall_paper_list;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        EventBusUtil.register(this);
        // Scoped to this fragment, so the view model and its LiveData live until the fragment is
        // destroyed.
        viewModel = new ViewModelProvider(this).get(WallPaperViewModel.class);
        if (getArguments() != null) {
            channelId = getArguments().getInt("channel_id", 0);
            // Defaults to 2 only when arguments exist but lack the key; with no arguments the
            // field stays 0.
            wallPaperType = getArguments().getInt("wallPaperType", 2);
        }
        initView();
        bindListeners();
        observeViewModel();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews so the two event subscribers stop receiving
        // after destroy.
        EventBusUtil.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: with channelId 5 and no result yet, every resume reloads until the first result
        // arrives.
        if (!isFirstIn && channelId > 0) {
            loadType = 1;
            showLoading();
            viewModel.loadWallPapers(channelId, loadType, wallPaperType);
        }
    }


    private void observeViewModel() {
        // Observers use the fragment as lifecycle owner, so results are delivered only while it is
        // at least started.
        viewModel.wallPaperList.observe(this, this::showWallPaperList);
        viewModel.loadFailed.observe(this, this::handleLoadError);
        viewModel.pageLiveData.observe(this, this::handleRefreshState);
        viewModel.noMorePages.observe(this, this::showNoMoreData);
    }

    private void handleRefreshState(Integer pageState) {
        if (pageState == null) {
            return;
        }
        // 2 ends the load-more footer, while 1 and 3 end the pull-to-refresh spinner. The offline
        // paths in onRefresh and onLoadMore push 3 and 2 here.
        switch (pageState) {
            case 2 -> dakacamSmartRefreshLayout.finishLoadMore();
            case 1, 3 ->
                    dakacamSmartRefreshLayout.finishRefresh();
            default -> {
            }
        }
    }


    /**
     * The Boolean value is ignored: any emission marks the list as fully loaded.
     */
    private void showNoMoreData(Boolean b) {
        goodsListAdapter.getLoadMoreModule().loadMoreEnd();
    }

    private void handleLoadError(Boolean empty) {
        // Lost connectivity takes precedence over loadType; the empty flag passed in is not read.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            showNetworkError();
            return;
        }
        // A failed load-more keeps the list and marks the load-more footer as failed.
        if (loadType == 2) {
            showShortToast(R.string.base_response_error_msg);
            goodsListAdapter.getLoadMoreModule().loadMoreFail();
        } else if (loadType == 3) {
            goodsListAdapter.getData();
            // A failed refresh with items already shown only shows a toast, so the old list stays;
            // with no items it shows the error view.
            if (goodsListAdapter.getData().size() > 0) {
                showShortToast(R.string.base_response_error_msg);
            } else {
                showErrorState();
            }
        } else {
            showErrorState();
        }
    }

    private void showWallPaperList(List list) {
        // Marked before the null check, so even a null result stops onResume from reloading.
        isFirstIn = true;
        if (list == null) {
            return;
        }
        if (!list.isEmpty()) {
            dakacamSmartRefreshLayout.setEnableRefresh(true);
            if (this.loadType == 3) {
                goodsListAdapter.setList(list);
            }
            // Load-more appends; any other load type replaces the adapter's data with the new
            // list.
            if (this.loadType == 2) {
                goodsListAdapter.addData(list);
                goodsListAdapter.getLoadMoreModule().loadMoreComplete();

            } else {
                goodsListAdapter.setNewInstance(list);
            }
        } else {
            // An empty page on load-more means the end. Load-more is switched off in the refresh
            // layout as well as in the adapter.
            if (loadType == 2) {
                dakacamSmartRefreshLayout.setEnableLoadMore(false);
                goodsListAdapter.getLoadMoreModule().loadMoreEnd();
            } else if (!NetworkUtil.isNetworkAvailable(getContext())) {
                showNetworkError();

            } else {
                showEmptyState();
            }
        }
    }

    private void bindListeners() {
        error_retry.setOnClickListener(this::onRetryClick);
        dakacamSmartRefreshLayout.setOnRefreshListener(this::onRefresh);
        goodsListAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        goodsListAdapter.setOnItemClickListener(this::onItemClick);
    }

    private void initView() {
        // Inflated with no parent and handed to the adapter as its empty view; the show methods
        // below toggle its loading and error children.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.dakacam_view_empty_layout, null);
        error_retry = emptyView.findViewById(R.id.empty_error_retry);
        dakacamSmartRefreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        dakacamRecyclerview = rootView.findViewById(R.id.recyclerview);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        dakacamRecyclerview.setLayoutManager(staggeredGridLayoutManager);
        goodsListAdapter = new WallPaperListAdapter(null);
        goodsListAdapter.setEmptyView(emptyView);
        // Load-more fires when the user is within three items of the end.
        goodsListAdapter.getLoadMoreModule().setPreLoadNumber(3);
        // 7 dp is converted to pixels for the gap between grid items.
        int space = DensityUtils.dp2px(ApplicationHolder.getApplication(), 7.0F);
        dakacamRecyclerview.addItemDecoration(new OffsetItemDecoration(space));
        dakacamRecyclerview.setAdapter(goodsListAdapter);
        //关闭刷新动画
        dakacamRecyclerview.setItemAnimator(null);
        // The grid starts in the loading state until the first result arrives.
        showLoading();
    }

    private void showLoading() {
        if (emptyView == null) {
            return;
        }
        // Pull-to-refresh stays off while loading; a non-empty result or the empty state turns it
        // back on.
        dakacamSmartRefreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.GONE);
    }

    private void showEmptyState() {
        if (emptyView == null) {
            return;
        }
        // Refresh is enabled and retry hidden here, so pulling down is the way to reload an empty
        // channel.
        dakacamSmartRefreshLayout.setEnableRefresh(true);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ImageView tipImage = emptyView.findViewById(R.id.empty_error_icon);
        tipImage.setImageResource(R.mipmap.base_error_no_data);
        TextView tipText = emptyView.findViewById(R.id.empty_error_tip);
        tipText.setText(R.string.base_empty_msg);
        error_retry.setVisibility(View.GONE);
    }


    private void showErrorState() {
        if (emptyView == null) {
            return;
        }
        // Unlike the empty state, refresh stays disabled and the retry button is the way to
        // reload.
        dakacamSmartRefreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ImageView tipImage = emptyView.findViewById(R.id.empty_error_icon);
        tipImage.setImageResource(R.mipmap.base_error_no_data);
        TextView tipText = emptyView.findViewById(R.id.empty_error_tip);
        tipText.setText(R.string.base_response_error_msg);
        error_retry.setVisibility(View.VISIBLE);
    }

    private void showNetworkError() {
        if (emptyView == null) {
            return;
        }
        dakacamSmartRefreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ImageView tipImage = emptyView.findViewById(R.id.empty_error_icon);
        tipImage.setImageResource(R.mipmap.base_error_no_data);
        TextView tipText = emptyView.findViewById(R.id.empty_error_tip);
        tipText.setText(R.string.base_loading_net_error);
        error_retry.setVisibility(View.VISIBLE);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        WallPaperEntity bean = this.goodsListAdapter.getData().get(position);
        if (bean != null) {
            // Tags the cache before opening the detail screen for this wallpaper's id and type.
            WallPaperCache.getInstance().setUserId("fromList");
            WallPaperDetailActivity.startActivity(this, channelId, bean.wallpaperId, bean.wallpaperType);
        }
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {//刷新无网络
            // No request is made, so 3 is pushed directly to stop the refresh spinner through
            // handleRefreshState.
            viewModel.pageLiveData.setValue(3);
            showShortToast(R.string.common_network_failed);
            return;
        }
        loadType = 3;
        viewModel.loadWallPapers(channelId, loadType, wallPaperType);
    }

    private void onLoadMore() {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {//加载更多无网络
            viewModel.pageLiveData.setValue(2);
            showShortToast(R.string.common_network_failed);
            goodsListAdapter.getLoadMoreModule().loadMoreFail();
            return;
        }

        loadType = 2;
        // Ends any running refresh before the next page is requested.
        dakacamSmartRefreshLayout.finishRefresh();
        viewModel.loadWallPapers(channelId, loadType, wallPaperType);
    }

    private void onRetryClick(View view) {
        showLoading();
        // Uses the refresh type, so a failure with items on screen only shows a toast.
        loadType = 3;
        viewModel.loadWallPapers(channelId, loadType, wallPaperType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(WallPaperListEvent event) {
        // Runs on the main thread and does not read the event's contents, only the cache for this
        // channel and type.
        List<WallPaperEntity> list = WallPaperCache.getInstance().getPages(channelId, wallPaperType);
        if (list != null && goodsListAdapter != null) {
            int togoIndex = list.size();
            int index = goodsListAdapter.getData().size();
            // Appends only the cached tail beyond what the adapter holds, so both lists must share
            // the same leading items. For example, a cache of 30 and an adapter of 20 adds items
            // 20 to 29; a shorter or equal cache adds nothing.
            if (list.size() > goodsListAdapter.getData().size()) {
                goodsListAdapter.addData(list.subList(index, togoIndex));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePosition(WallPaperPositionEvent event) {
        if (event == null) {
            return;
        }
        if (goodsListAdapter != null && staggeredGridLayoutManager != null) {
            // Scans from the end, so the last item with the event's wallpaper id is scrolled to
            // the top with no offset. No match leaves the scroll position unchanged.
            for (int i = goodsListAdapter.getData().size() - 1; i >= 0; i--) {
                if (goodsListAdapter.getData().get(i).wallpaperId == event.wallPaperId) {
                    staggeredGridLayoutManager.scrollToPositionWithOffset(i, 0);
                    break;
                }
            }
        }
    }
}
