/*
 * Lets the user pick a photo for a cartoon template taken from the intent, from an album grid
 * paged through LocalImageViewModel with a camera tile, or from a row of recent face files. Media
 * loading starts once storage permission is granted, and the first load keeps fetching pages until
 * a page's worth is gathered. Album taps and the camera tile lead to CartoonConfirmActivity, while
 * a recent-face tap runs ImageRecognizeViewModel's compress, upload and recognize chain, each step
 * observed here and feeding the next. The recognition result routes to payment, the result screen
 * or the wait screen.
 */
package com.dorbeno.cartoon.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.PaddingItemDecoration;
import com.dorbeno.cartoon.R;
import com.dorbeno.cartoon.adapter.CartoonPhotoAdapter;
import com.dorbeno.cartoon.adapter.CartoonRecentFaceAdapter;
import com.dorbeno.cartoon.entity.CartoonEntity;
import com.dorbeno.cartoon.entity.CartoonMediaEntity;
import com.dorbeno.cartoon.entity.CartoonResult;
import com.ks.cutout.view.SpacingItemDecoration;
import com.dorbeno.cartoon.vm.ImageRecognizeViewModel;
import com.dorbeno.cartoon.vm.LocalImageViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;
import com.syridor.common.VideoLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CartoonSelectActivity extends BaseActivity {

    /**
     * Number of columns in the album grid.
     */
    private static final int SPAN_COUNT = 4;
    /**
     * Items requested per page; also the minimum the first load tries to gather before showing the
     * grid.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Backing list for the photo adapter; a null entry is the camera tile, and when storage
     * permission is denied that is its only entry.
     */
    private final List<CartoonMediaEntity> photoList = new ArrayList<>();
    private CartoonRecentFaceAdapter recentFaceAdapter;
    private LocalImageViewModel localImageViewModel;
    private CartoonPhotoAdapter photoAdapter;
    private ImageRecognizeViewModel cartoonViewModel;
    /**
     * 1-based page of the last media request; reset by loadMedia(1), raised by load-more and by
     * first-load retries, and lowered again when load-more returns nothing.
     */
    private int pageIndex = 1;
    /**
     * 1 for the first load, 2 for load-more; set by loadMedia and read in onMediaLoaded to choose
     * how the reply is merged.
     */
    private int loadType;  //下拉刷新或者加载更多
    private TextView faceManagerButton;
    private ImageView backButton;
    private boolean manageMode;
    /**
     * Face files from the videoFace directory, newest first; stays null when the directory is
     * missing or empty.
     */
    private ArrayList<File> recentFaces;
    /**
     * MD5 of the last file given to uploadPhoto, passed to recognize once the upload succeeds.
     */
    private String fileKey;
    /**
     * Package-private so CameraPermissionCallback can pass it on; null when the intent has no
     * "entity" extra.
     */
    CartoonEntity entity;

    @Override
    protected int getLayoutId() {
        return R.layout.cartoon_activity_select;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        getWindow().setEnterTransition(new Fade().setDuration(80));
        getWindow().setExitTransition(new Fade().setDuration(80));
        ImmersionBarUtils.setTitleBarView(findViewById(R.id.select_photo_toolbar));
        localImageViewModel = new ViewModelProvider(this).get(LocalImageViewModel.class);
        cartoonViewModel = new ViewModelProvider(this).get(ImageRecognizeViewModel.class);
        if (getIntent() != null) {
            // Read before initViews(), which uses it to load the template's before and after
            // images.
            entity = (CartoonEntity) getIntent().getSerializableExtra("entity");
        }
        initViews();
        bindListeners();
        observeViewModels();
        // Observers are attached first, since a grant starts media loading whose results arrive
        // through them.
        requestPermission();
    }

    private void requestPermission() {
        PermissionRequester.requestStoragePermissionSimple(this, new PermissionResultCallback() {
            @Override
            public void onGranted() {
                super.onGranted();
                loadMedia(1);
            }

            @Override
            public void onDenied() {
                // Without storage access the grid shows only the camera tile.
                photoList.add(null);
                photoAdapter.setList(photoList);
            }
        });
    }

    /**
     * The entity travels in a Bundle under "entity", and the scene transition from the fragment's
     * activity goes with the 80ms Fade transitions set in initViews.
     */
    public static void startActivity(Fragment fragment, CartoonEntity entity) {
        Intent intent = new Intent(fragment.getActivity(), CartoonSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        intent.putExtras(bundle);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity());
        fragment.startActivity(intent, options.toBundle());
    }

    private void observeViewModels() {
        localImageViewModel.mediaList.observe(this, this::onMediaLoaded);
        cartoonViewModel.compressedFile.observe(this, this::onCompressed);
        cartoonViewModel.uploadPath.observe(this, this::onUploadResult);
        cartoonViewModel.recognitionResult.observe(this, this::onMakeResult);
        cartoonViewModel.timeoutEvent.observe(this, this::onMakeTimeout);
    }

    /**
     * A null file means compression failed; the chain stops, so the loading shown by uploadPhoto
     * is hidden here.
     */
    private void onCompressed(File file) {
        if (file != null) {
            cartoonViewModel.upload(this, file);
        } else {
            hideLoading();
            showLongToastById(R.string.cartoon_compress_fail);
        }
    }

    private void onUploadResult(String originUrl) {
        if (!TextUtils.isEmpty(originUrl)) {
            // With no template entity there is no cartoon type to request, so the chain ends with
            // no message.
            if (entity == null) {
                hideLoading();
                return;
            }
            // fileKey was set by uploadPhoto before compression, so it belongs to the same file.
            cartoonViewModel.recognize(fileKey, originUrl, entity.cartoonType);
        } else {
            hideLoading();
            showLongToastById(R.string.cartoon_upload_fail);
        }
    }

    private void onMediaLoaded(ArrayList<CartoonMediaEntity> mediaList) {
        hideLoading();
        if (mediaList == null)
            VideoLogger.logObject("素材：素材大小为空");
        else
            VideoLogger.logObject("素材：素材大小" + mediaList.size());

        // First load: pages are accumulated until PAGE_SIZE items are gathered or the page index
        // reaches 10. Example: pages of 6 give 6, 12, 18 and then 24 items, so the fourth reply
        // ends the loop with pageIndex 4.
        if (loadType == 1) {
            ArrayList<CartoonMediaEntity> dataList = mediaList;
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            photoList.addAll(dataList);
            if (photoList.size() == 0 || photoList.size() < PAGE_SIZE) {
                VideoLogger.logObject("素材：首次读取系统数据不满足30条");
                if (pageIndex < 10) {
                    pageIndex++;
                    VideoLogger.logObject("素材：空素材重试次数" + pageIndex);
                    // Calls the view model directly rather than loadMedia, so loadType stays 1 and
                    // the reply is again merged as a first load.
                    localImageViewModel.loadMedia(this, pageIndex, PAGE_SIZE);
                    return;
                } else {
                    VideoLogger.logObject("素材：重试10次仍然不满足");
                    if (photoList.size() > 0) {
                        VideoLogger.logObject("素材：重试10次只展示不足30条的数据");
                    } else {
                        VideoLogger.logObject("素材：重试10次数据仍然为空");
                    }
                }
            }
            // The camera tile goes in at index 0 only after accumulation stops; the early return
            // above skips it.
            photoList.add(0, null);
            photoAdapter.setList(photoList);
        } else {
            // Load-more: the loading state is closed in both branches. An empty page marks the end
            // and undoes the increment from loadMedia(2), so pageIndex names the last page that
            // had data.
            photoAdapter.getLoadMoreModule().loadMoreComplete();
            if (mediaList == null || mediaList.size() == 0) {
                photoAdapter.getLoadMoreModule().loadMoreEnd(true);
                pageIndex--;
            } else {
                photoAdapter.addData(mediaList);
            }
        }
    }

    /**
     * Orders files newest first: 1 when o1 is older, 0 for equal times, -1 when o1 is newer. For
     * example, times 100 and 200 give 1, so the file from 200 sorts ahead; a null o1 also sorts
     * ahead.
     */
    private static int compareByModified(File o1, File o2) {
        if (o1 == null) {
            return -1;
        }
        if (o2.exists() && o2.exists()) {
            if (o1.lastModified() < o2.lastModified()) {
                return 1;
            }
        }
        return o1.lastModified() == o2.lastModified() ? 0 : -1;
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        // recentFaceAdapter exists only when initViews found faces, hence the null check.
        if (recentFaceAdapter != null) {
            recentFaceAdapter.addChildClickViewIds(R.id.face_delete);
            recentFaceAdapter.setOnItemChildClickListener((adapter, view, position) -> onFaceDeleteClick(adapter, view, position));
            recentFaceAdapter.setOnItemClickListener((adapter, view, position) -> onRecentFaceClick(adapter, view, position));
        }
        photoAdapter.getLoadMoreModule().setOnLoadMoreListener(CartoonSelectActivity.this::onLoadMore);
        photoAdapter.setOnItemClickListener((adapter, view, position) -> onPhotoClick(adapter, view, position));
        faceManagerButton.setOnClickListener(v -> onManagerToggle(v));
    }

    /**
     * Flips manage mode along with the button's label and colour, then passes the mode to the
     * adapter and redraws every row.
     */
    private void onManagerToggle(View v) {
        if (manageMode) {
            faceManagerButton.setText(R.string.cartoon_manager);
            faceManagerButton.setTextColor(Color.WHITE);
            manageMode = false;
        } else {
            faceManagerButton.setText(R.string.cartoon_done);
            faceManagerButton.setTextColor(Color.parseColor("#FF792E"));
            manageMode = true;
        }
        recentFaceAdapter.setDeleteMode(manageMode);
        recentFaceAdapter.notifyDataSetChanged();
    }

    /**
     * Reached only through the face_delete child view. The file is deleted from disk first, and
     * the row is removed from the adapter only when that succeeds; a file that no longer exists is
     * skipped with no message.
     */
    private void onFaceDeleteClick(BaseQuickAdapter adapter, View view, int position) {
        if (recentFaces != null && position < recentFaces.size()) {
            File file = recentFaces.get(position);
            if (file.exists()) {
                if (file.delete()) {
                    ToastUtils.showShortToastRes(this, R.string.cartoon_face_delete_success);
                    recentFaceAdapter.removeAt(position);
                    // Once one face or none remains, manage mode is left and the manager button
                    // hidden, as initViews does for a single face.
                    if (recentFaces.size() <= 1) {
                        manageMode = false;
                        recentFaceAdapter.setDeleteMode(false);
                        recentFaceAdapter.notifyDataSetChanged();
                        // 如果只剩一个头像,则直接隐藏管理按钮
                        faceManagerButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.showShortToastRes(this, R.string.cartoon_face_delete_fail);
                }
            }
        }
    }

    private void onRecentFaceClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps are ignored in manage mode, so picking a face to delete never starts a cartoon
        // request.
        if (recentFaces != null && position < recentFaces.size() && !manageMode) {
            File file = recentFaces.get(position);
            uploadPhoto(file.getAbsolutePath());
        }
    }

    /**
     * Every outcome hides the loading shown since uploadPhoto. needPayVip is checked before
     * isSuccess. A successful result takes the template's isVip; guests go straight to the result
     * screen and others to the wait screen, and then onBackPressed closes this screen. Any other
     * result shows its msg.
     */
    private void onMakeResult(CartoonResult result) {
        hideLoading();
        if (result == null) {
            showLongToastById(R.string.cartoon_request_making_fail);
        } else {
            if (result.needPayVip()) {
                PayRouter.startPayment(this, "candy://daka.camera/app/main");
            } else if (result.isSuccess()) {
                result.isVip = entity.isVip;
                if (LoginRouter.isGuest()) {
                    CartoonResultActivity.startActivity(this, result);
                } else {
                    CartoonWaitActivity.startActivity(this, result,entity);
                }
                onBackPressed();
            } else {
                showToast(result.msg);
            }
        }
    }

    private void onMakeTimeout(Boolean timeout) {
        // The Boolean is unboxed, so only a true value hides loading and shows the timeout toast
        // on the application context.
        if (timeout) {
            hideLoading();
            ToastUtils.showShortToast(ApplicationHolder.getApplication(), getString(R.string.cartoon_timeout_tips));
        }
    }

    private void onPhotoClick(BaseQuickAdapter adapter, View view, int position) {
        // The local entity is the tapped media item and shadows the template field, which is
        // reached below as this.entity. A null item is the camera tile: camera permission is
        // requested, and CameraPermissionCallback opens the confirm screen with an empty path.
        CartoonMediaEntity entity = photoAdapter.getData().get(position);
        if (entity == null) {
            PermissionRequester.requestCameraPermissionDefault(this, new CameraPermissionCallback(this));
        } else {
            CartoonConfirmActivity.startActivity(this, this.entity, entity.originalPath);
        }
    }

    private void onLoadMore() {
        VideoLogger.logObject("素材：触发自动加载");
        loadMedia(2);
    }

    private void uploadPhoto(String path) {
        // When isAccountAbnormal() is true it shows the tip and nothing is compressed.
        if (LoginRouter.isAccountAbnormal()) {
            showToastById(R.string.cartoon_safe_tip);
            return;
        }
        // Loading stays up across compress, upload and recognize; each failure branch and
        // onMakeResult hide it.
        showLoadingById(R.string.cartoon_making_request);
        fileKey = Md5Util.md5File(new File(path));
        if (!TextUtils.isEmpty(path)) {
            // Paths containing "camera_" are flagged to compress as camera shots.
            boolean isCameraShot = path.contains("camera_");
            cartoonViewModel.compress(this, path, isCameraShot);
        }
    }

    private void loadMedia(int type) {
        if (localImageViewModel == null) {
            return;
        }
        // Type 1 restarts at page 1 and any other type moves to the next page; loadType records
        // which, so onMediaLoaded knows whether to accumulate or append.
        if (type == 1) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        loadType = type;
        //加载图片
        localImageViewModel.loadMedia(this, pageIndex, PAGE_SIZE);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Leaves recentFaces as it was (null on first use) when the directory is missing or has no
     * entries; otherwise it lists every entry and sorts it newest first.
     */
    private void loadRecentFaces() {
        String faceDir = StorageUtil.getOrCreateFilesDir(this, "videoFace");
        String dir = faceDir + File.separator;
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File directory = new File(dir);
        if (!directory.exists()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        recentFaces = new ArrayList<>(Arrays.asList(files));
        Collections.sort(recentFaces, (o1, o2) -> compareByModified(o1, o2));
    }

    private void initViews() {
        backButton = findViewById(R.id.select_photo_back);
        ImageView leftImage = findViewById(R.id.cartoon_src_img);
        ImageView rightImage = findViewById(R.id.cartoon_dst_img);
        RelativeLayout recentFaceLayout = findViewById(R.id.cartoon_recent_face_layout);
        faceManagerButton = findViewById(R.id.cartoon_face_manager);
        RecyclerView recentFaceRecycler = findViewById(R.id.cartoon_recent_recycler);
        RecyclerView photoRecycler = findViewById(R.id.cartoon_album_recycler);
        if (entity != null) {
            ColorDrawable placeHolder = new ColorDrawable(GlideImageLoader.randomColor());
            // The template previews use a random-colour placeholder and error image, a centre crop
            // with 8dp corners, and skip both the memory cache and the disk cache.
            RequestOptions options = new RequestOptions().placeholder(placeHolder).error(placeHolder)
                    .transform(new CenterCrop(), new RoundedCorners(DimensionUtils.dpToPx(this, 8)))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            GlideImageLoader.loadImageWithOptions(this, entity.originalPic, leftImage, options);
            GlideImageLoader.loadImageWithOptions(this, entity.finalPic, rightImage, options);
        }
        //初始化最近人脸的查看
        loadRecentFaces();
        // With no faces the whole section is hidden and recentFaceAdapter stays null.
        if (recentFaces == null || recentFaces.isEmpty()) {
            recentFaceLayout.setVisibility(View.GONE);
        } else {
            recentFaceRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            recentFaceRecycler.addItemDecoration(new SpacingItemDecoration(DimensionUtils.dpToPx(this, 2)));
            recentFaceLayout.setVisibility(View.VISIBLE);
            recentFaceLayout.setNestedScrollingEnabled(false);
            recentFaceAdapter = new CartoonRecentFaceAdapter(recentFaces);
            recentFaceRecycler.setAdapter(recentFaceAdapter);
            // The manager button appears only when there are two or more faces.
            faceManagerButton.setVisibility(recentFaces.size() <= 1 ? View.GONE : View.VISIBLE);
        }
        //初始化素材列表
        photoAdapter = new CartoonPhotoAdapter(photoList);
        // The adapter is built from photoList, which onMediaLoaded and the permission callback
        // fill later.
        photoRecycler.setAdapter(photoAdapter);
        photoRecycler.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        photoRecycler.addItemDecoration(new PaddingItemDecoration(DimensionUtils.dpToPx(this, 1)));
        // A preload number of 8 makes load-more ask for the next page before the end of the grid
        // is reached.
        photoAdapter.getLoadMoreModule().setPreLoadNumber(8);
    }
}
