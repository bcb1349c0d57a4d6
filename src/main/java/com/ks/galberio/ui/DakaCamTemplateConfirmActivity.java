/*
 * Lets the user confirm an album photo or take one with the camera, then submits it to make a
 * video from the template. An empty albumPath extra starts camera mode through showCameraPreview,
 * and a captured frame then switches to confirm mode through showConfirmState. Submission runs as
 * a chain of view-model LiveData observers: compressed file, then upload URL, then task result.
 * Each step either advances or shows faceFailLayout. On success, the photo is given a local path
 * under the recent directory, the wait or result screen opens, and this screen finishes together
 * with the related screens on the activity stack.
 */
package com.ks.galberio.ui;

import media.CameraHelper;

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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.cache.CacheUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ks.base.application.BaseActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.BitmapUtils;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.cert.CertManager;
import com.ks.galberio.R;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.entity.DakaCamWorkEntity;
import com.ks.galberio.entity.SubmitGalbeRioTaskResult;
import com.ks.galberio.imageswap.view.CameraTipDialog;
import com.ks.galberio.view.CameraPreView;
import com.ks.galberio.viewmodel.GalbeRioViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;
import com.syridor.common.VideoLogger;

import java.io.File;
import java.util.List;

/**
 * 相册选图/拍照 后，确认制作 页面
 */
public class DakaCamTemplateConfirmActivity extends BaseActivity {
    private CameraPreView cameraView;
    private RelativeLayout cameraOperate;
    private ImageView cameraRect;
    private TextView titleText, flipButton;
    private TextView tip1Text, tip2Text, faceFailText;
    private LinearLayout hasCameraLayout;
    private ImageView resultImage;
    private FrameLayout faceFailLayout;
    private static final String GUIDE_DIALOG_KEY = "app_camera_guide_dialog";
    private final int transitionDuration = 80;
    private GalbeRioViewModel viewModel;
    private DakaCamTemplateEntity template;
    private String cameraPath;
    private String albumPath;
    private String recentPath;
    private View cutoutShadow;
    private long timestamp;
    private String fileHash;

    /**
     * A null or empty path puts the new screen into camera mode. Any other path is shown as the
     * photo to confirm.
     */
    public static void startActivity(FragmentActivity context, DakaCamTemplateEntity template, String path) {
        Intent intent = new Intent(context, DakaCamTemplateConfirmActivity.class);
        intent.putExtra("param_template", template);
        intent.putExtra("albumPath", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 标准转场：淡入淡出架构
        getWindow().setEnterTransition(new Fade().setDuration(transitionDuration));
        getWindow().setExitTransition(new Fade().setDuration(transitionDuration));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_face_confirm;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        if (getIntent() != null) {
            template = (DakaCamTemplateEntity) getIntent().getSerializableExtra("param_template");
            albumPath = getIntent().getStringExtra("albumPath");
        }
        // Later steps read template.id and its preview fields, so the screen closes at once
        // without a template.
        if(template == null){
            finish();
            return;
        }
        hasCameraLayout = (LinearLayout)findViewById(R.id.has_camera_layout);
        cameraOperate = (RelativeLayout)findViewById(R.id.take_camera_operate);
        cameraRect =(ImageView) findViewById(R.id.take_camera_rect);
        cameraView =(CameraPreView) findViewById(R.id.take_camera_view);
        titleText = (TextView)findViewById(R.id.take_camera_title);
        ImageView backButton = (ImageView) findViewById(R.id.take_camera_back);
        cutoutShadow = findViewById(R.id.cutout_confirm_shadow);


        flipButton = (TextView) findViewById(R.id.take_camera_flip);
        tip1Text = (TextView)findViewById(R.id.take_camera_tip1);
        tip2Text = (TextView)findViewById(R.id.take_camera_tip2);
        resultImage =(ImageView) findViewById(R.id.has_camera_image);
        faceFailLayout = (FrameLayout)findViewById(R.id.face_fail_layout);
        faceFailText = (TextView)findViewById(R.id.face_fail_txt);

        // The timestamp is fixed for this activity instance, so every capture here writes the same
        // camera_<timestamp>.jpg.
        timestamp = System.currentTimeMillis();

        if(TextUtils.isEmpty(albumPath)){
            showCameraPreview();
        }else{
            showConfirmState();
            RequestOptions options = new RequestOptions();
            // Memory and disk caching are turned off so the picked file's current contents are
            // shown. Black is used both while loading and on error.
            options = options.skipMemoryCache(true)
                    .placeholder(new ColorDrawable(Color.BLACK))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(new ColorDrawable(Color.BLACK));
            GlideImageLoader.loadImageWithOptions(this,albumPath,resultImage, options);
        }
        backButton.setOnClickListener(this::onBackClick);
        viewModel = new ViewModelProvider(this).get(GalbeRioViewModel.class);
        observeViewModel();
    }

    private void showCameraPreview() {
        // albumPath is cleared here, so submitImage, onRetakeClick and resolveLocalPath all treat
        // the screen as camera mode from this point on.
        cameraPath = StorageUtil.getOrCreateFilesDir(this, "faceCache")+ File.separator + "camera_"+timestamp+".jpg";
        albumPath = "";

        cutoutShadow.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.VISIBLE);
        cameraRect.setVisibility(View.VISIBLE);
        cameraOperate.setVisibility(View.VISIBLE);
        hasCameraLayout.setVisibility(View.GONE);

        titleText.setVisibility(View.VISIBLE);
        tip1Text.setVisibility(View.VISIBLE);
        tip2Text.setVisibility(View.GONE);
        faceFailLayout.setVisibility(View.GONE);
        // 引导弹窗只显示一次
        if (!CacheUtil.getBooleanFromDefault(GUIDE_DIALOG_KEY, false)) {
            CameraTipDialog.create(this).show();
            // The flag is stored right after the dialog is shown, so the guide appears only on the
            // first camera entry, however it is dismissed.
            CacheUtil.putBooleanToDefault(GUIDE_DIALOG_KEY, true);
        }


        // showCameraPreview can run again after a retake. Setting these listeners again replaces
        // the earlier ones rather than adding to them.
        TextView takeCameraCancel = (TextView) findViewById(R.id.take_camera_cancel);
        ImageView takePhotoBtn = (ImageView) findViewById(R.id.take_camera_btn);
        takeCameraCancel.setOnClickListener(this::onCancelClick);
        takePhotoBtn.setOnClickListener(this::onTakePhotoClick);
        flipButton.setOnClickListener(this::onFlipClick);
    }

    private void showPrivacyDialog() {
        OneButtonDialog.create(DakaCamTemplateConfirmActivity.this)
                .setTitleText(getString(R.string.dakacam_tips))
                .setContentText(getString(R.string.dakacam_custom_privacy))
                .show();
    }

    private void observeViewModel() {
        viewModel.compressedFile.observe(this,this::onCompressed);
        viewModel.uploadUrl.observe(this, this::onUploadResult);
        viewModel.makeResult.observe(this, this::onTaskResult);
        viewModel.timedOut.observe(this, this::onTimeout);
    }

    private void onUploadResult(String url) {
        // Outcomes depend on the value: an empty value means the upload failed. A value starting
        // with "http" is an image URL and is sent to the task query with fileHash and the template
        // id. A value starting with "(" is shown inside the failure message as the reason.
        if (TextUtils.isEmpty(url)) {
            dismissLoadingDialog();
            faceFailLayout.setVisibility(View.VISIBLE);
            faceFailText.setText(R.string.dakacam_upload_fail);
        } else {
            if(url.startsWith("http")){
                viewModel.queryGalbeRioResult(fileHash,url, template.id);
            }else if(url.startsWith("(")){
                dismissLoadingDialog();
                faceFailLayout.setVisibility(View.VISIBLE);
                faceFailText.setText(getString(R.string.dakacam_image_upload_fail_reason, url));
            }
        }
    }

    /**
     * Upload pipeline: compressFile, then onCompressed, then uploadImage, then onUploadResult,
     * then queryGalbeRioResult, then onTaskResult. The hash is taken of each photo submitted (a
     * retake overwrites the same file), and recentPath is named after it, so identical content
     * maps to the same file name.
     */
    private void uploadFile(String originaPath, boolean neeCompress) {
        // The hash is computed from the source file before compression, so it matches the content
        // that resolveLocalPath compares against the recent directory.
        fileHash = Md5Util.md5File(new File(originaPath));
        recentPath = StorageUtil.getOrCreateFilesDir(this,"recent") + File.separator + "camera_"+fileHash+".jpg";
        showLoadingById(R.string.dakacam_making_request);
        // Any failure message from an earlier attempt is hidden while the new attempt runs.
        faceFailLayout.setVisibility(View.GONE);
        viewModel.compressFile(this, originaPath, neeCompress);
    }

    private void submitImage() {
        // In safe mode nothing is uploaded; only a toast is shown.
        if (LoginRouter.isSafeModeEnabled()) {
            showToastById(R.string.dakacam_safe_tip);
            return;
        }
        // Album photos are uploaded without compression, and camera captures are compressed first.
        if (!TextUtils.isEmpty(albumPath)) {
            uploadFile(albumPath, false);
        } else {
            uploadFile(cameraPath, true);
        }
    }

    private void onTakePhotoClick(View vClick) {
        // Quick repeated taps are ignored.
        if(DensityUtils.isFastClick()){
            return;
        }
        try {
            if (CameraHelper.getCamera() != null){
                // A one-shot callback receives only the next preview frame, so one tap yields one
                // captured frame. Camera exceptions are printed and the tap is dropped.
                CameraHelper.getCamera().setOneShotPreviewCallback((data,camera) -> onPreviewFrame(data, camera));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCompressed(File compressedFile){
        if(compressedFile != null){
            viewModel.uploadImage(this, compressedFile);
        }else{
            dismissLoadingDialog();
            faceFailLayout.setVisibility(View.VISIBLE);
            faceFailText.setText(R.string.dakacam_compress_fail);
        }
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters params = camera.getParameters();
        // The preview size is read before the preview stops, because it gives the frame dimensions
        // that saveCapturedFrame needs to decode the data.
        Camera.Size size = params.getPreviewSize();
        camera.stopPreview();
        post(() -> saveCapturedFrame(size, data));
    }

    private void saveCapturedFrame(Camera.Size size, byte[] data) {
        int w = size.width;
        int h = size.height;

        showConfirmState();

        // The raw preview bytes are converted using the preview width and height, shown, and
        // written to cameraPath, which is the file submitImage uploads.
        Bitmap originalBitmap = BitmapUtils.yuvToBitmap(data, w, h);
        resultImage.setImageBitmap(originalBitmap);
        BitmapUtils.saveBitmap(cameraPath,originalBitmap);

    }

    private void onFlipClick(View vClick) {
        if (cameraView != null) {
            cameraView.switchCamera();
        }
    }

    private void onUseCameraClick(View v) {
        submitImage();
    }

    private void onRetakeClick(View v) {
        // In album mode the second button returns to the album to pick again. In camera mode it
        // reopens the camera and restarts the preview.
        if (!TextUtils.isEmpty(albumPath)) {
            onBackPressed();
        } else {
            if (cameraView != null) {
                cameraView.openCamera();
                cameraView.startPreview();
            }
            showCameraPreview();
        }
    }

    private void deleteCameraFile(){
        // cameraPath is cleared even when the delete fails or there is no file, so any later call
        // does nothing.
        if(!TextUtils.isEmpty(cameraPath) && new File(cameraPath).delete()){
            VideoLogger.log("拍照：删除已-拍摄照-片");
        }
        cameraPath = "";
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * A camera photo is always copied to recentPath. For an album photo, every file in the
     * recent directory is hashed, and the first one whose MD5 matches fileHash is reused and
     * flagged isRepeat. Otherwise the album file is copied to recentPath. This cost grows with the
     * number of cached files.
     */
    private void resolveLocalPath(SubmitGalbeRioTaskResult result) {
        if(TextUtils.isEmpty(albumPath)){
            FileUtils.copyFile(cameraPath,recentPath);
            result.localPath = recentPath;
            return;
        }
        String cacheDir = StorageUtil.getOrCreateFilesDir(this, "recent")+File.separator;
        if(TextUtils.isEmpty(cacheDir)){
            return;
        }
        File file = new File(cacheDir);
        if(!file.exists()){
            return;
        }
        File[] files = file.listFiles();
        if(files  != null){
            // 已有相同内容的人脸图时复用
            for(File cacheFile:files){
                String hashMd5 = Md5Util.md5File(cacheFile);
                if(TextUtils.equals(hashMd5, fileHash)){
                    result.isRepeat = true;
                    result.localPath = cacheFile.getAbsolutePath();
                    return;
                }
            }
        }
        FileUtils.copyFile(albumPath,recentPath);
        result.localPath = recentPath;
    }

    private void onTaskResult(SubmitGalbeRioTaskResult result) {
        // Checks run in order and the first match wins: no result, payment needed, identity check
        // needed, task started, task already done, and otherwise a failure message.
        dismissLoadingDialog();
        if (result == null) {
            faceFailLayout.setVisibility(View.VISIBLE);
            faceFailText.setText(R.string.dakacam_request_making_fail);
            return;
        }
        if (result.needPayVip()) {
            PayRouter.openRechargePage(DakaCamTemplateConfirmActivity.this, "video");
            return;
        }
        if(result.needCert()){
            CertManager.getInstance().showRealNameDialog(this, result.msg);
            return;
        }
        if (result.isStartMaking()) {
            // localPath and isRepeat are filled in before the result is passed to the next screen.
            resolveLocalPath(result);
            DakaCamSwapWaitActivity.startActivity(this, result, template);
            finishFlow();
            return;
        }
        if (result.hasMakeSuccess()) {
            // 制作已完成，直接跳转结果页
            resolveLocalPath(result);
            // A finished task skips the wait screen. Its video URL and id are combined with the
            // template's preview fields into a work item for the result screen.
            DakaCamWorkEntity work = new DakaCamWorkEntity();
            if(template != null){
                work.imageServerUrl = template.previewPic;
                work.videoServerUrl = result.videoUrl;
                work.templateName = template.previewName;
                work.templateId = String.valueOf(template.id);
            }
            work.workId = result.videoId;
            DakaCamTemplateResultActivity.startActivity(DakaCamTemplateConfirmActivity.this, work, true);
            finishFlow();
            return;
        }
        faceFailLayout.setVisibility(View.VISIBLE);

        // States 621 and 622 also delete the captured camera file and clear cameraPath. Every
        // other state only shows the server message.
        switch (result.state){
            case 621:
                faceFailText.setText(result.msg);
                deleteCameraFile();
                break;
            case 622:
                faceFailText.setText(result.msg);
                deleteCameraFile();
                break;
            default:
                faceFailText.setText(result.msg);
                break;
        }
    }

    private void finishFlow() {
        // After finishing itself, this screen finishes every album, result, face-select and guide
        // activity on the stack, so Back does not return into the completed flow.
        finish();
        List<Activity> statck = BaseApplication.getInstance().getActivityStack();
        if(statck == null || statck.isEmpty()){
            return;
        }
        for(Activity activity:statck){
            if(activity instanceof DakaCamTemplateAlbumActivity){
                activity.finish();
            }
            if(activity instanceof DakaCamTemplateResultActivity){
                activity.finish();
            }
            if(activity instanceof DakaCamFaceSelectActivity){
                activity.finish();
            }
            if(activity instanceof DakaCamNewerGuideActivity){
                activity.finish();
            }
        }
    }

    private void onTimeout(Boolean isTimeout) {
        // Only a true value acts: it closes the loading dialog and shows a timeout toast.
        if (isTimeout) {
            dismissLoadingDialog();
            ToastUtils.showShortToast(ApplicationHolder.getApplication(),getString(R.string.dakacam_timeout_tips));
        }
    }

    private void showConfirmState() {


        // These settings are the reverse of showCameraPreview: the camera views are hidden and the
        // confirm layout is shown.
        cutoutShadow.setVisibility(View.GONE);
        cameraView.setVisibility(View.GONE);
        cameraRect.setVisibility(View.GONE);
        cameraOperate.setVisibility(View.GONE);
        hasCameraLayout.setVisibility(View.VISIBLE);

        titleText.setVisibility(View.GONE);
        tip1Text.setVisibility(View.GONE);
        tip2Text.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.VISIBLE);
        faceFailLayout.setVisibility(View.GONE);

        TextView hasCameraUse = (TextView) findViewById(R.id.has_camera_use);
        TextView hasCameraAgainTake = (TextView) findViewById(R.id.has_camera_again_take);
        hasCameraUse.setOnClickListener(this::onUseCameraClick);
        // The second button reads "select photo" in album mode and "remake photo" in camera mode,
        // matching what onRetakeClick does.
        if(!TextUtils.isEmpty(albumPath)){
            hasCameraAgainTake.setText(R.string.dakacam_select_photo);
        }else{
            hasCameraAgainTake.setText(R.string.dakacam_remake_photo);
        }
        hasCameraAgainTake.setOnClickListener(this::onRetakeClick);
        // The privacy dialog is scheduled 600 ms after each entry into confirm mode, including
        // entries after a retake.
        postDelayedTask(this::showPrivacyDialog, 600);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the temporary capture is deleted. A copy made under the recent directory stays.
        deleteCameraFile();
        if(cameraView != null){
            cameraView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(cameraView != null){
            // The camera is released while the screen is paused and reopened in onResume. This
            // happens in album mode too, because cameraView is always looked up.
            cameraView.closeCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(cameraView != null){
            cameraView.openCamera();
        }
    }
}
