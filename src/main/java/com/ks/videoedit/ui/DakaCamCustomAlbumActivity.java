/*
 * Lets the user pick a local photo for a video-making task (`CustomTaskEntity`), shown in a
 * four-column grid that loads 20 items per page through `LocalVideoViewModel`. `initViews(Bundle)`
 * reads the task from the launching intent, wires the view model, adapter and listeners, then asks
 * for storage permission. Only a grant starts the first load. Results come back through the
 * `mediaList` LiveData into `onMediaLoaded`. `onMediaLoaded` uses `loadType` and `page` to tell a
 * first load, with its retries, from a scroll-triggered next page. Tapping a photo passes its
 * original path and the task to `DakaCamCustomConfirmActivity`.
 */
package com.ks.videoedit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.base.views.BottomSpacingDecoration;
import com.ks.videoedit.R;
import com.ks.videoedit.adapter.DakaCamAlbumFaceAdapter;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamMediaEntity;
import com.ks.videoedit.entity.DakaCamRePlayVideoEvent;
import com.ks.videoedit.vm.LocalVideoViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片选择
 */
public class DakaCamCustomAlbumActivity extends BaseActivity {

    private LocalVideoViewModel viewModel;
    private ImageView backButton;
    private DakaCamAlbumFaceAdapter adapter;
    private CustomTaskEntity templateEntity;
    /**
     * Stays 0 until `loadMedia` first runs, which is why the observer drops any earlier value. It
     * is 1 while the first load and its retries run, and 2 for later pages.
     */
    private int loadType;//1：首次加载，2：分页加载
    /**
     * `loadMedia(1)` resets this to 1 and each later load adds one. A first-load retry also adds
     * one, and an empty later page takes one back.
     */
    private int page = 1; //分页
    private static final int PAGE_SIZE = 20;

    /**
     * This same list is handed to the adapter in `initViews()`. First-load pages, including every
     * retried page, pile up here, while later pages go to the adapter through `addData`.
     */
    private final List<DakaCamMediaEntity> mediaList = new ArrayList<>();

    /**
     * A null result counts as empty in both branches.
     */
    private void onMediaLoaded(ArrayList<DakaCamMediaEntity> photos) {
        dismissLoadingDialog();
        if(photos == null){
            VideoLogger.logObject("素材：-素-材大-小-为-空-");
        }else{
            VideoLogger.logObject("素材：-素-材-大-小-" + photos.size());
        }
        if (loadType == 1) {
            if (photos == null) {
                photos = new ArrayList<>();
            }
            //设置第一次进来显示的数据
            mediaList.addAll(photos);

            //如果首次读取的数据不足一页，重试加载图片列表
            if (mediaList.size() == 0 || mediaList.size() < PAGE_SIZE) {
                VideoLogger.logObject("素材：-首-次读-取-系-统-数-据-不-满-足-30-条-");
                // The first load keeps asking for the next page until at least 20 items have built
                // up or page reaches 10. For example, if page 1 gives 5 items, pages 2 to 10 are
                // requested in turn. Each page is added to the list, and then whatever was
                // collected is shown. The early return leaves `loadType` at 1, so the retry result
                // comes back here again.
                if (page < 10) {
                    page = page + 1;
                    VideoLogger.logObject("素材：-空-素-材-重-试-次--数" + page);
                    viewModel.loadImages(this, page, PAGE_SIZE);
                    return;
                } else {
                    VideoLogger.logObject("素材：-重-试-10-次-仍-然-不-满-足-");
                    if (mediaList.size() > 0) {
                        VideoLogger.logObject("素材：-重-试-10-次-只-展-示不-足-30--条-的-数-据");
                    } else {
                        VideoLogger.logObject("素材：-重-试-10次-数-据-仍-然-为-空-");
                    }
                }
            }
            adapter.setList(mediaList);
        } else {
            adapter.getLoadMoreModule().loadMoreComplete();
            // An empty next page closes load-more and steps page back. A later load-more would
            // then request that same page number again.
            if (photos == null || photos.size() == 0) {
                //没有更多数据时
                adapter.getLoadMoreModule().loadMoreEnd(true);
                page--;
                return;
            }
            adapter.addData(photos);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        adapter.setOnItemClickListener(this::onAlbumItemClick);
    }

    private void onLoadMore() {
        VideoLogger.logObject("素材：-触-发-自-动-加-载");
        loadMedia(2);
    }

    /**
     * `page` is set before `loadType` and the request, so `onMediaLoaded` sees the matching state
     * when the result arrives.
     */
    private void loadMedia(int loadType) {
        if (viewModel == null) {
            return;
        }
        if (loadType == 1) {
            page = 1;
        } else {
            page++;
        }
        this.loadType = loadType;
        this.viewModel.loadImages(this, page, PAGE_SIZE);
    }


    /**
     * Does nothing if the caller is not alive. The task travels as a `Serializable` extra under
     * `param_template`, which `initViews(Bundle)` reads back. Passing 0 and 0 to
     * `overridePendingTransition` turns off the default open animation.
     */
    public static void startActivity(Activity context, CustomTaskEntity templateEntity) {
        if (!ApplicationHolder.isActivityAlive(context)) {
            return;
        }
        Intent intent = new Intent(context, DakaCamCustomAlbumActivity.class);
        intent.putExtra("param_template", templateEntity);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    private void initViews() {
        backButton = findViewById(R.id.select_photo_back);
        RecyclerView recycler = findViewById(R.id.image_album_recycler);
        adapter = new DakaCamAlbumFaceAdapter(mediaList);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new GridLayoutManager(this, GRID_SPAN_COUNT));
        recycler.addItemDecoration(new BottomSpacingDecoration(DensityUtils.dp2px(this, 1.0F)));
        // Asks the load-more module to start the next page while 8 items remain before the end of
        // the grid.
        adapter.getLoadMoreModule().setPreLoadNumber(8);
    }

    private static final int GRID_SPAN_COUNT = 4;

    /**
     * The null check matters because a denied permission puts a single null entry in the list.
     */
    private void onAlbumItemClick(BaseQuickAdapter adapter, View view, int position) {
        DakaCamMediaEntity entity = (DakaCamMediaEntity) this.adapter.getData().get(position);
        if (entity == null) {
            return;
        }
        DakaCamCustomConfirmActivity.startActivity(this, templateEntity, entity.getOriginalPath());
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_custom_activity_face_select;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ImmersionBarUtils.setTitleBarView(findViewById(R.id.select_photo_toolbar));
        if (getIntent() != null) {
            templateEntity = (CustomTaskEntity) getIntent().getSerializableExtra("param_template");
        }
        viewModel = new ViewModelProvider(this).get(LocalVideoViewModel.class);
        initViews();
        bindListeners();
        observeViewModel();
        requestPermissions();
        postDelayedTask(DakaCamCustomAlbumActivity::postRePlayEvent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The 80 ms fade enter and exit transitions are put on the window before `super.onCreate`
        // runs.
        Window window = getWindow();
        window.setEnterTransition(new Fade().setDuration(80));
        window.setExitTransition(new Fade().setDuration(80));
        super.onCreate(savedInstanceState);
    }

    private void observeViewModel() {
        viewModel.mediaList.observe(this, photos -> {
            // A value replayed before this screen asked for any page is not a result of its own.
            if (loadType != 0) {
                onMediaLoaded(photos);
            }
        });

    }

    private void onBackClick(View view) {
        finish();
    }

    private static void postRePlayEvent() {
        EventBusUtil.postEvent(new DakaCamRePlayVideoEvent());
    }

    private void requestPermissions() {
        PermissionRequester.requestStoragePermissionSimple(this, new PermissionResultCallback() {
            @Override
            public void onGranted() {
                super.onGranted();
                loadMedia(1);
            }

            @Override
            public void onDenied() {
                mediaList.add(null);
                adapter.setList(mediaList);
            }
        });
    }

}
