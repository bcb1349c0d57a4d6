/*
 * Shows the cartoons from CartoonListViewModel as a two-column grid, with pull-to-refresh and an
 * empty layout that has a retry button. The base class's initViews hook gets the view model, then
 * builds the views, binds listeners and starts the first load. This order matters: bindListeners
 * uses the views and adapter that initViews() creates, and loadData needs the view model. Every
 * load result, whether from the first load, a refresh or a retry, reaches onDataChanged through
 * the cartoonList observer. Tapping an item opens the select page, but only after the login and
 * account checks pass.
 */
package com.dorbeno.cartoon.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseFragment;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.PaddingItemDecoration;
import com.dorbeno.cartoon.R;
import com.dorbeno.cartoon.adapter.CartoonListAdapter;
import com.dorbeno.cartoon.entity.CartoonEntity;
import com.dorbeno.cartoon.vm.CartoonListViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.syridor.common.ApplicationHolder;

import java.util.List;

/**
 * 漫画列表页
 */
public class CartoonListFragment extends BaseFragment {

    private CartoonListViewModel viewModel;

    private CartoonListAdapter adapter;

    private TextView retryButton;

    private SmartRefreshLayout refreshLayout;

    private View emptyLayout;

    private void initViews() {
        emptyLayout = rootView.findViewById(R.id.empty_error_layout);
        refreshLayout = rootView.findViewById(R.id.comics_smartRefreshLayout);
        RecyclerView recyclerView = rootView.findViewById(R.id.comics_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        retryButton = rootView.findViewById(R.id.empty_error_retry);
        // The adapter starts with no data. onDataChanged fills it later through setList.
        adapter = new CartoonListAdapter(null);
        recyclerView.addItemDecoration(new PaddingItemDecoration(DimensionUtils.dp2px(ApplicationHolder.getApplication(), 7.0F)));
        recyclerView.setAdapter(adapter);
        // With no item animator, setList swaps the items without change animations.
        recyclerView.setItemAnimator(null);
    }

    /**
     * Only starts the load. The observer that loadData registers ends the refresh by calling
     * finishRefresh in onDataChanged.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (viewModel != null) {
            viewModel.loadCartoons();
        }
    }

    /**
     * Login is checked first, so a logged-out user goes to the login without the toast.
     * The select page opens only when isLoggedIn is true and isAccountAbnormal is false.
     */
    private void openSelectPage(CartoonEntity cartoonEntity) {
        if (!LoginRouter.isLoggedIn()) {
            LoginRouter.showLogin(getActivity());
            return;
        }
        if (LoginRouter.isAccountAbnormal()) {
            ToastUtils.showLongToastRes(getActivity(), R.string.cartoon_safe_tip);
            return;
        }
        CartoonSelectActivity.startActivity(this, cartoonEntity);
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        retryButton.setOnClickListener(v -> onRetryClick(v));
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    /**
     * Hides the empty layout and shows a cancelable loading indicator before reloading.
     * onDataChanged dismisses the indicator and shows the empty layout again if the new result is
     * also null.
     */
    private void onRetryClick(View v) {
        if (viewModel != null) {
            emptyLayout.setVisibility(View.GONE);
            showDefaultLoadingCancelable(true);
            viewModel.loadCartoons();
        }
    }

    /**
     * The loading indicator shown here is dismissed in onDataChanged when the observer delivers a
     * list.
     */
    private void loadData() {
        showDefaultLoadingCancelable(true);
        viewModel.loadCartoons();
        viewModel.cartoonList.observe(this, cartoons -> onDataChanged(cartoons));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the item from the fragment's adapter field, not from the callback parameter of the
        // same name. A null entry at that position is ignored.
        CartoonEntity entity = (CartoonEntity) this.adapter.getData().get(position);
        if (entity == null) {
            return;
        }
        openSelectPage(entity);
    }

    /**
     * For a null list, the empty layout is shown and the refresh layout is hidden. For a non-null
     * list, the refresh layout is shown again and the grid content is replaced. Only onRetryClick
     * hides the empty layout.
     */
    private void onDataChanged(List<CartoonEntity> data) {
        refreshLayout.finishRefresh();
        dismissLoading();
        if (data == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            return;
        }
        refreshLayout.setVisibility(View.VISIBLE);
        adapter.setList(data);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // ViewModelProvider(this) scopes the view model to this fragment.
        viewModel = new ViewModelProvider(this).get(CartoonListViewModel.class);
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cartoon_fragment;
    }
}
