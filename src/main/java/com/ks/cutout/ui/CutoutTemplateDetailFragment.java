/*
 * Bottom dialog that previews one cutout template and starts making it. newInstance stores the
 * template in the arguments, and onCreateView reads it, sizes the preview and wires the make
 * button; onResume preloads a reward video for non-guest users. Tapping make runs checkAndMake,
 * which leads to login, a warning, payment, the reward gate dialog or straight to the make screen.
 * The reward ad and the watched flag are shared with MakeGateDialogListener and
 * RewardAdCloseListener, and startMakeActivity resets both after each launch.
 */
package com.ks.cutout.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ks.adconfig.AdConfigManager;
import com.ks.base.application.MessageDialogFragment;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ImageLoadCallback;
import com.ks.base.utils.ScreenUtils;
import com.ks.common.ui.RewardVipDialog;
import com.ks.cutout.R;
import com.ks.cutout.entity.DakaCamCutEntity;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;
import com.syridor.inside.api.AdManager;
import com.syridor.inside.api.options.RewardOptions;
import com.syridor.inside.api.reward.RewardAd;
import com.syridor.inside.api.reward.RewardAdLoadListener;

public class CutoutTemplateDetailFragment extends MessageDialogFragment {
    View rootView;
    TextView makeButton;
    ImageView previewImage;
    DakaCamCutEntity templateEntity;
    /**
     * Log tag, also read by RewardAdCloseListener when it logs.
     */
    String TAG =  "CutoutTemplateDetailFragment";
    /**
     * Static, so one reward ad is shared by every instance and outlives the fragment. onResume
     * fills it, and startMakeActivity and the gate dialog's cancel path clear it so that the next
     * resume loads a fresh one.
     */
    static RewardAd rewardVideoAd;
    /**
     * Set true by the load-failure callback and by the ad listener's watch events.
     * RewardAdCloseListener reads it when the ad closes to decide whether to start making, and
     * startMakeActivity resets it.
     */
    boolean watchedRewardAd = false;

    /**
     * Must run after rootView is inflated. A downward fling of more than 200 pixels in Y on the
     * preview dismisses the dialog: a fling from y=100 to y=350 gives 250 and closes it, while an
     * upward fling gives a negative offset and is passed on. The touch listener always returns
     * true, so the preview consumes every touch it gets.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        makeButton = (TextView) rootView.findViewById(R.id.fragment_detail_make);
        previewImage = (ImageView) rootView.findViewById(R.id.fragment_detail_img);
        GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float offsetY = e2.getY() - e1.getY();
                if (offsetY > 200) {
                    dismiss();
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
        previewImage.setOnTouchListener((view, motionEvent) -> {
            gestureDetector.onTouchEvent(motionEvent);
            return true;
        });
    }

    /**
     * Order matters. Null entity is ignored, then the login check, then the account check, then
     * guest, then VIP, then the ad gate.
     */
    private void checkAndMake(DakaCamCutEntity entity) {
        if (entity == null) return;
        // Logged-out users are sent to the login and go no further.
        if (!LoginRouter.isLoggedIn()) {
            LoginRouter.showLogin(getActivity());
            return;
        }
        // An abnormal account only gets the warning dialog; nothing is started.
        if (LoginRouter.isAccountAbnormal()) {
            showMessage(getString(R.string.warn), getString(com.ks.base.R.string.dakacam_safe_tip), getString(R.string.base_dialog_know), null);
            return;
        }

        // Read before branching, but only used on the non-guest, non-VIP path.
        RewardOptions rewardVideoOptions = AdConfigManager.getInstance().getCutoutRewardOption();
        // Guests skip both payment and the ad gate and go straight to the make screen.
        if (LoginRouter.isGuest()) {
            startMakeActivity(entity);
        } else {
            // VIP templates open payment instead of the make flow, whether or not an ad is loaded.
            if (entity.isVip) {
                PayRouter.startPayment(getActivity(), "demo://app.example/app/main");
            } else {
                //普通模板
                if (rewardVideoOptions == null || rewardVideoAd == null || !rewardVideoAd.isAdLoaded()) {
                    //如果激励视频代码位空或加载失败，没有广告可看，直接放行
                    startMakeActivity(entity);
                } else {
                    //可以播，显示诱导界面促使用户播放激励视频
                    showRewardGateDialog(entity);
                }
            }
        }
    }

    /**
     * Package-visible and final because both gate listeners call it to finish the flow. Clearing
     * the static ad makes the next onResume load a new one, and resetting the flag keeps one
     * watched ad from unlocking the next template.
     */
    final void startMakeActivity(DakaCamCutEntity entity){
        VideoLogger.infoTagged(TAG,"startMake startNewActivity");
        DakaCamCutSelectActivity.startActivity(getActivity(),entity);
        rewardVideoAd = null;
        watchedRewardAd = false;
    }

    //显示激励视频确认框
    private void showRewardGateDialog(DakaCamCutEntity entity) {
        // The listener keeps this fragment and the entity so its dismiss and cancel callbacks can
        // continue the flow after the dialog closes.
        RewardVipDialog
                .create(getActivity())
                .setListener(new MakeGateDialogListener(this, entity))
                .show();
    }

    /**
     * Shows the dialog directly rather than returning it; the entity goes under TemplateEntity,
     * the same key onCreateView reads.
     */
    public static void newInstance(FragmentActivity activity, DakaCamCutEntity entity) {
        CutoutTemplateDetailFragment fragment = new CutoutTemplateDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TemplateEntity", entity);
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), "CutoutDetailFragment");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initViews needs rootView, and setupClickListener needs the makeButton
        // that initViews finds.
        rootView = inflater.inflate(R.layout.dakacam_cut_fragment_detail, container, false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CutDialogFragmentStyle);
        initViews();
        setupDialogWindow();
        setupClickListener();
        if (getArguments() != null) {
            templateEntity = (DakaCamCutEntity) getArguments().getSerializable("TemplateEntity");
        }
        // The preview is sized from the drawable given to onLoadStarted: width is the screen width
        // less 50dp, and height keeps the drawable's aspect. On a 1080-pixel screen where 50dp is
        // 150 pixels, width is 930; a 900x1600 drawable then gives 930 * 1600 / 900 = 1653 after
        // integer division. Multiplying before dividing keeps the rounding to one step.
        GlideImageLoader.loadDrawableAsync(getContext(), templateEntity.previewPic, new ImageLoadCallback() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                // Without a drawable there is no size to copy, so the preview is left unchanged.
                if (placeholder == null) {
                    return;
                }
                ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
                int screenWidth = ScreenUtils.getScreenWidth();
                layoutParams.width = screenWidth - DensityUtils.dip2px(ApplicationHolder.getApplication(), 50f);
                layoutParams.height = layoutParams.width * placeholder.getIntrinsicHeight() / placeholder.getIntrinsicWidth();
                previewImage.setLayoutParams(layoutParams);
                previewImage.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {

            }
        });


        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VideoLogger.infoTagged(TAG,"onHiddenChanged hidden=" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoLogger.infoTagged(TAG,"onPause");
    }

    /**
     * Guests never see the ad gate, so no ad is loaded for them. For others, a new load starts
     * only when no ad is held or the held one is not loaded; checkAndMake checks isAdLoaded again
     * when make is tapped.
     */
    @Override
    public void onResume() {
        super.onResume();
        VideoLogger.infoTagged(TAG,"onResume");
        VideoLogger.warn("激励视频 rewardVideoAd == null " + (rewardVideoAd == null));
        if (!LoginRouter.isGuest()) {
            if (rewardVideoAd == null || !rewardVideoAd.isAdLoaded()) {
                RewardOptions rewardVideoOptions = AdConfigManager.getInstance().getCutoutRewardOption();
                if(rewardVideoOptions != null) {
                    VideoLogger.infoTagged(TAG,"RewardVideoOptions 不为空");
                    rewardVideoAd = AdManager.getInstance(getActivity()).loadRewardVideoAd(getActivity(), rewardVideoOptions, new RewardAdLoadListener() {
                        @Override
                        public void onAdLoaded() {
                            VideoLogger.warn("激励视频 RewardVideoAdLoadCallback onAdLoad");
                        }

                        @Override
                        public void onAdCached() {
                            VideoLogger.warn("激励视频 RewardVideoAdLoadCallback onVideoCached");
                        }

                        @Override
                        public void onAdLoadFailed(int code, String message) {
                            //如果加载失败，视为不需要观看视频
                            VideoLogger.warn("激励视频 RewardVideoAdLoadCallback onError code=" + code
                                    + " message=" + message);
                            // A failed load counts as watched, so the flag that onAdClose checks
                            // lets the make flow through.
                            watchedRewardAd = true;
                        }
                    });
                } else {
                    VideoLogger.infoTagged(TAG,"RewardVideoOptions 为空");
                }
            }
        }
    }

    /**
     * Runs once: it waits for the first event whose target state is CREATED, styles the dialog
     * window if a dialog exists, then removes itself. The window gets a transparent background,
     * sits at the bottom with no decor padding, dims what is behind it at 0.9, and spans the full
     * width at content height.
     */
    private void setupDialogWindow() {
        getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event.getTargetState() != Lifecycle.State.CREATED) {
                    return;
                }
                if (getDialog() != null) {
                    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    getDialog().getWindow().getAttributes().gravity = Gravity.BOTTOM;
                    getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
                    getDialog().getWindow().getAttributes().dimAmount = 0.9f;
                    getDialog().getWindow().getAttributes().windowAnimations = R.style.CutDialogFragmentStyle;
                    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                getLifecycle().removeObserver(this);
            }
        });
    }

    private void setupClickListener() {
        makeButton.setOnClickListener(this::onMakeClicked);
    }

    /**
     * Always uses the entity read from the arguments in onCreateView.
     */
    private void onMakeClicked(View view) {
        checkAndMake(templateEntity);
    }


}
