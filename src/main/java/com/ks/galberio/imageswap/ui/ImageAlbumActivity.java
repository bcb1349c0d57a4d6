/*
 * Shows the device's photos in a three-column paged grid and passes the tapped photo, with the
 * template taken from the intent, to ImageConfirmActivity. initViews builds the views and calls
 * observeData, which requests page 1 and subscribes onImagesLoaded to the view model's images
 * LiveData. Every page, first or later, arrives through that one observer. loadData sets the
 * shared page and loadMode before each request, and onImagesLoaded reads loadMode to decide
 * whether to fill the list or append to it.
 */
package com.ks.galberio.imageswap.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.adapter.ImagePhotoAdapter;
import com.ks.galberio.imageswap.entity.ImageEntity;
import com.ks.galberio.imageswap.entity.ImageMediaEntity;
import com.ks.galberio.imageswap.vm.LocalImageViewModel;
import com.syridor.base.views.GridSpacingItemDecoration;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;

import java.util.ArrayList;
import java.util.List;

public class ImageAlbumActivity extends BaseActivity {
    private static final int SPAN_COUNT = 3;
    private static final int PAGE_SIZE = 30;
    private ImageEntity templateEntity;
    private ImagePhotoAdapter adapter;
    private int loadMode;
    private LocalImageViewModel viewModel;
    /**
     * One-based page counter. loadData resets it to 1 for a first load and adds 1 for load-more.
     * onImagesLoaded takes the 1 back when a load-more page comes back empty, so the next
     * load-more asks for that page again.
     */
    private int page = 1;
    private View emptyView;
    /**
     * Collects first-load results across retry pages; only mode 1 adds to it, while load-more
     * pages go straight into the adapter.
     */
    private final List<ImageMediaEntity> photos = new ArrayList<>();

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        if (getIntent() != null) {
            templateEntity = (ImageEntity) getIntent().getSerializableExtra("TemplateEntity");
        }
        View titleBar = findViewById(R.id.select_photo_toolbar);
        ImmersionBarUtils.setTitleBarView(titleBar);
        //  标题栏
        ImageView backView = findViewById(R.id.select_photo_back);
        backView.setOnClickListener(this::onBackClick);

        //空状态图
        emptyView = LayoutInflater.from(this).inflate(R.layout.image_view_list_empty, null);
        TextView emptyTip = emptyView.findViewById(R.id.empty_tip);
        emptyTip.setText(R.string.image_album_empty);

        //  初始化vm
        viewModel = new ViewModelProvider(this).get(LocalImageViewModel.class);

        //  RecycleView配置
        RecyclerView recyclerView = findViewById(R.id.media_recycleView);
        adapter = new ImagePhotoAdapter(null);
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(this, SPAN_COUNT);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(this, SPAN_COUNT));
        // Load-more is requested once the user scrolls to within 10 items of the end, so the next
        // page is fetched before the list runs out.
        adapter.getLoadMoreModule().setPreLoadNumber(10);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        adapter.setOnItemClickListener(this::onItemClick);

        //  监听数据
        observeData();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onLoadMore() {
        loadData(2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_activity_select_photo;
    }

    private void onImagesLoaded(ArrayList<ImageMediaEntity> images) {
        hideLoading();
        // loadMode 1 is the first load, including its retries; any other value is a load-more.
        if (loadMode == 1) {
            if (images == null) {
                images = new ArrayList<>();
            }
            photos.addAll(images);
            //  首次拉取的数据不足pageSize时，继续拉取下一页重试，直到第10页
            if (photos.size() == 0 || photos.size() < PAGE_SIZE) {
                VideoLogger.log("素材：首次读取系统数据不满足30条");
                if (page < 10) {
                    page += 1;
                    VideoLogger.log("素材：空素材重试次数" + page);
                    viewModel.loadImages(this, page, PAGE_SIZE);
                    return;
                } else {
                    VideoLogger.log("素材：重试10次仍然不满足");
                    if (photos.size() > 0) {
                        VideoLogger.log("素材：重试10次只展示不足30条的数据");
                    } else {
                        VideoLogger.log("素材：重试10次数据仍然为空");
                    }
                }
            }
            // The empty view is attached once, only after the first load has finished.
            if (adapter.getEmptyLayout() == null) {
                adapter.setEmptyView(emptyView);
            }
            adapter.setList(photos);
        } else {
            // The footer is completed first in both cases; a null or empty page then ends paging
            // and undoes the page increment made by loadData.
            adapter.getLoadMoreModule().loadMoreComplete();
            if (images == null || images.size() == 0) {
                adapter.getLoadMoreModule().loadMoreEnd();
                page -= 1;
            } else {
                adapter.addData(images);
            }
        }
    }

    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        ImageMediaEntity entity = this.adapter.getData().get(position);
        // The album page finishes after launching the confirm page; the confirm page reopens it
        // when the user wants to pick again.
        ImageConfirmActivity.startActivity(this, templateEntity, entity.originalPath);
        finish();
    }

    private void observeData() {
        showDefaultLoading();
        loadData(1);
        // Registering after the request still delivers the result, since LiveData hands its latest
        // value to a newly added observer.
        viewModel.images.observe(this, this::onImagesLoaded);
    }

    private void loadData(int mode) {
        // viewModel is null until initViews creates it, so an earlier call requests nothing.
        if (viewModel == null) {
            return;
        }
        if (mode == 1) {
            page = 1;
        } else {
            page += 1;
        }
        loadMode = mode;
        viewModel.loadImages(this, page, PAGE_SIZE);
    }

    public static void startActivity(Activity act, ImageEntity templateEntity) {
        // Nothing starts when the calling activity is not alive. The zero transition arguments
        // turn off the open animation.
        if (!ApplicationHolder.isActivityAlive(act)) {
            return;
        }
        Intent intent = new Intent(act, ImageAlbumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TemplateEntity", templateEntity);
        intent.putExtras(bundle);
        act.startActivity(intent);
        act.overridePendingTransition(0, 0);
    }
}
