/*
 * Shows a bottom-sheet dialog that lists face images from the app's "recent" files directory,
 * newest first, and turns a tapped image into a video-template order. A tap starts a chain through
 * the view model: compressImageFile feeds compressedFile, which triggers uploadImage, whose
 * uploadedUrl triggers submitTemplate, whose templateResult decides the outcome. A loading dialog
 * spans the chain, and each failure or timeout branch closes it. The task being ordered is read
 * from the CustomTaskPoller singleton when the view is built and cleared there on dismissal.
 * Manage mode switches taps from ordering to deleting files, while the shoot and album buttons
 * hand the task to other screens.
 */
package com.ks.videoedit.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.application.MessageDialogFragment;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.LoadingDialog;
import com.ks.cert.CertManager;
import com.ks.videoedit.R;
import com.ks.videoedit.CustomTaskPoller;
import com.ks.videoedit.adapter.DakaCamVideoEditRecentFaceAdapter;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.CustomeVideoTemplateTaskResultEntity;
import com.ks.videoedit.entity.DakaCamMakingResultEvent;
import com.ks.videoedit.view.ItemSpacingDecoration;
import com.ks.videoedit.vm.CustomVideoViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class FaceSelectFragment extends MessageDialogFragment {
    private View rootView;
    /**
     * Task read from the poller in onCreateView; when it is null, handleUploadResult stops before
     * submitting. It is package-private so FaceSelectPermissionCallback can pass it on.
     */
    CustomTaskEntity taskEntity;
    private DakaCamVideoEditRecentFaceAdapter faceAdapter;
    private LoadingDialog loadingDialog;
    private CustomVideoViewModel viewModel;
    private String selectedPath;
    /**
     * MD5 of the tapped file, computed before compression so it describes the stored file; it is
     * sent alongside the uploaded URL in submitTemplate.
     */
    private String selectedFileHash;
    /**
     * True while tiles show delete controls. Item taps are ignored then, and the flag is forced
     * false once one file or fewer remains.
     */
    private boolean manageMode;
    private TextView manageButton;
    /**
     * Recent files sorted newest first; stays null when the directory is missing or empty, which
     * hides both the list and the manage button.
     */
    private ArrayList<File> recentFiles;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dakacam_custom_fragment_face_select, container, false);
        // The task comes from whatever the poller holds at the moment the sheet is built, not from
        // fragment arguments.
        this.taskEntity = CustomTaskPoller.getInstance().getTask();
        this.viewModel = new ViewModelProvider(this).get(CustomVideoViewModel.class);
        this.initViews();
        this.setCancelable(true);
        this.observeViewModel();
        return rootView;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal path (close, album, camera, success, timeout), so the poller's
        // task is cleared however the sheet closes.
        CustomTaskPoller.getInstance().setTask(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Window styling is applied only when the fragment is shown as a dialog that has a window.
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            Window window = this.getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = 80;
            window.getDecorView().setPadding(0, 0, 0, 0);
            attributes.windowAnimations = R.style.CustomDialogFragmentStyle;
            attributes.dimAmount = 0.4F;
            window.setLayout(-1, -2);
        }

    }

    private void observeViewModel() {
        // These observers are the only link between the compress, upload and submit stages; they
        // are bound to the fragment's lifecycle and stop with it.
        this.viewModel.compressedFile.observe(this, this::startCompress);
        this.viewModel.uploadedUrl.observe(this, this::handleUploadResult);
        this.viewModel.templateResult.observe(this, this::handleMakingResult);
        this.viewModel.compressTimedOut.observe(this, this::handleTimeout);
    }

    private void handleTimeout(Boolean timeout) {
        // A timeout ends the whole flow: the loading dialog and the sheet both close.
        if (timeout) {
            this.dismissLoadingDialog();
            ToastUtils.showShortToast(ApplicationHolder.getApplication(), this.getString(R.string.timeout_tips));
            this.dismiss();
        }
    }

    private void handleMakingResult(CustomeVideoTemplateTaskResultEntity result) {
        this.dismissLoadingDialog();
        if (result == null) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.request_making_fail);
        } else if (result.needCert()) {
            CertManager.getInstance().showRealNameDialog((BaseActivity)this.getActivity(), result.msg);
        } else {
            if (result.isMaking()) {
                ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.custom_commit_success);
                EventBusUtil.postEvent(new DakaCamMakingResultEvent(null));
                // Polling for the returned order number uses the wait time, interval and maximum
                // count supplied in the result.
                CustomTaskPoller.getInstance().startPolling(result.orderNo, result.waitSearchTime, result.searchInterval, result.maxSearchTimes);
                // Dismissing triggers onDismiss, which clears the poller's task after polling has
                // already been started.
                this.dismiss();
                // The route to the main screen's tab 2 is taken before the host activity
                // finishes.
                AppServiceHelper.route(RouteRequest.builder().from(getActivity()).to("candy://daka.camera/app/main?tab=2").getCallback());
                if (this.getActivity() != null) {
                    this.getActivity().finish();
                }
            } else {
                ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.custom_commit_fail);
            }

        }
    }

    private void handleUploadResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            if (this.taskEntity == null) {
                this.dismissLoadingDialog();
                return;
            }

            // Only two prefixes are acted on: an http URL proceeds to submission with the file
            // hash, and a value starting with "(" is shown as the failure reason. The loading
            // dialog stays up while submitTemplate runs.
            if (result.startsWith("http")) {
                this.viewModel.submitTemplate( this.taskEntity.userTemplateId, result, this.selectedFileHash);
            } else if (result.startsWith("(")) {
                this.dismissLoadingDialog();
                ToastUtils.showShortToast(ApplicationHolder.getApplication(), this.getString(R.string.image_upload_fail_reason, result));
            }
        } else {
            this.dismissLoadingDialog();
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.upload_fail);
        }

    }

    private void initViews() {
        this.rootView.findViewById(R.id.face_select_close).setOnClickListener(this::onCloseClick);
        RecyclerView recyclerView = this.rootView.findViewById(R.id.face_select_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(DensityUtils.dpToPx(ApplicationHolder.getApplication(), 4.0F)));
        TextView shoot = this.rootView.findViewById(R.id.face_select_shoot);
        TextView album = this.rootView.findViewById(R.id.face_select_album);
        this.manageButton = this.rootView.findViewById(R.id.face_manager);

        this.loadRecentFiles();
        // The manage button needs at least two files, the same threshold deleteFace uses to hide
        // it again.
        if (this.recentFiles != null && !this.recentFiles.isEmpty()) {
            this.faceAdapter = new DakaCamVideoEditRecentFaceAdapter(this.recentFiles);
            recyclerView.setAdapter(this.faceAdapter);
            this.manageButton.setVisibility(this.recentFiles.size() <= 1 ? View.GONE : View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            this.manageButton.setVisibility(View.GONE);
        }
        // Does nothing when no adapter was created, so the list gets no listeners in that case.
        this.setupAdapterListeners();
        shoot.setOnClickListener(this::onShootClick);
        album.setOnClickListener(this::openAlbum);
        this.manageButton.setOnClickListener(this::toggleManageMode);
    }

    private void setupAdapterListeners() {
        if (this.faceAdapter != null) {
            this.faceAdapter.addChildClickViewIds(R.id.face_delete);
            this.faceAdapter.setOnItemChildClickListener(this::deleteFace);
            this.faceAdapter.setOnItemClickListener(this::onFaceItemClick);
        }
    }

    private void deleteFace(BaseQuickAdapter adapter, View view, int position) {
        // Position is checked against recentFiles, the list handed to the adapter. A file already
        // gone from disk is left in the list with no message.
        if (this.recentFiles != null && position < this.recentFiles.size()) {
            File file = this.recentFiles.get(position);
            if (file.exists()) {
                if (file.delete()) {
                    ToastUtils.showShortToastRes(this.getActivity(), R.string.face_delete_success);
                    this.faceAdapter.removeAt(position);
                    // At one file or fewer, manage mode turns off and the remaining tile at
                    // position 0 is redrawn without its delete control. For example, deleting one
                    // of two files leaves one, so the button hides.
                    if (this.recentFiles.size() <= 1) {
                        this.manageMode = false;
                        this.faceAdapter.setDeleteMode(false);
                        this.faceAdapter.notifyItemChanged(0);
                        this.manageButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.showShortToastRes(this.getActivity(), R.string.face_delete_fail);
                }
            }

        }
    }

    private void onFaceItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps in manage mode are ignored, so a tap meant for deleting never starts an order.
        if (this.recentFiles != null && position < this.recentFiles.size() && !this.manageMode) {
            // Accounts flagged abnormal get a warning toast and no order.
            if (LoginRouter.isAccountAbnormal()) {
                ToastUtils.showLongToastRes(this.getActivity(), R.string.safe_tip);
            } else {
                this.loadingDialog = LoadingDialog.create(this.getContext());
                this.loadingDialog.withMessage(this.getString(R.string.making_request), true);
                this.loadingDialog.setCancelable(true);
                this.loadingDialog.show();
                this.selectedPath = this.recentFiles.get(position).getAbsolutePath();
                this.selectedFileHash = Md5Util.md5File(new File(this.selectedPath));
                if (!TextUtils.isEmpty(this.selectedPath)) {
                    // Paths containing "camera_" are compressed with flip set to true; all others
                    // are compressed unflipped.
                    boolean flip = this.selectedPath.contains("camera_");
                    this.viewModel.compressImageFile(this.getActivity(), this.selectedPath, flip);
                }

            }
        }
    }

    private void startCompress(File file) {
        // A null file is the view model's signal that compression failed, which ends the flow
        // here.
        if (file != null) {
            this.viewModel.uploadImage(this.getActivity(), file);
        } else {
            this.dismissLoadingDialog();
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.compress_fail);
        }

    }

    private void dismissLoadingDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            // Nulled after dismissing, so later calls from other failure branches do nothing.
            this.loadingDialog = null;
        }

    }

    private void onCloseClick(View view) {
        this.dismiss();
    }

    private void onShootClick(View view) {
        // The confirm screen opens from the callback only after camera permission is granted.
        PermissionRequester.requestCameraPermissionDefault(this.getActivity(), new FaceSelectPermissionCallback(this));
    }

    private void toggleManageMode(View view) {
        if (this.manageMode) {
            this.manageButton.setText(R.string.face_manager);
            this.manageButton.setTextColor(-1);
            this.manageMode = false;
        } else {
            this.manageButton.setText(R.string.face_done);
            this.manageButton.setTextColor(Color.parseColor("#FF61EDC1"));
            this.manageMode = true;
        }

        // Every tile is rebound so each shows or hides its delete control. faceAdapter is non-null
        // here because the manage button stays hidden when no adapter was created.
        this.faceAdapter.setDeleteMode(this.manageMode);
        this.faceAdapter.notifyItemRangeChanged(0, this.faceAdapter.getData().size());
    }

    private void loadRecentFiles() {
        // Reads the "recent" directory under the app's files dir; each entry listed there becomes
        // a tile.
        String path = StorageUtil.getOrCreateFilesDir(this.getContext(), "recent") + File.separator;
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length != 0) {
                    this.recentFiles = new ArrayList(Arrays.asList(files));
                    Collections.sort(this.recentFiles, FaceSelectFragment::compareByModified);
                }
            }
        }
    }

    // Orders the most recently modified files first
    private static int compareByModified(File p1, File p2) {
        // Returning 1 when p1 is older places it after p2. For example, files modified at 100 and
        // 200 sort as 200 then 100, and equal times return 0.
        if (p1 != null && p2.exists() && p2.exists()) {
            if (p1.lastModified() < p2.lastModified()) {
                return 1;
            }

            if (p1.lastModified() == p2.lastModified()) {
                return 0;
            }
        }

        return -1;
    }

    private void openAlbum(View view) {
        // The task is handed to the album screen before dismissing, since dismissal clears the
        // poller's task.
        DakaCamCustomAlbumActivity.startActivity(this.getActivity(), this.taskEntity);
        this.dismiss();
    }

    /**
     * Builds a fresh instance on each call. Its task comes from the poller, so without one set
     * beforehand the flow stops at the taskEntity null check.
     */
    public static void showIn(FragmentActivity activity) {
        FaceSelectFragment fragment = new FaceSelectFragment();
        fragment.show(activity.getSupportFragmentManager(), "FaceSelectFragment");
    }
}
