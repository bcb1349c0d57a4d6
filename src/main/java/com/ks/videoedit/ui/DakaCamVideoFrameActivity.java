/*
 * Shows the local video of a task as a grid of still frames, one per whole second, lets the user
 * pick one, then uploads it and sends it for face detection. A passing result opens the template
 * result screen. initViews reads the task from the intent, then calls setupViews, initData,
 * bindListeners and observeViewModel in that order: initData needs the recycler from setupViews,
 * and bindListeners needs the adapter from initData. Frames are decoded on an io thread and added
 * to the adapter on the main thread. The upload result triggers detectFace, and the detection
 * result decides whether the screen moves on.
 */
package com.ks.videoedit.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.utils.BitmapUtils;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.OffsetItemDecoration;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.ks.videoedit.R;
import com.ks.videoedit.VideoEditUtils;
import com.ks.videoedit.adapter.DakaCamFrameSelectAdapter;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamVideoFrameEntity;
import com.ks.videoedit.vm.FaceDetectViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.Md5Util;
import com.syridor.common.VideoLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DakaCamVideoFrameActivity extends BaseActivity {

    private RecyclerView frameRecycler;
    private FaceDetectViewModel frameViewModel;
    private CustomTaskEntity taskEntity;
    /**
     * Index of the highlighted frame. It starts at 0 to match the adapter's
     * setSelectedPosition(0), and it picks the frame that Next uploads.
     */
    private int selectedPosition;
    private DakaCamFrameSelectAdapter frameAdapter;

    /**
     * The task travels under the "param_template" key and is read back with getSerializableExtra,
     * so CustomTaskEntity must stay Serializable.
     */
    public static void startActivity(FragmentActivity activity, CustomTaskEntity customTaskEntity) {
        Intent intent = new Intent(activity, DakaCamVideoFrameActivity.class);
        intent.putExtra("param_template", customTaskEntity);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_custom_activity_frame;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // A missing task closes the screen before the view model and views are built, because
        // initData and the later handlers dereference taskEntity without checks.
        if (getIntent() != null) {
            taskEntity = (CustomTaskEntity) getIntent().getSerializableExtra("param_template");
            if (taskEntity == null) {
                finish();
                return;
            }
        }
        frameViewModel = new ViewModelProvider(this).get(FaceDetectViewModel.class);
        setupViews();
        initData();
        bindListeners();
        observeViewModel();
    }

    private void setupViews() {
        View toolBar = findViewById(R.id.frame_tool_bar);
        ImmersionBarUtils.setTitleBarView(toolBar);
        ImageView closeImg = findViewById(R.id.frame_close_img);
        closeImg.setOnClickListener(this::onCloseClick);
        frameRecycler = findViewById(R.id.select_frame_recycler);
        TextView nextBtn = findViewById(R.id.select_frame_next);
        // Three-column grid with a 4dp offset around each cell; fixed size is set because items
        // are only appended and never change their own size.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        frameRecycler.setLayoutManager(layoutManager);
        OffsetItemDecoration itemDecoration = new OffsetItemDecoration(DensityUtils.dpToPx(this, 4.0F));
        frameRecycler.addItemDecoration(itemDecoration);
        frameRecycler.setHasFixedSize(true);

        nextBtn.setOnClickListener(this::onNextClick);
    }

    private void initData() {
        frameAdapter = new DakaCamFrameSelectAdapter(null);
        frameAdapter.setSelectedPosition(0);
        // The clip length in milliseconds, derived from the task's trimmed start and end times;
        // integer division drops any partial second.
        long durationMs = taskEntity.endTime - taskEntity.startTime;
        List<Long> durations = new ArrayList<>();
        //获取每一秒生成的帧
        for (int i = 0; i < durationMs / 1000; i++) {
            // Seconds are turned into microseconds, because getFrameAtTime takes its time in
            // microseconds.
            durations.add(i * 1000L * 1000L);
        }
        extractFrames(durations);

        // The adapter starts empty and frames arrive later through addData on the main thread, so
        // it is fine to attach it after extraction has begun.
        frameRecycler.setAdapter(frameAdapter);
    }

    private void bindListeners() {
        frameAdapter.setOnItemClickListener((adapter, view, position) -> onFrameSelected(adapter, view, position));
    }

    private void observeViewModel() {
        frameViewModel.uploadResult.observe(this, s -> handleUploadResult(s));

        frameViewModel.faceResult.observe(this, customTaskEntity -> handleDetectResult(customTaskEntity));

        frameViewModel.timedOut.observe(this, b -> onTimeout(b));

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
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The previous cell is refreshed before selectedPosition is overwritten, because the old index
     * is still needed to clear its highlight.
     */
    private void onFrameSelected(BaseQuickAdapter adapter, View view, int position) {
        frameAdapter.setSelectedPosition(position);
        frameAdapter.notifyItemChanged(selectedPosition);
        frameAdapter.notifyItemChanged(position);
        selectedPosition = position;
    }


    private void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * Nothing happens until the chosen frame has actually been decoded into the adapter. The MD5
     * of the image is stored on the task before uploading so that handleUploadResult can pass it
     * to detectFace.
     */
    private void onNextClick(View view) {
        if (frameAdapter != null && frameAdapter.getData() != null && frameAdapter.getData().size() > selectedPosition) {
            showLoadingById(R.string.making_request);
            String framePath = frameAdapter.getData().get(selectedPosition);
            File fileImg = new File(framePath);
            String md5 = Md5Util.md5File(fileImg);
            taskEntity.modelFaceMd5 = md5;
            frameViewModel.uploadImage(this, fileImg);
        }
    }

    /**
     * Runs on the io thread. For each timestamp it first asks for the closest frame, then falls
     * back to the next sync frame. Each frame is saved as a JPEG named after its timestamp, its
     * bitmap is recycled once saved, and the saved path is emitted. Timestamps where both lookups
     * fail are only logged, so adapter positions need not equal seconds. Any exception thrown here
     * reaches the observer's onError through Observable.create.
     */
    private static void decodeFramesInto(List<Long> durations, MediaMetadataRetriever mediaMetadataRetriever, ObservableEmitter<String> emitter) throws Exception {
        for (Long duration : durations) {
            Bitmap frame = mediaMetadataRetriever.getFrameAtTime(duration, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frame == null) {
                //如果为空则获取关键帧
                frame = mediaMetadataRetriever.getFrameAtTime(duration, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                VideoLogger.logObject("关键-帧-为-空-，取-下-一-帧");
            }
            if (frame != null) {
                String filePath = VideoEditUtils.getFrameDir() + duration + "_frame.jpg";
                String savePath = BitmapUtils.saveBitmap(filePath, frame);
                frame.recycle();
                emitter.onNext(savePath);
            } else {
                VideoLogger.logObject("帧-获-取-为-空-");
            }
        }
        emitter.onComplete();
    }

    /**
     * Closes the screen if the local video file is gone. Width and height are read only for the
     * log line.
     */
    private void extractFrames(List<Long> durations) {
        File videoFile = new File(taskEntity.localVideo);
        if (!videoFile.exists()) {
            finish();
            return;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(taskEntity.localVideo);
        String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        VideoLogger.logObject("自定义裁剪后视频 宽*高:" + width + " x " + height);
        //开始生成帧
        Observable.<String>create(emitter -> decodeFramesInto(durations, mediaMetadataRetriever, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(String path) {
                        frameAdapter.addData(path);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The retriever is released on both completion and error, since these are
                        // the only two ways the stream ends.
                        try {
                            mediaMetadataRetriever.release();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        try {
                            mediaMetadataRetriever.release();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
    }


    /**
     * The upload result string is read by its prefix. An empty string means failure. A string
     * starting with "http" is the uploaded URL, and the loading dialog stays up while face
     * detection runs. A string starting with "(" is an error reason shown in a formatted toast.
     * Any other value does nothing, and the loading dialog stays open.
     */
    private void handleUploadResult(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            dismissLoadingDialog();
            showLongToastById(R.string.upload_fail);
        } else if (filePath.startsWith("http")) {
            frameViewModel.detectFace(taskEntity.userTemplateId, filePath, taskEntity.modelFaceMd5);
        } else if (filePath.startsWith("(")) {
            dismissLoadingDialog();
            ToastUtils.showShortToast(this, getString(R.string.image_upload_fail_reason, filePath));
        }
    }

    /**
     * On a passing check the cover prefers modelFaceUrl and falls back to originalImageUrl when
     * that is empty. This screen then finishes so that back does not return to frame selection. On
     * a failing check the server's reason is shown.
     */
    private void handleDetectResult(DakaCamVideoFrameEntity result) {
        dismissLoadingDialog();
        if (result == null) {
            showToast("人脸检测失败，请重新确认");
            return;
        }
        if (result.checkResult) {
            taskEntity.coverUrl = result.originalImageUrl;
            if (!TextUtils.isEmpty(result.modelFaceUrl)) {
                taskEntity.coverUrl = result.modelFaceUrl;
            }
            DakaCamTemplateResultActivity.startActivity(this, taskEntity);
            finish();
        } else {
            showToast(result.reason);
        }
    }

    /**
     * Only a true timeout flag closes the loading dialog. The toast uses the application context.
     */
    private void onTimeout(Boolean success) {
        if (success) {
            dismissLoadingDialog();
            ToastUtils.showShortToast(ApplicationHolder.getApplication(), getString(R.string.timeout_tips));
        }
    }

    // ========== 退出确认 ==========
    private void showExitDialog() {
        // Both the back key and the close icon land here. Only confirming finishes the screen;
        // cancel leaves editing as it is.
        TwoButtonDialog.create(this)
                .setConfirmText(getString(R.string.base_dialog_confirm))
                .setContentText("视频正在编辑中，确定要退出吗？")
                .setCancelText(getString(R.string.base_cancel))
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onConfirm(TwoButtonDialog twoButtonDialog) {
                        finish();
                    }

                    @Override
                    public void onCancel(TwoButtonDialog twoButtonDialog) {

                    }
                }).show();
    }
}
