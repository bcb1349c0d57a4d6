/*
 * Bottom-sheet dialog offering three ways to start a custom video task: extracting from a share
 * link, choosing from the album, or recording. The extract and album buttons first set videoFrom
 * and then ask CustomVideoViewModel whether an order is already in progress. Its orderExists
 * answer, handled in onMakingStateChanged, either blocks the user with a toast or continues
 * according to videoFrom. The extract path resolves the link through VideoExtractViewModel and
 * downloads the file while a progress dialog tracks it, then reads the file's metadata and opens
 * DakaCamVideoClipActivity. Both view models are created and observed in onCreateView, so every
 * LiveData handler below depends on that having run.
 */
package com.ks.videoedit.ui;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ks.base.application.MessageDialogFragment;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.NumberParser;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.LoadingDialog;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.base.views.dialog.ProgressDialog;
import com.ks.videoedit.R;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamExtractResultEntity;
import com.ks.videoedit.view.ExtractVideoDialog;
import com.ks.videoedit.vm.CustomVideoViewModel;
import com.ks.videoedit.vm.VideoExtractViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;

import media.util.VipDialogHelper;

import java.io.File;

public class CustomDialogFragment extends MessageDialogFragment {
    private View rootView;
    private View extractButton;
    private View albumButton;
    private View recordButton;

    private VideoExtractViewModel extractViewModel;
    /**
     * Remote video address returned by extraction (result.video); it goes into the task as
     * shortVideoPlatformVideoUrl and is distinct from the local file path passed to
     * navigateToClip.
     */
    private String videoPath;
    /**
     * Share link the user entered in ExtractVideoDialog; it is stored in the task as
     * shortVideoPlatformShareUrl.
     */
    private String shortVideoUrl;
    /**
     * Source of the task: 1 for extract, 2 for album, 3 for record. It must be set before
     * queryOrderStatus so that onMakingStateChanged knows which path to continue.
     */
    int videoFrom;
    /**
     * Held only while extraction and download run; it is set to null on dismiss, so later progress
     * updates are ignored.
     */
    private ProgressDialog progressDialog;
    protected LoadingDialog loadingDialog;
    CustomVideoViewModel pickerViewModel;


    /**
     * Handles the extract response. A non-empty video address starts the download and keeps the
     * progress dialog open. Otherwise the dialog closes, and a toast appears only when a result
     * arrived without a video, so a null result closes silently.
     */
    private void onExtractResult(DakaCamExtractResultEntity result) {
        if (result != null && !TextUtils.isEmpty(result.video)) {
            videoPath = result.video;
            extractViewModel.downloadVideo(videoPath);
        } else {
            dismissProgressDialog();

            if (result != null && TextUtils.isEmpty(result.video)) {
                ToastUtils.showLongToastRes(ApplicationHolder.getApplication(), R.string.custom_extract_fail);
            }
        }
    }

    /**
     * Static entry point that creates the fragment and shows it under the tag
     * CustomDialogFragment.
     */
    public static void show4(FragmentActivity activity) {
        CustomDialogFragment customDialogFragment = new CustomDialogFragment();
        customDialogFragment.show(activity.getSupportFragmentManager(), "CustomDialogFragment");
    }


    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog() {
        // Closes any earlier dialog first, so only one progress dialog exists and the field never
        // loses track of a visible one.
        dismissProgressDialog();
        progressDialog = ProgressDialog.create(getActivity())
            .withMessage(R.string.custom_start_extraction)
            .withCallback(new DialogCallback() {
                @Override
                public void onCancel() {
                    super.onCancel();
                    if (extractViewModel != null) {
                        extractViewModel.cancelDownload();
                    }

                    dismissProgressDialog();

                    ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.cancel_download);
                }
            });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.custom_bottom_close).setOnClickListener(v -> onCloseClick(v));
        extractButton.setOnClickListener(v -> onExtractClick(v));
        albumButton.setOnClickListener(v -> onAlbumClick(v));
        recordButton.setOnClickListener(v -> onRecordClick(v));
    }

    /**
     * Final step of the extract path. A null, empty or nonexistent path ends with the sync-failure
     * toast instead of opening the clip screen.
     */
    private void onVideoDownloaded(String filePath) {
        VideoLogger.logObject("提取视频：-下-载-视-频-成-功-");
        dismissProgressDialog();

        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (TextUtils.isEmpty(filePath) || !file.exists()) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.sync_to_gallery_fail);
            return;
        }

        navigateToClip(filePath);
    }

    /**
     * Runs on every downloadSuccess emission. The Boolean is not read, so each emission closes the
     * progress dialog and shows the sync-failure toast.
     */
    private void onSyncFailed(Boolean success) {
        dismissProgressDialog();

        ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.sync_to_gallery_fail);
    }

    /**
     * Answer to queryOrderStatus. true means a video is already being made, so the user is stopped
     * with a toast. Otherwise videoFrom picks the next step: 1 opens the extract dialog and keeps
     * this sheet open, and 2 opens the local-video picker and dismisses. Any other value does
     * nothing beyond hiding the loader.
     */
    private void onMakingStateChanged(Boolean exists) {
        hideLoading();
        if (exists) {
            showToast(R.string.custom_video_making);
            return;
        }
        if (videoFrom == 1) {
            pickLocalVideo();
        } else  if (videoFrom == 2) {
            SelectVideoTemplateActivity.startActivity(getActivity());
            dismiss();
        }
    }

    /**
     * Recording skips the order check and opens the record list directly.
     */
    private void onRecordClick(View v) {
        this.videoFrom = 3;

        DakaCamRecordListActivity.startActivity(getActivity());
        dismiss();
    }

    /**
     * Switches the message to downloading and passes the value unchanged to setProgress; it is
     * ignored once the dialog has been dismissed.
     */
    private void onDownloadProgress(Integer progress) {
        if (progressDialog != null) {
            progressDialog.setMessage(R.string.downloading);
            progressDialog.setProgress(progress);
        }
    }


    private void findViews() {
        extractButton = rootView.findViewById(R.id.custom_main_extract);
        albumButton = rootView.findViewById(R.id.custom_main_album);
        recordButton = rootView.findViewById(R.id.custom_from_record);
        // The album entry is shown only when AppServiceHelper.isSupportLocal() is true.
        albumButton.setVisibility(AppServiceHelper.isSupportLocal() ? View.VISIBLE : View.GONE);
    }

    /**
     * Each LiveData is wired to one handler, with observers tied to this fragment's lifecycle; the
     * handlers rely on the views set up earlier in onCreateView.
     */
    private void observeViewModels() {
        pickerViewModel.orderExists.observe(this, exists -> onMakingStateChanged(exists));
        extractViewModel.extractResult.observe(this, result -> onExtractResult(result));
        extractViewModel.downloadSuccess.observe(this, success -> onSyncFailed(success));
        extractViewModel.downloadProgress.observe(this, progress -> onDownloadProgress(progress));
        extractViewModel.downloadedPath.observe(this, path -> onVideoDownloaded(path));
    }


    private void pickLocalVideo() {
        ExtractVideoDialog.create(getActivity())
            .setListener(new DialogCallback() {
                @Override
                public void onResult(Object result) {
                    super.onDismiss();

                    if (extractViewModel == null) {
                        return;
                    }

                    if (!LoginRouter.hasPassword()) {
                        VipDialogHelper.showVipRequiredDialog(getActivity(), new OneButtonDialog.OneButtonListener() {
                            @Override
                            public void onConfirm(OneButtonDialog dialog) {
                                PayRouter.openRechargePage(getActivity(), "custom");
                            }
                        });
                        return;
                    }

                    if (result instanceof String) {
                        //Extract
                        shortVideoUrl = (String) result;
                        VideoLogger.logObject("自定义：-视-频提-取-成-功-"+ shortVideoUrl);
                        // The progress dialog is shown before the request, so onExtractResult and
                        // the download observers have a dialog to update or close.
                        showProgressDialog();
                        extractViewModel.extractVideoInfo(shortVideoUrl);
                    }
                }
            })
            .show();
    }

    /**
     * Reads duration, width, height and bitrate from the downloaded file with
     * MediaMetadataRetriever, then packs them with the source info into a CustomTaskEntity. The
     * parameter is the local file, while this.videoPath is the remote address from extraction.
     */
    private void navigateToClip(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoPath);
        String strDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String strWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String strHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String strBitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

        CustomTaskEntity taskEntity = new CustomTaskEntity();
        // Creation time in whole seconds; for example, 12345678 ms becomes 12345.
        taskEntity.createTime = System.currentTimeMillis() / 1000;
        taskEntity.duration = NumberParser.parseBoxedInt(strDuration);
        taskEntity.localVideo = videoPath;
        taskEntity.width = NumberParser.parseBoxedInt(strWidth);
        taskEntity.height = NumberParser.parseBoxedInt(strHeight);
        taskEntity.bitrate = NumberParser.parseBoxedInt(strBitrate);
        taskEntity.videoFrom = videoFrom;
        taskEntity.shortVideoPlatformShareUrl = shortVideoUrl;
        taskEntity.shortVideoPlatformVideoUrl = this.videoPath;

        DakaCamVideoClipActivity.start(getActivity(), taskEntity);

        dismiss();
    }


    /**
     * Shows a blocking loader while the order check runs; onMakingStateChanged hides it.
     */
    private void onExtractClick(View v) {
        this.videoFrom = 1;
        showLoading("");
        pickerViewModel.queryOrderStatus();
    }

    /**
     * Any existing loader is dismissed first, so repeated calls leave a single non-cancelable
     * loader on screen.
     */
    public void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = LoadingDialog.create(getActivity());
        loadingDialog.withMessage(message, true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * The field keeps the dismissed dialog, and showLoading replaces it on the next call.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dakacam_custom_dialog_fragment, container, false);
        pickerViewModel = new ViewModelProvider(this).get(CustomVideoViewModel.class);
        extractViewModel = new ViewModelProvider(this).get(VideoExtractViewModel.class);
         setCancelable(true);

        findViews();
        bindClickListeners();
        observeViewModels();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Styles the window as a full-width sheet at the bottom, with a transparent background, no
        // decor padding, 0.4 dimming and the custom enter and exit animation. This is skipped when
        // there is no dialog or no window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getAttributes().gravity = Gravity.BOTTOM;
            window.getAttributes().dimAmount = 0.4f;
            window.getAttributes().windowAnimations = R.style.CustomDialogFragmentStyle;
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The album path needs storage permission first. Denial shows the no-storage dialog, while a
     * grant sets videoFrom to 2 and runs the same order check as extract.
     */
    private void onAlbumClick(View view) {
        PermissionRequester.requestStoragePermissionSimple(getActivity(), new PermissionResultCallback() {
            @Override
            public void onDenied() {
                super.onDenied();
                VideoLogger.warn("IPermissionResult onDenied");

                PermissionRequester.showNoStorageDialog(getActivity());
            }
            @Override
            public void onGranted() {
                super.onGranted();
                VideoLogger.warn("IPermissionResult onGranted");
                videoFrom = 2;
                showLoading("");
                pickerViewModel.queryOrderStatus();
            }
        });
    }

    private void showToast(int resId) {
        ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), resId);
    }

}
