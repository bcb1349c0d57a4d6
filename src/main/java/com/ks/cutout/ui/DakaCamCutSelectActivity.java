/*
 * Lets the user pick a photo for a cutout template, either from recently used files or from a
 * paged gallery grid whose first cell is a camera entry. initViews gets the view models and the
 * template, builds both lists, binds listeners, subscribes to results and finally asks for storage
 * permission, which triggers the first gallery page. Tapping a gallery photo or the camera cell
 * hands off to the confirm screen. Tapping a recent file reuses a cached cutout if one exists;
 * otherwise it runs a chain of view-model results (compressed file, uploaded URL, cutout result)
 * that ends on the render screen. A loading dialog spans that chain and is dismissed at whichever
 * step ends it.
 */
package com.ks.cutout.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.OffsetItemDecoration;
import com.ks.cutout.R;
import com.ks.cutout.adapter.DakaCamCutRecentFaceAdapter;
import com.ks.cutout.adapter.DakaCamImagePhotoAdapter;
import com.ks.cutout.entity.DakaCamCutEntity;
import com.ks.cutout.entity.DakaCamCutImageUrlEntity;
import com.ks.cutout.entity.DakaCamCutMediaEntity;
import com.ks.cutout.view.SpacingItemDecoration;
import com.ks.cutout.viewmodel.CutoutImageViewModel;
import com.ks.cutout.viewmodel.MediaStoreViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;
import com.syridor.common.VideoLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DakaCamCutSelectActivity extends BaseActivity {
    /**
     * Page size for gallery queries; the first load keeps fetching further pages until it has at
     * least this many items or has reached page 10.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Grid column count; it also sets the load-more preload to two rows, 8 items.
     */
    private static final int GRID_SPAN_COUNT = 4;
    private MediaStoreViewModel mediaListViewModel;
    private final List<DakaCamCutMediaEntity> mediaList = new ArrayList<>();
    DakaCamCutEntity templateEntity;
    private DakaCamImagePhotoAdapter photoAdapter;
    private DakaCamCutRecentFaceAdapter recentFaceAdapter;
    private ImageView backButton;
    /**
     * 1-based gallery page last requested; load-more continues from wherever the first-load
     * retries stopped.
     */
    private int page = 1;
    /**
     * Last type passed to requestPage: 1 for the first load, anything else for load-more.
     * onMediaListLoaded uses it to choose between building the list and appending to it.
     */
    private int loadType;
    /**
     * Files from the recent folder, newest first; stays null when the folder is missing or empty.
     */
    private ArrayList<File> recentFiles;
    private CutoutImageViewModel cutImageViewModel;
    private File selectedFile;
    /**
     * MD5 of the chosen recent file, computed in cutRecentFile and sent later with the cutout
     * request.
     */
    private String cutFileHash;
    private final int transitionDuration = 80;
    private TextView faceManagerText;
    private boolean faceManageMode;

    /**
     * Window enter and exit fades of 80 ms are set before super.onCreate runs; they pair with the
     * scene transition options used in startActivity.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 入场动画
        getWindow().setEnterTransition(new Fade().setDuration(transitionDuration));
        // 离场动画
        getWindow().setExitTransition(new Fade().setDuration(transitionDuration));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_cut_activity_select;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {

        ImmersionBarUtils.setTitleBarView(findViewById(R.id.select_photo_toolbar));
        // 初始化ViewModel以及监听数据变化
        mediaListViewModel = new ViewModelProvider(this).get(MediaStoreViewModel.class);
        cutImageViewModel = new ViewModelProvider(this).get(CutoutImageViewModel.class);
        if (getIntent() != null) {
            templateEntity = (DakaCamCutEntity) getIntent().getSerializableExtra("TemplateEntity");
        }
        // Order matters: initViews creates the views and adapters that bindListeners and the
        // observers use. The permission request comes last because granting it starts the first
        // page load.
        initViews();
        bindListeners();
        observeViewModels();
        requestPermissions();
    }

    private void requestPage(int loadType) {
        if (mediaListViewModel == null) {
            return;
        }
        // Example: loadType 1 resets to page 1, while loadType 2 with page 3 requests page 4.
        if (loadType == 1) {
            page = 1;
        } else {
            page += 1;
        }
        this.loadType = loadType;
        mediaListViewModel.loadImages(this, page, PAGE_SIZE);

    }


    private void onPhotoItemClick(BaseQuickAdapter adapter, View view, int i) {
        // A null item is the camera entry, placed by onMediaListLoaded or by a storage denial.
        DakaCamCutMediaEntity entity = (DakaCamCutMediaEntity) photoAdapter.getData().get(i);
        if (entity == null) {
            PermissionRequester.requestCameraPermissionDefault(this, new PermissionResultCallback() {
                @Override
                public void onGranted() {
                    // The camera path passes an empty string in place of a gallery photo path.
                    post(() -> DakaCamCutConfirmActivity.startActivity(DakaCamCutSelectActivity.this, templateEntity, ""));
                }
            });
            return;
        }
        DakaCamCutConfirmActivity.startActivity(this, templateEntity, entity.originalPath);
    }

    private void initViews() {
        backButton = findViewById(R.id.select_photo_back);
        RelativeLayout recentFaceLayout = findViewById(R.id.image_recent_face_layout);
        faceManagerText = findViewById(R.id.image_face_manager);
        RecyclerView recentRecycler = findViewById(R.id.image_recent_recycler);
        RecyclerView albumRecycler = findViewById(R.id.image_album_recycler);
        // 渲染缓存列表
        loadRecentFiles();
        // Without recent files the whole recent section is hidden and recentFaceAdapter stays
        // null, which bindListeners checks.
        if (recentFiles == null || recentFiles.isEmpty()) {
            recentFaceLayout.setVisibility(View.GONE);
        } else {
            recentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recentRecycler.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this, 2.0F)));
            recentFaceLayout.setVisibility(View.VISIBLE);
            recentFaceLayout.setNestedScrollingEnabled(false);
            recentFaceAdapter = new DakaCamCutRecentFaceAdapter(this.recentFiles);
            recentRecycler.setAdapter(recentFaceAdapter);
            // The manage (delete) button appears only when more than one recent file exists.
            faceManagerText.setVisibility(recentFiles.size() > 1 ? View.VISIBLE : View.GONE);
        }
        //渲染相册列表
        photoAdapter = new DakaCamImagePhotoAdapter(mediaList);
        albumRecycler.setAdapter(photoAdapter);
        albumRecycler.setLayoutManager(new GridLayoutManager(this, GRID_SPAN_COUNT));
        albumRecycler.addItemDecoration(new OffsetItemDecoration(DensityUtils.dp2px(this, 1.0F)));
        //设置加载更多的预加载数量
        photoAdapter.getLoadMoreModule().setPreLoadNumber(GRID_SPAN_COUNT * 2);

    }

    private void cutRecentFile() {
        // Needs a picked file that is still on disk and a template, since the cache key uses the
        // template's cutout type.
        if (selectedFile == null || templateEntity == null || !selectedFile.exists()) {
            VideoLogger.logObject("抠图：最近使用文件不存在");
            return;
        }
        //本地已有此文件的抠图结果则直接使用
        cutFileHash = Md5Util.md5File(selectedFile);
        // The cache key is the file MD5 plus the cutout type, so the same photo cut for a
        // different type is processed again.
        String cutFileName = cutFileHash + "_" + templateEntity.cutoutType;
        String cutFilePath = StorageUtil.getOrCreateFilesDir(this, "cutout") + File.separator;
        File localFile = new File(cutFilePath + cutFileName);
        if (localFile.exists()) {
            VideoLogger.logObject("抠图：最近-使用已经-抠图过直接-使用");
            DakaCamCutRenderImageActivity.startActivity(this, templateEntity, localFile.getAbsolutePath());
            // Finishing after the hand-off means going back from the render screen skips this
            // picker.
            finish();
        } else {
            if (cutImageViewModel != null) {
                VideoLogger.logObject("抠图：最近-使用未抠-图过");
                // Files whose name contains camera_ are flagged as camera shots for processImage.
                boolean isCamera = selectedFile.getName().contains("camera_");
                // The dialog shown here stays up until onCompressResult, onUploadUrlResult,
                // onCutResult or onUploadTimeout dismisses it.
                showLoadingById(R.string.cut_request);
                cutImageViewModel.processImage(this, selectedFile.getPath(), isCamera);
            }
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        if (recentFaceAdapter != null) {
            recentFaceAdapter.addChildClickViewIds(R.id.face_delete);
            recentFaceAdapter.setOnItemChildClickListener(this::onRecentFaceDeleteClick);
            recentFaceAdapter.setOnItemClickListener(this::onRecentFaceClick);
        }
        photoAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        photoAdapter.setOnItemClickListener(this::onPhotoItemClick);
        faceManagerText.setOnClickListener(this::onFaceManageClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    //最近照片管理按钮
    private void onFaceManageClick(View v) {
        if (faceManageMode) {
            faceManagerText.setText(R.string.cut_face_manager);
            faceManagerText.setTextColor(Color.BLACK);
            faceManageMode = false;
        } else {
            faceManagerText.setText(R.string.cut_face_done);
            faceManagerText.setTextColor(Color.parseColor("#FF792E"));
            faceManageMode = true;
        }
        // Rebinds every item so the delete icons appear or disappear together.
        recentFaceAdapter.setShowDelete(faceManageMode);
        recentFaceAdapter.notifyDataSetChanged();
    }

    /**
     * 点击最近照片局部删除
     */
    private void onRecentFaceDeleteClick(BaseQuickAdapter adapter, View view, int i) {
        // The bounds check against recentFiles ignores a tap on a position that no longer exists.
        if (recentFiles == null || i >= recentFiles.size()) {
            return;
        }
        File deleteFile = recentFiles.get(i);
        // A file already gone from disk is ignored without any toast.
        if (deleteFile.exists()) {
            boolean isDeleted = deleteFile.delete();
            if (isDeleted) {
                ToastUtils.showShortToastRes(this, R.string.cut_face_delete_success);
                recentFaceAdapter.removeAt(i);
                // After the removal, one or no remaining file turns manage mode off and hides the
                // button, the same rule initViews applies.
                if (recentFiles.size() <= 1) {
                    faceManageMode = false;
                    recentFaceAdapter.setShowDelete(faceManageMode);
                    recentFaceAdapter.notifyDataSetChanged();
                    faceManagerText.setVisibility(View.GONE);
                }
            } else {
                ToastUtils.showShortToastRes(this, R.string.cut_face_delete_fail);
            }
        }
    }

    /**
     * 点击最近照片下的照片
     */
    private void onRecentFaceClick(BaseQuickAdapter adapter, View view, int i) {
        if (recentFiles == null || i >= recentFiles.size()) {
            return;
        }
        // In manage mode a tap on a photo does nothing; only its delete button acts.
        if (!faceManageMode) {
            if (LoginRouter.isAccountAbnormal()) {
                showToastById(com.ks.base.R.string.dakacam_safe_tip);
                return;
            }
            selectedFile = recentFiles.get(i);
            cutRecentFile();
        }
    }

    private void onLoadMore() {
        VideoLogger.logObject("素材：触发自动加载");
        // Type 2 advances the page counter instead of resetting it.
        requestPage(2);
    }

    private void observeViewModels() {
        mediaListViewModel.images.observe(this, this::onMediaListLoaded);
        //处理压缩完成之后的文件
        cutImageViewModel.compressedFile.observe(this, this::onCompressResult);
        cutImageViewModel.uploadResult.observe(this, this::onUploadUrlResult);
        cutImageViewModel.resultLiveData.observe(this, this::onCutResult);
        cutImageViewModel.timeoutLiveData.observe(this, this::onUploadTimeout);

    }

    private void requestPermissions() {
        PermissionRequester.requestStoragePermissionSimple(this, new PermissionResultCallback() {
            @Override
            public void onGranted() {
                super.onGranted();
                requestPage(1);
            }

            @Override
            public void onDenied() {
                // Without storage access the grid holds only the null camera entry.
                mediaList.add(null);
                photoAdapter.setList(mediaList);
            }
        });
    }

    /**
     * Handles both the first load and load-more pages, chosen by loadType.
     */
    private void onMediaListLoaded(ArrayList<DakaCamCutMediaEntity> mediaEntities) {
        dismissLoadingDialog();
        if (mediaEntities == null) {
            VideoLogger.logObject("素材：素材大小为空");
        } else {
            VideoLogger.logObject("素材：素材大小" + mediaEntities.size());
        }
        //首次加载
        if (loadType == 1) {
            //为空也需要使用空的补充到列表中
            ArrayList<DakaCamCutMediaEntity> resultList = mediaEntities == null ? new ArrayList<>() : mediaEntities;
            mediaList.addAll(resultList);
            // The first load keeps pulling pages until it has PAGE_SIZE items. Returning early
            // keeps loadType at 1, so the next result is accumulated too. Example: pages 1 and 2
            // return 12 and 9 items, giving 21, so no page 3 is requested.
            if (mediaList.size() == 0 || mediaList.size() < PAGE_SIZE) {
                VideoLogger.logObject("素材：首次读取系统数据不满足30条");
                // Starting from page 1 this allows at most ten requests: after page 10's result,
                // page < 10 fails and whatever was gathered is shown.
                if (page < 10) {
                    page += 1;
                    VideoLogger.logObject("素材：空素材重试次数" + page);
                    mediaListViewModel.loadImages(this, page, PAGE_SIZE);
                    return;
                } else {
                    VideoLogger.logObject("素材：重试10次仍然不满足");
                    if (mediaList.size() > 0) {
                        VideoLogger.logObject("素材：重试10次只展示不足30条的数据");
                    } else {
                        VideoLogger.logObject("素材：重试10次数据仍然为空");
                    }
                }
            }
            // The first load puts a null camera entry at position 0, which onPhotoItemClick treats
            // as the camera tap.
            mediaList.add(0, null);
            //首项为空，作为相机入口
            photoAdapter.setList(mediaList);
        } else {
            photoAdapter.getLoadMoreModule().loadMoreComplete();
            if (mediaEntities == null || mediaEntities.size() == 0) {
                //所有数据已经加载完
                photoAdapter.getLoadMoreModule().loadMoreEnd(true);
                // Steps back so the counter points at the last page that returned data.
                page -= 1;
            } else {
                photoAdapter.addData(mediaEntities);
            }
        }
    }


    /**
     * 读取最近使用的图片文件
     */
    private void loadRecentFiles() {
        String recentPath = StorageUtil.getOrCreateFilesDir(this, "recent") + File.separator;
        if (TextUtils.isEmpty(recentPath)) {
            return;
        }
        File fileRoot = new File(recentPath);
        if (!fileRoot.exists()) {
            return;
        }
        File[] grandFiles = fileRoot.listFiles();
        if ((grandFiles == null) || (grandFiles.length == 0)) {
            return;
        }
        recentFiles = new ArrayList<>(Arrays.asList(grandFiles));
        //文件按照修改时间倒序
        Collections.sort(recentFiles, DakaCamCutSelectActivity::compareByLastModified);
    }

    /**
     * Sorts newest first. With file1 modified at 2000 and file2 at 1000, Long.compare(1000, 2000)
     * is -1, so file1 comes first. A null file1 or a missing file2 also puts file1 first.
     */
    private static int compareByLastModified(File file1, File file2) {
        if (file1 == null || !file2.exists()) {
            return -1; // 将 null 排在前面
        }
        return Long.compare(file2.lastModified(), file1.lastModified());
    }

    private void onCompressResult(File file) {
        if (file != null) {
            // The compressed file is uploaded next, and its outcome arrives in onUploadUrlResult.
            cutImageViewModel.uploadImage(this, file);
        } else {
            dismissLoadingDialog();
            showLongToastById(R.string.cut_compress_fail);
        }
    }


    private void onUploadUrlResult(String url) {
        if (TextUtils.isEmpty(url)) {
            //没有返回
            dismissLoadingDialog();
            showLongToastById(R.string.cut_upload_fail);
        } else {
            if (templateEntity == null) {
                dismissLoadingDialog();
                return;
            }
            // A URL starting with http goes on to the cutout request, and the dialog stays up for
            // onCutResult. A value starting with ( is treated as error text and shown inside the
            // failure message.
            if (url.startsWith("http")) {
                cutImageViewModel.requestCutout(templateEntity.cutoutType, cutFileHash, url, templateEntity.getTemplateId());
            } else if (url.startsWith("(")) {
                dismissLoadingDialog();
                showToast(getString(R.string.cut_upload_fail_reason, url));
            }
        }
    }


    private void onCutResult(DakaCamCutImageUrlEntity response) {
        dismissLoadingDialog();
        if (response == null) {
            showLongToastById(R.string.cut_request_fail);
        } else {
            // On success the render screen gets the segmented image URL and this picker closes.
            if (response.isSuccess()) {
                DakaCamCutRenderImageActivity.startActivity(this, templateEntity, response.segmentImageUrl);
                finish();
            } else {
                showToast(response.msg);
            }
        }
    }

    private void onUploadTimeout(Boolean timeOut) {
        // Only a true value acts: it ends the wait and shows a timeout tip through the application
        // context.
        if (timeOut) {
            dismissLoadingDialog();
            ToastUtils.showShortToast(ApplicationHolder.getApplication(), getString(R.string.cut_timeout_tips));
        }
    }


    /**
     * Passes the template under the TemplateEntity key that initViews reads back. It starts with a
     * scene transition alongside the window fades set in onCreate.
     */
    public static void startActivity(Activity activity, DakaCamCutEntity entity) {

        Intent requestIntent = new Intent(activity, DakaCamCutSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TemplateEntity", entity);
        requestIntent.putExtras(bundle);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity);
        activity.startActivity(requestIntent, options.toBundle());
    }
}
