/*
 * Shows one video work: it plays the work's video in a loop and lets the user save it to the
 * album, share it, delete it, or leave. The work arrives as JSON in the intent. initViews parses
 * it, builds the player and view model, wires the views, the lifecycle observer and the LiveData
 * observers, and then schedules playback. Save and share first check the account state and the
 * phone binding. If no local file exists yet, they record pendingAction and ask the view model to
 * download, and onSaveResult completes the recorded action when downloadedPath emits. A lifecycle
 * observer binds and resumes the player on resume, and unbinds and pauses it on pause; EventBus
 * subscribers react to pay success and to the login prompt closing.
 */
package com.ks.galberio.ui;

import media.MediaSaver;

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
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.application.BaseActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.event.BaseLoginResultEvent;
import com.ks.base.event.BasePaySuccessEvent;
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.JsonUtils2;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.base.views.dialog.ProgressDialog;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.ks.galberio.R;
import com.ks.galberio.TemplateCache;
import com.ks.galberio.entity.DakaCamUpdateWorkEvent;
import com.ks.galberio.entity.DakaCamWorkEntity;
import com.ks.galberio.entity.DakaCamWorkFinishEvent;
import com.ks.galberio.viewmodel.WorkDetailViewModel;
import com.ks.playbase.receiver.ReceiverGroup;
import com.ks.player.KeepScreenReceiver;
import com.ks.player.ReceiverGroupManager;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.DateUtil;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;
import app.cache.CacheUtil;
import media2.DataSource;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/template/workDetail")
public class DakaCamTemplateResultActivity extends BaseActivity {

    /**
     * Does nothing when the caller is no longer alive. The work is serialized to JSON under
     * "param_work", which initViews reads back, and passing 0, 0 to overridePendingTransition
     * suppresses the transition animation.
     */
    public static void startActivity(Activity activity, DakaCamWorkEntity workEntity, boolean isFinish) {
        if (ApplicationHolder.isActivityAlive(activity)) {
            Intent intent = new Intent(activity, DakaCamTemplateResultActivity.class);
            intent.putExtra("param_work", JsonUtils2.toJsonOrNull(workEntity));
            intent.putExtra("isFinish", isFinish);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Keys in the default cache used only by updateMakeStats: a per-day make count, a running
     * video count and the time of the last day change.
     */
    private static final String TOTAL_MAKE_COUNT_KEY = "total_make_count";
    private static final String TOTAL_VIDEO_MAKE_COUNT_KEY = "total_video_make_count";
    private static final String LAST_WORK_MAKE_TIME_KEY = "last_work_make_time";
    /**
     * Values stored in pendingAction so that onSaveResult knows whether a finished download should
     * be saved or shared.
     */
    private static final int ACTION_SAVE = 0;
    private static final int ACTION_SHARE = 1;
    /**
     * Progress dialog used only by the save path; it alone receives updateLoadingProgress values,
     * and share uses the base loading dialog instead.
     */
    private ProgressDialog loadingDialog3;
    WorkDetailViewModel viewModel;
    private KeepScreenReceiver player;
    /**
     * Guards activatePlayer and deactivatePlayer so repeated lifecycle events bind or unbind the
     * receiver group only once per transition.
     */
    private boolean isPlayerActive;
    /**
     * Starts empty so the TextUtils.isEmpty checks skip playback when no work could be parsed.
     */
    private String videoUrl = "";
    private DakaCamWorkEntity workEntity;
    private boolean isFinishMode;
    private LinearLayout operateLayout;
    private FrameLayout vipContainer;
    private View shareLayout;
    private View saveToAlbumView;
    private View backView;
    private AppCompatImageView rightImage;
    /**
     * Starts at 0, which equals ACTION_SAVE, so a downloadedPath value that arrives before any
     * click is handled as a save.
     */
    private int pendingAction;

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_template_result;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Registered before anything else so the subscribers are live for the whole screen;
        // onDestroy unregisters.
        EventBusUtil.register(this);
        // A missing or unparsable extra leaves workEntity null and isFinishMode false; every click
        // handler that needs the work returns early on null.
        try {
            if (getIntent() != null) {
                String watermarkJson = getIntent().getStringExtra("param_work");
                isFinishMode = getIntent().getBooleanExtra("isFinish", false);
                workEntity = JsonUtils2.fromJson3(watermarkJson, DakaCamWorkEntity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // player and viewModel are created before the calls below because the lifecycle callbacks
        // and observers use both.
        player = new KeepScreenReceiver(this);
        viewModel = new ViewModelProvider(this).get(WorkDetailViewModel.class);
        TemplateCache.getInstance().setUserId("fromMyPage");
        setupViews();
        bindClickListeners();
        registerLifecycleObserver();
        observeViewModel();
        initPlayback();
        EventBusUtil.postEvent(new DakaCamWorkFinishEvent());
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    /**
     * A passed certification shows the pay view in place of the operate buttons; guests get no pay
     * view and see the buttons. Otherwise the right icon is home when just finished, or delete for
     * an existing work.
     */
    private void setupViews() {
        vipContainer = findViewById(R.id.vip_container);
        backView = findViewById(R.id.single_backView);
        shareLayout = findViewById(R.id.detail_share_layout);
        saveToAlbumView = findViewById(R.id.detail_save_to_album);
        operateLayout = findViewById(R.id.operate_layout);
        rightImage = findViewById(R.id.work_right_img);
        if (AppServiceHelper.isCertPassed()) {
            View payView = null;
            if (!LoginRouter.isGuest()) {
                payView = PayRouter.createPayView(this,
                        "candy://daka.camera/template/workDetail");
            }
            rightImage.setVisibility(View.GONE);
            if (payView == null) {
                vipContainer.setVisibility(View.GONE);
                operateLayout.setVisibility(View.VISIBLE);
            } else {
                operateLayout.setVisibility(View.GONE);
                vipContainer.setVisibility(View.VISIBLE);
                vipContainer.addView(payView);
            }
        } else {
            rightImage.setVisibility(View.VISIBLE);
            if (isFinishMode) {
                updateMakeStats();
                rightImage.setImageResource(R.mipmap.dakacam_icon_work_home);
            } else {
                rightImage.setImageResource(R.mipmap.dakacam_icon_work_delete);
            }
        }
    }

    /**
     * With true, the first call creates a receiver group from the application context and later
     * calls refresh the existing group against this activity. With false, the group's values and
     * receivers are cleared but the group object is kept, so the next activation takes the update
     * branch.
     */
    private void setPlayerActive(boolean active) {
        if (player == null) {
            return;
        }
        if (active) {
            if (player.getReceiverGroup() == null) {
                ReceiverGroup receiverGroup = ReceiverGroupManager.getInstance().createReceiverGroup(ApplicationHolder.getApplication());
                player.setReceiverGroup(receiverGroup);
            } else {
                ReceiverGroupManager.getInstance().updateReceiverGroup(this, player.getReceiverGroup());
            }
        } else {
            player.getReceiverGroup().getGroupValue().clearValues();
            player.getReceiverGroup().clearReceivers();
        }
    }

    private void activatePlayer() {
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

    /**
     * Needs a non-empty url and a player. It attaches the player to single_videoLayout, then sets
     * looping before handing over the data source.
     */
    private void startPlayer() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        if (player == null) {
            return;
        }
        FrameLayout videoLayout = findViewById(R.id.single_videoLayout);
        player.attachContainer(videoLayout);

        // A url without "http", such as a local file path, is flagged as not a network resource,
        // but only when a receiver group with group values already exists.
        if (!videoUrl.contains("http")) {
            if (player.getReceiverGroup() != null &&
                    player.getReceiverGroup().getGroupValue() != null) {
                player.getReceiverGroup().getGroupValue().putBoolean("network_resource", false);
            }
        }

        VideoLogger.logObject("\u8be6\u60c5\u9875\uff1a-\u64ad\u653e-\u5730\u5740-" + videoUrl);

        DataSource dataSource = new DataSource(videoUrl);

        player.setLooping(true);
        player.setDataSource(dataSource);
    }

    /**
     * Detaches the view container before stopping and destroying the player.
     */
    private void releasePlayer() {
        if (player == null) {
            return;
        }
        player.attachContainer(null);
        player.stop();
        player.destroy();
    }

    private void bindClickListeners() {
        backView.setOnClickListener(this::onBackClick);
        rightImage.setOnClickListener(this::onRightImageClick);
        shareLayout.setOnClickListener(this::onShareClick);
        saveToAlbumView.setOnClickListener(this::onSaveToAlbumClick);
    }

    private void registerLifecycleObserver() {
        // Forwards every lifecycle event to onLifecycleChanged, which picks the events it acts on.
        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> onLifecycleChanged(source, event));
    }

    /**
     * The four LiveData streams are bound to this activity's lifecycle, so their callbacks run
     * only while it is at least started.
     */
    private void observeViewModel() {
        viewModel.downloadProgress.observe(this, this::updateLoadingProgress);
        viewModel.downloadFailed.observe(this, this::onSyncFailure);
        viewModel.downloadedPath.observe(this, this::onSaveResult);
        viewModel.deleteSuccess.observe(this, this::onDeleteResult);
    }

    private void onBackClick(View v) {
        backToMain();
    }

    /**
     * Only a user whose account is not abnormal and whose phone is bound reaches saving; an
     * abnormal account gets only a tip. A downloaded file is saved at once, otherwise it is
     * downloaded first.
     */
    private void onSaveToAlbumClick(View v) {
        if (workEntity == null) return;
        if (!LoginRouter.isAccountAbnormal()) {
            if (LoginRouter.isPhoneBound()) {
                String filePath = viewModel.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    File srcFile = new File(filePath);
                    if (MediaSaver.saveVideoToAlbum(srcFile.getAbsolutePath())) {
                        ToastUtils.showShortToastRes(this, R.string.dakacam_sync_to_gallery_success);
                    } else {
                        ToastUtils.showShortToastRes(this, R.string.dakacam_save_album_fail);
                    }
                } else {
                    // pendingAction must be set before the request so onSaveResult routes the
                    // downloaded path to saving. An old dialog is dismissed first so only one
                    // progress dialog exists, and its cancel callback stops the download.
                    pendingAction = ACTION_SAVE;
                    if (loadingDialog3 != null) {
                        loadingDialog3.dismiss();
                        loadingDialog3 = null;
                    }
                    loadingDialog3 = ProgressDialog.create(this)
                            .withMessage(R.string.dakacam_downloading)
                            .withCallback(new CancelDownloadListener(this));
                    loadingDialog3.show();
                    if (viewModel != null && workEntity != null) {
                        viewModel.requestDownload(this, workEntity.videoServerUrl);
                    }
                }
            } else {
                showLoginDialog();
            }
        } else {
            showToastById(R.string.dakacam_safe_tip);
        }
    }

    /**
     * Uses the same gating as saving. With a local file it shares at once; otherwise it marks
     * ACTION_SHARE, shows the base loading dialog and downloads, and onSaveResult dismisses that
     * dialog and shares.
     */
    private void onShareClick(View v) {
        if (workEntity == null) return;
        if (!LoginRouter.isAccountAbnormal()) {
            if (LoginRouter.isPhoneBound()) {
                String filePath = viewModel.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    shareVideo();
                } else {
                    pendingAction = ACTION_SHARE;
                    showLoadingById(R.string.dakacam_downloading);
                    if (viewModel != null && workEntity != null) {
                        viewModel.requestDownload(this, workEntity.videoServerUrl);
                    }
                }
            } else {
                showLoginDialog();
            }
        } else {
            showToastById(R.string.dakacam_safe_tip);
        }
    }

    /**
     * In finish mode the icon is home, which clears the stack down to main; for an existing work
     * it is delete, which asks for confirmation first.
     */
    private void onRightImageClick(View v) {
        if (isFinishMode) {
            finishAllExceptMain();
        } else {
            showDeleteConfirmDialog();
        }
    }

    /**
     * Swaps the pay view for the operate buttons once payment succeeds; the null check covers
     * events that arrive before setupViews has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePaySuccess(BasePaySuccessEvent event) {
        if (vipContainer != null) {
            vipContainer.removeAllViews();
            vipContainer.setVisibility(View.GONE);
            operateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses the pause done when the bind-phone prompt closes, but only while this screen is the
     * top activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginDismiss(BaseLoginResultEvent event) {
        if (BaseApplication.getInstance().getLastActivity() instanceof DakaCamTemplateResultActivity) {
            activatePlayer();
            resumePlayer();
        }
    }

    /**
     * Holds an explicit reference to the activity. Cancelling the dialog cancels the view model
     * download, dismisses the base loading dialog and shows a cancel toast.
     */
    private static class CancelDownloadListener extends DialogCallback {
        @Override
        public void onCancel() {
            super.onCancel();
            if (activity.viewModel != null) {
                activity.viewModel.cancelDownload();
            }
            activity.dismissLoadingDialog();
            activity.showLongToastById(R.string.dakacam_cancel_download);
        }

        final DakaCamTemplateResultActivity activity;

        CancelDownloadListener(DakaCamTemplateResultActivity activity) {
            super();
            this.activity = activity;
        }
    }

    /**
     * Closing the bind-phone prompt pauses and unbinds playback; receiveLoginDismiss starts it
     * again.
     */
    private void showLoginDialog() {
        LoginRouter.promptBindPhone(this, new DialogCallback() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                pausePlayer();
                deactivatePlayer();
            }
        });
    }

    private void delete() {
        if (workEntity == null) return;
        if (viewModel != null) {
            viewModel.deleteWork(workEntity.workId);
        }
    }

    private void shareVideo() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, toContentUri(this, new File(viewModel.getFilePath())));
        startActivity(Intent.createChooser(intent, getString(R.string.dakacam_share_to)));
    }

    private Uri toContentUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return fileUri;
        }
        String filePath = file.getAbsolutePath();
        // try-with-resources closes the cursor on every return path, including the early returns
        // inside the block.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, filePath);
                    return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initPlayback() {
        if (workEntity != null) {
            // videoUrl stays empty when the work is null, which makes the playback step below a
            // no-op.
            videoUrl = workEntity.videoServerUrl;
        }
        // Once certification has passed the same url is also handed to the view model to download.
        if (AppServiceHelper.isCertPassed()) {
            viewModel.downloadGuideVideo(videoUrl);
        }
        try {
            if (!TextUtils.isEmpty(videoUrl)) {
                // startPlayer runs 300 ms later and re-checks both the url and the player itself.
                postDelayedTask(() -> startPlayer(), 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the EventBusUtil.register call at the start of initViews.
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    /**
     * Once certification has passed main is opened with FLAG_ACTIVITY_CLEAR_TASK before this
     * screen finishes.
     */
    private void backToMain() {
        if (AppServiceHelper.isCertPassed()) {
            RouteNavigator.getInstance().navigate(RouteRequest.builder()
                    .context(this)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .path("/app/main")
                    .build());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routes system back through the same path as the back arrow, so onDeleteResult, which
        // calls onBackPressed, also ends up in backToMain.
        backToMain();
    }

    /**
     * Finishes every stack activity whose simple class name is not "MainActivity", then this one.
     * The match is by simple name only, so a class with that name in any package is kept.
     */
    private void finishAllExceptMain() {
        List<Activity> activities = BaseApplication.getInstance().getActivityStack();
        if (activities != null) {
            for (Activity activity : activities) {
                if (!TextUtils.equals(activity.getClass().getSimpleName(), "MainActivity")) {
                    activity.finish();
                }
            }
        }
        finish();
    }

    /**
     * Progress reaches only loadingDialog3; a null dialog, such as during a share download, drops
     * the value.
     */
    private void updateLoadingProgress(int progress) {
        if (loadingDialog3 != null) {
            loadingDialog3.setProgress(progress);
        }
    }

    /**
     * On resume the player is bound before it resumes; on pause it is unbound before it pauses.
     * Destroy unbinds and releases it, and start, stop and any other event do nothing.
     */
    private void onLifecycleChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                activatePlayer();
                break;
            case ON_RESUME:
                activatePlayer();
                resumePlayer();
                break;
            case ON_START:
                break;
            case ON_PAUSE:
                deactivatePlayer();
                pausePlayer();
                break;
            case ON_DESTROY:
                deactivatePlayer();
                releasePlayer();
                break;
            case ON_STOP:
            case ON_ANY:
            default:
                break;
        }
    }

    /**
     * The Boolean value is ignored, so every emission of downloadFailed is treated as a failure.
     */
    private void onSyncFailure(Boolean isFailed) {
        onSyncToGalleryFail();
    }

    /**
     * Dismisses both loadingDialog3 and the base loading dialog, since either save or share may
     * have started the download.
     */
    private void onSyncToGalleryFail() {
        if (loadingDialog3 != null) {
            loadingDialog3.dismiss();
        }
        dismissLoadingDialog();
        ToastUtils.showShortToastRes(this, R.string.sync_to_gallery_fail);
    }

    /**
     * For save, an empty path or a file that does not exist closes the dialog with a failure
     * toast; otherwise the file is copied to the album and success or failure is shown. For share,
     * the base loading dialog is closed and shareVideo reads the path again from the view model.
     */
    private void onSaveResult(String filePath) {
        if (pendingAction == ACTION_SAVE) {
            File srcFile = new File(filePath);
            if (TextUtils.isEmpty(filePath) || !srcFile.exists()) {
                if (loadingDialog3 != null) {
                    loadingDialog3.dismiss();
                }
                ToastUtils.showShortToastRes(this, R.string.sync_to_gallery_fail);
                return;
            }
            if (loadingDialog3 != null) {
                loadingDialog3.dismiss();
            }
            if (MediaSaver.saveVideoToAlbum(srcFile.getAbsolutePath())) {
                ToastUtils.showShortToastRes(this, R.string.dakacam_sync_to_gallery_success);
            } else {
                ToastUtils.showShortToastRes(this, R.string.dakacam_save_album_fail);
            }
        } else if (pendingAction == ACTION_SHARE) {
            dismissLoadingDialog();
            shareVideo();
        }
    }

    /**
     * Only confirm acts, by calling delete; cancel just closes the dialog.
     */
    private void showDeleteConfirmDialog() {
        TwoButtonDialog.create(this).setCancelText(R.string.dakacam_dialog_cancel).setConfirmText(R.string.dakacam_dialog_sure).setContentText(R.string.dakacam_delete_dialog_text).setListener(new TwoButtonDialog.TwoButtonListener() {
            @Override
            public void onCancel(TwoButtonDialog twoButtonDialog) {
            }

            @Override
            public void onConfirm(TwoButtonDialog twoButtonDialog) {
                delete();
            }
        }).show();
    }

    /**
     * On success it removes the local copy if one exists, leaves through onBackPressed and posts
     * DakaCamUpdateWorkEvent carrying the deleted entity. On failure it shows a toast and the
     * screen stays open.
     */
    private void onDeleteResult(Boolean ret) {
        if (ret) {
            if (workEntity == null) return;
            String workPath = viewModel.getFilePath();
            if (!TextUtils.isEmpty(workPath)) {
                FileUtils.deleteQuietly(workPath);
            }
            onBackPressed();
            EventBusUtil.postEvent(new DakaCamUpdateWorkEvent(workEntity));
        } else {
            ToastUtils.showShortToastRes(this, R.string.dakacam_delete_fail);
        }
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    /**
     * Only the per-day count is reset: if the stored time falls on another day, the time is
     * replaced and the count restarts. For example, a count of 5 from yesterday becomes 1, and 5
     * from today becomes 6. The video count is never reset. The stored time is written only on a
     * day change, and the first call sees 0, the epoch, so it always writes.
     */
    private void updateMakeStats() {
        long lastMakeTime = CacheUtil.getLongFromDefault(LAST_WORK_MAKE_TIME_KEY, 0);
        int currentTotalCount = CacheUtil.getIntFromDefault(TOTAL_MAKE_COUNT_KEY, 0);
        int currentVideoImageCount = CacheUtil.getIntFromDefault(TOTAL_VIDEO_MAKE_COUNT_KEY, 0);
        long currentMakeTime = System.currentTimeMillis();
        if (!DateUtil.isSameDay(new Date(lastMakeTime), new Date(currentMakeTime))) {
            // 是否数据归零
            CacheUtil.putLongToDefault(LAST_WORK_MAKE_TIME_KEY, currentMakeTime);
            currentTotalCount = 0;
        }
        int totalMakeCount = ++currentTotalCount;
        CacheUtil.putIntToDefault(TOTAL_MAKE_COUNT_KEY, totalMakeCount);
        int videoImageCount = ++currentVideoImageCount;
        CacheUtil.putIntToDefault(TOTAL_VIDEO_MAKE_COUNT_KEY, videoImageCount);
    }

}
