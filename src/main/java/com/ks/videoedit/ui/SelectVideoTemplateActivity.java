/*
 * Grid screen that lists local videos from LocalVideoViewModel in pages of 30, three per row, so
 * the user can pick the source of a custom video task. Loading starts in initViews with page 1.
 * onMediaLoaded then either builds the first list, retrying further pages while fewer than 30
 * items have been found, or appends a load-more page. pageIndex and refreshMode are shared between
 * loadPage and onMediaLoaded, so each result is read according to the mode of the request that
 * produced it. Tapping an item checks login, asks for privacy consent, then reads the file's
 * bitrate and opens DakaCamVideoClipActivity.
 */
package com.ks.videoedit.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.base.utils.NumberParser;
import com.ks.base.views.OffsetItemDecoration;
import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.videoedit.R;
import com.ks.videoedit.adapter.CustomVideoTemplateSelectAdapter;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamMediaEntity;
import com.ks.videoedit.view.CustomGuideDialog;
import com.ks.videoedit.vm.LocalVideoViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;

import app.cache.CacheUtil;
import media.util.VipDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectVideoTemplateActivity extends BaseActivity {

    private static final int SPAN_COUNT = 3;
    private static final int PAGE_SIZE = 30;

    /**
     * Preference key for the one-time guide; its default of true means the guide shows until false
     * is first stored.
     */
    private static final String APP_FIRST_GUIDE = "CUSTOM_FIRST_GUIDE";
    private RecyclerView mediaRecycler;
    private ImageView backButton;
    private View emptyLayout;
    private View footerView;
    /**
     * Last requested page, starting at 1. It is advanced by loadPage and by first-load retries,
     * and stepped back after an empty load-more page.
     */
    private int pageIndex = 1;
    /**
     * 1 for the initial load and 2 for load more; set by loadPage and read by onMediaLoaded.
     */
    private int refreshMode;
    private LocalVideoViewModel templateViewModel;

    /**
     * Accumulates the initial load across retries, whereas load-more pages go straight into the
     * adapter.
     */
    private final List<DakaCamMediaEntity> mediaList = new ArrayList<>();
    private CustomVideoTemplateSelectAdapter adapter;


    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_video_template_from_local;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ImmersionBarUtils.setTitleBarView(findViewById(R.id.select_photo_toolbar));
        templateViewModel = new ViewModelProvider(this).get(LocalVideoViewModel.class);

        findViews();
        bindListeners();
        observeTemplates();
    }


    /**
     * The first request is issued before the observer is attached; LiveData delivers its latest
     * value to a newly active observer, so a result set in between is still handled.
     */
    private void observeTemplates() {
        showDefaultLoading();
        loadPage(1);

        templateViewModel.mediaList.observe(this, list -> onMediaLoaded(list));
    }

    /**
     * Builds the task from the media entity's own duration, width and height, and reads only the
     * bitrate from the file. videoFrom is fixed to 2, the album source.
     */
    private void startClipWithMedia(DakaCamMediaEntity mediaEntity) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(mediaEntity.originalPath);
        String strBitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

        CustomTaskEntity taskEntity = new CustomTaskEntity();
        taskEntity.createTime = System.currentTimeMillis() / 1000;
        taskEntity.duration = (int) mediaEntity.duration;
        taskEntity.localVideo = mediaEntity.originalPath;
        taskEntity.width = mediaEntity.width;
        taskEntity.height = mediaEntity.height;
        taskEntity.bitrate = NumberParser.parseBoxedInt(strBitrate);
        taskEntity.videoFrom = 2;

        DakaCamVideoClipActivity.start(this, taskEntity);
        finish();
    }

    /**
     * Shows the guide at most once, because the flag is stored as false right after the first
     * display.
     */
    private void showFirstGuide() {
        boolean firstGuide = CacheUtil.getBooleanFromDefault(APP_FIRST_GUIDE, true);
        if (firstGuide) {
            CustomGuideDialog.create(this).show();
            CacheUtil.putBooleanToDefault(APP_FIRST_GUIDE, false);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(v -> onBackClick(v));
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> onLoadMore());
        adapter.setOnItemClickListener(( adapter,  view,  position) -> onItemClick( adapter,  view,  position));
    }

    /**
     * In the initial mode each page is added to mediaList, and while the total is below 30 the
     * next page is requested, up to pageIndex 10. For example, pages returning 8 and 12 items give
     * 20 after page 2, so page 3 is requested. Once pageIndex reaches 10, whatever was gathered is
     * shown, or the empty layout if nothing was found.
     */
    private void onMediaLoaded(ArrayList result) {
        dismissLoadingDialog();

        if (refreshMode == 1) {
            ArrayList resultEntities = result == null ? new ArrayList<DakaCamMediaEntity>() : result;
            mediaList.addAll(resultEntities);

            // refreshMode stays 1 across these retries, so each retry result lands back in this
            // branch.
            if (mediaList.size() == 0 || mediaList.size() < 30) {
                //重试
                VideoLogger.logObject("素材：-首-次读-取-系-统-数-据-不满-足-30-条");
                if (pageIndex < 10) {
                    pageIndex++;
                    VideoLogger.logObject("素材：空素材重试次数"+ pageIndex);
                    templateViewModel.loadVideos(this, pageIndex, PAGE_SIZE);
                    return;
                } else {
                    VideoLogger.logObject("素材：-重-试-1-0-次-仍-然-不-满-足-");
                    if (mediaList.size() > 0) {
                        VideoLogger.logObject("素材：-重-试-1-0-次只-展-示-不-足-3-0-条-的-数-据-");
                    }else {
                        VideoLogger.logObject("素材：--重-试-1-0-次-数-据-仍--然为-空--");
                    }
                }

            }


           if (mediaList.size() == 0)  {
               emptyLayout.setVisibility(View.VISIBLE);
               mediaRecycler.setVisibility(View.GONE);
           } else {
               // The guide waits 400 ms after the list is shown, and only when there is at least
               // one item.
               postDelayedTask(() -> showFirstGuide(), 400);
               adapter.setList(mediaList);
               emptyLayout.setVisibility(View.GONE);
               mediaRecycler.setVisibility(View.VISIBLE);
           }
        } else {
            // For a load-more result, a null or empty page ends paging and shows the end footer.
            // pageIndex is then decremented so it again names the last page that returned data.
            adapter.getLoadMoreModule().loadMoreComplete();
            if (result == null || result.size() == 0) {
                adapter.getLoadMoreModule().loadMoreEnd(true);
                adapter.addFooterView(footerView);

                pageIndex--;
            } else {
                adapter.addData(result);
            }
        }
    }

    /**
     * Mode 1 resets to page 1, and any other mode requests the next page; the mode is stored so
     * onMediaLoaded treats the answer accordingly. For example, after retries reached page 4, load
     * more asks for page 5.
     */
    private void loadPage(int mode) {
        if (templateViewModel == null) {
            return;
        }

        if (mode == 1) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }

        refreshMode = mode;
        templateViewModel.loadVideos(this, pageIndex, PAGE_SIZE);
    }

    /**
     * Picking an item continues only after the privacy dialog is confirmed.
     */
    private void confirmPrivacy(DakaCamMediaEntity mediaEntity) {
            OneButtonDialog.create(this)
                    .setContentText(getString(R.string.custom_video_privacy))
                    .setTitleText(getString(R.string.tips))
                    .setListener(new OneButtonDialog.OneButtonListener() {
                        @Override
                        public void onConfirm(OneButtonDialog dialog) {
                            startClipWithMedia(mediaEntity);
                        }
                    })
                    .show();
    }

    /**
     * Does nothing if the calling activity is no longer alive; otherwise it opens the screen
     * without a transition animation.
     */
    public static void startActivity(Activity activity) {
        if (!ApplicationHolder.isActivityAlive(activity)) {
            return;
        }

        Intent intent = new Intent(activity, SelectVideoTemplateActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private void findViews() {
        backButton = findViewById(R.id.select_photo_back);
        emptyLayout = findViewById(R.id.empty_layout);
        // The footer is inflated against the root for its layout params but not attached. Its end
        // view is shown and its loading view hidden, so it reads as the end of the list.
        footerView = LayoutInflater.from(this).inflate(R.layout.base_load_more,(ViewGroup) findViewById(R.id.select_root_layout), false);
        footerView.findViewById(R.id.loading_view).setVisibility(View.GONE);
        footerView.findViewById(R.id.end_view).setVisibility(View.VISIBLE);
        mediaRecycler = findViewById(R.id.media_recycleView);
        // The adapter starts with no data, and onMediaLoaded fills it.
        adapter = new CustomVideoTemplateSelectAdapter(null);
        mediaRecycler.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // the load-more row spans the whole grid
                if (type == 268436275) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        mediaRecycler.setLayoutManager(layoutManager);
        mediaRecycler.addItemDecoration(new OffsetItemDecoration(SPAN_COUNT));
        // Load more fires once scrolling comes within 10 items of the end of the list.
        adapter.getLoadMoreModule().setPreLoadNumber(10);
    }

    /**
     * Users without LoginRouter.hasPassword() get the VIP dialog instead. Otherwise the tapped
     * item is read at position from this.adapter, the field rather than the parameter of the same
     * name.
     */
    private void onItemClick( BaseQuickAdapter adapter,  View view,  int position) {
        if (!LoginRouter.hasPassword()) {
            VipDialogHelper.showVipRequiredDialog(this, new OneButtonDialog.OneButtonListener() {
                @Override
                public void onConfirm(OneButtonDialog dialog) {
                    PayRouter.openRechargePage(SelectVideoTemplateActivity.this, "custom");
                }
            });
            return;
        }

        DakaCamMediaEntity mediaEntity = (DakaCamMediaEntity) this.adapter.getData().get(position);
        confirmPrivacy(mediaEntity);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Load more always uses mode 2, so loadPage advances pageIndex by one.
     */
    private void onLoadMore() {
        loadPage(2);
    }
}
