/*
 * Previews one saved custom template by looping its video, and offers a button that leads on to
 * the editor. The template arrives as a serializable intent extra. Playback starts from a posted
 * call and then follows lifecycle events through the visible flag, which gates playVideo and
 * toggles the cover receivers. A replay event from the event bus only sets needsReplay, and the
 * next resume restarts playback. The template button checks LoginRouter.hasPassword and storage
 * permission, then goToEditor, reached through PermissionCallback, checks login and account state
 * before handing the template over.
 */
package com.ks.videoedit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ks.base.application.BaseActivity;
import com.ks.base.permission.PermissionRequester;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.views.shimmer.BaseShimmerFrameLayout;
import com.ks.playbase.receiver.ReceiverGroup;
import com.ks.player.KeepScreenReceiver;
import com.ks.player.ReceiverGroupManager;
import com.ks.player.cover.PlaceholderCover;
import com.ks.videoedit.R;
import com.ks.videoedit.CustomTaskPoller;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamRePlayVideoEvent;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;
import media2.DataSource;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DakaCamTemplateResultActivity extends BaseActivity {
    private static final String PARAM_TEMPLATE = "param_template";
    /**
     * Created in initViews and torn down on ON_DESTROY; every helper checks it for null.
     */
    private KeepScreenReceiver player;
    private FrameLayout videoLayout;
    private CustomTaskEntity template;
    private BaseShimmerFrameLayout buttonLayout;
    /**
     * Set on create and resume and cleared on pause and destroy; markVisible and markInvisible act
     * only on a change, so the cover receivers are not rebuilt twice.
     */
    private boolean visible;
    /**
     * Set by the event bus and consumed on the next ON_RESUME.
     */
    private boolean needsReplay;

    /**
     * A null activity is ignored. The template travels as a serializable extra that initViews
     * casts back, and both transition animations are switched off.
     */
    public static void startActivity(Activity activity, CustomTaskEntity template) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, DakaCamTemplateResultActivity.class);
        intent.putExtra(PARAM_TEMPLATE, template);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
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
    protected int getLayoutId() {
        return R.layout.dakacam_custom_activity_template_result;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so replay events reach only a live page.
        EventBusUtil.register(this);
        player = new KeepScreenReceiver(this);
        if (getIntent() != null) {
            // Without an intent the template stays null; playVideo then returns early and
            // loadCover hides the cover.
            template = (CustomTaskEntity) getIntent().getSerializableExtra(PARAM_TEMPLATE);
        }
        videoLayout = findViewById(R.id.single_videoLayout);
        findViewById(R.id.single_backView).setOnClickListener(this::onBackClick);
        buttonLayout = findViewById(R.id.template_buttonLayout);
        buttonLayout.setOnClickListener(this::onTemplateButtonClick);
        registerLifecycleObserver();
        // playVideo does nothing unless visible is already true, which ON_CREATE or ON_RESUME set
        // through the observer registered just above.
        post(this::playVideo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void registerLifecycleObserver() {
        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> onLifecycleEvent(source, event));
    }

    private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                markVisible();
                break;
            // Resume continues the player. If a replay was requested, the player is detached and
            // stopped, and playVideo sets the source again and reattaches videoLayout.
            case ON_RESUME:
                markVisible();
                resumePlayer();
                if (needsReplay) {
                    needsReplay = false;
                    if (player != null) {
                        player.attachContainer(null);
                        player.stop();
                        playVideo();
                    }
                }
                break;
            case ON_PAUSE:
                markInvisible();
                pausePlayer();
                break;
            case ON_DESTROY:
                markInvisible();
                releasePlayer();
                break;
            default:
                break;
        }
    }

    private void markVisible() {
        if (visible) {
            return;
        }
        visible = true;
        setCoverVisible(true);
    }

    private void markInvisible() {
        if (!visible) {
            return;
        }
        visible = false;
        setCoverVisible(false);
    }

    private void releasePlayer() {
        if (player == null) {
            return;
        }
        player.attachContainer(null);
        player.stop();
        player.destroy();
    }

    private void pausePlayer() {
        if (player == null) {
            return;
        }
        player.pause();
    }

    private void resumePlayer() {
        if (player == null) {
            return;
        }
        player.resume();
    }


    /**
     * Showing builds a receiver group with a placeholder cover on first use and later only updates
     * the existing group. Hiding clears the group's values and receivers but keeps the group, so
     * the next show takes the update branch.
     */
    private void setCoverVisible(boolean isVisible) {
        if (player == null) {
            return;
        }
        if (isVisible) {
            if (player.getReceiverGroup() == null) {
                ReceiverGroup coverConfig = ReceiverGroupManager.getInstance().createReceiverGroup(ApplicationHolder.getApplication());
                coverConfig.addReceiver("key_xs_pace_holder_cover", new PlaceholderCover(this, this::loadCover));
                player.setReceiverGroup(coverConfig);
            } else {
                ReceiverGroupManager.getInstance().updateReceiverGroup(this, player.getReceiverGroup());
            }
        } else {
            if (player.getReceiverGroup() != null) {
                if (player.getReceiverGroup().getGroupValue() != null) {
                    player.getReceiverGroup().getGroupValue().clearValues();
                }
                player.getReceiverGroup().clearReceivers();
            }
        }
    }

    /**
     * Called by the placeholder cover with its image view; without a template the cover is hidden.
     */
    private void loadCover(ImageView coverView) {
        if (template == null) {
            coverView.setVisibility(View.GONE);
            return;
        }
        GlideImageLoader.loadImageWithOptions(this, template.coverUrl, coverView, GlideImageLoader.defaultOptions());
    }

    private void playVideo() {
        if (!visible) {
            VideoLogger.logObject("收藏页：不可见暂不播放视频");
            return;
        }
        if (template == null) {
            return;
        }
        if (player == null) {
            return;
        }
        // A non-empty local path that exists on disk wins; otherwise templateUrl is used. Example:
        // a local path to a deleted file falls back to templateUrl, and if that is empty too the
        // page closes.
        String playUrl = template.localVideo;
        VideoLogger.warn("playUrl:" + playUrl);
        if (TextUtils.isEmpty(playUrl)) {//为空，播放服务器地址
            playUrl = template.templateUrl;
        } else if (!new File(playUrl).exists()) {//文件不存在，播放服务器地址
            playUrl = template.templateUrl;
        }

        if (!TextUtils.isEmpty(playUrl)) {

            // Creates the cover group if none is set yet.
            if (player.getReceiverGroup() == null) {
                setCoverVisible(true);
            }

            player.attachContainer(videoLayout);
            VideoLogger.logObject("自定义模板播放地址:" + playUrl);
            DataSource source = new DataSource(playUrl);
            player.setLooping(true);
            player.setDataSource(source);
        } else {
            finish();
        }
    }


    private void onTemplateButtonClick(View view) {
        // When LoginRouter.hasPassword is false, the recharge page opens and nothing else happens.
        if (!LoginRouter.hasPassword()){
            PayRouter.openRechargePage(this,"custom");
            return;
        }
        buttonLayout.stopShimmer();
        PermissionRequester.requestStoragePermissionSimple(this, new PermissionCallback(this));
    }

    /**
     * Package-private so PermissionCallback can call it. Only a logged-in user for whom
     * isAccountAbnormal is false reaches the editor. A logged-out user gets the login and playback
     * pauses.
     */
    final void goToEditor() {
        // A logged-out user gets the login screen, and playback is paused so the video does not
        // run behind it.
        if (!LoginRouter.isLoggedIn()) {
            LoginRouter.showLogin(this);
            markInvisible();
            pausePlayer();
            return;
        }
        if (LoginRouter.isAccountAbnormal()) {
            showToastById(R.string.safe_tip);
            return;
        }
        // The template is handed to the shared poller before the face picker opens.
        CustomTaskPoller.getInstance().setTask(template);
        FaceSelectFragment.showIn(this);
    }

    /**
     * 接收重新播放消息
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveReplayVideo(DakaCamRePlayVideoEvent event) {
        // Only sets a flag; the restart happens on the next ON_RESUME.
        needsReplay = true;
    }

}
