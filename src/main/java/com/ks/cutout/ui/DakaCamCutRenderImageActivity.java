/*
 * Shows a cut-out image layered between a template's back and fore images, offers a horizontal
 * list of recommended templates, and saves the composed preview to the gallery. A template lives
 * under an external "template" directory, in a per-id "result" folder whose config.json names the
 * fore and back image files; loadTemplate parses it and hands both layers plus the cut-out url to
 * the gesture image view. Tapping a recommendation records selectedPosition and starts a download
 * through TemplateDownloadViewModel. Its status LiveData drives onDownloadState, which loads the
 * template on success or clears its files on failure. A pay-success event restarts the download
 * for the same selected item.
 */
package com.ks.cutout.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.CacheUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.event.BasePaySuccessEvent;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.BitmapUtils;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.JsonUtils2;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.cutout.R;
import com.ks.cutout.adapter.DakaCamCutRecommendAdapter;
import com.ks.cutout.entity.DakaCamCutEntity;
import com.ks.cutout.entity.DakaCamCutTemplateDataEntity;
import com.ks.cutout.entity.DakaCamCutTemplateViewEntity;
import com.ks.cutout.entity.DakaCamCutoutListEntity;
import com.ks.cutout.view.DakaCamCutGesturesImageView;
import com.ks.cutout.view.SpacingItemDecoration;
import com.ks.cutout.viewmodel.CutoutListViewModel;
import com.ks.cutout.viewmodel.TemplateDownloadViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.StorageUtil;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cutout.TemplateFiles;

/**
 * Launched through the static startActivity helper, which supplies the "entity" and "cutout_url"
 * extras; initViews reads entity fields directly, so callers must pass a non-null entity.
 */
public class DakaCamCutRenderImageActivity extends BaseActivity {

    /**
     * Key of a boolean flag in the default cache; once it is true, the guide overlay stays hidden
     * on later visits.
     */
    private static final String GUIDE_TAG_KEY = "cutout_guide_tag";

    private FrameLayout previewLayout;
    private DakaCamCutGesturesImageView gesturesImageView;
    private AppCompatImageView backImage, foreImage;
    private CutoutListViewModel recommendViewModel;
    private DakaCamCutRecommendAdapter recommendAdapter;
    private DakaCamCutEntity entity;
    private String cutoutUrl;
    private RelativeLayout guideLayout;
    private TemplateDownloadViewModel renderViewModel;
    /**
     * Index into recommendAdapter's data of the template picked last, or -1 when none is picked;
     * the pay-success and download-state handlers use it to find the item a download belongs to.
     */
    private int selectedPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_cut_activity_render;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; without it receivePaySuccess never fires.
        EventBusUtil.register(this);
        recommendViewModel = new ViewModelProvider(this).get(CutoutListViewModel.class);
        renderViewModel = new ViewModelProvider(this).get(TemplateDownloadViewModel.class);
        if (getIntent() != null) {
            entity = (DakaCamCutEntity) getIntent().getSerializableExtra("entity");
            cutoutUrl = getIntent().getStringExtra("cutout_url");
        }
        guideLayout = findViewById(R.id.cutout_guide_layout);
        // The flag is written as soon as the guide is shown, so the guide appears only on the
        // first visit even if the user never taps it.
        boolean hasClick = CacheUtil.getBooleanFromDefault(GUIDE_TAG_KEY, false);
        if (hasClick) {
            guideLayout.setVisibility(View.GONE);
        } else {
            guideLayout.setVisibility(View.VISIBLE);
            CacheUtil.putBooleanToDefault(GUIDE_TAG_KEY, true);
        }
        foreImage = findViewById(R.id.render_image_fore);
        backImage = findViewById(R.id.render_image_back);
        gesturesImageView = findViewById(R.id.render_gestures_image);
        previewLayout = findViewById(R.id.render_preview_layout);
        // The template from the intent is shown first, before any recommendation is picked.
        loadTemplate(entity);
        // Recommendations are requested with the launching entity's page number, channel id and
        // template id.
        recommendViewModel.loadCutoutList(entity.pageNo, entity.channelId, entity.getTemplateId());
        RecyclerView recommendRecycler = findViewById(R.id.render_more_recycler);
        recommendRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendRecycler.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this, 4f)));
        // The adapter starts with no data; onRecommendLoaded fills it through setNewInstance.
        recommendRecycler.setAdapter(recommendAdapter = new DakaCamCutRecommendAdapter(null));
        // Must run after the adapter is created, because initListeners sets the item-click
        // listener on recommendAdapter.
        initListeners();
        observeViewModels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    /**
     * 支付成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePaySuccess(BasePaySuccessEvent event) {
        if (renderViewModel == null) {
            return;
        }
        if (recommendAdapter == null) {
            return;
        }
        // The retry happens only while selectedPosition still indexes the current list; with three
        // items, a position of -1 or 3 returns silently.
        if (selectedPosition < 0 || selectedPosition >= recommendAdapter.getData().size()) {
            return;
        }
        DakaCamCutEntity item = recommendAdapter.getData().get(selectedPosition);
        if (item == null) {
            return;
        }
        // Restarting the download sends its status back through onDownloadState, which loads the
        // template when it reports 4.
        renderViewModel.startDownload(item);
    }


    // 1: show loading, 4: template ready, the other listed codes: failure
    private void onDownloadState(Integer status) {
        switch (status) {
            case 1:
                showDefaultLoading();
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                dismissLoadingDialog();
                if (recommendAdapter != null) {
                    if (selectedPosition >= 0 && selectedPosition < recommendAdapter.getData().size()) {
                        DakaCamCutEntity clearEntity = recommendAdapter.getData().get(selectedPosition);
                        if (clearEntity != null) {
                            // Removes the failed item's stored template files, so loadTemplate
                            // will not read them later.
                            TemplateFiles.clearTemplate(clearEntity.getTemplateId());
                        }
                    }
                }
                // The raw status code is appended to the message, so status 7 shows the failure
                // text followed by "7".
                showToast(getString(R.string.cut_download_fail) + status);
                break;
            case 4:
                dismissLoadingDialog();
                if (recommendAdapter == null) {
                    // The suffixes 1, 2 and 3 tell apart which check failed: no adapter, a stale
                    // position, or a null item.
                    showToast(getString(R.string.cut_template_empty) + "1");
                    return;
                }
                if (selectedPosition < 0 || selectedPosition >= recommendAdapter.getData().size()) {
                    showToast(getString(R.string.cut_template_empty) + "2");
                    return;
                }
                DakaCamCutEntity item = recommendAdapter.getData().get(selectedPosition);
                if (item == null) {
                    showToast(getString(R.string.cut_template_empty) + "3");
                    return;
                }
                // Only this row is refreshed here; onRecommendItemClick already cleared and
                // refreshed the previously selected row.
                item.select = true;
                recommendAdapter.notifyItemChanged(selectedPosition);
                loadTemplate(item);
                break;
            default:
                break;
        }
    }

    private void loadTemplate(DakaCamCutEntity entity) {
        if (entity == null) {
            showToast(getString(R.string.cut_template_download_fail) + "1");
            return;
        }
        // Path layout is <external template dir>/<templateId>/result/config.json; for template id
        // 42 the config is read from template/42/result/config.json.
        String filesPath = StorageUtil.getOrCreateExternalDir(ApplicationHolder.getApplication(), "template");
        File resultFile = new File(filesPath + File.separator + entity.getTemplateId() + File.separator + "result");
        File configFile = new File(resultFile, "config.json");
        if (!configFile.exists()) {
            // A missing, empty or unparseable config, or a missing view entry, clears the
            // template's files. Missing fore or back paths only show a toast and keep the files.
            TemplateFiles.clearTemplate(entity.getTemplateId());
            showToast(getString(R.string.cut_template_download_fail) + "2");
            return;
        }
        try {
            String config = FileUtils.readString(configFile);
            if (TextUtils.isEmpty(config)) {
                TemplateFiles.clearTemplate(entity.getTemplateId());
                showToast(getString(R.string.cut_template_download_fail) + "3");
                return;
            }
            DakaCamCutTemplateDataEntity dataEntity = JsonUtils2.fromJson3(config, DakaCamCutTemplateDataEntity.class);
            if (dataEntity == null) {
                TemplateFiles.clearTemplate(entity.getTemplateId());
                showToast(getString(R.string.cut_template_download_fail) + "4");
                return;
            }
            // The config's view field is itself a JSON string, so it is parsed a second time into
            // the view entity.
            DakaCamCutTemplateViewEntity viewEntity = JsonUtils2.fromJson3(dataEntity.view, DakaCamCutTemplateViewEntity.class);
            if (viewEntity == null) {
                TemplateFiles.clearTemplate(entity.getTemplateId());
                showToast(getString(R.string.cut_template_download_fail) + "5");
                return;
            }
            String forePath = viewEntity.forePath;
            if (TextUtils.isEmpty(forePath)) {
                showToast(getString(R.string.cut_template_download_fail) + "6");
                return;
            }
            String backPath = viewEntity.backPath;
            if (TextUtils.isEmpty(backPath)) {
                showToast(getString(R.string.cut_template_download_fail) + "7");
                return;
            }
            // Both layer paths are relative to the result folder; a forePath of "fore.png" for
            // template 42 resolves to template/42/result/fore.png.
            String forePathFile = new File(resultFile, forePath).getPath();
            String backPathFile = new File(resultFile, backPath).getPath();
            // The cut-out url from the intent is passed together with the preview container, both
            // layer views and their resolved files.
            gesturesImageView.setImageSources(previewLayout, cutoutUrl, backImage,backPathFile, foreImage, forePathFile);
        } catch (Exception e) {
            // Any exception while reading or parsing shows code 8 and leaves the template files in
            // place.
            showToast(getString(R.string.cut_template_download_fail) + "8");
            e.printStackTrace();
        }
    }

    private void showProgress(Integer progress) {
        // The number becomes the loading dialog's text; a progress of 35 shows "35%".
        updateLoadingMessage(progress + "%");
    }

    private void showDownloadError(Integer error) {
        // The error code is appended to the message text, the same way onDownloadState appends
        // status codes.
        showToast(getString(R.string.cut_download_error) + error);
    }

    private void initListeners() {
        guideLayout.setOnClickListener(this::hideGuide);
        findViewById(R.id.render_title_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.render_title_txt).setOnClickListener(this::onTitleClick);
        recommendAdapter.setOnItemClickListener(this::onRecommendItemClick);
    }

    private void onRecommendLoaded(DakaCamCutoutListEntity recommendEntity) {
        if (recommendEntity != null) {
            // A null result is ignored, so the list keeps its current items.
            recommendAdapter.setNewInstance(recommendEntity.list);
        }
    }

    private void observeViewModels() {
        // All four observers are bound to this activity's lifecycle, so no updates are delivered
        // after it is destroyed.
        recommendViewModel.resultLiveData.observe(this, this::onRecommendLoaded);
        renderViewModel.statusLiveData.observe(this, this::onDownloadState);
        renderViewModel.errorCodeLiveData.observe(this, this::showDownloadError);
        renderViewModel.progressLiveData.observe(this, this::showProgress);
    }

    private void onRecommendItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        DakaCamCutEntity item = recommendAdapter.getData().get(position);
        if (item == null) {
            return;
        }
        // Clears the previous selection's flag and row before switching, so only one item is
        // marked at a time.
        if (selectedPosition != -1) {
            DakaCamCutEntity old = recommendAdapter.getData().get(selectedPosition);
            old.select = false;
            recommendAdapter.notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        // The new item is flagged, but its row is refreshed only when status 4 calls
        // notifyItemChanged.
        item.select = true;
        renderViewModel.startDownload(item);
    }

    private void onTitleClick(View v) {
        // Deferred with post, so the capture runs as a later main-thread message rather than
        // inside the click callback.
        previewLayout.post(this::captureAndSave);
    }

    private void captureAndSave() {
        // The drawing cache of previewLayout holds the composed layers; it is destroyed right
        // after saving to release the bitmap, and a null cache is ignored by saveBitmap.
        previewLayout.buildDrawingCache();
        saveBitmap(previewLayout.getDrawingCache());
        previewLayout.destroyDrawingCache();
    }

    private void requestPermission() {
        // Every callback only calls super, so nothing resumes the save after binding; the user
        // must tap the title again.
        LoginRouter.promptBindPhone(this, new DialogCallback() {
            @Override
            public void onDismiss() {
                super.onDismiss();
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onConfirm() {
                super.onConfirm();
            }
        });
    }

    /**
     * A null bitmap is ignored. When the account is abnormal, only the tip is shown. Otherwise a
     * user without a bound phone gets the bind-phone prompt. The bitmap reaches the album only when
     * neither check returns early.
     */
    private void saveBitmap(Bitmap obj) {
        if (obj == null) {
            return;
        }
        if (LoginRouter.isAccountAbnormal()) {
            showToastById(com.ks.base.R.string.dakacam_safe_tip);
            return;
        }
        if (!LoginRouter.isPhoneBound()) {
            requestPermission();
            return;
        }
        // On success a titled confirmation dialog is shown; on failure the dialog has only a title
        // and a confirm button.
        if (BitmapUtils.saveImageToGallery(this, obj)) {
            OneButtonDialog.create(this)
                    .setTitleText("制作成功")
                    .setContentText(getString(R.string.cut_saved_to_album))
                    .setConfirmText(getString(R.string.base_dialog_know))
                    .show();
        } else {
            OneButtonDialog.create(this)
                    .setTitleText(getString(R.string.cut_save_fail))
                    .setConfirmText(getString(R.string.cut_know))
                    .show();
        }
    }

    private void hideGuide(View v) {
        // Only hides the overlay; the shown-once flag was already written in initViews.
        guideLayout.setVisibility(View.GONE);
    }

    private void onBackClick(View view) {
        finish();
    }

    public static void startActivity(FragmentActivity activity, DakaCamCutEntity item, String url) {
        // The extra keys must match the ones initViews reads: "entity" holds the serializable
        // template item and "cutout_url" holds the cut-out image url.
        Intent intent = new Intent(activity, DakaCamCutRenderImageActivity.class);
        intent.putExtra("entity", item);
        intent.putExtra("cutout_url", url);
        activity.startActivity(intent);
    }
}
