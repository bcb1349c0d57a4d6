/*
 * Plays a finished work's video in a loop and offers three actions on it: save to album, share,
 * and delete. The task comes from the intent. The player's session is turned on and off by a
 * lifecycle observer, and playback starts 300 ms after initViews. Save and share use the same
 * download in VideoDownloadViewModel. pendingAction records which button started it, so that
 * handleDownloadResult knows whether to write the file to the album or share it. Delete submits
 * the order number. On success it removes the downloaded file, posts an event with the task and
 * closes the screen.
 */
package com.ks.videoedit.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.ks.base.application.BaseActivity;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.dialog.ProgressDialog;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.ks.playbase.receiver.ReceiverGroup;
import com.ks.player.KeepScreenReceiver;
import com.ks.player.ReceiverGroupManager;
import com.ks.videoedit.R;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamDeleteResultEvent;
import com.ks.videoedit.vm.VideoDownloadViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;

import media.util.MediaStoreUtils;
import media2.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DakaCamWorkResultActivity extends BaseActivity {
    private CustomTaskEntity taskEntity;
    /**
     * Possible values of pendingAction. Because an int field defaults to 0, a download result that
     * arrives before any click is handled as a save.
     */
    private static final int ACTION_SAVE = 0;
    private static final int ACTION_SHARE = 1;
    private int pendingAction;
    /**
     * Package-private so that DownloadCancelListener can cancel the running download.
     */
    VideoDownloadViewModel viewModel;
    /**
     * 当前 Activity 生命周期是否允许视频播放。
     */
    private boolean isPlayerActive;
    private KeepScreenReceiver player;
    /**
     * Stays empty when there is no task, and playVideo then returns early.
     */
    private String playUrl = "";

    private View backView;
    private ImageView moreImage;
    private View shareView;
    private View saveAlbumView;
    private ProgressDialog progressDialog;

    /**
     * A null activity is ignored. overridePendingTransition(0, 0) opens the screen with no
     * animation.
     */
    public static void startActivity(Activity context, CustomTaskEntity customTaskEntity) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DakaCamWorkResultActivity.class);
        intent.putExtra("param_template", customTaskEntity);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_custom_activity_work_result;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // taskEntity can stay null here. The click handlers and delete check it before use.
        if (getIntent() != null) {
            taskEntity = (CustomTaskEntity) getIntent().getSerializableExtra("param_template");
        }
        player = new KeepScreenReceiver(this);
        viewModel = new ViewModelProvider(this).get(VideoDownloadViewModel.class);

        bindViews();
        bindListeners();
        registerLifecycleObserver();
        observeViewModel();

        loadVideo();
    }

    private void bindViews() {
        backView = findViewById(R.id.single_backView);
        moreImage = findViewById(R.id.work_right_img);
        shareView = findViewById(R.id.detail_share_layout);
        saveAlbumView = findViewById(R.id.detail_save_to_album);
    }

    private void bindListeners() {
        backView.setOnClickListener(this::onBackClick);
        moreImage.setOnClickListener(this::onMoreClick);
        shareView.setOnClickListener(this::onShareClick);
        saveAlbumView.setOnClickListener(this::onSaveClick);
    }

    private void registerLifecycleObserver() {
        // The observer is added inside initViews, so onLifecycleEvent drives the player through
        // the rest of the activity's lifecycle.
        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> onLifecycleEvent(source, event));
    }

    /**
     * Progress values feed the save progress dialog. Any value from downloadFailed shows the
     * failure toast. savedPath routes to save or share through pendingAction, and batchResult
     * handles deletion.
     */
    private void observeViewModel() {
        viewModel.downloadProgress.observe(this, value -> updateProgress(value.intValue()));
        viewModel.downloadFailed.observe(this, success -> onSaveResult(success));
        viewModel.savedPath.observe(this, path -> handleDownloadResult(path));
        viewModel.batchResult.observe(this, success -> handleDeleteResult(success));
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onMoreClick(View view) {
        showDeleteConfirm();
    }

    /**
     * If a download already exists the video is shared at once. Otherwise the share is recorded as
     * pending and a plain loading dialog covers the download; this path has no progress dialog to
     * cancel.
     */
    private void onShareClick(View view) {
        if (taskEntity == null) {
            return;
        }
        if (LoginRouter.isAccountAbnormal()) {
            showToastById(R.string.safe_tip);
            return;
        }
        String localVideo = viewModel.getSavePath();
        if (!TextUtils.isEmpty(localVideo)) {
            shareVideo();
        } else {
            pendingAction = ACTION_SHARE;
            showLoadingById(R.string.downloading);
            if (viewModel != null && taskEntity != null) {
                viewModel.downloadWithPermission(this, taskEntity.videoUrl);
            }
        }
    }

    /**
     * If a download already exists it goes straight to the album. Otherwise any earlier progress
     * dialog is dismissed and replaced, so that only one dialog receives progress updates, and its
     * cancel callback stops the download.
     */
    private void onSaveClick(View view) {
        if (taskEntity == null) {
            return;
        }
        if (LoginRouter.isAccountAbnormal()) {
            showToastById(R.string.safe_tip);
            return;
        }
        String localPath = viewModel.getSavePath();
        if (!TextUtils.isEmpty(localPath)) {
            if (MediaStoreUtils.saveToAlbum(new File(localPath).getAbsolutePath())) {
                ToastUtils.showShortToastRes(this, R.string.sync_to_gallery_success);
            } else {
                ToastUtils.showShortToastRes(this, R.string.save_album_fail);
            }
        } else {
            pendingAction = ACTION_SAVE;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = ProgressDialog.create(this)
                    .withMessage(R.string.downloading)
                    .withCallback(new DownloadCancelListener(this));
            progressDialog.show();
            if (viewModel != null && taskEntity != null) {
                viewModel.downloadWithPermission(this, taskEntity.videoUrl);
            }
        }
    }

    /**
     * Sends the downloaded file through a chooser with the MIME type "video/" and the URI from
     * getShareUri. It is only called after getSavePath has been filled.
     */
    private void shareVideo() {
        final String mVideoPath = viewModel.getSavePath();
        final File file = new File(mVideoPath);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/");
        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(this, file));
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }

    private Uri getShareUri(Context context, File file) {
        //Android 11 及以上通过 FileProvider 获取 Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Uri videoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            context.grantUriPermission("com.tencent.mm", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return videoUri;
        }
        Uri fileUri = null;
        String filePath = file.getAbsolutePath();
        try {
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                    new String[]{filePath}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri baseUri = Uri.parse("content://media/external/video/media");
                    fileUri = Uri.withAppendedPath(baseUri, "" + id);
                } else {
                    if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DATA, filePath);
                        fileUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileUri;
    }

    private void showDeleteConfirm() {
        TwoButtonDialog.create(this)
                .setContentText(R.string.delete_dialog_text)
                .setConfirmText(R.string.dialog_sure)
                .setCancelText(R.string.dialog_cancel)
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {
                        delete();
                    }

                    @Override
                    public void onCancel(TwoButtonDialog dialog) {
                    }
                })
                .show();
    }

    /**
     * Deletion goes by the order number, sent as a one-item list. The result comes back through
     * batchResult.
     */
    private void delete() {
        if (taskEntity == null) {
            return;
        }
        String orderNo = taskEntity.orderNo;
        List<String> deleteList = new ArrayList<>();
        deleteList.add(orderNo);
        if (viewModel != null) {
            viewModel.submitBatchTasks(deleteList);
        }
    }

    // ========== 播放生命周期管理 ==========
    private void activatePlayer() {
        // The flag makes ON_CREATE followed by ON_RESUME set the session up only once.
        if (!isPlayerActive) {
            isPlayerActive = true;
            setPlayerActive(true);
        }
    }

    private void deactivatePlayer() {
        if (isPlayerActive) {
            isPlayerActive = false;
            setPlayerActive(false);
        }
    }

    /**
     * Turning on creates a receiver group the first time and updates the existing one afterwards.
     * Turning off clears its values and receivers. This relies on the group set by an earlier
     * activation, which the isPlayerActive guard in deactivatePlayer ensures.
     */
    private void setPlayerActive(boolean active) {
        if (player == null) {
            return;
        }
        if (active) {
            if (player.getReceiverGroup() == null) {
                ReceiverGroup session = ReceiverGroupManager.getInstance().createReceiverGroup(ApplicationHolder.getApplication());
                player.setReceiverGroup(session);
            } else {
                ReceiverGroupManager.getInstance().updateReceiverGroup(this, player.getReceiverGroup());
            }
        } else {
            player.getReceiverGroup().getGroupValue().clearValues();
            // 释放当前会话
            player.getReceiverGroup().clearReceivers();
        }
    }

    /**
     * Resume switches the session on before resuming playback. Pause and destroy switch it off
     * first, and destroy then releases the player.
     */
    private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                activatePlayer();
                break;
            case ON_RESUME:
                activatePlayer();
                resumePlayer();
                break;
            case ON_PAUSE:
                deactivatePlayer();
                pausePlayer();
                break;
            case ON_DESTROY:
                deactivatePlayer();
                releasePlayer();
                break;
            default:
                break;
        }
    }

    // ========== 视频加载与控制 ==========
    private void loadVideo() {
        // playVideo is posted with a 300 ms delay instead of being called at once. An empty URL
        // skips playback entirely.
        if (taskEntity != null) {
            playUrl = taskEntity.videoUrl;
        }
        try {
            if (!TextUtils.isEmpty(playUrl)) {
                postDelayedTask(() -> playVideo(), 300L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playVideo() {
        if (TextUtils.isEmpty(playUrl)) {
            return;
        }
        if (player == null) {
            return;
        }
        FrameLayout videoLayout = findViewById(R.id.single_videoLayout);
        player.attachContainer(videoLayout);
        // URLs without "http" are treated as local files, and the receiver group is told that the
        // source is not a network resource.
        if (!playUrl.contains("http") && player.getReceiverGroup() != null && player.getReceiverGroup().getGroupValue() != null) {
            player.getReceiverGroup().getGroupValue().putBoolean("network_resource", false);
        }
        VideoLogger.logObject("自定义：-详-情-页-播-放-地-址-" + playUrl);
        DataSource dataSource = new DataSource(playUrl);
        player.setLooping(true);
        player.setDataSource(dataSource);
    }

    private void pausePlayer() {
        if (player == null) {
            return;
        }
        player.pause();
    }

    private void resumePlayer() {
        if (player == null) {
            return;
        }
        player.resume();
    }

    private void releasePlayer() {
        if (player == null) {
            return;
        }
        // The container is detached before stop and destroy, so that the player no longer holds
        // this screen's video layout.
        player.attachContainer(null);
        player.stop();
        player.destroy();
    }

    // ========== 下载与删除结果处理 ==========
    private void onSaveResult(Boolean success) {
        // Every value from downloadFailed is treated as a failure, whatever it is. Both the
        // progress dialog and the loading dialog are closed, because either one may be showing.
        showSaveFailed();
    }

    private void showSaveFailed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        dismissLoadingDialog();
        ToastUtils.showShortToastRes(this, R.string.sync_to_gallery_fail);
    }

    private void updateProgress(int v) {
        if (progressDialog != null) {
            progressDialog.setProgress(v);
        }
    }

    private void handleDownloadResult(String filePath) {
        // For a save, an empty path or a missing file ends with the failure toast after the
        // progress dialog is closed. Otherwise the file is copied to the album and the toast
        // reports the outcome. For a share, the loading dialog is closed and the now-saved file is
        // shared.
        if (pendingAction == ACTION_SAVE) {
            File downLoadVideo = TextUtils.isEmpty(filePath) ? null : new File(filePath);
            if (TextUtils.isEmpty(filePath) || !downLoadVideo.exists()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtils.showShortToastRes(this, R.string.sync_to_gallery_fail);
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (MediaStoreUtils.saveToAlbum(downLoadVideo.getAbsolutePath())) {
                ToastUtils.showShortToastRes(this, R.string.sync_to_gallery_success);
            } else {
                ToastUtils.showShortToastRes(this, R.string.save_album_fail);
            }
        } else if (pendingAction == ACTION_SHARE) {
            dismissLoadingDialog();
            shareVideo();
        }
    }

    /**
     * A failed delete only shows a toast. On success the local download, if any, is deleted, and
     * DakaCamDeleteResultEvent carries the task to its subscribers before the screen closes.
     */
    private void handleDeleteResult(Boolean result) {
        dismissLoadingDialog();
        if (!result) {
            showLongToastById(R.string.face_delete_fail);
            return;
        }
        if (taskEntity == null) {
            return;
        }
        String filePath = viewModel.getSavePath();
        if (!TextUtils.isEmpty(filePath)) {
            FileUtils.deleteFile(filePath);
        }
        EventBusUtil.postEvent(new DakaCamDeleteResultEvent(taskEntity));
        showLongToastById(R.string.face_delete_success);
        finish();
    }
}
