/*
 * Plays a looping guide video in videoLayout, from the address returned by
 * AppServiceHelper.getDemoUrl(), over a PlaceholderCover image that is loaded from the same
 * address. The coverShown flag gates both the cover and playback: playVideo returns early unless
 * the cover is shown, so each start path calls showCover first. onPause records the time, hides
 * the cover and pauses. onResume either resumes playback or, after a return within 800 ms,
 * restarts it. When login is forced, needLogin holds playback back until a BaseLoginResultEvent
 * arrives on the main thread. The start button opens face selection with the template loaded by
 * ShareTemplateViewModel, or the main route if no template has arrived.
 */
package com.ks.galberio.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ks.base.application.BaseActivity;
import com.ks.base.event.BaseLoginResultEvent;
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.galberio.R;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.viewmodel.ShareTemplateViewModel;
import com.ks.playbase.event.PayEventListener;
import com.ks.playbase.receiver.ReceiverGroup;
import com.ks.player.KeepScreenReceiver;
import com.ks.player.ReceiverGroupManager;
import com.ks.player.cover.PlaceholderCover;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;

import media2.DataSource;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DakaCamNewerGuideActivity extends BaseActivity implements PayEventListener {

    private FrameLayout videoLayout;
    private View startButton;
    private TextView skipButton;
    private TextView arrowView;
    private KeepScreenReceiver player;
    private ShareTemplateViewModel viewModel;
    /**
     * Wall-clock millis of the last onPause; 0 until the first pause, which isQuickReturn treats
     * as never paused.
     */
    private long pauseTime;
    /**
     * Set only by a resume that was not a quick return, so a value above 0 means one ordinary
     * resume has already happened.
     */
    private long resumeTime;
    /**
     * True while the login screen is open; onResume returns early during that time, and
     * receiveLoginDismiss clears the flag.
     */
    private boolean needLogin;
    /**
     * Set only by playVideo, so after login the handler chooses between resuming and starting
     * playback for the first time.
     */
    private boolean playerStarted;
    /**
     * Tracks whether toggleHolderCover(true) was last applied, so that repeated showCover or
     * hideCover calls do nothing.
     */
    private boolean coverShown;
    /**
     * Starts at 0, so the first back press is always more than 2500 ms later and shows the hint.
     */
    private long lastBackPressTime;
    private AnimatorSet arrowAnimator;
    /**
     * Null until the view model's LiveData delivers a value; onStartClick falls back to the main
     * route while it is null.
     */
    private DakaCamTemplateEntity template;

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
        return R.layout.dakacam_activity_newer_guide;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Registered here to pair with the unregister in onDestroy; without it the login result
        // event would never reach receiveLoginDismiss.
        EventBusUtil.register(this);
        player = new KeepScreenReceiver(this);
        viewModel = new ViewModelProvider(this).get(ShareTemplateViewModel.class);
        initViews();
        bindClickListeners();
        observeViewModel();
        showCover();
        // When login is forced, a logged-out user gets the login, and no video starts until the
        // login event arrives.
        if (AppServiceHelper.isForceLogin() && !LoginRouter.isLoggedIn()) {
            needLogin = true;
            LoginRouter.showLogin(this);
        } else {
            post(this::playVideo);
        }
    }

    @Override
    public void onBackPressed() {
        // Press at t shows the hint and stores t. A press at t+1000 finishes the activity. A press
        // at t+3000 shows the hint again and stores the new time.
        if (System.currentTimeMillis() - lastBackPressTime > 2500) {
            showLongToastById(R.string.base_exit_app_hint);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The arrow animation repeats forever, so it is cancelled here rather than left running
        // after the activity is destroyed.
        if (arrowAnimator != null) {
            arrowAnimator.cancel();
        }
        releasePlayer();
        EventBusUtil.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseTime = System.currentTimeMillis();
        // Hiding removes the event listener and clears the receivers, so the following onResume
        // has to rebind them through showCover.
        hideCover();
        pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the login is open, resume handling is left to receiveLoginDismiss.
        if (needLogin) {
            return;
        }
        // INVISIBLE rather than GONE keeps the skip button's layout space while the guide cannot
        // be skipped.
        skipButton.setVisibility(AppServiceHelper.isSkipGuide() ? View.VISIBLE : View.INVISIBLE);
        showCover();
        resumePlayer();
        // Example: paused at 10000 and resumed at 10500 gives 500 < 800, so the player is
        // detached, stopped and replayed from the source. Resumed at 11000 gives 1000, so playback
        // only resumes and resumeTime is updated.
        if (isQuickReturn()) {
            coverShown = true;
            if (player != null) {
                player.attachContainer(null);
                player.stop();
                playVideo();
            }
        } else {
            resumeTime = System.currentTimeMillis();
        }
    }

    private boolean isQuickReturn() {
        // The first onResume after creation is never quick, because pauseTime is still 0.
        return resumeTime > 0 && pauseTime > 0 && (System.currentTimeMillis() - pauseTime) < 800;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginDismiss(BaseLoginResultEvent event) {
        needLogin = false;
        if (playerStarted) {
            showCover();
            resumePlayer();
        } else {
            showCover();
            this.playVideo();
        }
    }

    @Override
    public void onPlayerEvent(int what, Bundle event) {
        // Event code -99015 removes the placeholder cover. The lookup returns null once the cover
        // is gone, so later events with this code skip the removal.
        if (what == -99015) {
            if (player == null) {
                return;
            }
            PlaceholderCover cover = (PlaceholderCover) player.getReceiverGroup().getReceiver("key_xs_pace_holder_cover");
            if (cover != null) {
                player.getReceiverGroup().removeReceiver("key_xs_pace_holder_cover");
            }
        }
    }

    private void initViews() {
        videoLayout = findViewById(R.id.guide_video_layout);
        startButton = findViewById(R.id.first_making_now);
        arrowView = findViewById(R.id.guide_arrow);
        skipButton = findViewById(R.id.first_making_skip);

        // translationX goes from its current value to 60 and alpha from 1.0 to 0.06. The set's 700
        // ms duration applies to both children, and each restarts without end.
        ObjectAnimator trX = ObjectAnimator.ofFloat(arrowView, "translationX", 60f);
        trX.setRepeatMode(ObjectAnimator.RESTART);
        trX.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(arrowView, "alpha", 1.0f, 0.06f);
        alpha.setRepeatMode(ObjectAnimator.RESTART);
        alpha.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(700);
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(trX, alpha);
        set.start();
        // Kept so that onDestroy can cancel the infinite animation.
        arrowAnimator = set;
    }

    private void bindClickListeners() {
        startButton.setOnClickListener(this::onStartClick);
        skipButton.setOnClickListener(this::onSkipClick);
    }

    private void onStartClick(View v) {
        // Repeated taps within the debounce window are ignored, so the next screen opens once.
        if (DensityUtils.isFastClick()) {
            return;
        }

        // The video is paused and its cover hidden behind the login. needLogin keeps onResume from
        // restarting playback until the login result event arrives.
        if (!LoginRouter.isLoggedIn() && AppServiceHelper.isForceLogin()) {
            needLogin = true;
            LoginRouter.showLogin(this);
            hideCover();
            pausePlayer();
            return;
        }

        // Opening face selection leaves this activity on the stack; only the fallback to the main
        // route finishes it.
        if (template != null) {
            DakaCamFaceSelectActivity.startActivity(this, template);
        } else {
            RouteNavigator.getInstance().navigate(RouteRequest.builder()
                    .setContext(this)
                    .setPath("/app/main")
                    .build());
            finish();
        }
    }

    private void onSkipClick(View v) {
        RouteNavigator.getInstance().navigate(RouteRequest.builder()
                .setContext(this)
                .setPath("/app/main")
                .build());
        finish();
    }

    private void loadCover(ImageView or) {
        // Passed to PlaceholderCover as its image loader, so the cover shows the same address that
        // playVideo plays.
        GlideImageLoader.loadImageWithOptions(this, AppServiceHelper.getDemoUrl(), or, GlideImageLoader.defaultOptions());
    }

    private void observeViewModel() {
        // The load is requested before observing; LiveData still delivers the latest value to the
        // new observer.
        viewModel.loadTemplate();
        viewModel.templateLiveData.observe(this, this::onTemplateChanged);
    }

    private void onTemplateChanged(DakaCamTemplateEntity data) {
        this.template = data;
    }

    private void showCover() {
        // Without this guard, a second showCover would add the listener again and rebind the
        // group.
        if (!coverShown) {
            coverShown = true;
            toggleHolderCover(true);
        }
    }

    private void hideCover() {
        if (coverShown) {
            coverShown = false;
            toggleHolderCover(false);
        }
    }

    /**
     * Showing attaches the player. The first time, it also builds a receiver group holding a
     * PlaceholderCover; later it rebinds the existing group. Hiding detaches the player and empties the
     * group's bundle and values, but keeps the group.
     */
    private void toggleHolderCover(boolean show) {
        if (player == null) {
            return;
        }
        if (show) {
            player.addOnPlayerEventListener(this);
            if (player.getReceiverGroup() == null) {
                ReceiverGroup group = ReceiverGroupManager.getInstance().createReceiverGroup(ApplicationHolder.getApplication());
                group.addReceiver("key_xs_pace_holder_cover", new PlaceholderCover(this, this::loadCover));
                player.setReceiverGroup(group);
            } else {
                ReceiverGroupManager.getInstance().updateReceiverGroup(this, player.getReceiverGroup());
            }
        } else {
            player.removeOnPlayerEventListener(this);
            if (player.getReceiverGroup() != null) {
                player.getReceiverGroup().getGroupValue().clearValues();
                player.getReceiverGroup().clearReceivers();
            }
        }
    }

    private void playVideo() {
        if (!coverShown) {
            return;
        }
        if (player == null) {
            return;
        }
        // Builds the receiver group if none exists yet, so the group value written below has a
        // target.
        if (player.getReceiverGroup() == null) {
            toggleHolderCover(true);
        }
        player.attachContainer(videoLayout);
        String source = AppServiceHelper.getDemoUrl();
        // The prefix check matches both http and https; it is stored as network_resource in the
        // group value.
        boolean isNetworkSource = source.startsWith("http");
        if (player != null && player.getReceiverGroup() != null && player.getReceiverGroup().getGroupValue() != null) {
            player.getReceiverGroup().getGroupValue().putBoolean("network_resource", isNetworkSource);
        }
        DataSource dataSource = new DataSource(source);
        VideoLogger.logObject("引导:-播放-地址-" + source);
        // Looping is set before the data source, so the guide repeats from its first playback.
        player.setLooping(true);
        player.setDataSource(dataSource);
        // receiveLoginDismiss reads this flag to choose between resuming and starting over.
        playerStarted = true;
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

    private void releasePlayer() {
        if (player == null) {
            return;
        }
        // Detaches the view container before stopping and destroying. The player field is left
        // set, so the null guards elsewhere do not catch a destroyed player.
        player.attachContainer(null);
        player.stop();
        player.destroy();
    }
}
