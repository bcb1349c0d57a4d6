/*
 * Shows one finished face-swap image, passed in as a JSON work record, and offers save, share,
 * retry and either delete or go-home actions. initViews reads the extras, then finds views, wires
 * listeners and the view model observer, and only then binds the work, which starts the image
 * load. Delete goes from a confirm dialog through the storage permission to viewModel.submit, and
 * the observed actionResult either posts an update event and finishes or shows a toast. Save and
 * share both need a normal account and a bound phone, and both capture the output frame's drawing
 * cache.
 */
package com.ks.galberio.imageswap.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;

import com.ks.base.application.BaseActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.ShareRouter;
import com.ks.base.utils.BitmapUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ImageLoadCallback;
import com.ks.base.utils.JsonUtils;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.entity.ImageUpdateWorkEvent;
import com.ks.galberio.imageswap.entity.ImageWorkInfo;
import com.ks.galberio.imageswap.vm.ImageActionViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;


import java.util.List;

//照片换脸结果页面
public class ImageResultActivity extends BaseActivity {

    private View backView;
    private FrameLayout outputView;
    private View shareLayout;
    private TextView templateTitle;
    private ImageView coverView;
    private TextView retryView;
    private View saveToAlbumView;
    /**
     * Holds the image address taken from workInfo.videoServerUrl in bindWorkInfo; it stays empty
     * when no work was parsed, and retry reloads whatever it holds.
     */
    private String videoUrl = "";
    private AppCompatImageView rightImage;
    /**
     * Comes from the "isFinish" extra. It picks both the right-hand icon and what tapping that
     * icon does: close other screens or delete the work.
     */
    private boolean finishOnClose;
    /**
     * Stays null when there is no intent or parsing throws; then nothing is bound and the delete
     * confirmation does nothing.
     */
    private ImageWorkInfo workInfo;
    private ImageActionViewModel viewModel;
    private ImageView waterMask;

    @Override
    protected int getLayoutId() {
        return R.layout.image_activity_face_result;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Parse failures are swallowed so the screen still opens, just without content.
        try {
            if (getIntent() != null) {
                String mapData = getIntent().getStringExtra("param_work");
                finishOnClose = getIntent().getBooleanExtra("isFinish", false);
                workInfo = JsonUtils.fromJson2(mapData, ImageWorkInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created before observeViewModel, which dereferences it.
        viewModel = new ViewModelProvider(this).get(ImageActionViewModel.class);
        //view
        findViews();
        //listener
        bindClickListeners();
        //viewModel
        observeViewModel();
        //data
        bindWorkInfo();
    }

    private void findViews() {
        backView = findViewById(R.id.single_backView);
        shareLayout = findViewById(R.id.detail_share_layout);
        templateTitle = findViewById(R.id.detail_template_title);
        coverView = findViewById(R.id.coverView);
        retryView = findViewById(R.id.image_retry);
        saveToAlbumView = findViewById(R.id.detail_save_to_album);
        outputView = findViewById(R.id.image_output_view);
        waterMask = findViewById(R.id.image_water_mask);
        rightImage = findViewById(R.id.work_right_img);
        // finishOnClose must already be read from the intent here, which is why initViews parses
        // extras before calling findViews.
        if (finishOnClose) {
            rightImage.setImageResource(R.mipmap.image_icon_work_home);
        } else {
            rightImage.setImageResource(R.mipmap.image_icon_work_delete);
        }
    }

    private void bindClickListeners() {
        backView.setOnClickListener(this::onBackClick);
        shareLayout.setOnClickListener(this::onShareClick);
        retryView.setOnClickListener(this::onRetryClick);
        rightImage.setOnClickListener(this::onRightClick);
        saveToAlbumView.setOnClickListener(this::onSaveClick);
    }

    private void observeViewModel() {
        viewModel.actionResult.observe(this, this::onWorkDeleted);
    }

    private void loadImage() {
        retryView.setVisibility(View.GONE);
        // The loader is cancelable, and each callback below hides it again.
        showDefaultLoadingCancelable(true);
        GlideImageLoader.loadDrawableAsync(this, videoUrl, new ImageLoadCallback() {
            @Override
            public void onLoadStarted(@Nullable Drawable resource) {
                // The watermark's visibility is set again on every load from
                // LoginRouter.isWatermarkEnabled().
                hideLoading();
                coverView.setImageDrawable(resource);
                if (LoginRouter.isWatermarkEnabled()) {
                    waterMask.setVisibility(View.VISIBLE);
                } else {
                    waterMask.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load only reveals the retry button; tapping it hides the button and
                // loads the same videoUrl again.
                hideLoading();
                retryView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Title and load happen only when a work was parsed, so a null work leaves the cover empty and
     * no request is made.
     */
    private void bindWorkInfo() {
        if (workInfo != null) {
            templateTitle.setText(workInfo.templateName);
            videoUrl = workInfo.videoServerUrl;
            loadImage();
        }
    }

    //删除
    private void showDeleteDialog() {
        TwoButtonDialog.create(this)
                .setTitleText(getString(R.string.image_tips))
                .setContentText(getString(R.string.image_sure_delete_work))
                .setCancelText(getString(R.string.image_dialog_cancel))
                .setConfirmText(getString(R.string.image_dialog_sure))
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onCancel(TwoButtonDialog dialog) {

                    }

                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {
                        // Deletion is gated on storage permission; only onGranted acts, so a
                        // denial leaves the work untouched.
                        PermissionRequester.requestStoragePermissionSimple(ImageResultActivity.this, new PermissionResultCallback() {
                            @Override
                            public void onGranted() {
                                if (workInfo == null) {
                                    return;
                                }
                                if (null != viewModel) {
                                    // The result arrives asynchronously through actionResult,
                                    // handled by onWorkDeleted.
                                    viewModel.submit(workInfo.workId);
                                }
                            }
                        });
                    }
                }).show();
    }

    //删除成功，直接finish
    private void onWorkDeleted(Boolean result) {
        if (result) {
            // Posts the deleted work so other screens listening on the event bus can update before
            // this screen closes.
            EventBusUtil.postEvent(new ImageUpdateWorkEvent(workInfo));
            finish();
        } else {
            ToastUtils.showShortToastRes(this, R.string.image_delete_fail);
        }
    }

    /**
     * Checks run in a fixed order: missing frame returns silently, an abnormal account shows a
     * toast, an unbound phone shows the bind prompt, and only then is the image saved.
     */
    private void saveImageToAlbum() {
        if (outputView == null) {
            return;
        }
        if (LoginRouter.isAccountAbnormal()) {
            showToastById(R.string.image_safe_tip);
            return;
        }

        if (!LoginRouter.isPhoneBound()) {
            requestStoragePermission();
            return;
        }

        // Saves what the output frame renders, taken from its drawing cache, rather than the
        // downloaded file.
        outputView.buildDrawingCache();
        if (BitmapUtils.saveImageToGallery(this, outputView.getDrawingCache())) {
            ToastUtils.showShortToastRes(this, R.string.image_saved_to_album);
        } else {
            ToastUtils.showShortToastRes(this, R.string.image_save_fail);
        }
    }

    /**
     * The loader is hidden when the bind-phone prompt is left, whether the user goes on to bind
     * (reported as dismiss), cancels or confirms.
     */
    private void requestStoragePermission() {
        LoginRouter.promptBindPhone(this, new DialogCallback() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                hideLoading();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                hideLoading();
            }

            @Override
            public void onConfirm() {
                super.onConfirm();
                hideLoading();
            }
        });
    }

    /**
     * Uses the same three gates as saveImageToAlbum, then hands the frame's drawing cache to the
     * share router.
     */
    private void shareImage() {
        if (outputView == null) {
            return;
        }
        if (LoginRouter.isAccountAbnormal()) {
            showToastById(R.string.image_safe_tip);
            return;
        }

        if (!LoginRouter.isPhoneBound()) {
            requestStoragePermission();
            return;
        }

        outputView.buildDrawingCache();
        ShareRouter.shareImage(this, outputView.getDrawingCache());
    }

    /**
     * Every tracked activity is finished except the main screen (simple class name MainActivity),
     * and then this one. Because matching is by name, renaming that class would close it too.
     */
    private void closeAllActivities() {
        // A null stack skips the loop, but this screen still finishes below.
        List<Activity> activityList = BaseApplication.getInstance().getActivityStack();
        if (activityList != null) {
            for (Activity activity : activityList) {
                if (!TextUtils.equals(activity.getClass().getSimpleName(), "MainActivity")) {
                    activity.finish();
                }
            }
        }
        finish();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * With isFinish true, for example when opened straight after making a work, this acts as go
     * home; otherwise it asks to delete.
     */
    private void onRightClick(View view) {
        if (finishOnClose) {
            closeAllActivities();
        } else {
            showDeleteDialog();
        }
    }

    private void onShareClick(View view) {
        shareImage();
    }

    private void onSaveClick(View view) {
        saveImageToAlbum();
    }

    private void onRetryClick(View view) {
        loadImage();
    }

    /**
     * Does nothing if the caller is no longer alive. The extra keys must match the ones read in
     * initViews, and overridePendingTransition(0, 0) turns off the switch animation.
     */
    public static void startActivity(Activity activity, ImageWorkInfo workInfo, boolean isFinish) {
        if (ApplicationHolder.isActivityAlive(activity)) {
            Intent intent = new Intent(activity, ImageResultActivity.class);
            intent.putExtra("param_work", JsonUtils.toJson2(workInfo));
            intent.putExtra("isFinish", isFinish);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }
}
