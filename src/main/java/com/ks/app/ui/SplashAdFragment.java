/*
 * Full-screen, non-cancellable dialog fragment that hosts the launch ad and hands control back to
 * its activity when the ad is done. showAd passes the hot flag in the arguments; onCreateView
 * reads it, registers for LaunchAdResultEvent and asks AdRouter to fill the container. When no ad
 * is shown, or when the event arrives later, startNextActivity casts the host according to hot:
 * DakaCamHotAdActivity when hot, AppStartActivity otherwise.
 */
package com.ks.app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.ks.app.R;
import com.ks.base.application.MessageDialogFragment;
import com.ks.base.event.LaunchAdResultEvent;
import com.ks.base.service.AdRouter;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashAdFragment extends MessageDialogFragment {

    private final String logTag = "DakaCamAdStartFragment";
    private boolean hot;
    private View contentView;

    private void showStartAd() {
        // contentView is set only in onCreateView, so a call before that does nothing.
        if (contentView == null) {
            return;
        }
        ViewGroup frameLayout = contentView.findViewById(R.id.splash_ad_container);
        // A false result means no ad went into the container, so the next screen opens at once
        // instead of waiting for an event.
        boolean hasAd = AdRouter.showOpenScreenAd(getActivity(), frameLayout, hot);
        VideoLogger.infoTagged(logTag, "showStartAd enable=" + hasAd);
        if (!hasAd) {
            startNextActivity();
        }
    }

    public static SplashAdFragment showAd(FragmentActivity activity, boolean hot) {
        SplashAdFragment dakaCamAdStartFragment = new SplashAdFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hot", hot);
        dakaCamAdStartFragment.setArguments(bundle);
        dakaCamAdStartFragment.show(activity.getSupportFragmentManager(), "AdStartFragment");
        return dakaCamAdStartFragment;
    }

    /**
     * The host must match hot: a hot fragment in any activity other than DakaCamHotAdActivity, or
     * a cold one outside AppStartActivity, throws ClassCastException, while a detached fragment
     * has a null activity and does nothing.
     */
    private void startNextActivity() {
        if (hot) {
            DakaCamHotAdActivity hostingActivity = (DakaCamHotAdActivity) getActivity();
            if (hostingActivity != null) {
                hostingActivity.onAdClosed();
                // overridePendingTransition(0, 0) removes the transition animation for the switch.
                hostingActivity.overridePendingTransition(0, 0);
            }
        } else {
            AppStartActivity launch = (AppStartActivity) getActivity();
            if (launch != null) {
                launch.launchMainActivity();
                launch.overridePendingTransition(0, 0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dakacam_fragment_start_ad, container, false);
        ImmersionBar.with(this).init();
        setCancelable(false);
        // Registered before showStartAd runs, so events posted during the ad call reach
        // receiveAdState; the registration is undone in onDestroy.
        EventBusUtil.register(this);
        // Without arguments, hot keeps its default false and the fragment acts as a cold start.
        if (getArguments() != null) {
            hot = getArguments().getBoolean("hot");
        }
        showStartAd();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                // A transparent background, no padding, no dimming and a match-parent layout
                // together make the dialog cover the whole screen.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
                getDialog().getWindow().getAttributes().dimAmount = 0.0f;
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveAdState(LaunchAdResultEvent launchAdResultEvent) {
        // Any non-null event, whatever its content, moves on to the next screen.
        if (launchAdResultEvent == null) {
            return;
        }
        VideoLogger.infoTagged(logTag, "receiveAdState startNewActivity");
        startNextActivity();
    }

}
