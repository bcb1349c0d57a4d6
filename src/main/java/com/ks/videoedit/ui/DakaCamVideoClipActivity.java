/*
 * Screen for picking a time range of at most 30 seconds from a local video before it is submitted
 * as a custom template. It plays the video in a looping player, shows a strip of preview frames
 * that scroll under a range seek bar, and keeps the chosen range in startTime and endTime
 * (milliseconds). Pressing next crops the video when the view model asks for it, uploads the file,
 * submits its media details for a check, then extracts a handful of frames and uploads them for
 * review before moving to the frame screen. Progress and results come back through view-model
 * LiveData observed in observeViewModel.
 */
package com.ks.videoedit.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ks.base.application.BaseActivity;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.utils.BitmapUtils;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.base.views.dialog.ProgressDialog;
import com.ks.cert.CertManager;
import com.ks.player.KeepScreenReceiver;
import com.ks.videoedit.R;
import com.ks.videoedit.VideoEditUtils;
import com.ks.videoedit.adapter.DakaCamFramePreViewAdapter;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamVideoCheckEntity;
import com.ks.videoedit.view.DakaCamClipVideoFrameView;
import com.ks.videoedit.vm.CustomTemplateEditViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;

import app.stats.AdEventTracker;
import media.util.MediaInfoUtils;
import media2.DataSource;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 视频裁剪Actvity
 */
public class DakaCamVideoClipActivity extends BaseActivity {
    /**
     * View references are looked up in initViews() and stay null until it runs, so listeners and
     * timeline code must come after it.
     */
    private ImageView closeImg;
    private TextView nextButton;
    private TextView reselectButton;

    private RecyclerView frameRecycler;
    private LinearLayoutManager frameLayoutManager;
    private FrameLayout videoLayout;
    private DakaCamClipVideoFrameView seekBar;
    /**
     * Plays the local video; created first in initViews(Bundle) so later steps and the lifecycle
     * callbacks can use it.
     */
    private KeepScreenReceiver player;
    private CustomTaskEntity taskEntity;
    private CustomTemplateEditViewModel viewModel;
    private ProgressDialog progressDialog;
    private Disposable playbackDisposable;
    private FrameLayout failLayout;
    private TextView failText;
    private DakaCamFramePreViewAdapter frameAdapter;
    /**
     * Selected range start in milliseconds of the source video, shifted by the frame strip's
     * scroll position.
     */
    private long startTime = 0;
    /**
     * Selected range end in milliseconds; the default of 30000 equals MAX_CLIP_SECONDS and stays
     * in place for videos longer than that.
     */
    private long endTime = 30 * 1000;
    /**
     * Gates the progress timer; false while the strip or a thumb is being dragged so the cursor
     * does not move during the drag.
     */
    private boolean playbackEnabled = true;
    /**
     * Pixel width of one preview frame, one tenth of the strip width; 0 until setupFrameTimeline
     * runs, which onScrolled checks before dividing.
     */
    private int frameWidth;
    private static final int FRAME_COUNT = 10;
    private static final int MAX_CLIP_SECONDS = 30;
    /**
     * Preview frame times in microseconds, built by setupFrameTimeline and later sampled by
     * prepareReview.
     */
    private final List<Long> frameTimes = new ArrayList<>();
    /**
     * Total horizontal scroll of the frame strip in pixels, summed from every onScrolled dx.
     */
    private int scrollOffset;
    /**
     * Shows the reselect button; must be set before initViews() reads it.
     */
    private boolean showReselect;

    /**
     * Passes the task as a Serializable extra; the key must match the one read back in
     * initViews(Bundle).
     */
    public static void start(Activity activity, CustomTaskEntity entity) {
        Intent intent = new Intent(activity, DakaCamVideoClipActivity.class);
        intent.putExtra("param_template", entity);
        activity.startActivity(intent);
    }

    /**
     * 打开模板选择页面
     */
    private void openTemplateSelect(View view) {
        // Finishing removes this screen so back from the template picker does not return to a
        // stale clip.
        SelectVideoTemplateActivity.startActivity(this);
        finish();
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_custom_activity_video_clip;
    }

    /**
     * Binds the views and sets up the frame strip as a horizontal list with no item animations, so
     * inserted frames appear without animating.
     */
    private void initViews() {
        closeImg = findViewById(R.id.clip_close_img);
        nextButton = findViewById(R.id.clip_next);
        reselectButton = findViewById(R.id.clip_reselect);
        reselectButton.setVisibility(showReselect ? View.VISIBLE : View.GONE);
        frameRecycler = findViewById(R.id.clip_frame_recycler);
        frameLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        frameRecycler.setLayoutManager(frameLayoutManager);
        frameRecycler.setHasFixedSize(true);
        frameRecycler.setItemAnimator(null);
        videoLayout = findViewById(R.id.clip_videoLayout);
        seekBar = findViewById(R.id.clip_seekBar);
        failLayout = findViewById(R.id.video_fail_layout);
        failText = findViewById(R.id.video_fail_txt);
    }

    /**
     * Wires the buttons and the strip scroll listener that turns scroll distance into a time shift
     * of the selected range.
     */
    private void setListeners() {
        closeImg.setOnClickListener(this::onCloseClick);
        nextButton.setOnClickListener(this::onNextClick);
        reselectButton.setOnClickListener(this::openTemplateSelect);
        frameRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, playback and the cursor are re-enabled and the player
                // jumps to the new range start so the preview matches the selection.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//滚动停止
                    VideoLogger.logObject("当-前-最-小-时-间-" + startTime);
                    playbackEnabled = true;
                    seekBar.setCursorVisible(true);
                    seekBar.setCursorFraction(0.0f);
                    player.seekTo((int) startTime);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {//滚动开始
                    playbackEnabled = false;
                    seekBar.setCursorVisible(false);
                    seekBar.invalidate();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dx;
                // frameWidth is 0 until the timeline is built, so return before dividing. After
                // that, with a 1080 px strip (frameWidth 108), a 216 px offset gives 216 * 3000 /
                // 108 = 6000 ms added to both thumb values.
                if (frameWidth == 0) {
                    return;
                }
                // each frame item stands for 3 seconds
                long offsetTime = scrollOffset * 3 * 1000 / frameWidth;

                int firstVisible = frameLayoutManager.findFirstVisibleItemPosition();
                // Stored for onRangeChanged, which adds 3000 ms per scrolled-past frame to the
                // thumb values.
                firstVisiblePosition = firstVisible;

                long newLeft = seekBar.getSelectedMinValue() + offsetTime;
                long newRight = seekBar.getSelectedMaxValue() + offsetTime;

                // Only redraws when the shifted range differs from the stored one.
                if (newLeft != startTime || newRight != endTime) {
                    startTime = newLeft;
                    endTime = newRight;
                    VideoLogger.logObject("自-定-义-滚-动-最-小-时-间-***" + startTime + "***-最-长-时-间-***" + endTime);
                    seekBar.setSelectedTimeRange(startTime, endTime);
                    seekBar.setCursorVisible(false);
                    seekBar.invalidate();
                }
            }
        });
    }

    /**
     * 点击下一步按钮
     */
    private void onNextClick(View view) {
        // Disabled to block repeated taps; each failure or cancel path below re-enables it.
        nextButton.setEnabled(false);
        failLayout.setVisibility(View.GONE);
        // Start and end are saved in milliseconds but duration in seconds, e.g. 14000 to 24000
        // gives duration 10; prepareReview relies on duration being seconds.
        taskEntity.startTime = (int) startTime;
        taskEntity.endTime = (int) endTime;
        taskEntity.duration = (int) (endTime - startTime) / 1000;
        VideoLogger.warn("自定义模板:taskEntity.startTime" + taskEntity.startTime + ", taskEntity.endTime=" + taskEntity.endTime + ", taskEntity.duration=" + taskEntity.duration);
        //判断是否需要自定义裁剪
        String minType = viewModel.getCutType(taskEntity);
        // An empty or "NON_CUT" cut type uploads the original file at once; any other type crops
        // first and uploads from onClipResult.
        if (TextUtils.isEmpty(minType) || minType.equals("NON_CUT")) {
            showUploadingDialog();
            viewModel.uploadVideo(this, new File(taskEntity.localVideo));
        } else {
            showCroppingDialog();
            viewModel.clipVideoIfNeeded(minType, taskEntity);
        }
    }

    /**
     * 关闭按钮
     */
    private void onCloseClick(View view) {
        // Closing is handled the same way as the back button.
        onBackPressed();
    }

    /**
     * totalDuration is in seconds, converted from the incoming duration in initViews(Bundle).
     */
    private void initTimeline() {
        int seconds = taskEntity.totalDuration;
        setupFrameTimeline(seconds);
        bindRangeListener();
    }

    private void bindRangeListener() {
        seekBar.setOnRangeSeekBarChangeListener(this::onRangeChanged);
    }

    /**
     * Builds the seek bar range and the frame strip. A 90 s video gives 90 / (30 / 10) = 30
     * frames, one per 3 s, with the bar capped at 30000 ms; a 20 s video gives 10 frames, endTime
     * 20000 and a bar of 20000 ms.
     */
    private void setupFrameTimeline(int seconds) {
        int frameCount;
        if (seconds > MAX_CLIP_SECONDS) {
            frameCount = seconds / (MAX_CLIP_SECONDS / FRAME_COUNT);
            seekBar.setAbsoluteMaxValuePrim(MAX_CLIP_SECONDS * 1000d);
        } else {
            frameCount = FRAME_COUNT;
            endTime = (long) (seconds * 1000L);
            seekBar.setAbsoluteMaxValuePrim(endTime);
        }
        VideoLogger.logObject("自-定-义-:-当-前-视-频-总-时-长-" + seconds);
        seekBar.setSelectedMinValue(startTime);
        seekBar.setSelectedMaxValue(endTime);
        seekBar.setSelectedTimeRange(startTime, endTime);
        seekBar.setNotifyWhileDragging(true);
        // Spacing in microseconds, as MediaMetadataRetriever expects; for 90 s and 30 frames this
        // is 3,000,000.
        long stepUs = (long) seconds * 1000 * 1000 / frameCount;
        frameTimes.clear();
        for (int i = 0; i < frameCount; i++) {
            frameTimes.add(i * stepUs);
        }
        // Needs the laid-out strip width, which is why initTimeline is posted to the recycler; ten
        // frames fill the visible width.
        frameWidth = frameRecycler.getWidth() / FRAME_COUNT;
        // The adapter starts without frames and gets each one from loadPreviewFrames as its file
        // is written.
        frameAdapter = new DakaCamFramePreViewAdapter(frameWidth, null);
        frameRecycler.setAdapter(frameAdapter);
        loadPreviewFrames(frameTimes);
    }

    /**
     * Index of the first visible frame, written by onScrolled and read on thumb moves.
     */
    private int firstVisiblePosition;

    /**
     * Handles thumb drags. Down pauses playback and locks the strip, move seeks to whichever thumb
     * is pressed, and up resumes from the range start. Thumb values are shifted by 3000 ms per
     * scrolled frame, e.g. first visible frame 4 and min 2000 gives startTime 14000.
     */
    private void onRangeChanged(DakaCamClipVideoFrameView bar, long minValue, long maxValue,
                                int action, boolean isMin, DakaCamClipVideoFrameView.Thumb pressedThumb) {
        if (action == MotionEvent.ACTION_DOWN) {
            playbackEnabled = false;
            frameRecycler.setEnabled(false);
            pauseForDrag();
        } else if (action == MotionEvent.ACTION_MOVE) {
            startTime = minValue + firstVisiblePosition * 3000L;
            endTime = maxValue + (firstVisiblePosition * 3000L);
            seekBar.setSelectedTimeRange(startTime, endTime);
            float targetMs = pressedThumb == DakaCamClipVideoFrameView.Thumb.MIN ? startTime : endTime;
            player.seekTo((int) targetMs);
        } else if (action == MotionEvent.ACTION_UP) {
            resumePlayer();
            frameRecycler.setEnabled(true);
            playbackEnabled = true;
            startTime = minValue + firstVisiblePosition * 3000L;
            player.seekTo((int) startTime);
        }
    }

    /**
     * Polls every 100 ms with results delivered on the main thread; the subscription is disposed
     * in onDestroy.
     */
    private void startProgressTimer() {
        playbackDisposable = Observable.interval(100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick, Throwable::printStackTrace);
    }

    /**
     * Moves the cursor through the selected range and loops it. With current 17000, start 14000
     * and end 24000, position is 3000 and the cursor fraction is 3000 / 10000 = 0.3.
     */
    private void onTimerTick(Long ignored) throws Exception {
        if (!player.isPlaying()) {
            return;
        }
        if (!playbackEnabled) {
            return;
        }
        if (player != null) {
            long position = player.getCurrentPosition() - startTime;
            if (position < endTime - startTime) {
                seekBar.setCursorVisible(true);
                long currentMs = player.getCurrentPosition();
                long durationMs = player.getDuration();
                seekBar.setDurations(currentMs / 1000, durationMs / 1000);
                float progress = (position / (float) (endTime - startTime));
                seekBar.setCursorFraction(progress);
            } else {
                // Reaching the range length seeks back to startTime, so playback repeats only the
                // selected range.
                player.seekTo((int) startTime);
            }
        }
    }

    /**
     * Only a true value acts: it ends the wait, re-enables next and tells the user.
     */
    private void onTimeout(Boolean timeout) {
        if (timeout) {
            dismissLoadingDialog();
            nextButton.setEnabled(true);
            ToastUtils.showShortToast(ApplicationHolder.getApplication(), getString(R.string.timeout_tips));
        }
    }

    /**
     * Dismisses any earlier dialog first so only one progress dialog exists; the dialog ignores
     * back and outside taps, so cancelling goes through its callback, which resets the clip state
     * and re-enables next.
     */
    private void showCroppingDialog() {
        dismissDialog();
        progressDialog = ProgressDialog.create(this).withMessage(R.string.cropping).withCallback(new DialogCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (viewModel != null) {
                    viewModel.resetClipState();
                }
                nextButton.setEnabled(true);
                dismissDialog();
                showLongToastById(R.string.cancel_clip);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Same pattern as the cropping dialog, but cancelling clears the view model's storage instead
     * of its clip state.
     */
    private void showUploadingDialog() {
        dismissDialog();
        progressDialog = ProgressDialog.create(this).withMessage(R.string.video_uploading).withCallback(new DialogCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (viewModel != null) {
                    viewModel.clearStorage();
                }
                nextButton.setEnabled(true);
                dismissDialog();
                showLongToastById(R.string.cancel_clip);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Nulling the field lets the progress observers skip updates once no dialog is shown.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Runs on the io scheduler. Each time is in microseconds and each decoded frame is saved as
     * "<time>_clip.jpg" in the frame directory, recycled, then emitted as a path. Frames that fail
     * to decode are skipped, so fewer paths than times may arrive.
     */
    private void extractScaledFrames(List<Long> timesUs, MediaMetadataRetriever retriever, ObservableEmitter<String> emitter) throws Exception {
        int destWidth = frameWidth;
        int destHeight = DensityUtils.dp2px(ApplicationHolder.getApplication(), 50.0f);
        for (Long time : timesUs) {
            Bitmap bitmap = null;
            // From API 27 the frame is scaled to one strip cell, frameWidth by 50 dp; older
            // versions get the full-size frame.
            if (Build.VERSION.SDK_INT >= 27) {
                bitmap = retriever.getScaledFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, destWidth, destHeight);
            } else {
                bitmap = retriever.getFrameAtTime(time);
            }
            if (bitmap != null) {
                String filename = time + "_clip.jpg";
                String path = BitmapUtils.saveBitmap(VideoEditUtils.getFrameDir() + filename, bitmap);
                bitmap.recycle();
                emitter.onNext(path);
            }
        }
        emitter.onComplete();
    }

    /**
     * The retriever is opened on the calling thread and released on completion or error, which
     * also re-enables next. Extraction runs on io and paths are delivered on the main thread in
     * time order.
     */
    private void loadPreviewFrames(List<Long> timesUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(taskEntity.localVideo);
        Observable.<String>create(emitter -> extractScaledFrames(timesUs, retriever, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String framePath) {
                        frameAdapter.addData(framePath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // sneakyThrow lets a failure from release propagate without declaring a
                        // checked exception.
                        try {
                            retriever.release();
                            nextButton.setEnabled(true);
                        } catch (Throwable t) {
                            throw sneakyThrow(t);
                        }
                    }

                    @Override
                    public void onComplete() {
                        try {
                            retriever.release();
                            nextButton.setEnabled(true);
                        } catch (Throwable t) {
                            throw sneakyThrow(t);
                        }
                    }
                });
    }

    /**
     * Same extraction as extractScaledFrames but at full size, for the frames sent for review; it
     * is static because it touches no activity state.
     */
    private static void extractFrames(List<Long> timesUs, MediaMetadataRetriever retriever, ObservableEmitter<String> emitter) throws Exception {
        for (Long time : timesUs) {
            Bitmap bitmap = null;
            if (Build.VERSION.SDK_INT >= 27) {
                bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } else {
                bitmap = retriever.getFrameAtTime(time);
            }
            if (bitmap != null) {
                String filename = time + "_clip.jpg";
                String path = BitmapUtils.saveBitmap(VideoEditUtils.getFrameDir() + filename, bitmap);
                bitmap.recycle();
                emitter.onNext(path);
            }
        }
        emitter.onComplete();
    }

    /**
     * Chooses how many frames to send for review from the service's array, indexed by ten-second
     * bucket of the clip duration in seconds. A null array, an index past its end or a zero count
     * skips review and goes straight to the frame screen.
     */
    private void prepareReview() {
        List<Integer> frameCounts = AppServiceHelper.getSafeCheckArray();
        if (frameCounts == null) {
            navigateToFrameActivity();
            return;
        }
        int requestedFrames = 0;
        int duration = taskEntity.duration;
        // Exact multiples of ten fall into the lower bucket: 25 s gives index 2, 30 s gives 2, 10
        // s gives 0, 5 s gives 0.
        int lastIndex = duration / FRAME_COUNT;
        if (lastIndex > 0 && duration % FRAME_COUNT == 0) {
            lastIndex--;
        }
        for (int i = 0; i < frameCounts.size(); i++) {
            if (i == lastIndex) {
                requestedFrames = frameCounts.get(i);
                VideoLogger.logObject("自定义：-视-频-审-核-共-" + requestedFrames + "-帧");
                break;
            }
        }
        if (requestedFrames == 0) {
            navigateToFrameActivity();
            return;
        }
        showLoadingById(R.string.custom_video_reviewing);
        // Evenly spaced sample: 30 timeline frames and 5 requested gives a step of 6, so indexes
        // 0, 6, 12, 18 and 24.
        int stepUs = frameTimes.size() / requestedFrames;
        // After clipping, the file holds only the selected range, so timeline times are scaled
        // onto its shorter length.
        boolean clipped = TextUtils.equals(taskEntity.localVideo, taskEntity.getClipCachePath());
        List<Long> previewFrames = new ArrayList<>();
        for (int i = 0; i < frameTimes.size(); i++) {
            int index = i * stepUs;
            if (index >= frameTimes.size()) {
                break;
            }
            long time = frameTimes.get(index);
            // Scaling example: a 60,000,000 us timeline frame with duration 30 and totalDuration
            // 90 becomes 20,000,000 us in the clipped file.
            if (clipped && taskEntity.totalDuration > 0) {
                time = time * taskEntity.duration / taskEntity.totalDuration;
            }
            previewFrames.add(time);
        }
        extractAndUploadFrames(previewFrames);
    }


    /**
     * Extracts the review frames and uploads their paths once. Upload starts either when every
     * frame has arrived or, if some were skipped, from onComplete with those that did arrive. If
     * none decoded, the wait ends and next is re-enabled.
     */
    private void extractAndUploadFrames(List<Long> frames) {
        List<String> paths = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(taskEntity.localVideo);
        Observable.<String>create(emitter -> extractFrames(frames, retriever, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        paths.add(s);
                        // Upload starts once every requested frame path has arrived. If some frames
                        // could not be decoded, onComplete starts it instead.
                        if (paths.size() == frames.size()) {
                            viewModel.uploadImagesForCheck(DakaCamVideoClipActivity.this,
                                    taskEntity.userTemplateId, paths);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            retriever.release();
                        } catch (Throwable t) {
                            throw sneakyThrow(t);
                        }
                    }

                    @Override
                    public void onComplete() {
                        try {
                            retriever.release();
                        } catch (Throwable t) {
                            throw sneakyThrow(t);
                        }
                        // Only reached when onNext never saw a full set, so the upload is not sent
                        // twice.
                        if (paths.size() < frames.size()) {
                            if (paths.isEmpty()) {
                                dismissLoadingDialog();
                                nextButton.setEnabled(true);
                                showLongToastById(R.string.custom_video_valid_fail);
                            } else {
                                viewModel.uploadImagesForCheck(DakaCamVideoClipActivity.this,
                                        taskEntity.userTemplateId, paths);
                            }
                        }
                    }
                });
    }

    /**
     * Rethrows a checked exception without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so checked throwables pass
        // through; the method always throws, and its return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Re-enables next, deletes the extracted frame files, opens the frame screen with the task and
     * closes this one.
     */
    private void navigateToFrameActivity() {
        nextButton.setEnabled(true);
        FileUtils.clearDirectory(VideoEditUtils.getFrameDir());
        DakaCamVideoFrameActivity.startActivity(this, taskEntity);
        finish();
    }

    /**
     * Each LiveData is tied to this activity's lifecycle, so callbacks stop after it is destroyed.
     */
    private void observeViewModel() {
        viewModel.timeout.observe(this, this::onTimeout);
        viewModel.progress.observe(this, this::onProgress);
        viewModel.clipSuccess.observe(this, this::onClipResult);
        viewModel.checkResult.observe(this, this::onValidResult);
        viewModel.uploadedPath.observe(this, this::onUploadResult);
        viewModel.videoCheckResult.observe(this, this::onCheckResult);
        viewModel.uploadProgress.observe(this, this::onUploadProgress);
    }

    /**
     * Upload and crop progress both draw on whichever progress dialog is open; with none open they
     * are ignored.
     */
    private void onUploadProgress(Integer progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    private void onProgress(Float progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress.intValue());
        }
    }

    /**
     * On failure, shows the view model's error or a default text and logs it as a
     * customer_clip_fail event. On success, localVideo switches to the cropped file, which
     * prepareReview later checks to scale frame times, and that file is uploaded.
     */
    private void onClipResult(Boolean success) {
        if (!success) {
            dismissDialog();
            nextButton.setEnabled(true);
            String message = viewModel.errorMessage;
            if (message == null) {
                message = getString(R.string.custom_clip_fail);
            }
            showToast(message);
            HashMap<String, String> map = new HashMap<>();
            map.put("exception_msg", message);
            AdEventTracker.onEventWithMap(getApplication(), "customer_clip_fail", null, map);
        } else {
            showUploadingDialog();
            if (viewModel != null) {
                taskEntity.localVideo = taskEntity.getClipCachePath();
                VideoLogger.warn("自定义模板,裁剪完成了,开始上传服务器: " + taskEntity.localVideo);
                viewModel.uploadVideo(this, new File(taskEntity.localVideo));
            }
        }
    }

    /**
     * A null pair means the review request failed. First 1 passes and moves on; any other value
     * shows second as the reason, and only 0 re-enables next.
     */
    private void onValidResult(Pair pair) {
        dismissLoadingDialog();
        if (pair == null) {
            nextButton.setEnabled(true);
            showLongToastById(R.string.custom_video_valid_fail);
            return;
        }
        if ((Integer) pair.first == 1) {
            navigateToFrameActivity();
        } else {
            failLayout.setVisibility(View.VISIBLE);
            failText.setText((CharSequence) pair.second);
            if ((Integer) pair.first == 0) {
                nextButton.setEnabled(true);
            }
        }
    }

    /**
     * The result is read by prefix. An empty value means the upload failed, one starting with
     * "http" is the uploaded URL, and one starting with "(" is a failure reason shown to the user.
     * Any other value matches no branch and leaves the dialog shown.
     */
    private void onUploadResult(String path) {
        if (TextUtils.isEmpty(path)) {
            dismissDialog();
            nextButton.setEnabled(true);
            showLongToastById(R.string.custom_video_upload_fail);
            VideoLogger.logObject("自-定-义-:-上-传-视-频-失-败-");
        } else if (path.startsWith("http")) {
            VideoLogger.logObject("自-定-义-:-上-传-视-频-成-功-");
            taskEntity.templateUrl = path;
            // Width, height, frame count, frame rate and MIME type are read from the local file
            // and sent with the URL for the server check.
            int width = MediaInfoUtils.getVideoWidth(taskEntity.localVideo);
            int height = MediaInfoUtils.getVideoHeight(taskEntity.localVideo);
            int frameCount = MediaInfoUtils.getFrameCount(taskEntity.localVideo);
            double fps = MediaInfoUtils.getFrameRate(taskEntity.localVideo);
            String mime = MediaInfoUtils.getMimeType(taskEntity.localVideo);
            viewModel.submitVideoCheck(taskEntity, width, height, frameCount, fps, mime);
        } else if (path.startsWith("(")) {
            dismissDialog();
            dismissLoadingDialog();
            nextButton.setEnabled(true);
            ToastUtils.showShortToast(this, getString(R.string.video_upload_fail_reason, path));
        }
    }

    private void onCheckResult(DakaCamVideoCheckEntity entity) {
        dismissDialog();
        // State 636 opens the real-name dialog with the server message instead of continuing.
        if (entity.state == 636) {
            CertManager.getInstance().showRealNameDialog(this, entity.msg);
            nextButton.setEnabled(true);
            return;
        }
        // A nonzero template id means the check passed; it is stored on the task, because
        // extractAndUploadFrames sends it with the review frames.
        if (entity.customTemplateId != 0) {
            taskEntity.userTemplateId = entity.customTemplateId;
            showLoadingById(R.string.custom_video_reviewing);
            prepareReview();
        } else {
            nextButton.setEnabled(true);
            showAlertDialog(getString(R.string.warning), entity.msg, null, null);
        }
    }

    /**
     * Order matters: the player must exist before setupPlayer, showReselect before initViews(),
     * and the timeline is posted so the strip has a width. Missing task data or an empty local
     * path finishes the activity, and the isFinishing check stops setup there.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        player = new KeepScreenReceiver(this);
        if (getIntent() != null) {
            taskEntity = (CustomTaskEntity) getIntent().getSerializableExtra("param_template");
            if (taskEntity == null) {
                finish();
                return;
            }
            showReselect = (taskEntity.videoFrom == 2);
            // The incoming duration is in milliseconds; totalDuration keeps it in seconds, e.g.
            // 90000 becomes 90.
            taskEntity.totalDuration = taskEntity.duration / 1000;
        }
        viewModel = new ViewModelProvider(this).get(CustomTemplateEditViewModel.class);
        initViews();
        setListeners();
        observeViewModel();
        setupPlayer();
        if (isFinishing()) {
            return;
        }
        frameRecycler.post(this::initTimeline);
        startProgressTimer();
    }

    /**
     * Attaches the player to the video container and loops it, so the whole file keeps playing
     * while the timer limits the cursor to the range.
     */
    private void setupPlayer() {
        if (TextUtils.isEmpty(taskEntity.localVideo)) {
            finish();
            return;
        }
        player.attachContainer(videoLayout);
        player.setLooping(true);
        DataSource dataSource = new DataSource(taskEntity.localVideo);
        player.setDataSource(dataSource);
    }

    /**
     * Hides the cursor while a thumb is held so it does not sit at a stale position.
     */
    private void pauseForDrag() {
        pausePlayer();
        seekBar.setCursorVisible(false);
        seekBar.invalidate();
    }

    private void pausePlayer() {
        if (player == null) return;
        player.pause();
    }

    private void resumePlayer() {
        if (player == null) return;
        player.resume();
    }

    /**
     * Disposing the timer stops ticks from reaching the player after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (playbackDisposable != null) {
            playbackDisposable.dispose();
            playbackDisposable = null;
        }
    }

    /**
     * Detaches the view before stopping and destroying the player.
     */
    private void releasePlayer() {
        if (player == null) return;
        player.attachContainer(null);
        player.stop();
        player.destroy();
    }

    /**
     * Playback pauses with the screen and resumes in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayer();
    }
}
