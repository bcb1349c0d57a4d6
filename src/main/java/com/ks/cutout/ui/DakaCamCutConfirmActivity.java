/*
 * Lets the user either take a photo from a live camera preview or confirm a photo passed in from
 * the album, then turns that photo into a cutout. The mode is chosen once in initViews: an empty
 * albumPath shows the camera views, and any other value shows the result views with that image
 * loaded. On confirm, the photo is MD5-hashed into fileHash and a cached cutout in the "cutout"
 * folder is reused if one matches. Otherwise the flow runs CutoutImageViewModel.processImage, then
 * compressedFile (onFileReady), then uploadImage, then uploadResult (onUploadResult), then
 * requestCutout, then resultLiveData (onCutoutResult). A successful result opens
 * DakaCamCutRenderImageActivity and closes this screen along with any open
 * DakaCamCutSelectActivity. facePath, albumPath, fileHash and recentPath are shared across these
 * steps.
 */
package com.ks.cutout.ui;

import app.camera.CameraHolder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.cache.CacheUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ks.base.application.BaseActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.BitmapUtils;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.cutout.R;
import com.ks.cutout.entity.DakaCamCutEntity;
import com.ks.cutout.entity.DakaCamCutImageUrlEntity;
import com.ks.cutout.view.CameraTipDialog;
import com.ks.cutout.view.DakaCamCutCameraPreView;
import com.ks.cutout.viewmodel.CutoutImageViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.ClickUtil;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;
import com.syridor.common.VideoLogger;

import java.io.File;
import java.util.List;

public class DakaCamCutConfirmActivity extends BaseActivity {
    /**
     * Default-preferences flag; once it is stored as true, the camera guide dialog is not shown
     * again.
     */
    private static final String guideDialogKey = "app_camera_guide_dialog";
    private LinearLayout hasCameraLayout;
    private RelativeLayout takeCameraOperate;
    private ImageView takeCameraRect;
    private DakaCamCutCameraPreView cameraPreView;
    private TextView takeCameraTitle;
    private TextView takeCameraTip1;
    private TextView takeCameraTip2;
    private ImageView hasCameraImage;
    /**
     * File where a captured preview frame is saved; it is set only in camera mode (showCameraView)
     * and deleted in onDestroy.
     */
    private String facePath;
    /**
     * A non-empty value means album mode; showCameraView resets it to "" so later branches treat
     * the photo as a captured one.
     */
    private String albumPath;
    private DakaCamCutEntity entity;
    private FrameLayout faceFailLayout;
    private TextView faceFailText;
    private View confirmShadow;
    private TextView flipButton;
    /**
     * Copy target in the "recent" folder, named camera_<fileHash>.jpg; it is computed together
     * with fileHash in confirmPhoto.
     */
    private String recentPath;

    /**
     * Set once per activity, so every retake builds the same facePath and each new capture
     * overwrites the previous file.
     */
    private long timestamp;

    private CutoutImageViewModel viewModel;

    /**
     * Duration in milliseconds of the Fade enter and exit window transitions.
     */
    int fadeDuration = 80;

    /**
     * MD5 of the current photo; an empty value means it has not been computed yet. It stays cached
     * across repeated confirms and is cleared by retake so that a new capture gets rehashed.
     */
    private String fileHash;

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_cut_activity_confirm;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setEnterTransition(new Fade().setDuration(fadeDuration));
        getWindow().setExitTransition(new Fade().setDuration(fadeDuration));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        hasCameraLayout = findViewById(R.id.has_camera_layout);
        takeCameraOperate = findViewById(R.id.take_camera_operate);
        takeCameraRect = findViewById(R.id.take_camera_rect);
        cameraPreView = findViewById(R.id.take_camera_view);
        takeCameraTitle = findViewById(R.id.take_camera_title);
        takeCameraBack = findViewById(R.id.take_camera_back);
        takeCameraTip1 = findViewById(R.id.take_camera_tip1);
        takeCameraTip2 = findViewById(R.id.take_camera_tip2);
        hasCameraImage = findViewById(R.id.has_camera_image);
        faceFailLayout = findViewById(R.id.face_fail_layout);
        faceFailText = findViewById(R.id.face_fail_txt);
        confirmShadow = findViewById(R.id.cutout_confirm_shadow);
        flipButton = findViewById(R.id.take_camera_flip);
        // Must run before the albumPath check below, because that check picks between camera mode
        // and album mode.
        readIntentExtras();
        // Must be set before showCameraView, which uses it to build facePath.
        timestamp = System.currentTimeMillis();
        if (TextUtils.isEmpty(albumPath)) {
            showCameraView();
        } else {
            showResultView();
            // Both the memory and disk caches are skipped so the album file is always decoded
            // fresh; black fills the view while it loads or if loading fails.
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .placeholder(new ColorDrawable(Color.BLACK))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(new ColorDrawable(Color.BLACK));
            GlideImageLoader.loadImageWithOptions(this, albumPath, hasCameraImage, options);
        }
        takeCameraBack.setOnClickListener(this::onBackClick);
        viewModel = new ViewModelProvider(this).get(CutoutImageViewModel.class);
        observeViewModel();
    }

    private void observeViewModel() {
        // Registration order mirrors the pipeline: compressed file, then upload URL, then cutout
        // result, with the timeout signal able to end the loading state at any point.
        viewModel.compressedFile.observe(this, this::onFileReady);
        viewModel.uploadResult.observe(this, this::onUploadResult);
        viewModel.resultLiveData.observe(this, this::onCutoutResult);
        viewModel.timeoutLiveData.observe(this, this::onTimeout);
    }

    private void showCameraView() {
        confirmShadow.setVisibility(View.VISIBLE);
        facePath = StorageUtil.getOrCreateFilesDir(this, "faceCache")
                + File.separator
                + "camera_" + timestamp + ".jpg";
        albumPath = "";
        cameraPreView.setVisibility(View.VISIBLE);
        takeCameraRect.setVisibility(View.VISIBLE);
        takeCameraOperate.setVisibility(View.VISIBLE);
        hasCameraLayout.setVisibility(View.GONE);
        takeCameraTitle.setVisibility(View.VISIBLE);
        takeCameraTip1.setVisibility(View.VISIBLE);
        takeCameraTip2.setVisibility(View.GONE);
        faceFailLayout.setVisibility(View.GONE);
        // Shows the guide dialog only on the first camera session and then stores the flag.
        if(!CacheUtil.getBooleanFromDefault(guideDialogKey,false)){
            CameraTipDialog.create(this).show();
            CacheUtil.putBooleanToDefault(guideDialogKey,true);
        }
        // The cancel, shutter and flip listeners are bound only when the camera views are shown.
        takeCameraCancel = findViewById(R.id.take_camera_cancel);
        takeCameraCancel.setOnClickListener(this::onCancelClick);
        takeCameraButton = findViewById(R.id.take_camera_btn);
        takeCameraButton.setOnClickListener(this::capturePhoto);
        flipButton.setOnClickListener(this::flipCamera);
    }

    private void showResultView() {
        confirmShadow.setVisibility(View.GONE);
        cameraPreView.setVisibility(View.GONE);
        takeCameraRect.setVisibility(View.GONE);
        takeCameraOperate.setVisibility(View.GONE);
        hasCameraLayout.setVisibility(View.VISIBLE);
        takeCameraTitle.setVisibility(View.GONE);
        takeCameraTip1.setVisibility(View.GONE);
        takeCameraTip2.setVisibility(View.VISIBLE);
        hasCameraImage.setVisibility(View.VISIBLE);
        faceFailLayout.setVisibility(View.GONE);
        findViewById(R.id.has_camera_use).setOnClickListener(this::onUseClick);

        TextView again = findViewById(R.id.has_camera_again_take);
        // The second button reads "select photo" in album mode, where retake goes back, and
        // "remake photo" in camera mode, where retake restarts the preview.
        if (!TextUtils.isEmpty(albumPath)) {
            again.setText(R.string.cut_select_photo);
        } else {
            again.setText(R.string.cut_remake_photo);
        }
        again.setOnClickListener(this::retake);
        // The privacy tip is posted 600 ms after each switch to the result views, including after
        // every capture.
        postDelayedTask(this::showPrivacyDialog,600);
    }


    private void readIntentExtras() {
        // With no extras, entity and albumPath stay null, so the screen opens in camera mode.
        if (getIntent() == null) return;
        Bundle args = getIntent().getExtras();
        if (args == null) return;
        entity = (DakaCamCutEntity) args.getSerializable("entity");
        albumPath = args.getString("albumPath");
    }

    private void onUseClick(View view) {
        confirmPhoto();
    }

    /**
     * In album mode this returns to the previous screen. In camera mode it restarts the preview
     * that the capture callback stopped, and clears fileHash so the next shot is hashed again.
     */
    private void retake(View view) {
        if(!TextUtils.isEmpty(albumPath)){
            onBackPressed();
        }else {
            if (cameraPreView != null) {
                cameraPreView.startFocusSensor();
                cameraPreView.startPreview();
            }
            fileHash = "";
            showCameraView();
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void confirmPhoto() {
       // When the account is abnormal, only the safety tip is shown and nothing is uploaded.
       if(LoginRouter.isAccountAbnormal()){
            showToastById(com.ks.base.R.string.dakacam_safe_tip);
        }else {
            // Hash and recentPath are computed only when no hash is cached; for example, a hash h
            // gives recent/camera_h.jpg.
            if(!TextUtils.isEmpty(albumPath)){
                if(TextUtils.isEmpty(fileHash)) {
                    fileHash = Md5Util.md5File(new File(albumPath));
                    recentPath = StorageUtil.getOrCreateFilesDir(this, "recent") + File.separator + "camera_" + fileHash + ".jpg";
                }
                // The flag passed to processImage is true only for the app's own captured file and
                // false for the user's album file.
                requestUpload(albumPath, false);
            } else {
                if(TextUtils.isEmpty(facePath)) {
                    ToastUtils.showShortToastRes(this, R.string.cut_please_reshoot);
                } else {
                    if(TextUtils.isEmpty(fileHash)) {
                        fileHash = Md5Util.md5File(new File(facePath));
                        recentPath = StorageUtil.getOrCreateFilesDir(this, "recent") + File.separator + "camera_" + fileHash + ".jpg";
                    }
                    requestUpload(facePath, true);
                }
            }
        }
    }

    /**
     * The parameter shadows the facePath field. The hash fallback covers callers that skip
     * confirmPhoto, and the cache check runs before the loading dialog appears.
     */
    private void requestUpload(String facePath, boolean deleteFile) {
        if (TextUtils.isEmpty(fileHash)) {
            fileHash = Md5Util.md5File(new File(facePath));
        }
        // On a cache hit, checkExistingCutout has already navigated and closed the screens, so no
        // upload happens.
        if (checkExistingCutout()) {
            return;
        }
        showLoadingById(R.string.cut_request);
        faceFailLayout.setVisibility(View.GONE);
        viewModel.processImage(this, facePath, deleteFile);
    }

    private void onUploadResult(String url) {
        // An empty URL counts as an upload failure. A URL starting with "http" continues to the
        // cutout request. A URL starting with "(" is shown as the failure reason. If entity is
        // null, the loading dialog is simply dismissed.
        if (!TextUtils.isEmpty(url)) {
            if (entity == null) {
                dismissLoadingDialog();
                return;
            }
            if (url.startsWith("http")) {
                // Sends the cutout type, the photo hash, the uploaded URL and the template id; the
                // reply arrives through resultLiveData.
                viewModel.requestCutout(entity.cutoutType, fileHash, url, entity.getTemplateId());
            } else if (url.startsWith("(")) {
                // a result starting with "(" carries the failure reason
                dismissLoadingDialog();
                faceFailLayout.setVisibility(View.VISIBLE);
                faceFailText.setText(getString(R.string.cut_upload_fail_reason, url));
            }
        } else {
            dismissLoadingDialog();
            faceFailLayout.setVisibility(View.VISIBLE);
            faceFailText.setText(R.string.cut_upload_fail);
        }
    }

    private void onFileReady(File compressedFile) {
        // A null file means compression produced nothing, so the compress-failure message is shown
        // instead of uploading.
        if (compressedFile != null) {
            viewModel.uploadImage(this, compressedFile);
        } else {
            dismissLoadingDialog();
            faceFailLayout.setVisibility(View.VISIBLE);
            faceFailText.setText(R.string.cut_compress_fail);
        }
    }

    private void onCutoutResult(DakaCamCutImageUrlEntity r) {
        // The loading dialog is dismissed on every path, before the result is examined.
        dismissLoadingDialog();
        if (r == null) {
            faceFailLayout.setVisibility(View.VISIBLE);
            faceFailText.setText(R.string.cut_request_fail);
        } else if (r.isSuccess()) {
            // An album photo goes through saveToRecent's duplicate check, while a captured frame
            // is copied straight to recentPath.
            if (!TextUtils.isEmpty(albumPath)) {
                saveToRecent();
            } else {
                FileUtils.copyFile(facePath, recentPath);
            }
            VideoLogger.logObject("抠图：跳转到预览界面");
            // Passes the server's segment image URL, whereas the cache path in checkExistingCutout
            // passes a local file path.
            DakaCamCutRenderImageActivity.startActivity(this, entity, r.segmentImageUrl);
            closeSelectActivities();
        } else {
            faceFailLayout.setVisibility(View.VISIBLE);
            faceFailText.setText(r.msg);
        }
    }

    // copies the album photo into the recent folder unless a file with the same hash is already there
    private void saveToRecent() {
        String dir = StorageUtil.getOrCreateFilesDir(this, "recent") + File.separator;
        if (TextUtils.isEmpty(dir)) return;
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            return;
        }
        // Every file in the folder is MD5-hashed on each call, so a copy under a different name is
        // still detected; the cost grows with the size of the folder.
        File[] facePhotos = dirFile.listFiles();
        if (facePhotos != null) {
            for (File photo : facePhotos) {
                String hash = Md5Util.md5File(photo);
                if (TextUtils.equals(hash, fileHash)) {
                    return;
                }
            }
        }
        FileUtils.copyFile(albumPath, recentPath);
    }

    /**
     * Finishes this screen and every DakaCamCutSelectActivity in the application's activity stack,
     * so going back from the render screen skips the photo picker.
     */
    private void closeSelectActivities() {
        finish();
        List<Activity> activityStack = BaseApplication.getInstance().getActivityStack();
        if (activityStack != null && !activityStack.isEmpty()) {
            for (Activity a : activityStack) {
                if (a instanceof DakaCamCutSelectActivity) {
                    a.finish();
                }
            }
        }
    }

    // reuses an earlier cutout of the same photo and cutout type if one is cached
    private boolean checkExistingCutout() {
        String dir = StorageUtil.getOrCreateFilesDir(this, "cutout") + File.separator;
        if (TextUtils.isEmpty(dir)) return false;
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            return false;
        }
        File[] facePhotos = dirFile.listFiles();
        if (facePhotos != null && facePhotos.length != 0) {
            for (File photo : facePhotos) {
                // The match is on the exact name "<fileHash>_<cutoutType>", for example "h_2" for
                // hash h and type 2. This relies on entity being set.
                if (TextUtils.equals(photo.getName(), fileHash + "_" + entity.cutoutType)) {
                    DakaCamCutRenderImageActivity.startActivity(DakaCamCutConfirmActivity.this, entity, photo.getAbsolutePath());
                    VideoLogger.logObject("抠图：该照片已抠图过，直接使用");
                    closeSelectActivities();
                    return true;
                }
            }
        }
        return false;
    }

    private void deleteTempFile() {
        // Only a captured frame is removed here; in album mode facePath is never set, so the
        // user's album file is never touched.
        if (!TextUtils.isEmpty(facePath)) {
            File dirFile = new File(facePath);
            if (dirFile.exists()) {
                dirFile.delete();
            }
        }
        facePath = "";
    }


    private void flipCamera(View view) {
        if (cameraPreView != null) {
            cameraPreView.switchCamera();
        }
    }

    /**
     * These views are looked up in initViews and showCameraView.
     */
    private ImageView takeCameraBack;
    private TextView takeCameraCancel;
    private ImageView takeCameraButton;

    private void showPrivacyDialog(){
        OneButtonDialog.create(this).setContentText(getString(R.string.cut_privacy)).setTitleText(getString(R.string.cut_tips)).show();
    }

    private void onTimeout(Boolean timeout) {
        // Only a true value ends the loading state; the toast uses the application context.
        if (timeout) {
            dismissLoadingDialog();
            ToastUtils.showShortToast(ApplicationHolder.getApplication(), getString(R.string.cut_timeout_tips));
        }
    }

    private void capturePhoto(View view) {
        // The fast-click guard drops repeated shutter taps. The capture grabs the next preview
        // frame through a one-shot callback rather than taking a full picture.
        if (ClickUtil.isFastClick()) return;
        try {
            if (CameraHolder.getCamera() != null) {
                CameraHolder.getCamera().setOneShotPreviewCallback((data, camera) -> {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    // Stopping the preview freezes the frame, which retake later restarts; the
                    // frame is handed to showCapturedImage through post.
                    camera.stopPreview();
                    post(() -> showCapturedImage(size, data));
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The raw frame is YUV data at the preview size, so it is converted to a bitmap before being
     * shown. It is saved to facePath, which confirmPhoto later hashes and uploads.
     */
    private void showCapturedImage(Camera.Size size, byte[] rawData) {
        int width = size.width;
        int height = size.height;
        showResultView();
        Bitmap bitmap = BitmapUtils.yuvToBitmap(rawData, width, height);
        hasCameraImage.setImageBitmap(bitmap);
        BitmapUtils.saveBitmap(facePath, bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The temporary capture file is deleted and the camera is released when the screen is
        // destroyed.
        deleteTempFile();
        if (cameraPreView != null) {
            cameraPreView.releaseCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraPreView != null) {
            // The focus sensor runs only while the screen is in the foreground; onResume starts it
            // again.
            cameraPreView.stopFocusSensor();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraPreView != null) {
            cameraPreView.startFocusSensor();
        }
    }

    /**
     * Pass an empty or null albumPath for camera mode and a file path for album mode. The
     * scene-transition options let the Fade transitions set in onCreate play.
     */
    public static void startActivity(FragmentActivity activity, DakaCamCutEntity entity, String albumPath) {
        Intent intent = new Intent(activity, DakaCamCutConfirmActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("entity", entity);
        args.putString("albumPath", albumPath);
        intent.putExtras(args);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity);
        activity.startActivity(intent, options.toBundle());
    }
}
