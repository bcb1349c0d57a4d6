/*
 * Shows one channel's cutout templates in a two-column staggered grid with pull-to-refresh and
 * load-more, and starts a template download when an item is tapped. The first load starts in
 * onResume. Every request goes through CutoutTemplateViewModel.loadPage with a load mode that is
 * also kept in loadMode, so the LiveData observers know whether to replace the list, append to it,
 * or show an empty or error state inside the adapter's empty view. pageNumber values decide which
 * spinner to stop. Banner taps open a web page or a route. Other taps record selectedIndex and
 * start a TemplateDownloadViewModel download, whose status, progress and error code arrive through
 * observers that show a dialog, open the detail screen or clear stored files.
 */
package com.ks.cutout.ui;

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
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.OffsetItemDecoration;
import com.ks.cutout.R;
import com.ks.cutout.adapter.CutoutTemplateListAdapter;
import com.ks.cutout.entity.DakaCamCutEntity;
import com.ks.cutout.viewmodel.CutoutTemplateViewModel;
import com.ks.cutout.viewmodel.TemplateDownloadViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.syridor.common.ApplicationHolder;
import com.syridor.inside.api.reward.RewardAd;

import cutout.TemplateFiles;

import java.util.List;

public class CutoutTemplateListFragment extends BaseFragment {
    /**
     * Modes passed to loadPage and stored in loadMode. The same values also arrive through
     * pageNumber, where 1 and 3 stop the refresh spinner and 2 stops load-more.
     */
    private static final int LOAD_MODE_INITIAL = 1;
    private static final int LOAD_MODE_MORE = 2;
    private static final int LOAD_MODE_REFRESH = 3;

    private View emptyView;
    private TextView retryButton;
    private CutoutTemplateListAdapter templateAdapter;
    private CutoutTemplateViewModel templateViewModel;
    /**
     * Stays 0 when no argument was given; onResume only requests data for a channel above 0.
     */
    public int channelId = 0;
    private SmartRefreshLayout refreshLayout;
    private int loadMode;
    /**
     * Set on the first templateList delivery, even a null one, so that coming back to this page
     * does not trigger another initial load.
     */
    private boolean hasLoaded = false;
    /**
     * Adapter position of the last tapped template, read again when download status arrives, so it
     * must still index the same item in templateAdapter.
     */
    private int selectedIndex;
    private TemplateDownloadViewModel downloadViewModel;
    boolean pendingFlag = false;
    private RewardAd rewardHelper;

    public static CutoutTemplateListFragment newInstance(int channelId) {
        CutoutTemplateListFragment fragment = new CutoutTemplateListFragment();
        Bundle args = new Bundle();
        args.putInt("channel_id", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_cut_fragment_list_detail;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Both ViewModels are scoped to this fragment, so each channel page keeps its own list and
        // download state.
        templateViewModel = new ViewModelProvider(this).get(CutoutTemplateViewModel.class);
        downloadViewModel = new ViewModelProvider(this).get(TemplateDownloadViewModel.class);
        if (getArguments() != null) {
            channelId = getArguments().getInt("channel_id", 0);
        }
        initView();
        bindListeners();
        observeViewModels();
    }

    private void initView() {
        // Inflated without a parent and handed to the adapter as its empty view. The show* methods
        // below switch its loading and error children.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.dakacam_cut_view_empty_layout, null);
        retryButton = emptyView.findViewById(R.id.empty_error_retry);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        RecyclerView rv = rootView.findViewById(R.id.recyclerview);
        rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        templateAdapter = new CutoutTemplateListAdapter(null);
        templateAdapter.setEmptyView(emptyView);
        // With a pre-load number of 3, the adapter asks for more data while three items are still
        // left below the visible ones.
        templateAdapter.getLoadMoreModule().setPreLoadNumber(3);
        int offset = DensityUtils.dp2px(ApplicationHolder.getApplication(), 7.0F);
        rv.addItemDecoration(new OffsetItemDecoration(offset));
        rv.setAdapter(templateAdapter);
        rv.setItemAnimator(null);
        // Starts in the loading state, which also disables pull-to-refresh until data or an empty
        // result arrives.
        showLoading();
    }

    private void observeViewModels() {
        templateViewModel.templateList.observe(this, this::onTemplatesLoaded);
        templateViewModel.errorLiveData.observe(this, this::handleLoadResult);
        templateViewModel.pageNumber.observe(this, this::onRefreshStateChanged);
        templateViewModel.lastPageLiveData.observe(this, this::onLoadMoreEnd);
        downloadViewModel.statusLiveData.observe(this, this::handleTemplateState);
        downloadViewModel.errorCodeLiveData.observe(this, this::onDownloadError);
        downloadViewModel.progressLiveData.observe(this, this::onDownloadProgress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is made here, not in initViews, so it only starts when the page is resumed;
        // hasLoaded keeps it to the first time.
        if (!hasLoaded && channelId > 0) {
            loadMode = LOAD_MODE_INITIAL;
            showLoading();
            templateViewModel.loadPage(channelId, loadMode);
        }
    }

    private void bindListeners() {
        retryButton.setOnClickListener(this::onRetryClick);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        templateAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        templateAdapter.setOnItemClickListener(this::onItemClick);
    }

    private void onTemplatesLoaded(List<DakaCamCutEntity> templates) {
        hasLoaded = true;
        if (templates == null) {
            return;
        }
        // With data, load-more appends and closes the footer, while the other modes replace the
        // adapter's list. An empty result in load-more mode means the end of the list. In other
        // modes it shows a network error when offline, otherwise the no-data state.
        if (!templates.isEmpty()) {
            refreshLayout.setEnableRefresh(true);
            if (loadMode == LOAD_MODE_REFRESH) {
                templateAdapter.setList(templates);
            }
            if (loadMode == LOAD_MODE_MORE) {
                templateAdapter.addData(templates);
                templateAdapter.getLoadMoreModule().loadMoreComplete();
            } else {
                templateAdapter.setNewInstance(templates);
            }
        } else {
            if (loadMode == LOAD_MODE_MORE) {
                refreshLayout.setEnableLoadMore(false);
                templateAdapter.getLoadMoreModule().loadMoreEnd();
            } else {
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    showNetworkError();
                } else {
                    showEmptyState();
                }
            }
        }
    }

    private void onLoadMoreEnd(Boolean isEnd) {
        // Any posted value, true or false, ends load-more and shows the adapter's end footer.
        templateAdapter.getLoadMoreModule().loadMoreEnd();
    }

    private void handleLoadResult(Boolean error) {
        // Being offline always wins and shows the network error. Otherwise a failed load-more only
        // toasts and marks the footer as failed so it can be retried. A failed refresh keeps a
        // list that is already shown and toasts. Only when nothing is shown does the full error
        // page with retry appear.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            showNetworkError();
            return;
        }
        if (loadMode == LOAD_MODE_MORE) {
            showShortToast(R.string.base_response_error_msg);
            templateAdapter.getLoadMoreModule().loadMoreFail();
        } else if (loadMode == LOAD_MODE_REFRESH) {
            if (templateAdapter.getData().size() > 0) {
                showShortToast(R.string.base_response_error_msg);
            } else {
                showResponseError();
            }
        } else {
            showResponseError();
        }
    }

    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        DakaCamCutEntity item = templateAdapter.getData().get(position);
        if (item == null) {
            showShortToast(R.string.cut_template_empty);
            return;
        }
        // Logged-out users are sent to the login before banners or downloads are handled.
        if (!LoginRouter.isLoggedIn()) {
            LoginRouter.showLogin(getActivity());
            return;
        }
        if (item.isBanner()) {
            // Links starting with "http" (which also covers https) open in the in-app web view
            // route with the item name as title. Any other link is handed to AppServiceHelper as a
            // route path.
            if (item.deepLink.startsWith("http")) {
                Bundle args = new Bundle();
                args.putString("title", item.previewName);
                args.putString("url", item.deepLink);
                RouteRequest request = RouteRequest.builder().setContext(view.getContext()).setExtras(args).setPath("/base/webView").build();
                RouteNavigator.getInstance().navigate(request);
            } else {
                RouteRequest request = RouteRequest.builder().setContext(view.getContext()).setPath(item.deepLink).build();
                AppServiceHelper.route(request);
            }
        } else {
            // The index is saved before the download starts so handleTemplateState can find the
            // same item when the status comes back.
            selectedIndex = position;
            downloadViewModel.startDownload(item);
        }
    }

    private void onDownloadProgress(Integer progress) {
        // Example: progress 42 updates the loading dialog to "42%".
        updateLoadingMessage(progress + "%");
    }

    private void onDownloadError(Integer code) {
        showToast(getString(R.string.cut_download_error) + code);
    }

    /**
     * Retry uses refresh mode, so a non-empty result replaces the list and a failure goes through
     * the refresh branch of handleLoadResult.
     */
    private void onRetryClick(View v) {
        showLoading();
        loadMode = LOAD_MODE_REFRESH;
        templateViewModel.loadPage(channelId, loadMode);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            // Posting 3 to pageNumber makes onRefreshStateChanged stop the refresh spinner without
            // a request being made.
            templateViewModel.pageNumber.setValue(LOAD_MODE_REFRESH);
            ToastUtils.showShortToastRes(getActivity(), R.string.common_network_failed);
            return;
        }
        loadMode = LOAD_MODE_REFRESH;
        templateViewModel.loadPage(channelId, loadMode);
    }

    private void onLoadMore() {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            // Posting 2 stops the load-more animation, and loadMoreFail leaves a footer that lets
            // the user try again.
            templateViewModel.pageNumber.setValue(LOAD_MODE_MORE);
            showShortToast(R.string.common_network_failed);
            templateAdapter.getLoadMoreModule().loadMoreFail();
            return;
        }
        loadMode = LOAD_MODE_MORE;
        // Any pull-to-refresh still showing is stopped before more items are requested.
        refreshLayout.finishRefresh();
        templateViewModel.loadPage(channelId, loadMode);
    }

    private void showLoading() {
        // All the state methods do nothing until initView has inflated emptyView.
        if (emptyView == null) {
            return;
        }
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.GONE);
    }

    private void showEmptyState() {
        if (emptyView == null) {
            return;
        }
        // An empty result keeps pull-to-refresh on and hides the retry button, so the user
        // recovers by pulling down. The two error states below turn refresh off and show retry
        // instead.
        refreshLayout.setEnableRefresh(true);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ((ImageView) emptyView.findViewById(R.id.empty_error_icon)).setImageResource(R.mipmap.base_error_no_data);
        ((TextView) emptyView.findViewById(R.id.empty_error_tip)).setText(R.string.cut_default_empty_msg);
        retryButton.setVisibility(View.GONE);
    }

    private void showNetworkError() {
        if (emptyView == null) {
            return;
        }
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ((ImageView) emptyView.findViewById(R.id.empty_error_icon)).setImageResource(R.mipmap.base_error_no_data);
        ((TextView) emptyView.findViewById(R.id.empty_error_tip)).setText(R.string.base_loading_net_error);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void showResponseError() {
        if (emptyView == null) {
            return;
        }
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ((ImageView) emptyView.findViewById(R.id.empty_error_icon)).setImageResource(R.mipmap.base_error_no_data);
        ((TextView) emptyView.findViewById(R.id.empty_error_tip)).setText(R.string.base_response_error_msg);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void handleTemplateState(Integer state) {
        // Status 1 shows the loading dialog. Status 4 checks the adapter, the saved index and the
        // item, and each failed check adds its own digit 1 to 3 to the toast. Statuses 2 and 5 to
        // 11 clear the selected template's stored files and toast with the status number. Any
        // other value is ignored.
        if (state == null) {
            return;
        }
        switch (state) {
            case 1:
                showDefaultLoading();
                break;
            case 4:
                dismissLoading();
                if (templateAdapter == null) {
                    showToast(getString(R.string.cut_template_empty) + "1");
                    return;
                }
                if (selectedIndex >= templateAdapter.getData().size()) {
                    showToast(getString(R.string.cut_template_empty) + "2");
                    return;
                }
                DakaCamCutEntity template = templateAdapter.getData().get(selectedIndex);
                if (template == null) {
                    showToast(getString(R.string.cut_template_empty) + "3");
                    return;
                }
                // The channel and current page are copied onto the entity before it is passed to
                // CutoutTemplateDetailFragment.
                template.setChannel(channelId);
                if (templateViewModel != null) {
                    template.pageNo = templateViewModel.getCurrentPage();
                }
                if (getActivity() != null) {
                    CutoutTemplateDetailFragment.newInstance(getActivity(), template);
                }
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                dismissLoading();
                if (templateAdapter != null && selectedIndex < templateAdapter.getData().size()) {
                    DakaCamCutEntity failedItem = templateAdapter.getData().get(selectedIndex);
                    if (failedItem != null) {
                        TemplateFiles.clearTemplate(failedItem.getTemplateId());
                    }
                }
                showToast(getString(R.string.cut_download_fail) + state);
                break;
        }
    }

    /**
     * Receives both real page-load results and the values posted by onRefresh and onLoadMore when
     * offline. Null and unknown values leave both spinners as they are.
     */
    private void onRefreshStateChanged(Integer refreshStage) {
        if (refreshStage != null) {
            switch (refreshStage) {
                case 1:
                case 3:
                    refreshLayout.finishRefresh();
                    return;
                case 2:
                    refreshLayout.finishLoadMore();
                    return;
                default:
            }
        }
    }
}
