package com.ks.galberio.imageswap.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.MessageDialogFragment;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.LoadingDialog;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.adapter.ImageSelectAdapter;
import com.ks.galberio.imageswap.entity.ImageEntity;
import com.ks.galberio.imageswap.entity.ImageFaceResult;
import com.ks.galberio.imageswap.entity.ImageWorkInfo;
import com.ks.galberio.imageswap.view.SpacingItemDecoration;
import com.ks.galberio.imageswap.vm.GalbeRioViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;

import galberio.ImageEntityCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Bottom-sheet dialog that lists the face photos saved under the "videoFace" files directory,
 * newest first, and turns a tapped photo into a face-swap request. The request runs as a chain of
 * view model steps: submitImage compresses, compressedFile triggers uploadImage, uploadUrl
 * triggers recognizeFace with the file's MD5 and the template id, and faceResult opens payment,
 * opens the result screen or shows a toast. A timeout event ends the chain. The fields
 * selectedPath, fileHash, selectedTemplate and loadingDialog carry state between these callbacks.
 * The shoot and album buttons hand off to other screens and close the dialog, and manage mode
 * swaps item taps for delete buttons.
 */
public class ImageSelectFragment extends MessageDialogFragment {

    private View rootView;
    private TextView manageButton;
    /**
     * Created on each item tap and set back to null by dismissLoading, so later callbacks in the
     * chain skip it once it is gone.
     */
    private LoadingDialog loadingDialog;
    /**
     * When true, item taps are ignored and the adapter shows delete buttons.
     */
    private boolean manageMode;
    private ImageSelectAdapter adapter;
    /**
     * Stays null when the face directory is missing or empty; otherwise it is sorted newest first.
     */
    private ArrayList<File> imageFiles;
    /**
     * Path of the tapped face. On success its modified time is touched so that it sorts first next
     * time.
     */
    private String selectedPath;
    /**
     * MD5 of the tapped file, computed on tap and sent with the upload address to recognizeFace.
     */
    private String fileHash;
    private GalbeRioViewModel viewModel;
    /**
     * Package-visible because StoragePermissionCallback reads it. It is read from ImageEntityCache
     * in onCreateView and may be null.
     */
    ImageEntity selectedTemplate;


    /**
     * Last step of the chain; it always stops the loader first. Payment takes priority over
     * success. On success with a template, a work record is built from the template and the
     * result, and the result screen opens with isFinish true, so its right button goes home.
     */
    private void onFaceResult(ImageFaceResult faceResult) {
        dismissLoading();
        if (faceResult == null) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.image_request_making_fail);
            return;
        }
        if (faceResult.needPayVip()) {
            PayRouter.startPayment(getActivity(), null);
        } else if (faceResult.hasMakeSuccess()) {
            //本地路径作上次使用时间
            File localFile = new File(selectedPath);
            // Sets the chosen photo's modified time to now. Since compareByModified puts newer
            // files first, this photo moves to the front of the list.
            localFile.setLastModified(System.currentTimeMillis());

            if (selectedTemplate != null) {
                ImageWorkInfo workInfo = new ImageWorkInfo();
                workInfo.imageServerUrl = selectedTemplate.previewPic;
                workInfo.videoServerUrl = faceResult.videoUrl;
                workInfo.templateName = selectedTemplate.previewName;
                workInfo.templateId = String.valueOf(selectedTemplate.id);
                workInfo.workId = faceResult.videoId;
                ImageResultActivity.startActivity(getActivity(), workInfo, true);
            }
            dismiss();
        } else {
            ToastUtils.showShortToast(ApplicationHolder.getApplication(), faceResult.msg);
        }
    }

    /**
     * An empty address ends the chain with a toast. A missing template ends it silently. Otherwise
     * the loader's timer starts before face recognition, which pairs with the timeout observer.
     */
    private void onUploadResult(String uploadUrl) {
        if (!TextUtils.isEmpty(uploadUrl)) {
            if (selectedTemplate == null) {
                dismissLoading();
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.startTimer();
            }
            viewModel.recognizeFace(fileHash, uploadUrl, selectedTemplate.getTemplateId());
        } else {
            dismissLoading();
            ToastUtils.showShortToastRes(getContext(), R.string.image_upload_fail);
        }
    }

    /**
     * Registers observers for every step of the chain. Each step's handler starts the next view
     * model call, so these must be in place before any item is tapped.
     */
    private void observeData() {
        viewModel.compressedFile.observe(this, this::onCompressed);
        viewModel.uploadUrl.observe(this, this::onUploadResult);
        viewModel.faceResult.observe(this, this::onFaceResult);
        viewModel.timeout.observe(this, this::onTimeout);
    }

    /**
     * A null file means compression failed, which stops the loader and ends the chain.
     */
    private void onCompressed(File file) {
        if (file != null) {
            viewModel.uploadImage(getActivity(), file);
        } else {
            dismissLoading();
            ToastUtils.showShortToastRes(getContext(), R.string.image_compress_fail);
        }
    }

    /**
     * Arguments are an empty bundle; the fragment reads the template from ImageEntityCache
     * instead.
     */
    public static ImageSelectFragment showFragment(FragmentActivity activity) {
        ImageSelectFragment mainFragment = new ImageSelectFragment();
        mainFragment.show(activity.getSupportFragmentManager(), "FaceSelectFragment");
        Bundle bundle = new Bundle();
        mainFragment.setArguments(bundle);
        return mainFragment;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_fragment_face_select, container, false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ImageDialogFragmentStyle);
        // Template is taken from the shared cache at view creation; a later change to the cache is
        // not seen by this dialog.
        selectedTemplate = ImageEntityCache.getInstance().getCurrentEntity();
        viewModel = new ViewModelProvider(this).get(GalbeRioViewModel.class);
        initViews();
        setCancelable(true);
        observeData();
        // Runs on the first event whose target state is CREATED, styles the dialog window once
        // (transparent, bottom-anchored, full width, no dim, no padding), then removes itself.
        getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event.getTargetState() == Lifecycle.State.CREATED) {
                    if (getDialog() != null) {
                        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        getDialog().getWindow().getAttributes().gravity = Gravity.BOTTOM;
                        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
                        getDialog().getWindow().getAttributes().windowAnimations = R.style.ImageDialogFragmentStyle;
                        getDialog().getWindow().getAttributes().dimAmount = 0f;
                        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    getLifecycle().removeObserver(this);
                }
            }
        });
        return rootView;
    }

    private void initViews() {
        View closeIv = rootView.findViewById(R.id.face_select_close);
        closeIv.setOnClickListener(this::onCloseClick);

        RecyclerView recyclerView = rootView.findViewById(R.id.face_select_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Spaces the horizontal list's items 4 dp apart, converted to pixels.
        SpacingItemDecoration decoration = new SpacingItemDecoration(DimensionUtils.dpToPx(ApplicationHolder.getApplication(), 4.0F));
        recyclerView.addItemDecoration(decoration);

        TextView shootButton = rootView.findViewById(R.id.face_select_shoot);
        TextView albumButton = rootView.findViewById(R.id.face_select_album);
        manageButton = rootView.findViewById(R.id.face_manager);
        loadFaceFiles();

        // With no saved faces the list is hidden and no adapter is created, so the listener block
        // below is skipped.
        if (imageFiles == null || imageFiles.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            adapter = new ImageSelectAdapter(imageFiles);
            recyclerView.setAdapter(adapter);
            // Manage only makes sense with at least two faces; for example, one saved face leaves
            // the button hidden.
            manageButton.setVisibility(imageFiles.size() > 1 ? View.VISIBLE : View.GONE);
        }

        shootButton.setOnClickListener(this::onShootClick);
        // No adapter exists when there are no saved faces
        if (adapter != null) {
            adapter.addChildClickViewIds(R.id.face_delete);
            adapter.setOnItemChildClickListener((adapter, view, position) -> {
                onItemDeleteClick(adapter, view, position);
            });
            adapter.setOnItemClickListener((adapter, view, position) -> {
                onItemClick(adapter, view, position);
            });
        }
        albumButton.setOnClickListener(this::onAlbumClick);
        manageButton.setOnClickListener(this::onManageToggle);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onAlbumClick(View view) {
        PermissionRequester.requestStoragePermissionSimple(getActivity(), new StoragePermissionCallback(this));
    }

    private void onShootClick(View view) {
        ImageConfirmActivity.startActivity(getActivity(), selectedTemplate);
        dismiss();
    }

    /**
     * Flips manageMode, updates the button label and color to match, and redraws every item so the
     * delete buttons show or hide.
     */
    private void onManageToggle(View view) {
        if (manageMode) {
            manageButton.setText(R.string.image_face_manager);
            manageButton.setTextColor(Color.WHITE);
            manageMode = false;
        } else {
            manageButton.setText(R.string.image_face_done);
            manageButton.setTextColor(Color.parseColor("#FF792E"));
            manageMode = true;
        }
        adapter.setShowDelete(manageMode);
        adapter.notifyDataSetChanged();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Ignores stale positions and taps made while in manage mode.
        if (imageFiles == null || position >= imageFiles.size() || manageMode) {
            return;
        }
        if (LoginRouter.isAccountAbnormal()) {
            ToastUtils.showLongToastRes(getActivity(), R.string.image_safe_tip);
            return;
        }
        loadingDialog = LoadingDialog.create(getContext());
        // Loader is cancelable, so the user can back out while the chain keeps running.
        loadingDialog.withMessage(getString(R.string.image_making_request), true);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        File file = imageFiles.get(position);
        selectedPath = file.getAbsolutePath();
        // Hash is taken before submission so that it is ready when onUploadResult calls
        // recognizeFace.
        fileHash = Md5Util.md5File(new File(selectedPath));
        if (!TextUtils.isEmpty(selectedPath)) {
            // Files whose path contains "camera_" are flagged as camera shots for submitImage.
            boolean isCamera = selectedPath.contains("camera_");
            viewModel.submitImage(getActivity(), selectedPath, isCamera);
        }
    }

    /**
     * Deletes the file from disk first and removes the list entry only if that worked. A file that
     * no longer exists produces no change and no toast.
     */
    private void onItemDeleteClick(BaseQuickAdapter adapter, View view, int position) {
        if (imageFiles == null || position >= imageFiles.size()) {
            return;
        }
        File file = imageFiles.get(position);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                ToastUtils.showShortToastRes(getActivity(), R.string.image_face_delete_success);
                this.adapter.removeAt(position);
                // If the list now holds one entry or none, manage mode is left and the button
                // hidden; for example, going from two faces to one.
                if (imageFiles.size() <= 1) {
                    manageMode = false;
                    this.adapter.setShowDelete(false);
                    this.adapter.notifyDataSetChanged();
                    manageButton.setVisibility(View.GONE);
                }
            } else {
                ToastUtils.showShortToastRes(getActivity(), R.string.image_face_delete_fail);
            }
        }
    }

    /**
     * Only a true value acts: it stops the loader, shows the timeout toast and closes the dialog.
     */
    private void onTimeout(Boolean result) {
        if (result) {
            dismissLoading();
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.image_timeout_tips);
            dismiss();
        }
    }

    // Newer files first
    private static int compareByModified(File file1, File file2) {
        // This returns 1 when file1 is older, which puts newer files first, and 0 for equal times.
        if (file1 != null && file2.exists() && file2.exists() && file1.lastModified() < file2.lastModified()) {
            return 1;
        }
        // Files with times 300 and 200 give -1 here, so the one at 300 sorts first.
        return file1 != null && file1.lastModified() == file2.lastModified() ? 0 : -1;
    }

    /**
     * Any early return leaves imageFiles null, which initViews treats as having no faces.
     */
    private void loadFaceFiles() {
        String faceDirPath = StorageUtil.getOrCreateFilesDir(getContext(), "videoFace");
        String faceDir = faceDirPath + File.separator;
        if (TextUtils.isEmpty(faceDir)) {
            return;
        }
        File faceDirFile = new File(faceDir);
        if (!faceDirFile.exists()) {
            return;
        }
        File[] files = faceDirFile.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // Copied into an ArrayList because Arrays.asList is fixed-size, and the list must be
        // sortable and allow removal.
        imageFiles = new ArrayList<>(Arrays.asList(files));
        Collections.sort(imageFiles, (File file1, File file2) -> compareByModified(file1, file2));
    }
}
