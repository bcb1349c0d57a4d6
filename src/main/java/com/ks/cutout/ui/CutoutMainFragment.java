/*
 * Shows the home list of template channels and opens a channel's template list when a row is
 * tapped. initViews finds the views, builds the adapter over the shared channelTabs list and then
 * calls observeChannels, which starts the channel config load and listens for results. Each result
 * either refills channelTabs and shows the list, or swaps in the empty/error layout. That layout's
 * retry button asks the same view model to load again.
 */
package com.ks.cutout.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ks.base.application.BaseFragment;
import com.ks.base.entity.BaseChannelConfig;
import com.ks.base.entity.BaseChannelTab;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.base.views.BottomSpacingDecoration;
import com.ks.cutout.R;
import com.ks.cutout.adapter.DakaCamCutMainAdapter;
import com.ks.cutout.viewmodel.ChannelConfigViewModel;
import com.syridor.common.ApplicationHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 模版频道列表Fragment --主页
 */
public class CutoutMainFragment extends BaseFragment {

    /**
     * The first load and the retry button both call loadChannelConfig on this instance, whose
     * channelConfig LiveData is observed once in observeChannels.
     */
    private ChannelConfigViewModel channelViewModel = new ChannelConfigViewModel();
    private DakaCamCutMainAdapter channelAdapter;
    private RecyclerView channelRecycler;
    /**
     * List handed to the adapter; each non-empty result clears and refills it in place rather than
     * replacing it, and click positions are looked up in it.
     */
    private List<BaseChannelTab> channelTabs = new ArrayList<>();
    private View retryButton;
    private View emptyView;
    private TextView emptyTipText;

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_cut_activity_main;
    }


    private void initChildViews() {
        channelRecycler =  rootView.findViewById(R.id.main_recyclerView);
        emptyView =  rootView.findViewById(R.id.empty_error_layout);
        emptyTipText =  rootView.findViewById(R.id.empty_error_tip);
        retryButton =  rootView.findViewById(R.id.empty_error_retry);
        retryButton.setOnClickListener(retryClickListener);

    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        ImmersionBarUtils.setTitleBarView( rootView.findViewById(R.id.main_root_layout));
        initChildViews();
        channelAdapter = new DakaCamCutMainAdapter(channelTabs);
        channelRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds 2 dp of spacing below each row, converted to pixels with the application context.
        channelRecycler.addItemDecoration(new BottomSpacingDecoration(DimensionUtils.dp2px(ApplicationHolder.getApplication(), 2.0F)));
        channelRecycler.setAdapter(channelAdapter);
        // Runs after the views and adapter exist because the observer touches emptyView,
        // channelRecycler and channelAdapter.
        observeChannels();
        channelAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // Guards against a position that no longer exists after the list was cleared and
                // refilled.
                if (channelTabs.size() > i) {
                    BaseChannelTab channelTab = channelTabs.get(i);
                    DakaCamListActivity.startActivity(getActivity(), channelTab.channelId, channelTab.channelName);
                }
            }
        });

    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == retryButton) {
                //重新获取频道配置
                channelViewModel.loadChannelConfig();
                // Hides the error layout before reloading; the observer shows it again if the new
                // result is still empty.
                emptyView.setVisibility(View.GONE);
                loadData(null, false);
            }
        }
    };


    private void observeChannels() {
        if (channelViewModel == null) {
            channelViewModel = new ViewModelProvider(this).get(ChannelConfigViewModel.class);
        }
        // The loading indicator shown here is dismissed by the next onChanged call, whether or not
        // the result has channels.
        showDefaultLoading();
        //去加载频道配置
        channelViewModel.loadChannelConfig();
        channelViewModel.channelConfig.observe(this, new Observer<BaseChannelConfig>() {
            @Override
            public void onChanged(BaseChannelConfig channelConfig) {
                dismissLoading();
                // A null config, a null list and an empty list all count as failure and show the
                // empty/error layout in place of the recycler.
                if (channelConfig != null && channelConfig.list != null && channelConfig.list.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    channelRecycler.setVisibility(View.VISIBLE);
                    channelTabs.clear();
                    channelTabs.addAll(channelConfig.list);
                    channelAdapter.notifyDataSetChanged();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    channelRecycler.setVisibility(View.GONE);
                }
            }
        });

    }

}
