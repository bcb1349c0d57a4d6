/*
 * Shows the templates of one channel as a vertically paged list that opens on the template whose
 * id was passed in, and lets the user apply a template after a camera permission check and, for
 * signed-in non-guest users on non-VIP templates, a reward-ad or VIP-payment dialog. The list
 * comes from ImageEntityCache when present, otherwise from ImageTemplateViewModel, whose
 * displayList and noMoreData values drive onListChanged and the adapter's load-more module.
 * loadState tells onListChanged whether a result is a first load or an appended page. The page
 * callback keeps selectedPosition and currentEntity in step with the visible page, and the reward
 * callbacks and the reward-result subscriber apply currentEntity. initViews must build the
 * recycler before initData, because populateList uses the adapter and layout manager.
 */
package com.ks.galberio.imageswap.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.event.BaseRewardResultEvent;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.BaseVideoLayoutManager;
import com.ks.base.views.PageListener;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.adconfig.AdConfigManager;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.adapter.ImageDetailAdapter;
import com.ks.galberio.imageswap.entity.ImageEntity;
import com.ks.galberio.imageswap.entity.ImageListEvent;
import com.ks.galberio.imageswap.entity.ImageListPositionEvent;
import com.ks.galberio.imageswap.view.GuideHelper;
import com.ks.galberio.imageswap.view.RewardVipDialog;
import com.ks.galberio.imageswap.vm.ImageTemplateViewModel;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.StorageUtil;
import com.syridor.common.VideoLogger;
import com.syridor.inside.api.AdManager;
import com.syridor.inside.api.options.RewardOptions;
import com.syridor.inside.api.reward.RewardAd;
import com.syridor.inside.api.reward.RewardAdListener;
import com.syridor.inside.api.reward.RewardAdLoadListener;

import galberio.ImageEntityCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

@Route(path = "/imageFace/detail")
public class ImageDetailActivity extends BaseActivity {
    private static final String TAG = "FaceDetailActivity";
    private RecyclerView recyclerView;
    // 1: initial load, 2: load more
    private int loadState;
    private int page = 1; // pages count from 1: a cold start loads the first
    private ImageDetailAdapter imageAdapter;
    private BaseVideoLayoutManager layoutManager;
    private GuideHelper guideHelper;
    private ImageTemplateViewModel viewModel;
    private ImageEntity currentEntity;
    /**
     * -1 means no page is selected yet; populateList sets it before any page callback, so a later
     * callback for that same page is skipped.
     */
    private int selectedPosition = -1;
    private final int noPosition = -1;
    private int channelId = 0;
    private int templateId = 0;
    /**
     * Reset to false before each ad load and set by the ad callbacks; onAdClose reads it to choose
     * between applying the template and showing the not-completed tip.
     */
    boolean rewardGranted = false;
    private RewardAd rewardAd;

    /**
     * Picks the last entity whose templateId matches, e.g. templateId 7 at index 3 scrolls to 3
     * and selects 3; with no match it uses 0 and currentEntity keeps its old value.
     */
    private void populateList(List<ImageEntity> list){
        if(list == null){
            return;
        }
        int curPosition = 0;
        for(int i=0;i< list.size();i++){
            ImageEntity entity = list.get(i);
            if(entity.getTemplateId() == templateId){
                currentEntity = entity;
                curPosition = i;
            }
        }
        imageAdapter.setNewInstance(list);
        layoutManager.scrollToPosition(curPosition);
        selectedPosition = curPosition;
        // Posted so it runs after the scroll is laid out, letting getSnapView return the chosen
        // page; onPageSelected would skip it because selectedPosition already matches.
        recyclerView.post(()->updateCurrentCover());
    }

    private void playCoverAnimation(View coverView){
        if(guideHelper != null){
            guideHelper.showGuide(coverView);
        }
    }

    /**
     * True only when the "videoFace" files directory exists and lists at least one entry; a
     * missing directory or a null listing gives false.
     */
    private boolean hasLocalVideos(){
        String videoDir = StorageUtil.getOrCreateFilesDir(this, "videoFace") + File.separator;
        if (TextUtils.isEmpty(videoDir)) {
            return false;
        }
        File fileDir = new File(videoDir);
        if(!fileDir.exists()){
            return false;
        }
        File[] files = fileDir.listFiles();
        if((files == null) || files.length == 0){
            return false;
        }
        return true;
    }

    /**
     * Called by the adapter's load-more module; with no network it only shows a toast and requests
     * nothing.
     */
    private void loadMoreData() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.common_network_failed);
            return;
        }

        if(viewModel != null){
            // Set before the request so onListChanged treats the answer as an appended page.
            loadState = 2;
            viewModel.loadWithMode(channelId, 2);
        }
    }

    /**
     * Finds the coverView child of the page and shows the guide on it through postCoverEffect;
     * nothing happens until currentEntity is set.
     */
    private void updateCover(@Nullable View currentView){
        if(currentEntity == null || currentView == null){
            return;
        }
        postCoverEffect(currentView.findViewById(R.id.coverView));
    }

    /**
     * Fast repeat taps are dropped, and the back button is handled before the adapter is touched.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position){
        if(DimensionUtils.isFastClick()){
            return;
        }
        if(view.getId() == R.id.back_detail_template){
            onBackPressed();
            return;
        }
        if(imageAdapter == null){
            return;
        }
        List<ImageEntity> data = imageAdapter.getData();
        ImageEntity item = data.get(position);
        if(view.getId() == R.id.template_buttonLayout){
            if(guideHelper != null){
                guideHelper.dismissBubbleGuide();
            }
            // The tapped item, not currentEntity, goes to the callback; only the direct-use branch
            // of requestRewardAndUse applies it, while the reward dialog later applies
            // currentEntity.
            PermissionRequester.requestCameraPermissionDefault(this, new StorageRequestCallback(this, item));
        }
    }
    
    /**
     * On a cache miss loadState 1 makes the answer go through populateList; on a hit loadState
     * stays 0, so later non-empty lists from the view model change nothing.
     */
    private void initData(){
        List<ImageEntity> list = ImageEntityCache.getInstance().getEntities(channelId);
        if(list != null){
            populateList(list);
        }else {
            loadState = 1;
            viewModel.loadTemplates(channelId, 1, page);
        }
        VideoLogger.debugTagged(TAG,"initData mChannelId : " + channelId + " mTemplateId :"+ templateId);
        viewModel.displayList
                .observe(this, this::onListChanged);
    }

    /**
     * The layout manager may report the same page again, so a repeat position returns at once.
     */
    private void onPageSelected(final int position, final View view){
        if(selectedPosition == position){
            return;
        }
        selectedPosition = position;
        currentEntity = imageAdapter.getItem(position);
        currentEntity.isVip();
        updateCover(view);
        // Tells subscribers which template is now selected.
        EventBusUtil.postEvent(new ImageListPositionEvent(currentEntity.getTemplateId()));
    }

    /**
     * Checks run in order: login, abnormal account, then the reward gate; the dialog is shown
     * straight after the ad load starts, without waiting for it to finish.
     */
    final void requestRewardAndUse(final ImageEntity entity) {
        if (entity == null) {
            return;
        }
        if (!LoginRouter.isLoggedIn()) {
            LoginRouter.showLogin(this);
            return;
        }
        if (LoginRouter.isAccountAbnormal()) {
            showToastById(R.string.image_safe_tip);
            return;
        }
        final RewardOptions rewardOptions = AdConfigManager.getInstance().getPicRewardOption();
        if (!LoginRouter.isGuest() && !entity.isVip && rewardOptions != null) {
            RewardAdLoadListener adLoadCallback = new RewardAdLoadListener() {
                @Override
                public void onAdLoadFailed(int code, String message) {
                    VideoLogger.warn("激励视频 RewardVideoAdLoadCallback onError code=" + code + " message=" + message);
                    // A failed load counts as granted, so a later onAdClose would apply the
                    // template.
                    rewardGranted = true;
                }

                @Override
                public void onAdLoaded() {
                    VideoLogger.warn("激励视频 RewardVideoAdLoadCallback onVideoCached");
                }

                @Override
                public void onAdCached() {
                    VideoLogger.warn("激励视频 RewardVideoAdLoadCallback onAdLoad");
                }
            };
            rewardGranted = false;
            rewardAd = AdManager.getInstance(this)
                    .loadRewardVideoAd(this, rewardOptions, adLoadCallback);

            showRewardDialog();

        } else {
            useTemplate(entity);
        }
    }

    
    /**
     * Does nothing when the fragment's context is not valid; the extra keys match those initViews
     * reads.
     */
    public static void startActivity(Fragment fragment, int channelId, int templateId) {
        if (ApplicationHolder.isContextValid(fragment.getContext())) {
            Intent intent = new Intent(fragment.getContext(), ImageDetailActivity.class);
            intent.putExtra("channel_id", channelId);
            intent.putExtra("template_id", templateId);
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity());
            fragment.startActivity(intent, activityOptions.toBundle());
        }
    }
    
    
    private void setupRecycler(){
        imageAdapter = new ImageDetailAdapter(null);
        // Load more fires when the list is two items from its end.
        imageAdapter.getLoadMoreModule().setPreLoadNumber(2);
        recyclerView.setItemViewCacheSize(0);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Zero durations make list replacements and appends show at once.
        if (itemAnimator != null) {
            itemAnimator.setMoveDuration(0);
            itemAnimator.setMoveDuration(0);
            itemAnimator.setChangeDuration(0);
            itemAnimator.setAddDuration(0);
        }
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.addChildClickViewIds(R.id.template_buttonLayout, R.id.back_detail_template);
        imageAdapter.setOnItemChildClickListener(this::onItemChildClick);
        // Only scroll drags dismiss the bubble guide; child clicks and load-more are wired to the
        // methods above.
        imageAdapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMoreData);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                if(state == RecyclerView.SCROLL_STATE_DRAGGING && guideHelper != null){
                    guideHelper.dismissBubbleGuide();
                }
            }
        });
    }

    private BaseVideoLayoutManager createLayoutManager() {
        BaseVideoLayoutManager baseVideoLayoutManager = new BaseVideoLayoutManager(this);
        // Only page selection is handled; released and attached pages need nothing here.
        baseVideoLayoutManager.setRecycleChildrenOnDetach(true);
        baseVideoLayoutManager.setPageListener(new PageListener() {
            @Override
            public void onPageSelected(final int position, @NotNull View view, final boolean z) {
                ImageDetailActivity.this.onPageSelected(position, view);
            }

            @Override
            public void onPageReleased(final int position, @NotNull View view, final boolean isNext) {
            }

            @Override
            public void onPageAttached(final int position, @NotNull View view) {
            }
        });
        return baseVideoLayoutManager;
    }

    /**
     * Empty or null on a first load clears the adapter; on load more, null marks a failure and
     * empty marks the end. A non-empty list is placed by populateList on a first load or appended
     * on load more.
     */
    private void onListChanged(List resources){
        if(resources == null || resources.isEmpty()){
            if(loadState != 2){
                imageAdapter.setNewInstance(new ArrayList<ImageEntity>());
            }else {
                if(resources == null){
                    imageAdapter.getLoadMoreModule().loadMoreFail();
                }else {
                    imageAdapter.getLoadMoreModule().loadMoreEnd();
                }
            }
        }else {
            if(loadState == 1){
                populateList(resources);
            }else if(loadState == 2){
                // The new page lands in the cache's list: the adapter shows that list, notified.
                imageAdapter.setList(ImageEntityCache.getInstance().getEntities(channelId));
                imageAdapter.getLoadMoreModule().loadMoreComplete();
                // Posted after the append so listeners can pick up the longer cached list.
                EventBusUtil.postEvent(new ImageListEvent());
            }
        }
    }

    /**
     * With stored videos the entity goes into the cache and ImageSelectFragment opens; otherwise
     * ImageConfirmActivity opens with it.
     */
    private void useTemplate(ImageEntity entity){
        if(entity == null){
            return;
        }
        if(hasLocalVideos()){
            ImageEntityCache.getInstance().setCurrentEntity(entity);
            ImageSelectFragment.showFragment(this);
        }else {
            ImageConfirmActivity.startActivity(this, entity);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_activity_detail;
    }

    /**
     * Registers with the event bus first so receiveRewardResult works from the start; a restored
     * state brings back the page saved by onSaveInstanceState.
     */
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        EventBusUtil.register(this);
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getInt("channel_id");
            templateId = savedInstanceState.getInt("template_id");
            page  = savedInstanceState.getInt("page");
        }else {
            channelId = getIntent().getIntExtra("channel_id", 0);
            templateId = getIntent().getIntExtra("template_id", 0);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_detail_template);
        viewModel = new ViewModelProvider(this).get(ImageTemplateViewModel.class);
        guideHelper = new GuideHelper(this);
        setupRecycler();
        initData();
        observeLoadEnd();
    }

    /**
     * Cancel plays the ad only if it is valid and cached; otherwise the ad is dropped and
     * currentEntity is applied at once.
     */
    public void showRewardDialog() {
        RewardVipDialog.create(this)
                .setListener(new DialogCallback() {

                    // The dialog's "buy VIP" button answers onConfirm.
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        PayRouter.startPayment(ImageDetailActivity.this, "candy://daka.camera/imageFace/detail");
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        if (rewardAd != null && rewardAd.isValid() && rewardAd.isVideoCached()) {
                            RewardAdListener interactionCallback = new RewardAdListener() {

                                @Override
                                public void onAdShow() {
                                }

                                @Override
                                public void onAdVideoBarClick() {
                                }

                                @Override
                                public void onAdClose() {
                                    // Completion or verification sets the flag and a skip clears
                                    // it, so the last of these events before close decides.
                                    if (rewardGranted) {
                                        useTemplate(currentEntity);
                                    } else {
                                        OneButtonDialog.create(ImageDetailActivity.this)
                                                .setTitleText(getString(R.string.base_dialog_tip))
                                                .setContentText(getString(R.string.ads_not_complate))
                                                .show();
                                    }
                                }

                                @Override
                                public void onRewardVerify() {
                                    rewardGranted = true;
                                }

                                @Override
                                public void onSkippedVideo() {
                                    rewardGranted = false;
                                }

                                @Override
                                public void onVideoComplete() {
                                    rewardGranted = true;
                                }

                                @Override
                                public void onVideoError() {
                                    // A playback error restarts the whole flow for currentEntity,
                                    // loading a new ad and showing the dialog again.
                                    requestRewardAndUse(currentEntity);
                                }

                            };
                            rewardAd.setInteractionCallback(interactionCallback);
                            rewardAd.show(ImageDetailActivity.this);
                        } else {
                            rewardAd = null;
                            useTemplate(currentEntity);
                        }
                    }
                })
                .show();
    }

    /**
     * A template_id of -1 in the result tells the caller that no template was chosen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("template_id", -1);
        setResult(RESULT_OK, intent);
        if(guideHelper != null){
            guideHelper.dismissBubbleGuide();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Window window = getWindow();
        // Both 80 ms fades are set on the window before super.onCreate runs.
        window.setEnterTransition(new Fade().setDuration(80));
        window.setExitTransition(new Fade().setDuration(80));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("channel_id", channelId);
        outState.putInt("template_id", templateId);
        // Stores the cache's position for the channel under "page", which initViews reads back
        // into page.
        outState.putInt("page", ImageEntityCache.getInstance().getPosition(channelId));
    }

    /**
     * Applies currentEntity when a reward result arrives, but only while the activity is alive and
     * a template is selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveRewardResult(BaseRewardResultEvent event) {
        if (ApplicationHolder.isActivityAlive(this) && currentEntity != null) {
            useTemplate(currentEntity);
        }
    }

    /**
     * Defers playCoverAnimation through the activity's post.
     */
    private void postCoverEffect(final View coverView){
        ImageDetailActivity activity = this;
        activity.post(() -> playCoverAnimation(coverView));
    }

    private void observeLoadEnd() {
        viewModel.noMoreData.observe(this, this::onDataEnd);
    }

    /**
     * The value is ignored: any emission ends load more.
     */
    private void onDataEnd(Boolean nonData) {
        imageAdapter.getLoadMoreModule().loadMoreEnd();
    }

    /**
     * Treats the layout manager's snap view as the current page.
     */
    private void updateCurrentCover(){
        updateCover(layoutManager.getSnapView());
    }
}
