/*
 * Gets a face photo for a template, either by capturing one camera preview frame or by confirming
 * a photo handed over from the album page, then sends it through compression, upload and face
 * recognition. initViews reads the template and an optional albumPath: an empty albumPath opens
 * camera mode through showTakeCamera, while a non-empty one goes straight to the confirm view
 * through showHasCamera. onUseClick calls uploadFile, and the steps continue in the LiveData
 * observers: a compressed file leads to uploadImage, an upload URL leads to recognizeFace, and the
 * face result leads to payment, to a result page or to a message. timestamp, cameraPath,
 * videoFacePath and fileMd5 carry state between these steps.
 */
package com.ks.galberio.imageswap.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.bumptech.glide.request.RequestOptions;
import com.ks.base.application.BaseActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.BitmapUtils;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ToastUtils;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.entity.ImageEntity;
import com.ks.galberio.imageswap.entity.ImageFaceResult;
import com.ks.galberio.imageswap.entity.ImageWorkInfo;
import com.ks.galberio.imageswap.view.CameraTipDialog;
import com.ks.galberio.imageswap.view.ImageCameraPreView;
import com.ks.galberio.imageswap.vm.GalbeRioViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;

import java.io.File;
import java.util.List;

import media.util.CameraUtils;

public class ImageConfirmActivity extends BaseActivity {
    /**
     * Package-private so PermissionCallback can pass it back to the album page.
     */
    ImageEntity templateEntity;
    /**
     * Set only by showTakeCamera to a file in faceCache. showPreviewBitmap writes the capture
     * there, and deletePhoto removes it when the activity is destroyed.
     */
    private String cameraPath;
    private GalbeRioViewModel viewModel;
    /**
     * MD5 of the original file, taken in uploadFile before any compression. It is sent to
     * recognizeFace, and saveAlbumCopy uses it to find a copy that already exists.
     */
    private String fileMd5;
    private LinearLayout hasCameraLayout;
    private RelativeLayout operateLayout;
    private ImageCameraPreView cameraPreview;
    private ImageView cameraRect;
    private TextView titleText;
    private TextView tip1Text;
    private TextView tip2Text;
    private ImageView hasCameraImage;
    private FrameLayout failLayout;
    private TextView failText;
    /**
     * Where the used photo is copied in the videoFace folder after a successful result, named
     * album_ or camera_ plus the timestamp.
     */
    private String videoFacePath;
    /**
     * Read once in initViews, so the capture and its copy share a suffix, as in camera_<ms>.jpg in
     * both folders. A retake reuses it, so a new capture overwrites the same file names.
     */
    private long timestamp;
    /**
     * A non-empty value marks album mode. showTakeCamera resets it to "" so every later check
     * follows the camera branch.
     */
    private String albumPath;
    /**
     * Stored flag that limits the camera guide dialog to the first time camera mode is opened.
     */
    private static final String GUIDE_DIALOG_KEY = "app_camera_guide_dialog";

    /**
     * Opens camera mode, because no albumPath is put in the extras.
     */
    public static void startActivity(FragmentActivity act, ImageEntity wrapper) {
        Intent intent = new Intent(act, ImageConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TemplateEntity", wrapper);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    /**
     * Opens album mode: imagePath becomes albumPath and is shown for confirmation.
     */
    public static void startActivity(FragmentActivity act, ImageEntity wrapper, String imagePath) {
        Intent intent = new Intent(act, ImageConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TemplateEntity", wrapper);
        bundle.putString("albumPath", imagePath);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        hasCameraLayout = findViewById(R.id.has_camera_layout);
        operateLayout = findViewById(R.id.take_camera_operate);
        cameraPreview = findViewById(R.id.take_camera_view);
        cameraRect = findViewById(R.id.take_camera_rect);
        titleText = findViewById(R.id.take_camera_title);
        ImageView backView = findViewById(R.id.take_camera_back);
        tip1Text = findViewById(R.id.take_camera_tip1);
        tip2Text = findViewById(R.id.take_camera_tip2);
        hasCameraImage = findViewById(R.id.has_camera_image);
        failLayout = findViewById(R.id.face_fail_layout);
        failText = findViewById(R.id.face_fail_txt);
        readIntent();
        // The timestamp is taken before the branch so both path builders use the same value.
        timestamp = System.currentTimeMillis();
        if (TextUtils.isEmpty(albumPath)) {
            showTakeCamera();
        } else {
            // Album mode saves no capture, so only the destination for the later copy is needed.
            videoFacePath = StorageUtil.getOrCreateFilesDir(this, "videoFace") + File.separator +
                    "album_" +
                    timestamp + ".jpg";
            showHasCamera();
            RequestOptions option = GlideImageLoader.buildPlaceholderOptions(Color.BLACK, Color.BLACK);
            GlideImageLoader.loadImageWithOptions(this, albumPath, hasCameraImage, option);
        }
        backView.setOnClickListener(this::onBackClick);
        viewModel = new ViewModelProvider(this).get(GalbeRioViewModel.class);
        observeViewModel();
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_activity_camera;
    }

    private void readIntent() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                templateEntity = (ImageEntity) bundle.getSerializable("TemplateEntity");
                albumPath = bundle.getString("albumPath");
            }
        }
    }

    private void showTakeCamera() {
        cameraPath = StorageUtil.getOrCreateFilesDir(this, "faceCache") +
                File.separator +
                "camera_" +
                timestamp + ".jpg";
        videoFacePath = StorageUtil.getOrCreateFilesDir(this, "videoFace") +
                File.separator +
                "camera_" +
                timestamp + ".jpg";
        albumPath = "";
        cameraPreview.setVisibility(View.VISIBLE);
        cameraRect.setVisibility(View.VISIBLE);
        operateLayout.setVisibility(View.VISIBLE);
        hasCameraLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        tip1Text.setVisibility(View.VISIBLE);
        tip2Text.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        // The flag lives in the default cache, so the guide appears only on the first camera visit
        // across launches.
        if (!CacheUtil.getBooleanFromDefault(GUIDE_DIALOG_KEY, false)) {
            CameraTipDialog gd = CameraTipDialog.create(this);
            gd.show();
            CacheUtil.putBooleanToDefault(GUIDE_DIALOG_KEY, true);
        }
        TextView cancelText = findViewById(R.id.take_camera_cancel);
        cancelText.setOnClickListener(this::onCancelClick);
        ImageView takeCameraBtn = findViewById(R.id.take_camera_btn);
        ImageView albumSelectBtn = findViewById(R.id.camera_album_btn);
        // The album shortcut is offered only when the config shows the album entry.
        albumSelectBtn.setVisibility(AppServiceHelper.isShowAlbum() ? View.VISIBLE : View.GONE);
        albumSelectBtn.setOnClickListener(this::onAlbumClick);
        takeCameraBtn.setOnClickListener(this::onTakeClick);
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onAlbumClick(View view) {
        if (DimensionUtils.isFastClick()) {
            return;
        }
        // Once storage permission is granted, PermissionCallback opens the album page and closes
        // this one.
        PermissionRequester.requestStoragePermissionSimple(this, new PermissionCallback(this));
    }

    private void onTakeClick(View view) {
        if (DimensionUtils.isFastClick()) {
            return;
        }
        // The one-shot callback delivers only the next preview frame to onPreviewFrame. When no
        // camera is available, the tap does nothing.
        if (CameraUtils.getCamera() != null) {
            CameraUtils.getCamera().setOneShotPreviewCallback(this::onPreviewFrame);
        }
    }

    private void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the same camera that produced the frame, so the YUV decoding uses
        // matching dimensions. The view work is then deferred through post.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        camera.stopPreview();
        post(() -> showPreviewBitmap(previewSize, data));
    }

    private void showPreviewBitmap(Camera.Size size, byte[] data) {
        int imageWidth = size.width;
        int imageHeight = size.height;
        showHasCamera();
        // The frame is decoded as YUV at preview size, then saved to cameraPath so onUseClick can
        // upload it.
        Bitmap bitmap = BitmapUtils.yuvToBitmap(data, imageWidth, imageHeight);
        hasCameraImage.setImageBitmap(bitmap);
        BitmapUtils.saveBitmap(cameraPath, bitmap);
    }

    private void showHasCamera() {
        cameraPreview.setVisibility(View.GONE);
        cameraRect.setVisibility(View.GONE);
        operateLayout.setVisibility(View.GONE);
        hasCameraLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        tip1Text.setVisibility(View.GONE);
        tip2Text.setVisibility(View.VISIBLE);
        hasCameraImage.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        TextView useText = findViewById(R.id.has_camera_use);
        useText.setOnClickListener(this::onUseClick);
        TextView againTakeText = findViewById(R.id.has_camera_again_take);
        // In album mode the second button goes back to picking a photo; in camera mode it
        // reshoots.
        if (!TextUtils.isEmpty(albumPath)) {
            againTakeText.setText(R.string.image_select_photo);
        } else {
            againTakeText.setText(R.string.image_remake_photo);
        }
        againTakeText.setOnClickListener(this::onAgainTakeClick);
    }

    private void onAgainTakeClick(View view) {
        //  从相册选择过来的，回退到相册选择页
        if (!TextUtils.isEmpty(albumPath)) {
            ImageAlbumActivity.startActivity(this, templateEntity);
            finish();
            return;
        }
        if (cameraPreview != null) {
            cameraPreview.resumeCamera();
            cameraPreview.startPreview();
        }
        showTakeCamera();
    }

    private void onUseClick(View view) {
        // The flag passed through uploadFile to submitImage is true only for the camera capture.
        // An empty cameraPath leaves nothing to upload, so the user is asked to reshoot.
        if (!TextUtils.isEmpty(albumPath)) {
            uploadFile(albumPath, false);
        } else {
            if (TextUtils.isEmpty(cameraPath)) {
                ToastUtils.showShortToastRes(this, R.string.image_please_reshoot);
                return;
            }
            uploadFile(cameraPath, true);
        }
    }

    private void deletePhoto() {
        // Album mode has no capture to delete.
        if (!TextUtils.isEmpty(cameraPath)) {
            new File(cameraPath).delete();
        }
        cameraPath = "";
    }

    private void observeViewModel() {
        viewModel.compressedFile.observe(this, this::onCompressResult);
        viewModel.uploadUrl.observe(this, this::onUploadResult);
        viewModel.faceResult.observe(this, this::onFaceResult);
        viewModel.timeout.observe(this, this::onTimeout);
    }

    private void onTimeout(Boolean isTimeout) {
        // A false value is ignored. On true the application context carries the toast, because
        // this activity finishes right away.
        if (isTimeout) {
            hideLoading();
            ToastUtils.showShortToastRes(ApplicationHolder.getContext(), R.string.image_timeout_tips);
            finish();
        }
    }

    private void onCompressResult(File file) {
        // A null file means compression failed, so the failure overlay is shown instead of
        // uploading.
        if (file != null) {
            viewModel.uploadImage(this, file);
        } else {
            hideLoading();
            failLayout.setVisibility(View.VISIBLE);
            failText.setText(R.string.image_compress_fail);
        }
    }

    private void onUploadResult(String uploadFileUrl) {
        if (!TextUtils.isEmpty(uploadFileUrl)) {
            // Without a template there is no template id to send, so loading simply ends. A
            // non-empty URL starts the loading dialog's timer before the recognition request.
            if (templateEntity == null) {
                hideLoading();
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.startTimer();
            }
            viewModel.recognizeFace(fileMd5, uploadFileUrl, templateEntity.getTemplateId());
        } else {
            hideLoading();
            failLayout.setVisibility(View.VISIBLE);
            failText.setText(R.string.image_upload_fail);
        }
    }

    private void onFaceResult(ImageFaceResult data) {
        hideLoading();
        // There are three outcomes: a null result shows the failure overlay, a VIP requirement
        // opens payment, and otherwise success or the server's message.
        if (data == null) {
            failLayout.setVisibility(View.VISIBLE);
            failText.setText(R.string.image_request_making_fail);
            return;
        }
        if (data.needPayVip()) {
            PayRouter.startPayment(this, null);
        } else {
            if (data.hasMakeSuccess()) {
                //  如果是相册选择的则复制一份图片到本地指定路径
                if (!TextUtils.isEmpty(albumPath)) {
                    saveAlbumCopy();
                } else {
                    FileUtils.copyFile(cameraPath, videoFacePath);
                }
                // The result page opens only when a template exists, but finishAll runs either
                // way.
                if (templateEntity != null) {
                    ImageWorkInfo info = new ImageWorkInfo();
                    info.imageServerUrl = templateEntity.previewPic;
                    info.videoServerUrl = data.videoUrl;
                    info.templateName = templateEntity.previewName;
                    info.templateId = String.valueOf(templateEntity.id);
                    info.workId = data.videoId;
                    ImageResultActivity.startActivity(this, info, true);
                }
                finishAll();
            } else {
                ToastUtils.showShortToast(this, data.msg);
            }
        }
    }

    /**
     * 关闭当前页面及堆栈中的相册页面，结束合成流程
     */
    private void finishAll() {
        //  关闭当前的页面
        finish();
        //  关闭堆栈中的相册页面
        List<Activity> list = BaseApplication.getInstance().getActivityStack();
        if (list != null && !list.isEmpty()) {
            for (Activity act : list) {
                if (act instanceof ImageAlbumActivity) {
                    act.finish();
                }
            }
        }
    }

    private void uploadFile(String path, boolean local) {
        // An abnormal account stops here with a toast, before any loading or hashing.
        if (LoginRouter.isAccountAbnormal()) {
            showToastById(R.string.image_safe_tip);
            return;
        }
        showLoadingById(R.string.image_making_request);
        // Any earlier failure overlay is hidden for the new attempt. The MD5 is taken from the
        // file before it is submitted.
        failLayout.setVisibility(View.GONE);
        File uploadFile = new File(path);
        fileMd5 = Md5Util.md5File(uploadFile);
        viewModel.submitImage(this, path, local);
    }

    private void saveAlbumCopy() {
        // Returns without copying when the folder path is empty or the folder does not exist.
        // Example: confirming the same album photo twice finds the first copy by MD5 and keeps
        // only that one.
        String videoFaceDirPath = StorageUtil.getOrCreateFilesDir(this, "videoFace") + File.separator;
        if (TextUtils.isEmpty(videoFaceDirPath)) {
            return;
        }
        File videoFaceDir = new File(videoFaceDirPath);
        if (!videoFaceDir.exists()) {
            return;
        }
        File[] listFiles = videoFaceDir.listFiles();
        if (listFiles != null) {
            for (File face : listFiles) {
                if (TextUtils.equals(Md5Util.md5File(face), fileMd5)) {
                    return;
                }
            }
        }
        FileUtils.copyFile(albumPath, videoFacePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The captured file is deleted and the camera released as the page goes away.
        deletePhoto();
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            // Pausing only stops the orientation listener, while onResume resumes the camera.
            cameraPreview.stopOrientationListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraPreview != null) {
            cameraPreview.resumeCamera();
        }
    }
}
