/*
 * Shows the user's saved custom templates in a paged list that a view model feeds, and lets the
 * user open one template or delete several. Each request sets loadType to 1, 3 or 2 before calling
 * loadTasks, and that shared field later tells onListLoaded and handleRequestResult whether to
 * replace rows, append them or show a full-page state. The view model's LiveData fields deliver
 * rows, errors, page state, end of data and delete results to handler methods, which are
 * registered once during setup. A single manager button cycles between normal, selecting and
 * deleting, and its own label text holds which of these modes is active.
 */
package com.ks.videoedit.ui;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.ks.base.views.BottomSpacingDecoration;
import com.ks.videoedit.R;
import com.ks.videoedit.adapter.DakaCamCustomTasksAdapter;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.vm.CustomTaskViewModel2;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.syridor.common.ApplicationHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 作用: 用户自定义模板列表
 */
public class DakaCamRecordListActivity extends BaseActivity {

    /**
     * Created per activity through ViewModelProvider; its loadTasks and submitTasks calls start
     * every request, and its LiveData outputs are observed in observeViewModel.
     */
    private CustomTaskViewModel2 viewModel;
    private DakaCamCustomTasksAdapter adapter;

    /**
     * Pull refresh is turned off by the loading and error states, and turned back on when rows
     * arrive or the empty page shows.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * Inflated once and given to the adapter as its empty view; the state helpers toggle its
     * loading and error sublayouts rather than swapping views.
     */
    private View emptyView;
    private TextView retryButton;
    /**
     * Its current label is the mode state, which onManagerClick compares against the manage,
     * delete and done strings.
     */
    private TextView managerButton;
    /**
     * Set just before each loadTasks call and read when a result or error arrives, so each
     * response is interpreted by the most recent request type.
     */
    private int loadType;//1 首次加载 2上拉加载更多 3下拉刷新

    /**
     * 显示错误页面
     */
    private void showErrorState() {
        // Each state helper returns early until initViews has inflated the empty view.
        if (emptyView == null) {
            return;
        }
        // Pull refresh is disabled here, so the retry button, which reloads as a refresh, is the
        // way back.
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ((ImageView) emptyView.findViewById(R.id.empty_error_icon)).setImageResource(R.mipmap.base_error_no_data);
        ((TextView) emptyView.findViewById(R.id.empty_error_tip)).setText(R.string.base_response_error_msg);
        retryButton.setVisibility(View.VISIBLE);
    }

    /***
     * 无网络状态
     */
    private void showNetErrorState() {
        if (emptyView == null) {
            return;
        }
        // Unlike showErrorState, this page also hides the manager button.
        managerButton.setVisibility(View.GONE);
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ((ImageView) emptyView.findViewById(R.id.empty_error_icon)).setImageResource(R.mipmap.daka_icon_net_error);
        ((TextView) emptyView.findViewById(R.id.empty_error_tip)).setText(R.string.base_loading_net_error);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载状态
     */
    private void showLoadingState() {
        if (emptyView == null) {
            return;
        }
        refreshLayout.setEnableRefresh(false);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.GONE);
    }


    /**
     * The dialog opens only when at least one row is ticked. Confirming shows the blocking loading
     * dialog and sends the ids, and onDeleteResult removes the rows once submitResult emits;
     * cancelling keeps the selection.
     */
    public void confirmDelete() {
        final List<Integer> selectedIds = getSelectedIds();
        if (selectedIds != null && !selectedIds.isEmpty()) {
            TwoButtonDialog.create(this).setContentText(getString(R.string.custom_delete_template_tip)).setTitleText(getString(R.string.tips)).setListener(new TwoButtonDialog.TwoButtonListener() {
                @Override
                public void onConfirm(TwoButtonDialog dialog) {
                    if (viewModel != null) {
                        showDefaultLoading();
                        viewModel.submitTasks(selectedIds);
                    }
                }

                @Override
                public void onCancel(TwoButtonDialog dialog) {

                }
            }).show();
        }
    }

    /***
     * 切换删除模式
     * @param deleteMode 是否是删除模式
     */
    public void setManagerMode(boolean deleteMode) {
        // Acts only on a real change, then redraws every data row from position 0 so each row
        // shows or hides its selection state.
        if ((adapter != null) && (adapter.isDeleteMode() != deleteMode)) {
            adapter.setDeleteMode(deleteMode);
            List<CustomTaskEntity> list = adapter.getData();
            adapter.notifyItemRangeChanged(0, adapter.getData().size());
        }
    }

    /**
     * Returns null when there is no adapter or no rows, and an empty list when rows exist but none
     * is ticked, so callers check both. Example: rows with ids 5, 8 and 9, where 5 and 9 are
     * ticked, give [5, 9].
     */
    private List<Integer> getSelectedIds() {
        if (adapter == null) {
            return null;
        }
        List<CustomTaskEntity> dataList = adapter.getData();
        if (dataList.isEmpty()) {
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        for (CustomTaskEntity task : dataList) {
            if (task.isDelSelect) {
                ids.add(task.userTemplateId);
            }
        }
        return ids;
    }


    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_custom_activity_record_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The view model must exist before the observers and the first load below use it.
        viewModel = new ViewModelProvider(this).get(CustomTaskViewModel2.class);
        ImmersionBarUtils.setTitleBarView(findViewById(R.id.custom_task_root));
        // Views come first because setListeners and the state helpers dereference refreshLayout,
        // adapter, retryButton and managerButton.
        initViews();
        setListeners();
        observeViewModel();

        //加载数据
        loadType = 1;
        showLoadingState();
        viewModel.loadTasks(loadType);
    }

    private void initViews() {
        ConstraintLayout rootView = (ConstraintLayout) findViewById(R.id.custom_task_root);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        // The root is passed only for layout params and the view is not attached; the adapter
        // attaches it as its empty view.
        emptyView = LayoutInflater.from(this).inflate(R.layout.dakacam_custom_empty_layout, rootView, false);
        View footerView = LayoutInflater.from(this).inflate(R.layout.dakacam_custom_fragment_footer, rootView, false);
        retryButton = emptyView.findViewById(R.id.empty_error_retry);

        RecyclerView recyclerView = findViewById(R.id.custom_task_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Adds 10dp of spacing below each row.
        recyclerView.addItemDecoration(new BottomSpacingDecoration(DensityUtils.dp2px(ApplicationHolder.getApplication(), 10f)));

        // Starts with no data, so the empty view in its loading state shows first.
        adapter = new DakaCamCustomTasksAdapter(null);
        adapter.setUseEmpty(true);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(emptyView);
        adapter.addFooterView(footerView);
        // The next page is requested when three rows remain before the end.
        adapter.getLoadMoreModule().setPreLoadNumber(3);
        managerButton = findViewById(R.id.custom_manager_btn);
    }

    private void setListeners() {
        findViewById(R.id.select_template_back).setOnClickListener(this::onBackClick);
        adapter.setOnItemClickListener(this::onItemClick);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMore);
        retryButton.setOnClickListener(this::onRetryClick);
        managerButton.setOnClickListener(this::onManagerClick);
    }

    private void observeViewModel() {
        showLoadingState();
        // Each LiveData maps to one handler and is bound to this activity's lifecycle.
        viewModel.taskList.observe(this, this::onListLoaded);
        viewModel.loadError.observe(this, this::handleRequestResult);
        viewModel.pageState.observe(this, this::onStateChanged);
        viewModel.noMoreData.observe(this, this::onLoadEnd);
        viewModel.submitResult.observe(this, this::onDeleteResult);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        CustomTaskEntity task = this.adapter.getData().get(position);
        if (task == null) {
            return;
        }
        // In delete mode a tap toggles the row and relabels the button: delete while any row is
        // ticked, done when none is. Ticking and then unticking the only row therefore goes
        // delete, then done.
        if (this.adapter.isDeleteMode()) {
            task.isDelSelect = !task.isDelSelect;
            this.adapter.notifyItemChanged(position);
            List<Integer> selectedIds = getSelectedIds();
            boolean canDelete = (selectedIds != null && !selectedIds.isEmpty());
            if (canDelete) {
                managerButton.setText(R.string.custom_task_delete);
            } else {
                managerButton.setText(R.string.custom_task_done);
            }
            managerButton.setTextColor(Color.parseColor("#FFEB7878"));
        } else {
            // Outside delete mode, the tapped template opens its preview page and this list
            // closes.
            DakaCamTemplateResultActivity.startActivity(this, task);
            finish();
        }

    }

    /**
     * 刷新列表
     *
     * @param layout
     */
    private void onRefresh(RefreshLayout layout) {
        // When offline, page state 3 is posted so the refresh spinner stops, then a toast shows;
        // loadType is left unchanged.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            viewModel.pageState.setValue(3);
            showLongToastById(R.string.common_network_failed);
            return;
        }
        loadType = 3;
        viewModel.loadTasks(loadType);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // When offline, page state 2 closes the refresh layout's load more and the adapter's load
        // more is marked failed.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            viewModel.pageState.setValue(2);
            showLongToastById(R.string.common_network_failed);
            adapter.getLoadMoreModule().loadMoreFail();
            return;
        }
        // Any running pull refresh is closed before the page request goes out.
        refreshLayout.finishRefresh();
        loadType = 2;
        viewModel.loadTasks(loadType);
    }

    /**
     * 加载数据完成
     *
     * @param taskEntities
     */
    private void onListLoaded(List<CustomTaskEntity> taskEntities) {
        if (taskEntities == null) {
            return;
        }

        // Any non-empty page turns pull refresh back on, since the loading and error states turn
        // it off.
        if (!taskEntities.isEmpty()) {
            refreshLayout.setEnableRefresh(true);
            if (loadType == 3) {//刷新
                managerButton.setVisibility(View.VISIBLE);
                adapter.setList(taskEntities);
            } else if (loadType == 2) {//加载更多
                adapter.addData(taskEntities);
                adapter.getLoadMoreModule().loadMoreComplete();
            } else {//初次加载
                managerButton.setVisibility(View.VISIBLE);
                // The first load and refresh reveal the manage button. Refresh replaces the rows with
                // setList, and load more appends them.
                adapter.setNewInstance(taskEntities);
            }
        } else {
            // An empty page during load more means the end: both the refresh layout's and the
            // adapter's load more stop, and true hides the end footer.
            if (loadType == 2) {//加载更多无数据
                refreshLayout.setEnableLoadMore(false);
                adapter.getLoadMoreModule().loadMoreEnd(true);
            } else {
                // An empty first load or refresh shows the offline page when there is no network,
                // and the empty page otherwise.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showNetErrorState();
                } else {
                    showEmptyState();
                }
            }
        }
    }

    /**
     * 显示一页数据加载完成
     *
     * @param canLoadMore
     */
    private void onLoadEnd(Boolean canLoadMore) {
        // Each noMoreData emission ends the adapter's load more with the end footer hidden.
        adapter.getLoadMoreModule().loadMoreEnd(true);
    }


    /**
     * Retry reloads as a refresh, so a success goes through setList and shows the manager button
     * again.
     */
    private void onRetryClick(View view) {
        showLoadingState();
        loadType = 3;
        viewModel.loadTasks(loadType);
    }

    /**
     * Manage enters delete mode and becomes done; delete opens the confirmation; done leaves
     * delete mode and restores the white manage label. onItemClick swaps between delete and done
     * as rows are ticked.
     */
    private void onManagerClick(View view) {
        String text = managerButton.getText().toString();
        if (TextUtils.equals(text, getString(R.string.custom_manager))) {
            setManagerMode(true);
            managerButton.setText(R.string.custom_task_done);
            managerButton.setTextColor(Color.parseColor("#FFEB7878"));

        } else if (TextUtils.equals(text, getString(R.string.custom_task_delete))) {
            confirmDelete();
        } else if (TextUtils.equals(text, getString(R.string.custom_task_done))) {
            setManagerMode(false);
            managerButton.setText(R.string.custom_manager);
            managerButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * 显示无数据空页面
     */
    private void showEmptyState() {
        if (emptyView == null) {
            return;
        }
        // The empty page hides the manager button but keeps pull refresh on so the user can pull
        // again, and it hides retry.
        managerButton.setVisibility(View.GONE);
        refreshLayout.setEnableRefresh(true);
        emptyView.findViewById(R.id.empty_loading).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_error_layout).setVisibility(View.VISIBLE);
        ((ImageView) emptyView.findViewById(R.id.empty_error_icon)).setImageResource(R.mipmap.base_error_no_data);
        ((TextView) emptyView.findViewById(R.id.empty_error_tip)).setText(R.string.default_empty_msg);
        retryButton.setVisibility(View.GONE);

    }

    /**
     * States 1 and 3 close the pull refresh and state 2 closes the refresh layout's load more;
     * null and other values are ignored.
     */
    private void onStateChanged(Integer state) {
        if (state != null) {
            switch (state) {
                case 1:
                case 3:
                    refreshLayout.finishRefresh();
                    break;
                case 2:
                    refreshLayout.finishLoadMore();
                    break;
            }
        }
    }


    /**
     * The dialog from confirmDelete closes first. On success the ticked rows are removed from the
     * adapter's list in place and delete mode ends. Example: rows 5, 8 and 9 with 5 and 9 ticked
     * leave only 8, and the button returns to white manage; if every row is removed, the empty
     * page shows instead.
     */
    private void onDeleteResult(Boolean success) {
        dismissLoadingDialog();
        if (success) {
            showLongToastById(R.string.face_delete_success);
            if (adapter != null) {
                Iterator<?> iterator = adapter.getData().iterator();
                while (iterator.hasNext()) {
                    if (((CustomTaskEntity) iterator.next()).isDelSelect) {
                        iterator.remove();
                    }
                }
                adapter.setDeleteMode(false);
                // A full redraw is used because several positions may have been removed.
                adapter.notifyDataSetChanged();
                if (adapter.getData().isEmpty()) {
                    showEmptyState();
                } else {
                    managerButton.setText(R.string.custom_manager);
                    managerButton.setTextColor(Color.WHITE);
                }
            }


        } else {
            showLongToastById(R.string.face_delete_fail);
        }
    }

    /**
     * The flag's value is not read, so any emission counts as a failure. Being offline wins over
     * loadType except for load more. A failed load more only toasts. A failed refresh keeps the rows already shown and
     * toasts, and shows the error page only when the list is empty.
     */
    private void handleRequestResult(Boolean errored) {
        // When offline with rows on screen, a failed refresh still runs showNetErrorState. The
        // rows stay, because the empty view shows only for an empty list, but the manager button
        // hides and pull refresh turns off.
        if (!NetworkUtil.isNetworkAvailable(this) && loadType != 2) {
            showNetErrorState();
            return;
        }
        if (loadType == 2) {//加载更多
            showLongToastById(R.string.base_response_error_msg);
            adapter.getLoadMoreModule().loadMoreFail();
        } else if (loadType == 3) {//下拉刷新
            List<CustomTaskEntity> taskEntities = adapter.getData();
            if (taskEntities.size() > 0) {
                showLongToastById(R.string.base_response_error_msg);
            } else {
                showErrorState();
            }
        } else {
            showErrorState();
        }

    }

    /**
     * Starts the list with no extras; the list loads itself in initViews.
     */
    public static void startActivity(FragmentActivity activity) {
        Intent intent = new Intent(activity, DakaCamRecordListActivity.class);
        activity.startActivity(intent);
    }
}
