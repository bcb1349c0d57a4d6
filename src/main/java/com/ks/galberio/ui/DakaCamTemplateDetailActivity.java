/*
 * Shows a channel's templates as vertically snapping pages, each playing a looping preview video
 * in one shared player, and lets the user start face swap from a page. Templates come from
 * TemplateCache or from a first-page request through the ViewModel, and later pages are appended
 * as the list nears its end; requestType tells the shared LiveData callback whether to replace or
 * append. Selecting a page moves the player into that page's container, and a preload strategy
 * fetches the next previews ahead of the current index. Lifecycle events attach, pause, resume and
 * release the player. Starting a template passes login and account checks and, for non-VIP
 * templates, a payment or reward-ad dialog.
 */
package com.ks.galberio.ui;

import media.GuideHelper;
import media2.DataSource;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.adconfig.AdConfigManager;
import com.ks.base.application.BaseActivity;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.BaseVideoLayoutManager;
import com.ks.base.views.PageListener;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.base.views.shimmer.BaseShimmerFrameLayout;
import com.ks.galberio.GalbeRioSession;
import com.ks.galberio.R;
import com.ks.galberio.TemplateCache;
import com.ks.galberio.adapter.DakaCamTemplateDetailAdapter;
import com.ks.galberio.entity.DakaCamRePlayVideoEvent;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.entity.DakaCamTemplateListEvent;
import com.ks.galberio.entity.DakaCamTemplatePositionEvent;
import com.ks.galberio.imageswap.view.RewardVipDialog;
import com.ks.galberio.viewmodel.TemplateListViewModel;
import com.ks.playbase.event.PayEventListener;
import com.ks.playbase.receiver.ReceiverGroup;
import com.ks.player.KeepScreenReceiver;
import com.ks.player.ReceiverGroupManager;
import com.ks.player.cover.PlaceholderCover;
import com.ks.playercache.PreloadStrategy;
import com.ks.playercache.VideoCacheManager;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;
import com.syridor.inside.api.AdManager;
import com.syridor.inside.api.options.RewardOptions;
import com.syridor.inside.api.reward.RewardAd;
import com.syridor.inside.api.reward.RewardAdListener;
import com.syridor.inside.api.reward.RewardAdLoadListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

@Route(path = "/galbeRio/detail")
public class DakaCamTemplateDetailActivity extends BaseActivity implements PayEventListener {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private String tag = getClass().getSimpleName();
    private RecyclerView recyclerView;
    private TemplateListViewModel viewModel;
    private DakaCamTemplateDetailAdapter adapter;
    private BaseVideoLayoutManager layoutManager;
    /**
     * Set by the reward ad callbacks and read when the ad closes; reset to false each time a new
     * reward ad is loaded.
     */
    boolean rewardVerified = false;
    private RewardAd rewardAd;
    private DakaCamTemplateEntity currentEntity;
    /**
     * Guards setPlayerAttached so the player listener is registered or cleared at most once per
     * attach/detach cycle, even though both ON_CREATE and ON_RESUME attach.
     */
    private boolean playerAttached = false; // 单独维护状态
    /**
     * Adapter index of the page being played; -1 until showTemplates picks a page. The preload
     * strategy compares against it.
     */
    private int currentPosition = -1;
    /**
     * Belongs to whichever page playVideoInView last bound; the start-of-playback fade acts on
     * this view.
     */
    private View coverView;//预览封面图
    private BaseShimmerFrameLayout buttonShimmer;//预览变脸按钮
    /**
     * Id of the template last bound for playback; returned to the caller on back and sent with the
     * position event.
     */
    private int currentTemplateId = -1;
    private KeepScreenReceiver videoPlayer;
    private GuideHelper loadingHelper;
    private int channelId = 0;
    private int templateId = 0;
    private int page = 1;//页数
    /**
     * Set by the replay event and consumed on the next ON_RESUME, which restarts playback on the
     * snapped page.
     */
    private boolean pendingReplay;
    /**
     * Duration in milliseconds of the window enter and exit fades set in onCreate.
     */
    private final int animDuration = 80;
    // 1: first page, 2: load more
    private int requestType;

    /**
     * The extras written here are the same keys initViews reads; the scene transition is built
     * from the fragment's activity.
     */
    public static void startActivity(Fragment fragment, int channelId, int templateId) {
        if (ApplicationHolder.isContextValid(fragment.getContext())) {
            Intent intent = new Intent(fragment.getContext(), DakaCamTemplateDetailActivity.class);
            intent.putExtra("channel_id", channelId);
            intent.putExtra("template_id", templateId);
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity());
            fragment.startActivity(intent, activityOptions.toBundle());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_template_detail;
    }

    /**
     * Idempotent: a second call while already attached does nothing.
     */
    private void attachPlayer() {
        if (!playerAttached) {
            playerAttached = true;
            setPlayerAttached(true);
        }
    }

    /**
     * Queues the button-layout guide step, then plays whatever page the layout manager currently
     * has snapped.
     */
    private void playCenteredItem() {
        scheduleCoverReset();
        View view = layoutManager.getSnapView();
        playVideoInView(view);
    }

    /**
     * Without network a toast is shown and nothing is requested, so the load-more footer is not
     * completed here.
     */
    private void loadMoreTemplates() {

        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.common_network_failed);
            return;
        }
        if (viewModel != null) {
            // Set before the request so the list callback treats the result as a page to append
            // rather than a replacement.
            requestType = 2;
            viewModel.loadTemplates(channelId, 2);
        }

    }

    /**
     * Called after loadTemplates; LiveData delivers the latest value on observe, so a result
     * already posted is not lost.
     */
    private void observeViewModel() {
        viewModel.noMorePages.observe(this, this::onLoadMoreEnd);
        viewModel.cachedTemplateList.observe(this, this::onTemplateListLoaded);
    }

    /**
     * Supplied to the placeholder cover; with no current entity the image is hidden instead of
     * left showing a stale picture.
     */
    private void loadPreviewCover(ImageView imageView) {
        if (currentEntity == null) {
            imageView.setVisibility(View.GONE);
            return;
        }
        GlideImageLoader.loadImageWithOptions(this, currentEntity.previewPic, imageView, GlideImageLoader.defaultOptions());
    }

    private void checkAndUseTemplate(DakaCamTemplateEntity entity) {
        if (entity == null) {
            return;
        }

        // Logged-out users are sent to the login, and playback stops while they are away.
        if (!LoginRouter.isLoggedIn()) {
            LoginRouter.showLogin(this);
            detachPlayer();
            pausePlayer();
            return;
        }

        if (LoginRouter.isAccountAbnormal()) {
            showAlertDialog(getString(R.string.warn), getString(R.string.dakacam_safe_tip),
                    getString(R.string.base_dialog_know), null);
            return;
        }

        // A missing reward configuration skips the ad and goes straight to face swap, as do guest
        // accounts and VIP templates.
        RewardOptions rewardOption = AdConfigManager.getInstance().getRewardOption();
        if (LoginRouter.isGuest() || entity.isVip || rewardOption == null){
            startGalbeRio(entity);
            return;
        }

        // The ad load starts and the dialog opens at once; the dialog's cancel path checks whether
        // the ad actually loaded before showing it.
        rewardVerified = false;
        rewardAd = AdManager.getInstance(this).loadRewardVideoAd(this, rewardOption, new RewardAdLoadListener() {
            @Override
            public void onAdLoadFailed(int code, String msg) {
                //没有视频下发 主动走下个流程 形成短路
                VideoLogger.warn("激励视频 RewardVideoAdLoadCallback onError code=" + code + " message=" + msg);
                // A failed load marks the reward as granted.
                rewardVerified = true;
            }
            @Override
            public void onAdLoaded() {
                VideoLogger.warn("激励视频 RewardVideoAdLoadCallback onVideoCached");
            }
            @Override
            public void onAdCached() {
                VideoLogger.warn("激励视频 RewardVideoAdLoadCallback onAdLoad");
            }
        });
        showRewardDialog();
    }

    /**
     * The container is detached before stop and destroy so the player no longer holds a view of
     * this activity.
     */
    private void releasePlayer() {

        if (videoPlayer == null) {
            return;
        }
        videoPlayer.attachContainer(null);
        videoPlayer.stop();
        videoPlayer.destroy();
    }

    /**
     * Attaching registers this activity for player events and creates a receiver group with a
     * placeholder cover on first use, or refreshes an existing group. Detaching unregisters,
     * clears any stored group values and removes all receivers.
     */
    private void setPlayerAttached(boolean isAttached) {

        if (videoPlayer == null) {
            return;
        }
        if (isAttached) {
            videoPlayer.addOnPlayerEventListener(this);
            if (videoPlayer.getReceiverGroup() == null) {
                ReceiverGroup produceGroups = ReceiverGroupManager.getInstance().createReceiverGroup(ApplicationHolder.getApplication());
                produceGroups.addReceiver("key_xs_pace_holder_cover", new PlaceholderCover(this, this::loadPreviewCover));
                videoPlayer.setReceiverGroup(produceGroups);
            } else {
                ReceiverGroupManager.getInstance().updateReceiverGroup(this, videoPlayer.getReceiverGroup());
            }
        } else {
            videoPlayer.removeOnPlayerEventListener(this);
            if (videoPlayer.getReceiverGroup() != null) {

                if (videoPlayer.getReceiverGroup().getGroupValue() != null) {
                    videoPlayer.getReceiverGroup().getGroupValue().clearValues();
                }
                videoPlayer.getReceiverGroup().clearReceivers();
            }
        }
    }

    /**
     * Despite the name, this shows the guide anchored on the current page's button layout.
     */
    private void hideButtonLoading() {
        if (loadingHelper != null) {
            loadingHelper.showGuide(buttonShimmer);
        }
    }

    /**
     * First-page results replace the list through showTemplates; load-more results are appended,
     * the footer completes and a list event is posted. An empty or null result empties the list on
     * a first-page request; on load more, null counts as a failure and an empty list as the end.
     */
    private void onTemplateListLoaded(List<DakaCamTemplateEntity> list) {

        if (list != null && !list.isEmpty()) {

            if (requestType == 1) {
                showTemplates(list);
            } else if (requestType == 2) {
                adapter.addData(list);
                adapter.getLoadMoreModule().loadMoreComplete();
                EventBusUtil.postEvent(new DakaCamTemplateListEvent());
            }

        } else {
            if (requestType != 2) {
                adapter.setNewInstance(new ArrayList<>());
            } else {
                if (list == null) {
                    adapter.getLoadMoreModule().loadMoreFail();
                } else {
                    adapter.getLoadMoreModule().loadMoreEnd();
                }
            }
        }

    }

    private void resumePlayer() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.resume();
    }

    /**
     * Records each preview URL's index in the shared size map for the preload strategy, and picks
     * the page whose id equals templateId. If none matches, index 0 is shown and currentEntity is
     * left as it was. Example: templateId 42 at index 3 scrolls to page 3 and sets currentPosition
     * to 3.
     */
    private void showTemplates(List<DakaCamTemplateEntity> templates) {

        if (templates == null) {
            return;
        }

        int targetIndex = 0;

        for (int i = 0; i < templates.size(); i++) {
            DakaCamTemplateEntity entity = templates.get(i);
            TemplateCache.getInstance().sizeMap.put(entity.previewMp4, i);
            if (entity.id == (templateId)) {
                currentEntity = entity;
                targetIndex = i;
            }
        }

        // A copy: load more appends each new page to the cache's list and to the adapter's.
        adapter.setNewInstance(new ArrayList<>(templates));

        layoutManager.scrollToPosition(targetIndex);
        currentPosition = targetIndex;
        // Posted so the scroll has been laid out before the snapped view is looked up.
        recyclerView.post(() -> {
            playCenteredItem();
        });
    }

    /**
     * The preload strategy is installed first so the first playback can preload ahead. A cached
     * channel list is shown directly; otherwise page 1 is requested and shown when the LiveData
     * delivers it.
     */
    private void loadTemplates() {
        preloadVideos();
        List<DakaCamTemplateEntity> templates = TemplateCache.getInstance().getChannelTemplates(channelId);
        if (templates != null) {
            showTemplates(templates);
        } else {
            requestType = 1;
            viewModel.requestPage(channelId, 1, page);
        }

    }

    private void detachPlayer() {
        if (playerAttached) {
            playerAttached = false;
            setPlayerAttached(false);
        }
    }

    /**
     * ON_PAUSE pauses the video cache, unregisters from the player and pauses it; ON_RESUME undoes
     * this in reverse order and, if a replay was requested while away, restarts playback on the
     * snapped page. ON_DESTROY releases both player and cache manager.
     */
    private void onLifecycleChanged(LifecycleOwner owner, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                attachPlayer();
                break;
            case ON_RESUME:
                VideoCacheManager.getInstance(this).resume();
                attachPlayer();
                resumePlayer();
                if (pendingReplay) {
                    pendingReplay = false;
                    if (videoPlayer != null && layoutManager != null) {
                        // The player is detached and stopped first so playVideoInView binds it
                        // afresh to the snapped page's container.
                        videoPlayer.attachContainer(null);
                        videoPlayer.stop();
                        View view = layoutManager.getSnapView();
                        playVideoInView(view);
                    }
                }
                break;
            case ON_PAUSE:
                VideoCacheManager.getInstance(this).pause();
                detachPlayer();
                pausePlayer();
                break;
            case ON_DESTROY:
                detachPlayer();
                releasePlayer();
                VideoCacheManager.getInstance(this).release();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the preview URL of the item after currentIndex, or null when there is no next item.
     * Example: with 5 items, index 3 gives item 4's URL and index 4 gives null.
     */
    private String getNextPreviewUrl(Integer currentIndex) {
        if (currentIndex == null) {
            return null;
        } else {
            if (adapter.getData() != null && currentIndex < adapter.getData().size() - 1) {
                DakaCamTemplateEntity entity = adapter.getItem(currentIndex + 1);
                if (entity != null) {
                    return entity.previewMp4;
                }
            }
        }
        return null;
    }

    /**
     * Pages are rebound rather than kept in the view cache, and item animations are made instant
     * so paging shows no move or change animation.
     */
    private void initRecyclerView() {
        adapter = new DakaCamTemplateDetailAdapter(null);
        // Load more fires when two items remain before the end of the list.
        adapter.getLoadMoreModule().setPreLoadNumber(2);
        recyclerView.setItemViewCacheSize(0);

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setMoveDuration(0);
            itemAnimator.setMoveDuration(0);
            itemAnimator.setChangeDuration(0);
            itemAnimator.setAddDuration(0);
        }
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.addChildClickViewIds(R.id.template_buttonLayout, R.id.back_detail_template_imageview);

        findViewById(R.id.back_detail_template_imageview).setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));

        adapter.setOnItemChildClickListener(this::onItemChildClick);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMoreTemplates);
        // Starting a drag dismisses the guide so it does not linger over the next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    if (loadingHelper != null) {
                        loadingHelper.dismissMakeSameGuide();
                    }
                }
            }
        });

    }

    /**
     * The chosen template is stored in the session before the face selection dialog opens.
     */
    private void startGalbeRio(DakaCamTemplateEntity entity) {
        if (entity == null) {
            return;
        }

        GalbeRioSession.getInstance().setTemplate(entity);
        FaceSelectFragment.showDialog(this);
    }

    /**
     * Reselecting the page already playing is ignored so its video is not restarted. The posted
     * event carries the id that playVideoInView records for the new page.
     */
    private void onTemplateSelected(int position, View view) {
        if (currentPosition == position) {
            return;
        }
        currentEntity = adapter.getItem(position);
        currentPosition = position;
        scheduleCoverReset();
        playVideoInView(view);

        EventBusUtil.postEvent(new DakaCamTemplatePositionEvent(currentTemplateId));

    }

    private void preloadVideos() {
        if (!ApplicationHolder.isActivityAlive(this)) {
            return;
        }

        // The strategy maps a video URL back to its list index through the size map filled in
        // showTemplates. getNextUrl returns nothing for pages behind the current one; example:
        // with currentPosition 3, a URL at index 5 yields index 6's URL, a URL at index 2 yields
        // null, and an unknown URL also yields null.
        VideoCacheManager.getInstance(this).setPreloadStrategy(new PreloadStrategy() {
            @Override
            public String getNextUrl(String videoUrl) {

                if (!TextUtils.isEmpty(videoUrl)) {
                    Integer position = TemplateCache.getInstance().sizeMap.get(videoUrl);
                    if (position != null && position < currentPosition) {
                        return null;
                    }
                    return getNextPreviewUrl(position);
                }
                return null;
            }

            @Override
            public long getPosition(String videoUrl) {
                // Lookup order is the size map, then a linear scan of the cached channel list,
                // then currentPosition as the fallback for unknown or empty URLs.
                if (!TextUtils.isEmpty(videoUrl)) {
                    if (TemplateCache.getInstance().sizeMap.containsKey(videoUrl)) {
                        Integer position = TemplateCache.getInstance().sizeMap.get(videoUrl);
                        if (position != null) {
                            return position;
                        }

                    }
                    List<DakaCamTemplateEntity> itemSource = TemplateCache.getInstance().getChannelTemplates(channelId);
                    if (itemSource != null) {
                        for (int i = 0; i < itemSource.size(); i++) {
                            if (TextUtils.equals(itemSource.get(i).previewMp4, videoUrl)) {
                                return i;
                            }
                        }
                    }
                    return currentPosition;
                }
                return currentPosition;
            }

            @Override
            public int getPreloadCount() {
                return 2;
            }
        });
    }

    private void pausePlayer() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.pause();
    }

    private BaseVideoLayoutManager createLayoutManager() {
        BaseVideoLayoutManager manager = new BaseVideoLayoutManager(this);
        // Releasing a page resets its cover to visible and opaque, so a reused page shows the
        // cover until its own video starts.
        manager.setRecycleChildrenOnDetach(true);
        manager.setPageListener(new PageListener() {
            @Override
            public void onPageSelected(int position, @NonNull View view, boolean isBottom) {
                onTemplateSelected(position, view);
            }

            @Override
            public void onPageAttached(int position, @NonNull View view) {
            }

            @Override
            public void onPageReleased(int position, @NotNull View view, boolean isRecycle) {
                View coverView = view.findViewById(R.id.coverView);
                if (null != coverView) {
                    coverView.setVisibility(View.VISIBLE);
                    coverView.setAlpha(1);
                }

            }
        });

        return manager;
    }

    /**
     * Confirming opens payment with a route back to this screen. Cancelling shows the reward ad if
     * it is loaded and valid; otherwise face swap starts at once on the current page's template.
     */
    private void showRewardDialog() {
        RewardVipDialog.create(this).setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                PayRouter.startPayment(DakaCamTemplateDetailActivity.this, "candy://daka.camera/galbeRio/detail");
            }

            @Override
            public void onCancel() {
                super.onCancel();
                if (rewardAd == null || !rewardAd.isAdLoaded() || !rewardAd.isValid()) {

                    //短路广告 广告无资源或者错误 增加短路规避
                    rewardAd = null;
                    startGalbeRio(currentEntity);
                    return;
                }
                RewardAdListener rewardAdListener = new RewardAdListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // After a rewarded close, face swap starts on the template of the current
                        // page.
                        if (rewardVerified) {
                            startGalbeRio(currentEntity);
                        } else {
                            // 未获得有效信息
                            OneButtonDialog.create(DakaCamTemplateDetailActivity.this)
                                    .setTitleText(getString(R.string.base_dialog_tip))
                                    .setContentText(getString(R.string.ads_not_complate)).show();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        rewardVerified = true;
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error reruns the whole check, which loads a new ad and shows
                        // the dialog again.
                        checkAndUseTemplate(currentEntity);
                    }

                    @Override
                    public void onSkippedVideo() {
                        // Skipping revokes a reward granted earlier in the same ad.
                        rewardVerified = false;
                    }

                    @Override
                    public void onRewardVerify() {
                        rewardVerified = true;
                    }
                };
                rewardAd.setInteractionCallback(rewardAdListener);
                rewardAd.show(DakaCamTemplateDetailActivity.this);
            }
        }).show();
    }

    /**
     * Fast repeated taps are dropped. Only the button layout has a branch here, and that view is
     * cast to the shimmer layout it is in the item layout.
     */
    private void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (DensityUtils.isFastClick()) return;
        if (this.adapter == null) return;
        DakaCamTemplateEntity item = (DakaCamTemplateEntity) this.adapter.getData().get(position);
        int viewId = view.getId();

        if (viewId == R.id.template_buttonLayout) {
            BaseShimmerFrameLayout shimmerFrameLayout = (BaseShimmerFrameLayout) view;
            shimmerFrameLayout.stopShimmer();
            if (loadingHelper != null) {
                loadingHelper.dismissMakeSameGuide();
            }
            checkAndUseTemplate(item);
        }
    }

    /**
     * Stops silently when there is no entity, view or player. The page's cover and button are kept
     * for the fade and the guide, and currentTemplateId is updated even when the template has no
     * preview URL.
     */
    private void playVideoInView(View view) {
        if (currentEntity == null) {
            return;
        }

        if (view == null) {
            return;
        }
        if (videoPlayer == null) {
            return;
        }
        coverView = view.findViewById(R.id.coverView);
        buttonShimmer = view.findViewById(R.id.template_buttonLayout);
        currentTemplateId = currentEntity.id;
        if (TextUtils.isEmpty(currentEntity.previewMp4)) {
            return;
        }
        FrameLayout videoContainer = view.findViewById(R.id.single_videoLayout);
        // After a release the group may be gone, so it is rebuilt before the player is bound to
        // this page.
        if (videoPlayer.getReceiverGroup() == null) {
            setPlayerAttached(true);
        }

        videoPlayer.attachContainer(videoContainer);
        // Playback goes through the cache proxy URL; whether that URL is already cached decides
        // the network_resource flag below.
        String url = VideoCacheManager.getInstance(this).getProxyUrl(currentEntity.previewMp4);
        boolean isCached = VideoCacheManager.getInstance(this).isCached(url);
        // Tell the receivers whether the source must be streamed from the network
        if (videoPlayer != null) {
            if (videoPlayer.getReceiverGroup() != null && videoPlayer.getReceiverGroup().getGroupValue() != null) {
                videoPlayer.getReceiverGroup().getGroupValue().putBoolean("network_resource", !isCached);
            }
        }
        if (videoPlayer != null) {
            videoPlayer.setLooping(true);
            DataSource dataSource = new DataSource(url);
            videoPlayer.setDataSource(dataSource);
        }
        // Starts preloading through the strategy, beginning from the URL just set.
        VideoCacheManager.getInstance(this).startPreload();
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {

        EventBusUtil.register(this);
        videoPlayer = new KeepScreenReceiver(this);
        loadingHelper = new GuideHelper(this);

        // On recreation, channel, template and page come from saved state. On a fresh start, page
        // keeps its default of 1.
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getInt("channel_id");
            templateId = savedInstanceState.getInt("template_id");
            page = savedInstanceState.getInt("page");
        } else {
            channelId = getIntent().getIntExtra("channel_id", 0);
            templateId = getIntent().getIntExtra("template_id", 0);
        }

        recyclerView = findViewById(R.id.detail_template_recyclerview);
        viewModel = new ViewModelProvider(this).get(TemplateListViewModel.class);
        // The ViewModel is told not to cancel requests.
        viewModel.disableRequestCancel();
        registerLifecycleObserver();
        initRecyclerView();
        loadTemplates();
        observeViewModel();
    }


    /**
     * Returns the id of the template last bound for playback, so the caller can sync its own list.
     */
    @Override
    public void onBackPressed() {

        if (loadingHelper != null) {
            loadingHelper.dismissMakeSameGuide();
        }
        Intent intent = new Intent();
        intent.putExtra("template_id", currentTemplateId);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fades are set on the window before super.onCreate runs.
        getWindow().setEnterTransition(new Fade().setDuration(animDuration));
        getWindow().setExitTransition(new Fade().setDuration(animDuration));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBusUtil.unregister(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys that initViews reads back on recreation.
        outState.putInt("channel_id", channelId);
        outState.putInt("template_id", templateId);
        outState.putInt("page", page);
    }

    /**
     * Only marks the replay; the actual restart happens on the next ON_RESUME.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveReplayVideo(DakaCamRePlayVideoEvent e) {
        VideoLogger.infoTagged(tag, "receiveReplayVideo");
        pendingReplay = true;
    }

    @Override
    public void onPlayerEvent(int code, Bundle bundle) {
        VideoLogger.infoTagged(tag, "onPlayerEvent " + code);
        switch (code) {
            //播放器开始播放了
            case -99015:
                // The cover fades out over 100 ms and is then hidden with its alpha restored to 1,
                // so the next time it is shown it is fully opaque.
                ObjectAnimator animator = ObjectAnimator.ofFloat(coverView, "alpha", 1f, 0f).setDuration(100);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        coverView.setVisibility(View.GONE);
                        coverView.setAlpha(1);
                    }
                });
                break;
        }
    }

    /**
     * Lifecycle events are routed to onLifecycleChanged, which drives the player.
     */
    private void registerLifecycleObserver() {
        getLifecycle().addObserver((LifecycleEventObserver) this::onLifecycleChanged);
    }

    /**
     * Posted so the guide is shown after the current layout pass.
     */
    private void scheduleCoverReset() {
        this.post(this::hideButtonLoading);
    }

    /**
     * The emitted value is not read: every emission ends load more.
     */
    private void onLoadMoreEnd(Boolean b) {
        adapter.getLoadMoreModule().loadMoreEnd();
    }


}
