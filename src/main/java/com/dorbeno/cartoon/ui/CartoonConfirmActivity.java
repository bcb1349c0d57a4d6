/*
 * Takes or accepts a face photo for cartoon making and pushes it through compress, upload and
 * recognize steps. With no album path in the intent the activity opens in camera mode; otherwise
 * it shows the album image for confirmation. Both modes share one preview layout with use and
 * retake buttons. Pressing use hashes the image and asks the view model to compress it. The
 * observed LiveData chain then uploads the compressed file and requests recognition for the
 * uploaded path. On success the photo is copied into the videoFace directory, the next screen is
 * chosen by login state, and this activity and any CartoonSelectActivity are finished.
 */
package com.dorbeno.cartoon.ui;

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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ks.base.application.BaseActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.BitmapUtils;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.dialog.OneButtonDialog;
import com.dorbeno.cartoon.R;
import com.dorbeno.cartoon.entity.CartoonEntity;
import com.dorbeno.cartoon.entity.CartoonResult;
import com.ks.cutout.view.DakaCamCutCameraPreView;
import com.ks.cutout.view.CameraTipDialog;
import com.dorbeno.cartoon.vm.ImageRecognizeViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;

import java.io.File;
import java.util.List;

import app.cache.CacheUtil;
import app.camera.CameraHolder;

/**
 * 人脸照片拍摄与确认
 *
 */
public class CartoonConfirmActivity extends BaseActivity {
    /**
     * Default-cache flag; once it is true the camera guide dialog is not shown again.
     */
    private static final String KEY_CAMERA_GUIDE_DIALOG = "app_camera_guide_dialog";

    private DakaCamCutCameraPreView cameraPreView;
    private ImageView cameraRect;
    private TextView cameraTitle;
    private TextView cameraTip1;
    private TextView cameraTip2;
    private RelativeLayout cameraOperateLayout;
    /**
     * File the captured preview frame is written to. It is reset to empty by clearCameraFile,
     * which onUseClick treats as needing a reshoot.
     */
    private String cameraPath;
    /**
     * A non-empty value selects album mode: the use, retake and success paths all branch on it.
     * showCameraMode sets it to "".
     */
    private String albumPath;
    /**
     * Copy target in videoFace, built from timestamp with a camera_ or album_ prefix; written only
     * after a successful recognition.
     */
    private String faceSavePath;
    private TextView failText;

    private FrameLayout failLayout;
    private ImageView previewImage;
    private LinearLayout previewLayout;
    private CartoonEntity cartoonEntity;
    private ImageRecognizeViewModel viewModel;
    /**
     * Set once in setupViews, so a retake rebuilds the same file names and overwrites the earlier
     * frame.
     */
    private long timestamp;
    /**
     * MD5 of the submitted image, used to skip duplicate album copies and passed to recognize.
     */
    private String imageMd5;

    /**
     * Rebuilds both paths from the shared timestamp and clears albumPath, so every later branch
     * treats the session as a camera shot. The visibility settings are the inverse of
     * showPreviewResult.
     */
    private void showCameraMode() {
        String separator = File.separator;
        cameraPath = StorageUtil.getOrCreateFilesDir(this, "faceCache") + separator + "camera_" + timestamp + ".jpg";
        faceSavePath = StorageUtil.getOrCreateFilesDir(this, "videoFace") + separator + "camera_" + timestamp + ".jpg";
        albumPath = "";
        cameraPreView.setVisibility(View.VISIBLE);
        cameraRect.setVisibility(View.VISIBLE);
        cameraOperateLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
        cameraTitle.setVisibility(View.VISIBLE);
        cameraTip1.setVisibility(View.VISIBLE);
        cameraTip2.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        // The flag is written right after the dialog is shown, so it appears only on the first
        // camera session.
        if (!CacheUtil.getBooleanFromDefault(KEY_CAMERA_GUIDE_DIALOG, false)) {
            CameraTipDialog.create(this).show();
            CacheUtil.putBooleanToDefault(KEY_CAMERA_GUIDE_DIALOG, true);
        }
        // This is the cancel button; it only finishes the activity.
        TextView submitBtn = findViewById(R.id.take_camera_cancel);
        submitBtn.setOnClickListener(CartoonConfirmActivity.this::onCancelClick);

        ImageView takeView = findViewById(R.id.take_camera_btn);
        takeView.setOnClickListener(this::onTakePhotoClick);

    }

    private void showPrivacyDialog() {
        OneButtonDialog.create(this)
                .setTitleText(getString(R.string.cartoon_tips))
                .setContentText(getString(R.string.dakacam_custom_privacy))
                .show();
    }

    /**
     * Observer of compressedFile. A non-null file goes on to upload, whose result arrives in
     * onUploadResult; null ends the flow with loading hidden.
     */
    private void handleCompressedFile(File file) {
        if (file != null) {
            viewModel.upload(this, file);
        } else {
            // 压缩失败
            hideLoading();
            failLayout.setVisibility(View.VISIBLE);
            failText.setText(R.string.cartoon_compress_fail);
        }
    }

    /**
     * Finishes itself first, then finishes every CartoonSelectActivity in the application's
     * activity stack. A null or empty stack stops after finishing itself.
     */
    private void closeSelectFlow() {
        finish();
        List<Activity> activityStack = BaseApplication.getInstance().getActivityStack();
        if (activityStack == null || activityStack.isEmpty()) {
            return;
        }
        for (Activity activity : activityStack) {
            if (activity instanceof CartoonSelectActivity) {
                activity.finish();
            }
        }
    }

    /**
     * cameraMode 是否为相机拍摄的照片
     */
    private void submitImage(String path, boolean cameraMode) {
        // Abnormal accounts are stopped before any loading or file work starts.
        if (LoginRouter.isAccountAbnormal()) {
            showToastById(R.string.cartoon_safe_tip);
            return;
        }
        showLoadingById(R.string.cartoon_making_request);
        failLayout.setVisibility(View.GONE);
        // The hash is taken from the uncompressed source file before compression is requested.
        imageMd5 = Md5Util.md5File(new File(path));
        viewModel.compress(this, path, cameraMode);
    }

    /**
     * Keys match those written by startActivity. Missing extras leave cartoonEntity and albumPath
     * null, and a null albumPath counts as camera mode.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                cartoonEntity = (CartoonEntity) extras.getSerializable("entity");
                albumPath = extras.getString("albumPath");
            }
        }
    }

    private void onRetakeClick(View view) {
        // In album mode, retake leaves the screen so another photo can be picked. In camera mode
        // it restarts preview and focus, then shows the camera UI again with the same file names.
        if (!TextUtils.isEmpty(albumPath)) {
            onBackPressed();
        } else {
            if (cameraPreView != null) {
                cameraPreView.startPreview();
                cameraPreView.startFocusSensor();
            }
            showCameraMode();
        }
    }

    /**
     * A one-shot callback delivers only the next preview frame to onPreviewFrame. Fast repeated
     * taps are dropped, and a camera exception is printed and swallowed, leaving the camera UI up.
     */
    private void onTakePhotoClick(View view) {
        if (DimensionUtils.isFastClick()) {
            return;
        }
        try {
            if (CameraHolder.getCamera() != null) {
                // 设置预览图片返回监听
                CameraHolder.getCamera().setOneShotPreviewCallback(this::onPreviewFrame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the captured frame file; called from onDestroy after the camera flow ends.
     */
    private void clearCameraFile() {
        if (!TextUtils.isEmpty(cameraPath)) {
            new File(cameraPath).delete();
        }
        cameraPath = "";
    }

    private void onUseClick(View view) {
        if (!TextUtils.isEmpty(albumPath)) {
            // 相册模式直接压缩
            submitImage(albumPath, false);
        } else {
            // cameraPath is empty only after clearCameraFile, so the user is asked to reshoot
            // instead of submitting.
            if (TextUtils.isEmpty(cameraPath)) {
                ToastUtils.showShortToastRes(this,R.string.cartoon_please_reshoot);
                return;
            }
            // 相机模式
            submitImage(cameraPath, true);
        }
    }

    /**
     * 将相册图片复制到 videoFace 目录，已有相同图片时跳过
     */
    private void saveAlbumCopy() {
        // Skips the copy when any file already in videoFace has the same MD5 as imageMd5, for
        // example the same album photo sent earlier. Each call hashes every file there, and a
        // missing directory returns without copying.
        String parentPath = StorageUtil.getOrCreateFilesDir(this, "videoFace") + File.separator;
        if (TextUtils.isEmpty(parentPath)) {
            return;
        }
        File file = new File(parentPath);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File mFile : files) {
                String md5 = Md5Util.md5File(mFile);
                if (TextUtils.equals(md5, imageMd5)) {
                    return;
                }
            }
        }
        FileUtils.copyFile(albumPath, faceSavePath);
    }

    /**
     * Must run after viewModel is created. The observers run in the order compressedFile,
     * uploadPath, recognitionResult, while timeoutEvent can hide loading at any point.
     */
    private void observeViewModel() {
        viewModel.compressedFile.observe(this, this::handleCompressedFile);

        viewModel.uploadPath.observe(this, this::onUploadResult);

        viewModel.recognitionResult.observe(this, this::onResultReceived);

        viewModel.timeoutEvent.observe(this, this::onTimeout);
    }

    /**
     * Final step of the chain. Null or unsuccessful results show the failure panel; a VIP-required
     * result goes to payment.
     */
    private void onResultReceived(CartoonResult result) {
        hideLoading();
        if (result == null) {
            failLayout.setVisibility(View.VISIBLE);
            failText.setText(R.string.cartoon_request_making_fail);
            return;
        }
        // 需要会员，跳转支付
        if (result.needPayVip()) {
            // The payment path returns before any copy is made and leaves this screen open.
            PayRouter.startPayment(this, "candy://daka.camera/app/main");
            return;
        }
        if (result.isSuccess()) {
            // Album mode copies only when no identical file exists; camera mode always copies the
            // captured frame.
            if (!TextUtils.isEmpty(albumPath)) {
                saveAlbumCopy();
            } else {
                FileUtils.copyFile(cameraPath, faceSavePath);
            }
            // Carries the chosen entity's VIP flag into the result for the following screens.
            result.isVip = cartoonEntity.isVip;
            // Guests go straight to the result screen; signed-in users go to the wait screen with
            // the entity.
            if (LoginRouter.isGuest()) {
                CartoonResultActivity.startActivity(this, result);
            } else {
                CartoonWaitActivity.startActivity(this, result, cartoonEntity);
            }
            closeSelectFlow();
        } else {
            failLayout.setVisibility(View.VISIBLE);
            // The failure text is the message from the result itself.
            failText.setText(result.msg);
        }
    }

    /**
     * The preview size is read before preview stops, so the dimensions match the delivered frame.
     * Stopping preview freezes the camera view on the captured shot.
     */
    private void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        camera.stopPreview();
        // 处理预览数据
        post(() -> processPreviewFrame(previewSize, data));
    }

    /**
     * Treats data as a YUV frame of width by height; a 1280x720 preview gives a 1280x720 bitmap.
     * Switches to the preview layout, shows the bitmap and saves it to cameraPath, which
     * onUseClick later submits.
     */
    private void processPreviewFrame(Camera.Size previewSize, byte[] data) {
        int width = previewSize.width;
        int height = previewSize.height;
        showPreviewResult();
        final Bitmap bitmap = BitmapUtils.yuvToBitmap(data, width, height);
        previewImage.setImageBitmap(bitmap);
        BitmapUtils.saveBitmap(cameraPath, bitmap);
    }

    /**
     * Extras are read back by readIntentExtras; a null or empty albumPath opens camera mode. The
     * scene transition pairs with the fades set in initViews.
     */
    public static void startActivity(FragmentActivity activity, CartoonEntity entity, String albumPath) {
        Intent intent = new Intent(activity, CartoonConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        bundle.putString("albumPath", albumPath);
        intent.putExtras(bundle);
        activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    /**
     * Only a true event acts; the toast uses the application context.
     */
    private void onTimeout(Boolean timeOut) {
        if (timeOut) {
            hideLoading();
            ToastUtils.showShortToast(ApplicationHolder.getApplication(),
                    getString(R.string.cartoon_timeout_tips));
        }
    }

    /**
     * Extras are read before the mode is chosen, and timestamp is set before either path is built.
     */
    private void setupViews() {
        previewLayout = findViewById(R.id.has_camera_layout);
        cameraOperateLayout = findViewById(R.id.take_camera_operate);
        cameraRect = findViewById(R.id.take_camera_rect);
        cameraPreView = findViewById(R.id.take_camera_view);
        cameraTitle = findViewById(R.id.take_camera_title);
        ImageView takeBack = findViewById(R.id.take_camera_back);
        cameraTip1 = findViewById(R.id.take_camera_tip1);
        cameraTip2 = findViewById(R.id.take_camera_tip2);
        previewImage = findViewById(R.id.has_camera_image);
        failLayout = findViewById(R.id.face_fail_layout);
        failText = findViewById(R.id.face_fail_txt);
        readIntentExtras();
        timestamp = System.currentTimeMillis();
        if (TextUtils.isEmpty(albumPath)) {
            showCameraMode();
        } else {
            // The album copy target uses the album_ prefix so it is not named like a camera frame.
            faceSavePath = StorageUtil.getOrCreateFilesDir(this, "videoFace") + File.separator + "album_"
                    + timestamp + ".jpg";
            showPreviewResult();
            // Memory and disk caches are both skipped, so the album file is decoded fresh; black
            // is shown while loading and on error.
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .placeholder(new ColorDrawable(Color.BLACK))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(new ColorDrawable(Color.BLACK));
            GlideImageLoader.loadImageWithOptions(this, albumPath, previewImage, options);
        }
        takeBack.setOnClickListener(this::onBackClick);
        // Observers are attached right after the view model is obtained.
        viewModel = new ViewModelProvider(this).get(ImageRecognizeViewModel.class);
        observeViewModel();
    }

    /**
     * A non-empty path goes on to recognition with the MD5 and the entity's cartoon type. A null
     * entity only hides loading, with no message.
     */
    private void onUploadResult(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (cartoonEntity == null) {
                hideLoading();
                return;
            }
            viewModel.recognize(imageMd5, path, cartoonEntity.cartoonType);
        } else {
            hideLoading();
            failLayout.setVisibility(View.VISIBLE);
            failText.setText(R.string.cartoon_upload_fail);
        }
    }

    /**
     * Listeners are reattached on every call. The privacy dialog is posted 600 ms later each time,
     * so a retake shows it again.
     */
    private void showPreviewResult() {
        cameraPreView.setVisibility(View.GONE);
        cameraRect.setVisibility(View.GONE);
        cameraOperateLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);
        cameraTitle.setVisibility(View.GONE);
        cameraTip1.setVisibility(View.GONE);
        cameraTip2.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        TextView useBtn = findViewById(R.id.has_camera_use);
        useBtn.setOnClickListener(this::onUseClick);
        TextView againBtn = findViewById(R.id.has_camera_again_take);
        if (!TextUtils.isEmpty(albumPath)) {
            againBtn.setText(R.string.cartoon_select_photo);
        } else {
            againBtn.setText(R.string.cartoon_remake_photo);
        }
        againBtn.setOnClickListener(this::onRetakeClick);
        postDelayedTask(this::showPrivacyDialog, 600);
    }

    @Override
    protected void initViews(@Nullable Bundle bundle) {
        // Short 80 ms fades match the scene transition used by startActivity.
        getWindow().setEnterTransition(new Fade().setDuration(80));
        getWindow().setExitTransition(new Fade().setDuration(80));
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cartoon_activity_confirm;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The frame file is deleted and the camera released after the base class teardown.
        clearCameraFile();
        if (cameraPreView != null) {
            cameraPreView.releaseCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraPreView != null) {
            // Only the focus sensor stops here; onResume restarts the preview.
            cameraPreView.stopFocusSensor();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraPreView != null) {
            cameraPreView.startPreview();
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onCancelClick(View view) {
        finish();
    }
}
