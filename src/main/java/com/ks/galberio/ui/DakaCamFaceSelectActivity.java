/*
 * Shows a grid of the user's photos for choosing a face for a template, with a null cell that
 * leads to the camera. Once storage permission is granted, photos load from MediaViewModel in
 * pages of 20. The first load keeps requesting further pages until at least 20 items are gathered
 * or page 10 is reached, and scrolling near the end loads the next page. The loadType and
 * pageNumber fields decide how onPhotosLoaded handles each result. Choosing a photo opens the
 * confirm screen with its path, and the skip button navigates to the main route.
 */
package com.ks.galberio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.base.views.OffsetItemDecoration;
import com.ks.galberio.R;
import com.ks.galberio.adapter.UserPhotoAdapter;
import com.ks.galberio.entity.DakaCamMediaEntity;
import com.ks.galberio.entity.DakaCamRePlayVideoEvent;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.viewmodel.MediaViewModel;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DakaCamFaceSelectActivity extends BaseActivity {
    private static final int PAGE_SIZE = 20;
    private static final int SPAN_COUNT = 4;
    private UserPhotoAdapter photoAdapter;
    DakaCamTemplateEntity template;
    private MediaViewModel viewModel;
    private ImageView backButton;
    TextView skipButton;
    private int pageNumber = 1;
    private final List<DakaCamMediaEntity> mediaList = new ArrayList<>();
    /**
     * 加载类型
     */
    private int loadType;
    /**
     * Holds the value the view model already had when observing began. onPhotosLoaded compares it
     * by reference and skips it once.
     */
    private Object staleMediaResult;
    /**
     * 权限已经申请
     */
    boolean hasCameraPermission;
    /**
     * Duration in milliseconds of the window fade transitions set in onCreate.
     */
    private final int transitionDuration = 80;


    public static void startActivity(FragmentActivity activity, DakaCamTemplateEntity template) {
        Intent intent = new Intent(activity, DakaCamFaceSelectActivity.class);
        intent.putExtra("param_template", template);
        activity.startActivity(intent);
    }

    private void initViews() {
        backButton = findViewById(R.id.select_photo_back_btn);
        skipButton = findViewById(R.id.select_photo_skip_btn);
        RecyclerView photoRecyclerView = findViewById(R.id.image_album_recyclerview);
        photoAdapter = new UserPhotoAdapter(mediaList);
        photoRecyclerView.setAdapter(photoAdapter);
        photoRecyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        photoRecyclerView.addItemDecoration(new OffsetItemDecoration(DensityUtils.dp2px(this, 1.0F)));
        // Load-more fires once the list scrolls to within 8 items of its end.
        photoAdapter.getLoadMoreModule().setPreLoadNumber(8);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClicked);
        photoAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        photoAdapter.setOnItemClickListener(this::onItemClick);
        skipButton.setOnClickListener(this::onSkipClicked);
    }

    private void observeData() {
        // A value already held by the view model belongs to an earlier instance and is not shown again.
        staleMediaResult = viewModel.mediaList.getValue();
        // LiveData delivers its current value to a new observer right away, and the stale check in
        // onPhotosLoaded absorbs that delivery.
        viewModel.mediaList.observe(this, this::onPhotosLoaded);
    }

    private void onLoadMore() {
        VideoLogger.logObject("素材：触发-自动-加载");
        loadPhotos(2);
    }

    private void requestPermissions() {
        PermissionRequester.requestStoragePermissionSimple(this, new PermissionResultCallback() {
            @Override
            public void onGranted() {
                super.onGranted();
                loadPhotos(1);
            }

            @Override
            public void onDenied() {
                // Without storage access only the null cell is listed, and tapping it asks for the
                // camera (see onItemClick). The flag set here lets CameraPermissionCallback show
                // the skip button if the camera is also denied.
                hasCameraPermission = true;
                mediaList.add(null);
                photoAdapter.setList(mediaList);
            }
        });
    }

    /**
     * @param loadType 1 从第一页重新加载，其他值加载下一页
     */
    private void loadPhotos(int loadType) {
        MediaViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // Type 1 restarts at page 1. Any other type advances one page, and onPhotosLoaded undoes
        // the advance when that page comes back empty.
        if (loadType == 1) {
            pageNumber = 1;
        } else {
            pageNumber += 1;
        }
        this.loadType = loadType;
        vm.loadImages(this, pageNumber, PAGE_SIZE);
    }

    private void onPhotosLoaded(ArrayList<DakaCamMediaEntity> mediaList) {
        // Only the exact list instance held before observing began is ignored, and only once.
        if (mediaList != null && mediaList == staleMediaResult) {
            staleMediaResult = null;
            return;
        }
        dismissLoadingDialog();
        if (mediaList == null) {
            VideoLogger.logObject("素材：素材-大小-为空");
        } else {
            String message = "素材：-素材-大小" + mediaList.size();
            VideoLogger.logObject(message);
        }
        switch (loadType) {
            case 1:
                if (mediaList == null) {
                    // 系统读取媒体文件失败
                    mediaList = new ArrayList<>();
                }
                // During the first load, results accumulate across pages, because loadType stays 1
                // for the follow-up requests below.
                this.mediaList.addAll(mediaList);
                // For example, if page 1 yields 5 photos, page 2 is requested and added, and so
                // on. The loop stops once 20 or more items are gathered or after page 10 has been
                // requested.
                boolean needReLoad = this.mediaList.size() == 0 || this.mediaList.size() < PAGE_SIZE;
                if (needReLoad) {
                    VideoLogger.logObject("素材：首次-读取系统-数据不-满-足30条");
                    // pageNumber < 10 caps the follow-ups at page 10, so at most nine requests
                    // follow the first.
                    if (pageNumber < 10) {
                        pageNumber++;
                        VideoLogger.logObject("素材：空素材-重试-次数" + pageNumber);
                        viewModel.loadImages(this, pageNumber, PAGE_SIZE);
                        return;
                    } else {
                        VideoLogger.logObject("素材：重试10次-仍然不-满足");
                        // 重试10次,仍然无法获取20条数据，只能忍
                        if (this.mediaList.size() > 0) {
                            VideoLogger.logObject("素材：-重试10次只-展示不-足30条-的-数-据");
                        } else {
                            VideoLogger.logObject("素材：重试10次-数据仍然-为空");
                        }
                    }
                }
                // 添加一个虚拟数据占位
                this.mediaList.add(0, null);
                photoAdapter.setList(this.mediaList);
                break;
            default:
                // A later page is appended to the adapter. An empty or null page ends load-more
                // and steps pageNumber back, so that page is not counted as loaded.
                photoAdapter.getLoadMoreModule().loadMoreComplete();
                int loaded = 0;
                if (mediaList != null) {
                    loaded = mediaList.size();
                }
                if (loaded == 0) {
                    photoAdapter.getLoadMoreModule().loadMoreEnd(true);
                    pageNumber -= 1;
                } else {
                    photoAdapter.addData(mediaList);
                }
                break;
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        ImmersionBarUtils.setTitleBarView(findViewById(R.id.select_photo_toolbar));
        viewModel = new ViewModelProvider(this).get(MediaViewModel.class);
        if (getIntent() != null) {
            // The template arrives as the Serializable extra put by startActivity under
            // "param_template", and stays null if the intent lacks it.
            Serializable serializableExtra = getIntent().getSerializableExtra("param_template");
            template = (DakaCamTemplateEntity) serializableExtra;
        }
        // Views must exist before listeners are bound, and observing starts before the permission
        // request can trigger a load.
        initViews();
        bindListeners();
        observeData();
        requestPermissions();
        // A replay event is posted on the event bus one second after setup.
        postDelayedTask(DakaCamFaceSelectActivity::postReplayEvent, 1000L);
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_face_select;
    }


    private void onBackClicked(View view) {
        finish();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DakaCamMediaEntity media = photoAdapter.getData().get(position);
        // The null cell starts the camera permission flow through CameraPermissionCallback instead
        // of passing a photo path.
        if (media == null) {
            PermissionRequester.requestCameraPermissionDefault(this, new CameraPermissionCallback(this));
        } else {
            DakaCamTemplateConfirmActivity.startActivity(this, template, media.originalPath);
        }
    }

    private void onSkipClicked(View view) {
        // FLAG_ACTIVITY_CLEAR_TASK on the route to "/app/main" clears the current task, and finish
        // closes this screen as well.
        RouteNavigator.getInstance()
                .navigate(RouteRequest.builder()
                        .context(this)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .path("/app/main")
                        .build());
        finish();
    }

    private static void postReplayEvent() {
        EventBusUtil.postEvent(new DakaCamRePlayVideoEvent());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window fade transitions are set before super.onCreate, ahead of the base class
        // setup.
        getWindow().setEnterTransition(new Fade().setDuration(transitionDuration));
        getWindow().setExitTransition(new Fade().setDuration(transitionDuration));
        super.onCreate(savedInstanceState);
    }
}
