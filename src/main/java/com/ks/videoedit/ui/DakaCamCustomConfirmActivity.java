/*
 * Runs a single-photo capture-and-submit screen. It either shows a live camera preview or, when
 * launched with an album path, shows that image instead. On "use", the chosen file goes through a
 * ViewModel chain: compress, upload, face detection, then template submission. Each stage reports
 * through a LiveData observed in observeViewModel, and each callback either starts the next
 * ViewModel call or shows a message in the face-fail layout. A non-empty albumPath selects the
 * album flow everywhere. photoHash names the copy kept in the "recent" directory, and a successful
 * submission starts the task poller and routes to the main screen.
 */
package com.ks.videoedit.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.cache.CacheUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ks.base.application.BaseActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.utils.BitmapUtils;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.videoedit.CustomTaskPoller;
import com.ks.videoedit.R;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.CustomeVideoTemplateTaskResultEntity;
import com.ks.videoedit.entity.DakaCamImageUrlEntity;
import com.ks.videoedit.entity.DakaCamMakingResultEvent;
import com.ks.videoedit.view.CameraTipDialog;
import com.ks.videoedit.view.DakaCamCameraPreView;
import com.ks.videoedit.vm.CustomVideoViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;
import com.syridor.common.VideoLogger;

import media.util.CameraUtils;

import java.io.File;
import java.util.List;

/**
 * 定制视频 - 拍照流程页面
 * 支持相机拍照和相册选择两种方式进入，完成后提交定制任务
 */
public class DakaCamCustomConfirmActivity extends BaseActivity {

    /**
     * Default-preferences flag. Once it is set to true, the camera guide dialog is never shown
     * again.
     */
    private static final String CAMERA_GUIDE_DIALOG_KEY = "app_camera_guide_dialog";

    /**
     * The extra keys must match the ones read in initViews. A null or empty albumPath opens the
     * screen in camera mode; any other value opens the album preview.
     */
    public static void startActivity(FragmentActivity activity, CustomTaskEntity taskEntity, String albumPath) {
        Intent intent = new Intent(activity, DakaCamCustomConfirmActivity.class);
        intent.putExtra("param_template", taskEntity);
        intent.putExtra("albumPath", albumPath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_custom_activity_face_confirm;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    // 定制模板数据
    private CustomTaskEntity taskEntity;

    // 相机拍照临时照片路径
    private String photoPath;

    // 用于拍照文件名的时间戳
    private long timestamp;

    // 照片的MD5，首次计算后缓存，重新拍照后重新计算
    private String photoHash;

    // 相册选择的照片路径：有相册路径时走相册上传流程
    private String albumPath;

    // 照片复制到"recent"目录后的路径
    private String recentPath;

    // UI控件
    private View shadowView;
    private DakaCamCameraPreView cameraPreview;
    private ImageView cameraRectView;
    private RelativeLayout cameraOperateLayout;
    private TextView flipButton;
    private LinearLayout hasCameraLayout;
    private TextView titleText;
    private TextView tip1Text;
    private TextView tip2Text;
    private ImageView previewImage;
    private FrameLayout faceFailLayout;
    private TextView faceFailText;

    private CustomVideoViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        window.setEnterTransition(new Fade().setDuration(80));
        window.setExitTransition(new Fade().setDuration(80));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // If the template is missing, the activity finishes before any view or ViewModel is bound,
        // so cameraPreview stays null. The null checks in onPause, onResume and onDestroy depend
        // on that.
        if (getIntent() != null) {
            taskEntity = (CustomTaskEntity) getIntent().getSerializableExtra("param_template");
            albumPath = getIntent().getStringExtra("albumPath");
        }
        if (taskEntity == null) {
            finish();
            return;
        }

        hasCameraLayout = (LinearLayout) findViewById(R.id.has_camera_layout);
        cameraOperateLayout = (RelativeLayout) findViewById(R.id.take_camera_operate);
        cameraRectView = (ImageView) findViewById(R.id.take_camera_rect);
        cameraPreview = (DakaCamCameraPreView) findViewById(R.id.take_camera_view);
        titleText = (TextView) findViewById(R.id.take_camera_title);
        ImageView backButton = (ImageView) findViewById(R.id.take_camera_back);
        shadowView = (View) findViewById(R.id.cutout_confirm_shadow);
        flipButton = (TextView) findViewById(R.id.take_camera_flip);
        tip1Text = (TextView) findViewById(R.id.take_camera_tip1);
        tip2Text = (TextView) findViewById(R.id.take_camera_tip2);
        previewImage = (ImageView) findViewById(R.id.has_camera_image);
        faceFailLayout = (FrameLayout) findViewById(R.id.face_fail_layout);
        faceFailText = (TextView) findViewById(R.id.face_fail_txt);

        // Taken once per activity instance, so every retake writes to the same
        // camera_<timestamp>.jpg and overwrites the earlier capture.
        timestamp = System.currentTimeMillis();

        if (TextUtils.isEmpty(albumPath)) {
            // 无相册图片，进入相机拍照模式
            showCameraPreview();
        } else {
            // 有相册图片，直接显示图片预览
            showPhotoResult();
            // Skipping both the memory cache and the disk cache makes Glide read the album file
            // fresh. Solid black covers both the loading state and a load error.
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .placeholder(new ColorDrawable(0xff000000))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(new ColorDrawable(0xff000000));
            GlideImageLoader.loadImageWithOptions(this, albumPath, previewImage, options);
        }

        backButton.setOnClickListener(v -> onBackClick(v));

        // Observers are registered only here, after the mode has been chosen. Nothing reaches the
        // ViewModel until the user taps "use".
        viewModel = new ViewModelProvider(this).get(CustomVideoViewModel.class);
        observeViewModel();
    }

    @Override
    protected void onDestroy() {
        // Only the temporary capture is deleted; any copy already saved under "recent" stays.
        super.onDestroy();
        // 离开时删除临时拍摄的照片
        deleteTempPhoto();
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            cameraPreview.resumeAppHelper();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including in album mode where the preview is
        // hidden.
        if (cameraPreview != null) {
            cameraPreview.prepareCameraAsync();
        }
    }

    /** 展示相机拍照界面 */
    private void showCameraPreview() {
        // Captures are stored under the "faceCache" files directory, for example
        // faceCache/camera_1700000000000.jpg for that timestamp.
        photoPath = StorageUtil.getOrCreateFilesDir(this, "faceCache") + File.separator + "camera_" + timestamp + ".jpg";
        // Clearing albumPath is what moves submitPhoto, onRetakeClick, onImageUrlResult and the
        // retake label onto the camera branches from here on.
        albumPath = "";

        shadowView.setVisibility(View.VISIBLE);
        cameraPreview.setVisibility(View.VISIBLE);
        cameraRectView.setVisibility(View.VISIBLE);
        cameraOperateLayout.setVisibility(View.VISIBLE);
        hasCameraLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        tip1Text.setVisibility(View.VISIBLE);
        tip2Text.setVisibility(View.GONE);
        faceFailLayout.setVisibility(View.GONE);

        // The guide dialog appears only on the first camera entry. The flag is written
        // immediately, so the dialog will not appear again even if this screen is closed early.
        if (!CacheUtil.getBooleanFromDefault(CAMERA_GUIDE_DIALOG_KEY, false)) {
            CameraTipDialog.create(this).show();
            CacheUtil.putBooleanToDefault(CAMERA_GUIDE_DIALOG_KEY, true);
        }

        // These listeners are re-set on every call. setOnClickListener replaces the previous
        // listener, so repeated retakes do not stack handlers.
        findViewById(R.id.take_camera_cancel).setOnClickListener(v -> onCancelClick(v));
        findViewById(R.id.take_camera_btn).setOnClickListener(v -> onTakeClick(v));
        flipButton.setOnClickListener(v -> onFlipClick(v));
    }

    /** 展示照片结果界面（拍照后或相册选择后） */
    private void showPhotoResult() {
        shadowView.setVisibility(View.GONE);
        cameraPreview.setVisibility(View.GONE);
        cameraRectView.setVisibility(View.GONE);
        cameraOperateLayout.setVisibility(View.GONE);
        hasCameraLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        tip1Text.setVisibility(View.GONE);
        tip2Text.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
        faceFailLayout.setVisibility(View.GONE);

        findViewById(R.id.has_camera_use).setOnClickListener(v -> onUseClick(v));

        TextView retakeText = (TextView) findViewById(R.id.has_camera_again_take);
        // An album-sourced screen offers "select photo", which leads back to the picker; a camera
        // capture offers "retake".
        if (!TextUtils.isEmpty(albumPath)) {
            retakeText.setText(R.string.select_photo);
        } else {
            retakeText.setText(R.string.remake_photo);
        }
        retakeText.setOnClickListener(v -> onRetakeClick(v));

        // The privacy notice is posted 600 ms after each result view is shown, so it appears again
        // after every new capture.
        postDelayedTask(() -> showPrivacyDialog(), 600);
    }

    /** 拍照按钮点击 */
    private void onTakeClick(View v) {
        // Rapid repeated taps are dropped, so the one-shot callback below is not registered more
        // than once for a single tap.
        if (DensityUtils.isFastClick()) {
            return;
        }
        try {
            // A one-shot callback delivers only the next preview frame. That single frame becomes
            // the photo; the camera's takePicture is not used.
            if (CameraUtils.getCamera() != null) {
                CameraUtils.getCamera().setOneShotPreviewCallback((data, camera) -> onPreviewFrame(data, camera));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 预览帧回调：截帧转位图并保存到本地 */
    private void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size must be read while the camera is still usable, before stopPreview
        // freezes the view. The heavy conversion is then posted off this callback.
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.stopPreview();
        post(() -> processPreviewFrame(size, data));
    }

    /** 处理预览帧，转换为位图并展示 */
    private void processPreviewFrame(Camera.Size size, byte[] data) {
        int width = size.width;
        int height = size.height;
        showPhotoResult();
        // The frame is treated as YUV at the preview resolution. The bitmap is shown first and
        // then saved to photoPath, which submitImage later hashes and uploads.
        Bitmap bitmap = BitmapUtils.yuvToBitmap(data, width, height);
        previewImage.setImageBitmap(bitmap);
        BitmapUtils.saveBitmap(photoPath, bitmap);
    }

    /** 重新拍照点击：相册来源直接返回，相机来源重新打开预览 */
    private void onRetakeClick(View v) {
        // An album photo cannot be retaken here, so this path goes back to the picker.
        if (!TextUtils.isEmpty(albumPath)) {
            // 相册来源：返回上一页
            onBackPressed();
        } else {
            // 相机来源：重新打开相机预览
            if (cameraPreview != null) {
                cameraPreview.prepareCameraAsync();
                cameraPreview.resumePreview();
            }
            // Clearing the cached hash forces submitImage to hash the new capture, because the
            // file at photoPath will have different content.
            photoHash = null;
            showCameraPreview();
        }
    }

    /** 提交照片：校验登录 -> 选择提交方式（相机拍照/相册选图走不同流程） */
    private void submitPhoto() {
        // An abnormal account only sees a notice, and nothing is uploaded.
        if (com.ks.base.service.LoginRouter.isAccountAbnormal()) {
            showToastById(R.string.safe_tip);
        } else if (!TextUtils.isEmpty(albumPath)) {
            // 相册来源：上传相册图片
            submitImage(albumPath, false);
        } else {
            // 相机来源：上传拍摄的照片
            submitImage(photoPath, true);
        }
    }

    /** 上传图片：调用ViewModel发起压缩，后续上传和检测由回调继续 */
    private void submitImage(String imagePath, boolean isCamera) {
        // The hash is computed once per photo. A second "use" tap on the same image reuses it,
        // while onRetakeClick clears it for a new capture.
        if (TextUtils.isEmpty(photoHash)) {
            photoHash = Md5Util.md5File(new File(imagePath));
        }
        // The recent copy is named by content. For example, a hash of abc123 gives
        // recent/camera_abc123.jpg, so identical photos map to the same name.
        recentPath = StorageUtil.getOrCreateFilesDir(this, "recent") + File.separator + "camera_" + photoHash + ".jpg";
        showLoadingById(R.string.making_request);
        faceFailLayout.setVisibility(View.GONE);
        // The result arrives through compressedFile and triggers onCompressResult.
        viewModel.compressImageFile(this, imagePath, isCamera);
    }

    /** 监听ViewModel的各个LiveData */
    private void observeViewModel() {
        // Chain order: compressedFile, then uploadedUrl, then faceResult, then templateResult.
        // compressTimedOut is reported separately.
        viewModel.compressedFile.observe(this, file -> onCompressResult(file));
        viewModel.uploadedUrl.observe(this, url -> onUploadResult(url));
        viewModel.faceResult.observe(this, result -> onImageUrlResult(result));
        viewModel.templateResult.observe(this, result -> handleTaskResult(result));
        viewModel.compressTimedOut.observe(this, timedOut -> onTimeout(timedOut));
    }

    /** 压缩结果回调：成功则上传，失败显示错误 */
    private void onCompressResult(File file) {
        // A null file means compression failed. The loading dialog started in submitImage must be
        // dismissed here, because no later stage will run.
        if (file != null) {
            viewModel.uploadImage(this, file);
        } else {
            dismissLoadingDialog();
            faceFailLayout.setVisibility(View.VISIBLE);
            faceFailText.setText(R.string.compress_fail);
        }
    }

    /** 上传结果回调：成功则发起图片审核，失败显示错误提示 */
    private void onUploadResult(String resultMsg) {
        if (!TextUtils.isEmpty(resultMsg)) {
            // The upload result is a single string. A value starting with "http" is the uploaded
            // URL and moves on to face detection; a value starting with "(" is shown as the
            // failure reason. Any other non-empty value matches neither branch.
            if (resultMsg.startsWith("http")) {
                // The hash travels with the URL so the detection request refers to the same photo
                // that gets saved locally.
                viewModel.detectFace(photoHash, resultMsg);
            } else if (resultMsg.startsWith("(")) {
                dismissLoadingDialog();
                faceFailLayout.setVisibility(View.VISIBLE);
                faceFailText.setText(getString(R.string.image_upload_fail_reason, resultMsg));
            }
        } else {
            dismissLoadingDialog();
            faceFailLayout.setVisibility(View.VISIBLE);
            faceFailText.setText(R.string.upload_fail);
        }
    }

    /** 图片审核结果回调：校验审核结果 -> 保存到recent目录 -> 提交定制任务 */
    private void onImageUrlResult(DakaCamImageUrlEntity imageUrl) {
        // The loading dialog closes here, so the template submission that follows runs without it.
        dismissLoadingDialog();
        if (imageUrl == null) {
            faceFailLayout.setVisibility(View.VISIBLE);
            faceFailText.setText(R.string.upload_fail);
            return;
        }
        if (imageUrl.isSuccess()) {
            // 审核通过，保存照片到recent目录
            if (!TextUtils.isEmpty(albumPath)) {
                copyAlbumToRecent();
            } else {
                FileUtils.copyFile(photoPath, recentPath);
            }
            // 提交定制任务
            viewModel.submitTemplate(taskEntity.userTemplateId, imageUrl.originalImageUrl, photoHash);
        } else {
            faceFailLayout.setVisibility(View.VISIBLE);
            faceFailText.setText(imageUrl.msg);
        }
    }

    /**
     * 处理任务提交结果
     * 成功：弹Toast、发提交成功事件、开始轮询任务状态、跳转首页
     * 失败：显示提示（如需实名认证则弹窗）
     */
    private void handleTaskResult(CustomeVideoTemplateTaskResultEntity result) {
        // A null result, a real-name check and a non-making status each end here without
        // navigating. Only isMaking proceeds to polling and leaving the screen.
        if (result == null) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.request_making_fail);
            return;
        }
        if (result.needCert()) {
            com.ks.cert.CertManager.getInstance().showRealNameDialog(this, result.msg);
            return;
        }
        if (result.isMaking()) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.custom_commit_success);
            EventBusUtil.postEvent(new DakaCamMakingResultEvent(null));
            // The poller receives the order number together with the server-supplied initial wait,
            // interval and maximum number of queries.
            CustomTaskPoller.getInstance().startPolling(
                    result.orderNo,
                    result.waitSearchTime,
                    result.searchInterval,
                    result.maxSearchTimes);
            navigateToMain();
        } else {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.custom_commit_fail);
        }
    }

    /** 展示隐私说明弹窗 */
    private void showPrivacyDialog() {
        OneButtonDialog.create(this)
                .setTitleText(getString(R.string.tips))
                .setContentText(getString(R.string.custom_privacy))
                .show();
    }

    /** 跳转到首页，并关闭相册页和模板结果页 */
    private void navigateToMain() {
        // Routing is requested before this activity finishes. Afterwards, any album-picker or
        // template-result activities still in the application stack are closed, so the user lands
        // on the main screen.
        com.ks.base.service.AppServiceHelper.route(
                com.ks.base.router.RouteRequest.builder()
                        .from(this)
                        .to("candy://daka.camera/app/main?tab=2")
                        .build());
        finish();
        List<Activity> stack = BaseApplication.getInstance().getActivityStack();
        if (stack == null || stack.isEmpty()) {
            return;
        }
        for (Activity activity : stack) {
            if (activity instanceof DakaCamCustomAlbumActivity) {
                activity.finish();
            }
            if (activity instanceof DakaCamTemplateResultActivity) {
                activity.finish();
            }
        }
    }

    /** 删除拍照时生成的临时照片文件 */
    private void deleteTempPhoto() {
        // photoPath is cleared before deleting, so a second call finds an empty path and does
        // nothing. The log line is written only when a file was actually removed.
        String path = photoPath;
        photoPath = "";
        if (!TextUtils.isEmpty(path) && new File(path).delete()) {
            VideoLogger.logObject("拍照：-删-除-已-拍-摄-照-片-");
        }
    }

    /** 将相册选的图复制到recent目录，文件名用MD5命名；目录中已有相同MD5的文件时不复制 */
    private void copyAlbumToRecent() {
        // Duplicates are detected by hashing the content of every file in "recent", not by file
        // name, so the cost grows with the size of the directory.
        String dirPath = StorageUtil.getOrCreateFilesDir(this, "recent") + File.separator;
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            return;
        }
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (TextUtils.equals(Md5Util.md5File(file), photoHash)) {
                    return;
                }
            }
        }
        // This runs only when no existing file has the same hash. The copy goes to recentPath,
        // which is named by that same hash.
        FileUtils.copyFile(albumPath, recentPath);
    }

    /** 超时回调 */
    private void onTimeout(Boolean timedOut) {
        // Only a true value acts: it closes the loading dialog and shows the timeout toast.
        if (timedOut) {
            dismissLoadingDialog();
            ToastUtils.showShortToast(ApplicationHolder.getApplication(), getString(R.string.timeout_tips));
        }
    }

    // ===== 按钮点击处理 =====

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Cancel closes the camera screen directly, without going through the back handling.
     */
    private void onCancelClick(View v) {
        finish();
    }

    private void onFlipClick(View v) {
        if (cameraPreview != null) {
            // The switch is delegated entirely to the preview view; this screen keeps no record of
            // which camera is active.
            cameraPreview.switchCamera();
        }
    }

    private void onUseClick(View v) {
        submitPhoto();
    }
}
