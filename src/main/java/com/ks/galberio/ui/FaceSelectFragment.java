/*
 * Shows a bottom dialog that lists face photos from the app's "recent" files directory, newest
 * first, and turns a tapped photo into a video-making request. A tap hashes the file and asks the
 * view model to compress it. The compressedFile, uploadUrl and makeResult observers then carry it
 * through upload and submission, and timedOut ends the wait. A loading dialog is opened on the tap
 * and closed at every end of that chain. The shoot and album buttons open other screens after a
 * permission grant. Manage mode turns taps into deletions. The template is read from
 * GalbeRioSession when the view is built and cleared from it on dismiss.
 */
package com.ks.galberio.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.CacheUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.application.MessageDialogFragment;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.ChannelUtils;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.LoadingDialog;
import com.ks.cert.CertManager;
import com.ks.galberio.R;
import com.ks.galberio.GalbeRioSession;
import com.ks.galberio.adapter.DakaCamRecentFaceAdapter;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.entity.DakaCamWorkEntity;
import com.ks.galberio.entity.SubmitGalbeRioTaskResult;
import com.ks.galberio.imageswap.view.SpacingItemDecoration;
import com.ks.galberio.viewmodel.GalbeRioViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.DateUtil;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;
import com.syridor.common.VideoLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 添加脸弹窗
 */
public class FaceSelectFragment extends MessageDialogFragment{
    /**
     * Taken from GalbeRioSession in onCreateView and handed to every screen this dialog opens and
     * to the result query; handleTaskResult checks it for null before copying fields.
     */
    DakaCamTemplateEntity template;
    private LoadingDialog loadingDialog;
    private View rootView;
    private GalbeRioViewModel viewModel;
    /**
     * Path and MD5 of the face chosen by the last item tap; the hash is kept until the upload URL
     * arrives, then sent with it to queryGalbeRioResult.
     */
    private String selectedPath;
    private String selectedFileHash;
    /**
     * Stays null when the recent directory is missing or empty; otherwise sorted newest first, and
     * adapter positions index straight into it.
     */
    private ArrayList<File> imageFiles;
    private DakaCamRecentFaceAdapter faceAdapter; // 用于更新
    private TextView manageButton;

    /**
     * loadRecentFaces must run before the emptiness check because it is what fills imageFiles.
     * With no faces the list and manage button are hidden and faceAdapter stays null, so
     * bindAdapterListeners returns at once. With exactly one face the list shows but the manage
     * button stays hidden, since 1 > 1 is false.
     */
    private void initRecyclerView() {
        rootView.findViewById(R.id.face_select_close_btn).setOnClickListener(this::onCloseClicked);
        // 顶部弹窗的RV引用
        RecyclerView rv = rootView.findViewById(R.id.face_select_recyclerView);
        // 顶部显示RecyclerV
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rv.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(ApplicationHolder.getApplication(), 4)));
        TextView shootView = rootView.findViewById(R.id.face_select_shoot);
        TextView albumView = rootView.findViewById(R.id.face_select_album);
        manageButton = rootView.findViewById(R.id.face_manager);
        loadRecentFaces();
        if (imageFiles == null || imageFiles.isEmpty()){
            rv.setVisibility(View.GONE);
            manageButton.setVisibility(View.GONE);
        } else {
            rv.setAdapter(faceAdapter = new DakaCamRecentFaceAdapter(imageFiles));
            manageButton.setVisibility(imageFiles.size() > 1 ? View.VISIBLE : View.GONE);
        }
        bindAdapterListeners();
        shootView.setOnClickListener(this::onShootClicked);
        albumView.setOnClickListener(this::onAlbumClicked);
        manageButton.setOnClickListener(this::toggleManageMode);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Third step of the chain: a value starting with "http" is taken as the uploaded image URL and
     * submitted with the saved hash and template id; a leading "(" carries a failure reason shown
     * in a toast; an empty value is a plain failure. Any other value does nothing and leaves the
     * loading dialog open.
     */
    private void onUploadResult(String data) {
        if (!TextUtils.isEmpty(data)) {
            if (data.startsWith("http")) {
                viewModel.queryGalbeRioResult(selectedFileHash, data, template.id);
            } else if (data.startsWith("(")) {
                // 上传失败
                dismissLoadingDialog();
                ToastUtils.showShortToast(ApplicationHolder.getApplication(),
                        getString(R.string.dakacam_image_upload_fail_reason, data));
            }
        } else {
            // 上传失败
            dismissLoadingDialog();
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(),
                    R.string.dakacam_upload_fail);
        }
    }

    /**
     * 读取recent目录下的人脸图片，按修改时间倒序排列
     */
    private void loadRecentFaces() {
        String filesDir = StorageUtil.getOrCreateFilesDir(getContext(), "recent") + File.separator;
        if (TextUtils.isEmpty(filesDir)) {
            return;
        }
        File parentFile = new File(filesDir);
        if (!parentFile.exists()) {
            return;
        }
        // listFiles returns null on an I/O error or when the path is not a directory; null and
        // empty both leave imageFiles as it was.
        File[] files = parentFile.listFiles();
        if (null != files && files.length != 0) {
            imageFiles = new ArrayList<>(Arrays.asList(files));
            Collections.sort(imageFiles, (f1, f2) -> compareByModifiedDesc(f1, f2));
        }

    }

    /**
     * 处理制作的接口返回
     */
    private void handleTaskResult(SubmitGalbeRioTaskResult result) {
        dismissLoadingDialog();
        if (result == null) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(),
                    R.string.dakacam_request_making_fail);
            return;
        }
        if (result.needCert()) {
            VideoLogger.infoTagged("CertManager", "服务端返回需要实名");
            CertManager.getInstance().showRealNameDialog((BaseActivity) getActivity(), result.msg);
        } else if (result.needPayVip()) {
            String channel = ChannelUtils.getChannel();

            // Only channels whose name contains "xiaomi" also see the server message before the
            // payment page opens.
            if (channel != null && channel.contains("xiaomi")) {
                Toast.makeText(getActivity(), "" + result.msg, Toast.LENGTH_SHORT).show();
            }
            // Records a flag for today in the default cache, keyed "needPay_" plus today's date
            // string.
            CacheUtil.putBooleanToDefault("needPay_" + DateUtil.getTodayString(), true);
            PayRouter.startPayment(getActivity(), "candy://daka.camera/galbeRio/detail");
        } else if (result.isStartMaking()) {
            // 制作中
            DakaCamSwapWaitActivity.startActivity(getActivity(), result, template);
            dismiss();
        } else if (result.hasMakeSuccess()) {
            // When template is null only workId is filled; the URLs and name stay unset.
            DakaCamWorkEntity workEntity = new DakaCamWorkEntity();
            if (template != null) {
                workEntity.imageServerUrl = template.previewPic;
                workEntity.videoServerUrl = result.videoUrl;
                workEntity.templateName = template.previewName;
                workEntity.templateId = String.valueOf(template.id);
            }
            workEntity.workId = result.videoId;
            DakaCamTemplateResultActivity.startActivity(getActivity(), workEntity, true);
            dismiss();
        } else {
            ToastUtils.showShortToast(ApplicationHolder.getApplication(), result.msg);
        }
    }

    //region 顶部添加脸列表

    private static int compareByModifiedDesc(File file1, File file2) {
        // Orders by lastModified descending. It returns -1 when file1 is null or either is missing.
        if (null != file1 && file1.exists() && file2.exists()) {
            // Example: file1 modified at 100 and file2 at 200 gives 1, so file2 sorts ahead of
            // file1.
            if (file1.lastModified() < file2.lastModified()){
                // 大的排前面
                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }
    //endregion
    private boolean isManaging = false;
    /**
     * Each call builds a new instance and shows it under the tag "FaceSelectFragment".
     */
    public static void showDialog(FragmentActivity activity) {
        new FaceSelectFragment().show(activity.getSupportFragmentManager(), "FaceSelectFragment");
    }

    /**
     * Only a true value acts: it closes the loading dialog, shows the timeout tip and closes this
     * dialog.
     */
    private void onTimeout(Boolean timedOut) {
        if (timedOut) {
            dismissLoadingDialog();
            ToastUtils.showShortToast(ApplicationHolder.getApplication(),
                    getString(R.string.dakacam_timeout_tips));
            dismiss();
        }

    }

    private void bindAdapterListeners() {
        if (null == faceAdapter) {
            return;
        }
        // Taps on the delete icon go to onFaceDeleteClick; taps anywhere else on a row go to
        // onFaceItemClick.
        faceAdapter.addChildClickViewIds(R.id.face_delete_imageview);
        faceAdapter.setOnItemChildClickListener((adapter, view, position) ->
                onFaceDeleteClick(adapter, view, position));
        faceAdapter.setOnItemClickListener((adapter, view, position) ->
                onFaceItemClick(adapter, view, position));
    }

    /**
     * The file is deleted from disk before the row is removed, so a failed delete leaves the list
     * unchanged and shows the failure toast. A file that no longer exists gives neither toast nor
     * change.
     */
    private void onFaceDeleteClick(BaseQuickAdapter adapter, View view, int position) {
        if (imageFiles != null && position < imageFiles.size()) {
            File file = imageFiles.get(position);
            if (file.exists()) {
                if (file.delete()) {
                    ToastUtils.showShortToastRes(getActivity(), R.string.dakacam_face_delete_success);
                    faceAdapter.removeAt(position);
                    // 如果删除后只剩一项，退出管理模式
                    if (imageFiles.size() <= 1) {
                        isManaging = false;
                        faceAdapter.setDeleteMode(false);
                        // 刷新去掉删除按钮
                        faceAdapter.notifyItemChanged(0);
                        manageButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.showShortToastRes(getActivity(), R.string.dakacam_face_delete_fail);
                }
            }
        }
    }

    /**
     * Opens a cancelable loading dialog before hashing and compressing. Cancelling it does not
     * stop the request, and later results still reach the observers.
     */
    private void onFaceItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (imageFiles != null && position < imageFiles.size()) {
            // 管理状态不进入逻辑
            if (isManaging) {
                return;
            }
            // When LoginRouter reports an abnormal account, only the tip is shown and no request
            // starts.
            if (LoginRouter.isAccountAbnormal()) {
                ToastUtils.showLongToastRes(getActivity(), R.string.dakacam_safe_tip);
                return;
            }
            this.loadingDialog = LoadingDialog.create(getContext());
            // 设置message
            this.loadingDialog.withMessage(getString(R.string.dakacam_making_request), true);
            this.loadingDialog.setCancelable(true);
            this.loadingDialog.show();
            File file = imageFiles.get(position);
            selectedPath = file.getAbsolutePath();
            selectedFileHash = Md5Util.md5File(new File(selectedPath));
            if (!TextUtils.isEmpty(selectedPath)) {
                // A path containing "camera_" is passed to compressFile as a camera photo.
                boolean cameraPhoto = selectedPath.contains("camera_");
                viewModel.compressFile(getActivity(), selectedPath, cameraPhoto);
            }
        }
    }

    /**
     * The manage button is hidden whenever faceAdapter was not created, so faceAdapter is set when
     * this runs. Every row is refreshed so each one shows or hides its delete icon.
     */
    private void toggleManageMode(View view) {
        if (isManaging) {
            // 退出管理模式
            manageButton.setText(R.string.dakacam_face_manager);
            manageButton.setTextColor(Color.WHITE);
            isManaging = false;
        } else {
            // 进入管理模式
            manageButton.setText(R.string.dakacam_face_done);
            manageButton.setTextColor(Color.parseColor("#FF61EDC1"));
            isManaging = true;
        }
        faceAdapter.setDeleteMode(isManaging);
        // 刷新RecyclerView，显示或隐藏删除按钮
        faceAdapter.notifyItemRangeChanged(0, faceAdapter.getData().size());
    }

    /**
     * Second step of the chain: a null file means compression failed and ends the request here.
     */
    private void handleCompressedFile(File file) {
        if (null != file) {
            viewModel.uploadImage(getActivity(), file);
        } else {
            dismissLoadingDialog();
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(),
                    R.string.dakacam_compress_fail);
        }
    }

    /**
     * Setting the field to null makes repeated calls harmless, which matters because several
     * outcomes can each try to close the dialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The fragment is the lifecycle owner, so updates arrive only while it is active and the
     * observers are removed when it is destroyed.
     */
    private void observeViewModel() {
        viewModel.compressedFile.observe(this, this::handleCompressedFile);
        viewModel.uploadUrl.observe(this, this::onUploadResult);
        viewModel.makeResult.observe(this, this::handleTaskResult);
        viewModel.timedOut.observe(this, this::onTimeout);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dakacam_fragment_face_select, container, false);
        template = GalbeRioSession.getInstance().getTemplate();
        // The view model is scoped to this fragment, so each dialog instance gets its own and
        // observeViewModel must run after this line.
        viewModel = new ViewModelProvider(this).get(GalbeRioViewModel.class);
        initRecyclerView();
        setCancelable(true);
        observeViewModel();
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs on every dismiss, including after another screen was opened, so that screen
        // gets the template as an argument and not from the session.
        GalbeRioSession.getInstance().setTemplate(null);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns early when there is no dialog window. Otherwise the window gets a transparent
        // background, sits at the bottom with no decor padding, spans the full width and dims what
        // is behind it by 0.4.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        final Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.getAttributes().gravity = Gravity.BOTTOM;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes().windowAnimations = R.style.dakacam_SwapDialogFragmentStyle;
        window.getAttributes().dimAmount = 0.4f;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only the granted callback is overridden, so a denied permission leaves the dialog open and
     * does nothing more here. On a grant the confirm screen opens with the template and an empty
     * string, then the dialog closes.
     */
    private void onShootClicked(View v) {
        // 跳转拍摄
        PermissionRequester.requestCameraPermission(getActivity(), new PermissionResultCallback() {
            @Override
            public void onGranted() {
                super.onGranted();
                DakaCamTemplateConfirmActivity.startActivity(getActivity(), template, "");
                dismiss();
            }
        }, true);
    }

    /**
     * Same pattern as the shoot button, but it asks for storage permission and opens the album
     * screen.
     */
    private void onAlbumClicked(View v) {
        PermissionRequester.requestStoragePermission(getActivity(), new PermissionResultCallback() {
            @Override
            public void onGranted() {
                super.onGranted();
                DakaCamTemplateAlbumActivity.startActivity(getActivity(), template);
                dismiss();
            }
        }, true);
    }
}
