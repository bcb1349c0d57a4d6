/*
 * Shows a vertically paged list of wallpapers for one channel and type, plays the snapped page's
 * video in one shared looping KeepScreenReceiver, and lets the user set an image or video as the
 * device wallpaper. Pages come from WallPaperCache when it holds them, otherwise from
 * WallPaperViewModel, whose LiveData feeds onWallPaperListChanged. loadType tells that method
 * which request the result answers. Page callbacks from the layout manager update currentIndex and
 * currentEntity and move the player into the selected page, while lifecycle events bind, pause,
 * resume and release it. Setting a wallpaper passes login, account and guest checks and a
 * permission request; images are set straight from a Glide bitmap, and videos are downloaded,
 * saved to the album and then applied in a mode the user picks.
 */
package com.ks.galberio.ui;

import media.MediaSaver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseActivity;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.permission.PermissionResultCallback;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.service.VideoWallPaperService;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ToastUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.views.BaseVideoLayoutManager;
import com.ks.base.views.PageListener;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.ks.base.views.shimmer.BaseShimmerFrameLayout;
import com.ks.galberio.R;
import com.ks.galberio.WallPaperCache;
import com.ks.galberio.adapter.WallPaperDetailAdapter;
import com.ks.galberio.entity.WallPaperEntity;
import com.ks.galberio.entity.WallPaperListEvent;
import com.ks.galberio.entity.WallPaperPositionEvent;
import com.ks.galberio.viewmodel.WallPaperViewModel;
import com.ks.galberio.viewmodel.WorkDetailViewModel;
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

import media2.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 壁纸详情页
 *
 */

@Route(path = "/wallPaper/detail")
public class WallPaperDetailActivity extends BaseActivity implements PayEventListener {
    /**
     * Supplies wallpaper pages and the no-more-pages signal. Its results arrive through the
     * LiveData observed in observeViewModels.
     */
    private WallPaperViewModel listViewModel;
    private String logTag = getClass().getSimpleName();
    /**
     * Cover view of the page that playInView last targeted. onPlayerEvent fades this view out, so
     * it always refers to the page now playing.
     */
    private View coverView;
    /**
     * Guards bindPlayer so that attach and detach each run once per change. ON_CREATE and
     * ON_RESUME both call attachPlayer, and the second call is a no-op while this is true.
     */
    private boolean playerAttached = false;
    /**
     * playingWallPaperId starts at -1 and is set by playInView even for an entry with an empty
     * video URL. onPageSelected posts it in WallPaperPositionEvent.
     */
    private int channelId, wallPaperType, playingWallPaperId = -1;
    /**
     * page stays 1 unless restored from saved state. initialWallPaperId picks the page that
     * showWallPapers scrolls to first.
     */
    private int page = 1, initialWallPaperId;
    private WallPaperDetailAdapter adapter;
    private BaseVideoLayoutManager layoutManager;
    private KeepScreenReceiver player;
    /**
     * Adapter position of the page treated as current, or -1 before any list is shown. The preload
     * strategy measures positions against it.
     */
    private int currentIndex = -1;
    private RecyclerView recyclerView;
    /**
     * Set to LOAD_INITIAL or LOAD_MORE just before a request. While it is still 0 (pages came from
     * the cache), a non-empty list emission is ignored, and an empty or null one clears the
     * adapter.
     */
    private int loadType;
    private static final int LOAD_INITIAL = 1;
    private static final int LOAD_MORE = 2;
    /**
     * Only ON_RESUME reads this. When it is true, that resume clears the player's container, stops
     * it and starts again in the snapped page, then resets the flag.
     */
    private boolean needsReplay;
    private BaseShimmerFrameLayout shimmerLayout;
    private WallPaperEntity currentEntity;
    private WallpaperManager wallpaperManager;
    /**
     * Downloads a video wallpaper file. It reports through downloadedPath on success and
     * downloadFailed on failure.
     */
    private WorkDetailViewModel wallPaperViewModel;

    //动画切换时间
    private final int transitionDuration = 80;


    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wall_paper_detail;
    }

    /**
     * 初始化元素
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Created first because the lifecycle observer registered below calls attachPlayer, which
        // binds this instance.
        player = new KeepScreenReceiver(this);
        // page is only restored from saved state. On a fresh start it stays 1, and wallPaperType
        // defaults to 2.
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getInt("channel_id");
            initialWallPaperId = savedInstanceState.getInt("wallPaperId");
            wallPaperType = savedInstanceState.getInt("wallPaperType");
            page = savedInstanceState.getInt("page");
        } else {
            channelId = getIntent().getIntExtra("channel_id", 0);
            initialWallPaperId = getIntent().getIntExtra("wallPaperId", 0);
            wallPaperType = getIntent().getIntExtra("wallPaperType", 2);
        }
        // The order matters: setupRecyclerView must create adapter and layoutManager before
        // loadInitialData, because showWallPapers uses both when cached pages are shown at once.
        recyclerView = findViewById(R.id.detail_recyclerview);
        listViewModel = new ViewModelProvider(this).get(WallPaperViewModel.class);
        wallPaperViewModel = new ViewModelProvider(this).get(WorkDetailViewModel.class);
        listViewModel.disableRequestCancel();
        wallpaperManager = WallpaperManager.getInstance(this);
        registerLifecycleObserver();
        setupRecyclerView();
        loadInitialData();
        observeViewModels();
    }

    /**
     * 设置进入和退出动画
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both window fades are set ahead of super.onCreate. They are the transitions used by the
        // scene-transition bundle that startActivity passes.
        getWindow().setEnterTransition(new Fade().setDuration(transitionDuration));
        getWindow().setExitTransition(new Fade().setDuration(transitionDuration));
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the four values that initViews reads back. The keys must match those read there
        // and those written by startActivity.
        if (outState != null) {
            outState.putInt("channel_id", channelId);
            outState.putInt("wallPaperId", initialWallPaperId);
            outState.putInt("wallPaperType", wallPaperType);
            outState.putInt("page", page);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * 注册页面转态
     */
    private void registerLifecycleObserver() {
        // Forwards every lifecycle event of this activity to onLifecycleChanged, which drives the
        // player and the video cache.
        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> onLifecycleChanged(source, event));
    }

    /**
     * 观察 view model
     */
    private void observeViewModels() {
        // A successful download leads to the mode dialog, a failed one to a failure toast. Both
        // observers are tied to this activity's lifecycle.
        wallPaperViewModel.downloadFailed.observe(this, downloadFailed -> onSetWallPaperError(downloadFailed));
        wallPaperViewModel.downloadedPath.observe(this, filePath -> showWallPaperModeDialog(filePath));
        // noMorePages closes load-more, and cachedWallPapers feeds both the first load and each
        // appended page.
        listViewModel.noMorePages.observe(this, aBoolean -> onLoadMoreEnd(aBoolean));
        listViewModel.cachedWallPaperList.observe(this, wallPaperInfos -> onWallPaperListChanged(wallPaperInfos));
    }

    /**
     * 壁纸加载或失败
     *
     * @param wallPaperInfos 壁纸列表
     */
    private void onWallPaperListChanged(List<WallPaperEntity> wallPaperInfos) {
        // For the initial load an empty or null list clears the adapter. For a load-more, null
        // marks a failure and an empty list marks the end. A non-empty load-more appends the page,
        // completes the load and posts a list event.
        if (wallPaperInfos != null && !wallPaperInfos.isEmpty()) {
            if (loadType == LOAD_INITIAL) {
                showWallPapers(wallPaperInfos);
            } else if (loadType == LOAD_MORE) {
                adapter.addData(wallPaperInfos);
                adapter.getLoadMoreModule().loadMoreComplete();
                EventBusUtil.postEvent(new WallPaperListEvent());

            }
        } else {
            if (loadType != LOAD_MORE) {
                adapter.setNewInstance(new ArrayList<>());
            } else if (wallPaperInfos == null) {
                adapter.getLoadMoreModule().loadMoreFail();
            } else {
                adapter.getLoadMoreModule().loadMoreEnd();
            }
        }
    }

    /**
     * 显示壁纸
     *
     * @param wallPaperInfos 壁纸list
     */
    private void showWallPapers(List<WallPaperEntity> wallPaperInfos) {
        if (wallPaperInfos == null) {
            return;
        }
        // Stays 0 when no entry matches initialWallPaperId, so the first item is shown. For ids
        // [5, 9, 12] and initialWallPaperId 9, selectedIndex becomes 1; if an id repeats, the last
        // match wins.
        int selectedIndex = 0;
        for (int i = 0; i < wallPaperInfos.size(); i++) {
            WallPaperEntity video = wallPaperInfos.get(i);
            // Records each video URL's list position for the preload strategy. A URL that appears
            // twice keeps its later index.
            WallPaperCache.getInstance().sizeMap.put(video.videoUrl, i);
            if (video.wallpaperId == initialWallPaperId) {
                currentEntity = video;
                selectedIndex = i;
            }

        }
        // currentEntity is taken from selectedIndex, which gives the first item when nothing
        // matched and null for an empty list.
        currentEntity = wallPaperInfos.isEmpty() ? null : wallPaperInfos.get(selectedIndex);
        // A copy: load more appends each new page to the cache's list and to the adapter's.
        adapter.setNewInstance(new ArrayList<>(wallPaperInfos));
        // currentIndex is set to the selected position before the page callback can fire. That way
        // onPageSelected sees no change, and playCurrentItem below starts the playback.
        layoutManager.scrollToPosition(selectedIndex);
        currentIndex = selectedIndex;
        // Posted so that the scroll has been laid out and getSnapView returns the selected page's
        // view rather than a stale or null one.
        recyclerView.post(() -> playCurrentItem());
    }

    /**
     * 更多不可用
     *
     * @param result result
     */
    private void onLoadMoreEnd(Boolean result) {
        // Closes load-more on any emission of noMorePages, whatever its Boolean value.
        adapter.getLoadMoreModule().loadMoreEnd();
    }

    /**
     * 播放item
     */
    private void playCurrentItem() {
        // The snapped view can be null before layout. playInView then returns without playing.
        View targetView = layoutManager.getSnapView();
        playInView(targetView);
    }

    /**
     * 创建分页布局管理器
     *
     * @return 分页布局管理器
     */
    private BaseVideoLayoutManager createLayoutManager() {
        BaseVideoLayoutManager manager = new BaseVideoLayoutManager(this);
        manager.setRecycleChildrenOnDetach(true);
        manager.setPageListener(new PageListener() {
            @Override
            public void onPageReleased(int position, @NotNull View itemView, boolean topRestored) {
                // A page leaving the screen gets its cover back, fully opaque, so it shows the
                // cover again until the next player event fades it.
                View videoLayer = itemView.findViewById(R.id.coverView);
                if (videoLayer != null) {
                    videoLayer.setVisibility(View.VISIBLE);
                    videoLayer.setAlpha(1.0F);
                }
            }

            @Override
            public void onPageSelected(int position, @NotNull View coverView, boolean attachedToWindow) {
                // Delegates to the activity method of the same name, passing the selected page's
                // item view.
                WallPaperDetailActivity.this.onPageSelected(position, coverView);
            }

            @Override
            public void onPageAttached(int position, @NotNull View windowFocused) {

            }
        });
        return manager;
    }

    /**
     * 切换到新页面并播放
     *
     * @param position   pos
     * @param targetView view
     */
    private void onPageSelected(int position, View targetView) {
        // Skips a position that is already current, so re-reporting the same page does not restart
        // the video. The event posted afterwards carries the id that playInView has just set for
        // the new entity.
        if (currentIndex != position) {
            currentEntity = adapter.getItem(position);
            currentIndex = position;
            playInView(targetView);
            EventBusUtil.postEvent(new WallPaperPositionEvent(playingWallPaperId));
        }
    }

    /**
     *
     * 页面生命周期变化
     *
     * @param source 生命周期所有者
     * @param event  生命周期事件
     */
    private void onLifecycleChanged(LifecycleOwner source, Lifecycle.Event event) {
        // ON_PAUSE detaches listeners before pausing. ON_DESTROY detaches, then releases the
        // player, then releases the video cache manager last.
        switch (event) {
            case ON_CREATE:
                attachPlayer();
                break;
            case ON_RESUME:
                VideoCacheManager.getInstance(this).resume();
                attachPlayer();
                resumePlayer();
                // Restarts from scratch: the old container is cleared and the player stopped
                // before playInView attaches it to the snapped page again.
                if (needsReplay) {
                    needsReplay = false;
                    if (player != null && layoutManager != null) {
                        player.attachContainer(null);
                        player.stop();
                        View current = layoutManager.getSnapView();
                        playInView(current);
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
        }
    }

    /**
     * 播放view
     *
     * @param targetView resource
     */
    private void playInView(View targetView) {
        if (currentEntity == null || targetView == null) {
            return;
        }
        if (player == null) {
            return;
        }
        // Cover, shimmer and playingWallPaperId are updated before the URL check. An entry with an
        // empty videoUrl therefore still becomes the current page, but nothing is played.
        coverView = targetView.findViewById(R.id.coverView);
        shimmerLayout = targetView.findViewById(R.id.wall_paper_buttonLayout);
        playingWallPaperId = currentEntity.wallpaperId;
        if (TextUtils.isEmpty(currentEntity.videoUrl)) {
            return;
        }
        FrameLayout videoLayout = targetView.findViewById(R.id.single_videoLayout);
        // With no receiver group present, bindPlayer(true) builds one with the placeholder cover
        // and registers this activity as a listener.
        if (player.getReceiverGroup() == null) {
            bindPlayer(true);
        }
        player.attachContainer(videoLayout);
        // Playback uses the cache manager's proxy URL. The network_resource flag is the inverse of
        // isCached, so an uncached video sets it to true.
        String url = VideoCacheManager.getInstance(this).getProxyUrl(currentEntity.videoUrl);
        boolean isCache = VideoCacheManager.getInstance(this).isCached(url);
        if (player != null && player.getReceiverGroup() != null && player.getReceiverGroup().getGroupValue() != null) {
            player.getReceiverGroup().getGroupValue().putBoolean("network_resource", !isCache);
        }
        if (player != null) {
            // Each wallpaper video loops for as long as its page stays selected.
            player.setLooping(true);
            DataSource source = new DataSource(url);
            player.setDataSource(source);
        }

        // Starts preloading, which consults the strategy installed in preloadVideos to pick the
        // following URLs.
        VideoCacheManager.getInstance(this).startPreload();
    }


    /**
     * 初始化列表
     */
    private void setupRecyclerView() {
        adapter = new WallPaperDetailAdapter(null);
        // Load-more fires when the list is within two items of its end.
        adapter.getLoadMoreModule().setPreLoadNumber(2);
        // No off-screen page views are kept in the view cache. Pages that leave the screen go to
        // the recycled pool and are bound again when they return.
        recyclerView.setItemViewCacheSize(0);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Zero durations stop page changes and appended pages from animating.
        if (animator != null) {
            animator.setMoveDuration(0);
            animator.setMoveDuration(0);
            animator.setChangeDuration(0);
            animator.setAddDuration(0);
        }
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Only wall_paper_buttonLayout is acted on in onItemChildClick. The back image also has
        // its own listener below, which closes the activity.
        adapter.addChildClickViewIds(R.id.wall_paper_buttonLayout, R.id.back_detail_imageview);
        findViewById(R.id.back_detail_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));
        // Load-more requests go through loadMoreData, which checks the network first.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadMoreData());
    }

    /**
     * 加载初始数据
     *
     */
    private void loadInitialData() {
        // Installs the preload strategy before any playback can start preloading.
        preloadVideos();
        // Pages already held by WallPaperCache are shown at once, with no request. page is 1
        // unless it was restored from saved state.
        List<WallPaperEntity> pendingWallPapers = WallPaperCache.getInstance().getPages(channelId, wallPaperType);
        if (pendingWallPapers != null) {
            showWallPapers(pendingWallPapers);
        } else {
            loadType = LOAD_INITIAL;
            listViewModel.requestPage(channelId, 1, page, wallPaperType);
        }
    }

    /**
     * 加载更多
     */
    private void loadMoreData() {
        // With no network, a toast is shown and no request is made, so loadType keeps its previous
        // value.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.common_network_failed);
            return;
        }
        if (listViewModel != null) {
            // loadType is set before the request so that the resulting list is appended and not
            // treated as a first load.
            loadType = LOAD_MORE;
            listViewModel.loadWallPapers(channelId, LOAD_MORE, wallPaperType);
        }
    }

    /**
     * 绑定或解绑播放器
     *
     * @param start 是否绑定
     */
    private void bindPlayer(boolean start) {
        if (player == null) {
            return;
        }
        final boolean autoStart = start;
        // true registers this activity as a player listener and either builds a receiver group
        // with a placeholder cover loaded through loadCover, or refreshes the existing one.
        if (autoStart) {
            player.addOnPlayerEventListener(this);
            if (player.getReceiverGroup() == null) {
                ReceiverGroup controllerBuilder = ReceiverGroupManager.getInstance().createReceiverGroup(ApplicationHolder.getApplication());
                controllerBuilder.addReceiver("key_xs_pace_holder_cover", new PlaceholderCover(this, view -> this.loadCover(view)));
                player.setReceiverGroup(controllerBuilder);
            } else {
                ReceiverGroupManager.getInstance().updateReceiverGroup(this, player.getReceiverGroup());
            }
        } else {
            // false unregisters the listener and clears the group's values and receivers. The
            // group object itself stays on the player, so getReceiverGroup is still non-null
            // afterwards.
            player.removeOnPlayerEventListener(this);
            if (player.getReceiverGroup() != null) {
                if (player.getReceiverGroup().getGroupValue() != null) {
                    player.getReceiverGroup().getGroupValue().clearValues();
                }
                player.getReceiverGroup().clearReceivers();
            }
        }
    }

    /**
     * 播放资源准备
     */
    private void preloadVideos() {
        // No preload strategy is installed if this activity is no longer alive.
        if (!ApplicationHolder.isActivityAlive(this)) {
            return;
        }
        VideoCacheManager.getInstance(this).setPreloadStrategy(new PreloadStrategy() {
            @Override
            public long getPosition(String nextKey) {
                // Maps a video URL to a list position: sizeMap first, then a linear search of the
                // cached pages, and currentIndex as the fallback. An empty key also yields
                // currentIndex.
                if (!TextUtils.isEmpty(nextKey)) {
                    Integer back;
                    if (WallPaperCache.getInstance().sizeMap.containsKey(nextKey)
                            && (back = WallPaperCache.getInstance().sizeMap.get(nextKey)) != null) {
                        return back;
                    }
                    List<WallPaperEntity> cachedWallPapers = WallPaperCache.getInstance().getPages(channelId, wallPaperType);
                    if (cachedWallPapers != null) {
                        for (int i = 0; i < cachedWallPapers.size(); i++) {
                            if (TextUtils.equals(cachedWallPapers.get(i).videoUrl, nextKey)) {
                                return i;
                            }
                        }
                    }
                    return currentIndex;
                } else {
                    return currentIndex;
                }
            }

            /**
             * 获取下一个
             *
             * @param nextKey video uri
             * @return next uri
             */
            @Override
            public String getNextUrl(String nextKey) {
                // Gives the URL after the key's own position. With the key at 3 and currentIndex
                // 3, it returns item 4's URL. A key behind the current page returns null, so
                // preloading never runs backward.
                if (!TextUtils.isEmpty(nextKey)) {
                    Integer back = WallPaperCache.getInstance().sizeMap.get(nextKey);
                    if (back != null && back < currentIndex) {
                        return null;
                    }
                    return getNextVideoUrl(back);
                }
                return null;
            }

            /**
             * 预加载视频最大的缓存数
             * @return 预加载数量
             */
            @Override
            public int getPreloadCount() {
                // At most two videos are preloaded ahead.
                return 2;
            }
        });
    }

    private String getNextVideoUrl(Integer nextKey) {
        if (nextKey == null) {
            return null;
        }
        // Requires index < size - 1 so that index + 1 is a valid position. For the last item, or
        // for a null index, the result is null.
        if (adapter.getData() != null && nextKey.intValue() < adapter.getData().size() - 1) {
            WallPaperEntity video = adapter.getItem(nextKey.intValue() + 1);
            if (video != null) {
                return video.videoUrl;
            }
        }
        return null;
    }

    /**
     * Item点击
     *
     * @param adapter  adapter
     * @param view     点击的控件
     * @param position position
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Repeated fast taps are dropped before any lookup is done.
        if (DensityUtils.isFastClick()) {
            return;
        }
        if (this.adapter == null) {
            return;
        }
        this.adapter.getData();
        // The entity is read from this activity's adapter by the tapped position, not from the
        // adapter argument.
        WallPaperEntity entity = this.adapter.getData().get(position);
        if (view.getId() == R.id.wall_paper_buttonLayout) {
            ((BaseShimmerFrameLayout) view).stopShimmer();
            applyWallPaper(entity);
        }
    }

    /**
     * 设置壁纸
     *
     * @param entity entity
     */
    private void applyWallPaper(WallPaperEntity entity) {
        if (entity == null) {
            return;
        }
        // Checks run in this order and the first match wins. On the first branch, playback is
        // detached and paused while the login opens.
        if (!LoginRouter.isLoggedIn()) {
            LoginRouter.showLogin(this);
            detachPlayer();
            pausePlayer();
            return;
        }
        // An account flagged as abnormal gets a warning dialog and goes no further.
        if (LoginRouter.isAccountAbnormal()) {
            showAlertDialog(getString(R.string.warn), getString(R.string.dakacam_safe_tip),
                    getString(R.string.base_dialog_know), null);
            return;
        }
        // Guests go on to the permission path. Every other logged-in user is sent to payment with
        // this route string instead.
        if (LoginRouter.isGuest()) {
            applyWithPermission(entity);
        } else {
            PayRouter.startPayment(this, "candy://daka.camera/wallPaper/detail");
        }
    }


    /**
     * 设置壁纸
     *
     * @param entity entity
     */
    private void applyWithPermission(WallPaperEntity entity) {
        PermissionRequester.requestWallpaperPermission(this, new PermissionResultCallback() {
            @Override
            public void onGranted() {
                super.onGranted();
                // wallpaperType 1 is treated as an image: the cover is loaded as a bitmap and
                // handed to WallpaperManager. Any other type is treated as a video and downloaded.
                if (entity.wallpaperType == 1) {
                    Glide.with(WallPaperDetailActivity.this).asBitmap().load(entity.cover).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            try {
                                if (resource != null && !resource.isRecycled()) {
                                    // A bitmap that is recycled or null gives a failure toast, and
                                    // so does any exception thrown while setting it.
                                    wallpaperManager.setBitmap(resource);
                                    ToastUtils.showShortToast(WallPaperDetailActivity.this, getString(R.string.dakacam_setting_wall_paper_success));
                                } else {
                                    ToastUtils.showShortToast(WallPaperDetailActivity.this, getString(R.string.dakacam_setting_wall_paper_failure));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showShortToast(WallPaperDetailActivity.this, getString(R.string.dakacam_setting_wall_paper_failure));
                            }
                        }
                    });
                } else { //视频
                    // This loading dialog is dismissed by showSetWallPaperFailed or
                    // showWallPaperModeDialog, once the download observers fire.
                    showDefaultLoading();

                    wallPaperViewModel.requestDownload(WallPaperDetailActivity.this, entity.videoUrl);
                }
            }

            @Override
            public void onDenied() {

            }
        }, true);
    }

    /**
     * 加载coverview
     *
     * @param coverView coverImageview
     */
    private void loadCover(ImageView coverView) {
        // Reads currentEntity when the cover receiver asks for it. With no entity the cover is
        // hidden, otherwise the entity's cover image is loaded.
        WallPaperEntity wallPaperInfo = currentEntity;
        if (wallPaperInfo == null) {
            coverView.setVisibility(View.GONE);
        } else {
            com.ks.base.utils.GlideImageLoader.loadImageWithOptions(
                    this, wallPaperInfo.cover, coverView, com.ks.base.utils.GlideImageLoader.defaultOptions());
        }
    }

    private void showSetWallPaperFailed() {
        // Closes the loading dialog opened for a video download before showing the failure toast.
        dismissLoadingDialog();
        ToastUtils.showShortToast(this, getString(R.string.dakacam_setting_wall_paper_failure));
    }

    /**
     * The Boolean value is ignored: any emission counts as a failure.
     */
    private void onSetWallPaperError(Boolean aBoolean) {
        showSetWallPaperFailed();
    }

    private void showWallPaperModeDialog(String filePath) {
        // Dismissed first so that the loading dialog closes on every outcome below.
        dismissLoadingDialog();
        File file = new File(filePath);
        if (TextUtils.isEmpty(filePath) || !file.exists()) {
            ToastUtils.showShortToast(this, getString(R.string.dakacam_setting_wall_paper_failure));
            return;
        }
        // The video is saved to the album before the dialog is shown. If saving fails, a toast is
        // shown and the wallpaper is not applied.
        boolean isSaveSuccess = MediaSaver.saveVideoToAlbum(file.getAbsolutePath());
        if (!isSaveSuccess) {
            ToastUtils.showShortToast(this, getString(R.string
                    .dakacam_setting_wall_paper_failure));
            return;
        }
        TwoButtonDialog.create(this)
                .setTitleText(getString(R.string.dakacam_setting_wall_paper_volume_mode))
                .setCancelText(getString(R.string.dakacam_setting_wall_paper_audio_mode))
                .setConfirmText(getString(R.string.dakacam_setting_wall_paper_silent_mode))
                .setContentText(getString(R.string.dakacam_setting_wall_paper_volume_mode_content))
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onCancel(TwoButtonDialog dialog) {
                        // The cancel button (audio mode) passes true and the confirm button
                        // (silent mode) passes false, each with the same downloaded file path.
                        VideoWallPaperService.applyVideo(WallPaperDetailActivity.this, filePath, true);
                    }

                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {
                        VideoWallPaperService.applyVideo(WallPaperDetailActivity.this, filePath, false);
                    }
                }).show();
    }

    /**
     * 绑定播放器
     *
     */
    private void attachPlayer() {
        // Binds only when not already bound, so repeated lifecycle calls do not register the
        // listener twice.
        if (!playerAttached) {
            playerAttached = true;
            bindPlayer(true);
        }
    }


    /**
     * 解绑播放器
     *
     */
    private void detachPlayer() {
        // Unbinds only when bound; ON_PAUSE, ON_DESTROY and the login redirect can all call this.
        if (playerAttached) {
            playerAttached = false;
            bindPlayer(false);
        }
    }

    /**
     * 恢复播放
     */
    private void resumePlayer() {
        if (player == null) {
            return;
        }
        // Called on every ON_RESUME, after attachPlayer has bound the listener again.
        player.resume();
    }

    /**
     * 暂停播放
     */
    private void pausePlayer() {
        if (player == null) {
            return;
        }
        player.pause();
    }

    /**
     * 释放播放
     */
    private void releasePlayer() {
        if (player == null) {
            return;
        }
        // Teardown order: the container is detached first, then playback is stopped, then the
        // player is destroyed.
        player.attachContainer(null);
        player.stop();
        player.destroy();
    }

    /**
     * 播放详情
     *
     * @param context  context
     * @param channels channel id
     * @param position wallpaper id
     * @param type     type
     */
    public static void startActivity(Fragment context, int channels, int position, int type) {
        // Starts nothing unless the fragment's context is valid. The position argument is stored
        // as the wallpaper id that showWallPapers scrolls to.
        if (ApplicationHolder.isContextValid(context.getContext())) {
            Intent intent = new Intent(context.getContext(), WallPaperDetailActivity.class);
            intent.putExtra("channel_id", channels);
            intent.putExtra("wallPaperId", position);
            intent.putExtra("wallPaperType", type);
            // The scene-transition bundle is built from the fragment's activity, so the fades set
            // in onCreate take effect.
            context.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(context.getActivity()).toBundle());
        }
    }

    /**
     * 播放事件监听
     *
     * @param event  事件
     * @param bundle bundle
     */
    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        VideoLogger.infoTagged(logTag, "onPlayerEvent " + event);
        switch (event) {
            // Player event -99015 fades the current cover from alpha 1 to 0 over 100 ms. At the
            // end the cover is hidden and its alpha reset to 1, ready for onPageReleased to show
            // it again.
            case -99015:
                ObjectAnimator animator = ObjectAnimator.ofFloat(coverView, "alpha", 1f, 0f).setDuration(100);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        coverView.setVisibility(View.GONE);
                        coverView.setAlpha(1.0f);
                    }
                });
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Only calls super. Player and cache teardown happen in the lifecycle observer's
        // ON_DESTROY branch.
        super.onDestroy();
    }
}
