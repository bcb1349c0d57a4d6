/*
 * Shows the user's image works in a three-column grid with paged loading, and drops an entry when
 * an ImageUpdateWorkEvent names its work id. initViews gets the view model, builds the list, wires
 * the click and load-more listeners, starts the first load and registers on the event bus. Its
 * order matters because the listeners, observers and event handler all use the adapter that
 * initRecyclerView creates. Results arrive through the view model's works LiveData: mode 1
 * replaces the adapter's data and any other mode appends to it. The event-bus registration made in
 * initViews is undone in onDestroy.
 */
package com.ks.galberio.imageswap.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseFragment;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.views.PaddingItemDecoration;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.adapter.ImageWorkAdapter;
import com.ks.galberio.imageswap.entity.ImageUpdateWorkEvent;
import com.ks.galberio.imageswap.entity.ImageWorkInfo;
import com.ks.galberio.imageswap.vm.ImageWorkListViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkListFragment extends BaseFragment {
    private ImageWorkAdapter adapter;

    private ImageWorkListViewModel viewModel;
    private View emptyView;

    private void initRecyclerView() {
        // The empty layout is inflated here but attached only on the first list update, so it does
        // not appear while the first page is still loading.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.image_view_list_empty, null);
        RecyclerView recyclerview = rootView.findViewById(R.id.work_recyclerview);
        recyclerview.addItemDecoration(new PaddingItemDecoration(4));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerview.setLayoutManager(gridLayoutManager);
        // Starts with no data; pages are supplied later through setList and addData.
        adapter = new ImageWorkAdapter(null);
        recyclerview.setAdapter(adapter);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ImageWorkAdapter imageWorkAdapter = (ImageWorkAdapter) adapter;
        // The clicked row is looked up by position in the adapter's current data; a null entry
        // opens nothing.
        ImageWorkInfo workInfo = imageWorkAdapter.getData().get(position);
        if (workInfo != null) {
            ImageResultActivity.startActivity(getActivity(), workInfo, false);
        }
    }

    private void setListeners() {
        adapter.setOnItemClickListener((adpt, view, position) -> onItemClick(adpt, view, position));
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadMore());
    }

    private void loadMore() {
        // Without a network the request is skipped and load-more is marked failed, so the footer
        // leaves its loading state instead of waiting for a result that never comes.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            showShortToast(R.string.common_network_failed);
            adapter.getLoadMoreModule().loadMoreFail();
            return;
        }
        viewModel.loadWorks(2);
    }

    private void observeViewModel() {
        viewModel.loadWorks(1);
        viewModel.works.observe(this, (list) -> onListChanged(list));
        viewModel.noMoreData.observe(this, (over) -> onLoadFinished(over));
    }

    private void onListChanged(List<ImageWorkInfo> workInfos) {
        if (adapter.getEmptyLayout() == null) {
            adapter.setEmptyView(emptyView);
        }
        // A null first-mode result is treated as an empty list. Either way, an empty or null
        // result only ends load-more and leaves the current list as it was.
        if (viewModel.getMode() == 1 && workInfos == null) {
            workInfos = new ArrayList<>();
        }
        if (workInfos == null || workInfos.isEmpty()) {
            adapter.getLoadMoreModule().loadMoreEnd();
        } else {
            // Mode 1 replaces the whole list; any other mode appends the page after the existing
            // items.
            if (viewModel.getMode() == 1) {
                adapter.setList(workInfos);
            } else {
                adapter.addData(workInfos);
            }
            adapter.getLoadMoreModule().loadMoreComplete();
        }
    }

    /**
     * The flag is not read: any emission of noMoreData ends load-more.
     */
    private void onLoadFinished(Boolean overMore) {
        adapter.getLoadMoreModule().loadMoreEnd();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_fragment_work_list;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(ImageWorkListViewModel.class);
        initRecyclerView();
        setListeners();
        observeViewModel();
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWorkInfo(ImageUpdateWorkEvent event) {
        // Events are dropped if they carry no work, if the list has not been built, or if the
        // hosting activity is gone.
        if (event == null || event.imageWorkInfo == null || adapter == null
                || !ApplicationHolder.isActivityAlive(getContext())) {
            return;
        }
        List<ImageWorkInfo> workInfos = adapter.getData();
        if (!workInfos.isEmpty()) {
            for (int i = 0; i < workInfos.size(); i++) {
                ImageWorkInfo info = workInfos.get(i);
                // Only the first item whose non-empty workId equals the event's workId is removed.
                // Items with an empty id never match, so an event with an empty id removes
                // nothing.
                if (TextUtils.isEmpty(info.workId) ? false
                        : TextUtils.equals(info.workId, event.imageWorkInfo.workId)) {
                    VideoLogger.logObject("作品页：删除作品");
                    adapter.removeAt(i);
                    break;
                }
            }
        }
    }
}
