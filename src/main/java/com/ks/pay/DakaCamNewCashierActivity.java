/*
 * Shows the payment screen as a looping guide video above a VipPayView, and ties the video player
 * to the activity lifecycle through one observer. initViews builds the pay view, registers the
 * observer and creates the player. The player's source is a cached local file when one exists, and
 * a URL from AppServiceHelper otherwise. Lifecycle events drive activate and deactivate, which use
 * the isActive flag to attach or clear the receiver group once per change, plus pause, resume and
 * the final release of the player. Back presses go to the main route after certification;
 * otherwise the pay view's tryPay may consume them, and otherwise the screen closes.
 */
package com.ks.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.application.BaseActivity;
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.AppServiceHelper;
import com.ks.playbase.receiver.ReceiverGroup;
import com.ks.player.BaseReceiver;
import com.ks.player.KeepScreenReceiver;
import com.ks.player.ReceiverGroupManager;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.StorageUtil;
import com.syridor.common.VideoLogger;
import com.syridor.pay.R;

import java.io.File;

import media2.DataSource;

@Route(path = "/pay/newVip")
public class DakaCamNewCashierActivity extends BaseActivity {

    private KeepScreenReceiver videoReceiver;
    private VipPayView payView;
    /**
     * Lets repeated events, such as ON_CREATE followed by ON_RESUME, run setPlayback(true) only
     * once until a deactivate happens.
     */
    private boolean isActive;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_activity_cashier;
    }

    /**
     * 生命周期监听回调
     */
    private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        // ON_CREATE and ON_RESUME both activate, and ON_PAUSE and ON_DESTROY both deactivate; the
        // isActive check turns the second call of each pair into a no-op. Other events, such as
        // ON_START and ON_STOP, are ignored.
        if (event == Lifecycle.Event.ON_CREATE) {
            activatePlayback();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            deactivatePlayback();
            releasePlayer();
        } else if (event == Lifecycle.Event.ON_RESUME) {
            activatePlayback();
            resumePlayer();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            deactivatePlayback();
            pausePlayer();
        }
    }

    private void activatePlayback() {
        if (isActive) {
            return;
        }
        isActive = true;
        setPlayback(true);
    }

    private void deactivatePlayback() {
        if (!isActive) {
            return;
        }
        isActive = false;
        setPlayback(false);
    }

    private void pausePlayer() {
        // Each player helper copies the field to a local and returns early while no player has
        // been created.
        BaseReceiver receiver = videoReceiver;
        if (receiver == null) {
            return;
        }
        receiver.pause();
    }

    private void resumePlayer() {
        BaseReceiver receiver = videoReceiver;
        if (receiver == null) {
            return;
        }
        receiver.resume();
    }

    private void releasePlayer() {
        BaseReceiver receiver = videoReceiver;
        if (receiver == null) {
            return;
        }
        // The view container is detached first, then the player is stopped and destroyed.
        receiver.attachContainer(null);
        videoReceiver.stop();
        videoReceiver.destroy();
    }

    private void setPlayback(boolean play) {
        BaseReceiver receiver = videoReceiver;
        if (receiver == null) {
            return;
        }
        if (play) {
            // A new group is created only when none is attached. Pausing leaves the group set, so
            // a resume after a pause takes the update branch.
            if (receiver.getReceiverGroup() == null) {
                ReceiverGroup source = ReceiverGroupManager.getInstance().createReceiverGroup(ApplicationHolder.getApplication());
                videoReceiver.setReceiverGroup(source);
            } else {
                ReceiverGroupManager.getInstance().updateReceiverGroup(this, videoReceiver.getReceiverGroup());
            }
        } else {
            // Pausing clears the group's shared values and drops its receivers. The group is not
            // unset here.
            if (receiver.getReceiverGroup() != null) {
                if (videoReceiver.getReceiverGroup().getGroupValue() != null) {
                    videoReceiver.getReceiverGroup().getGroupValue().clearValues();
                }
                videoReceiver.getReceiverGroup().clearReceivers();
            }
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * 获得视频地址.
     */
    private String getVideoPath() {
        // Uses the cached guide video in the external "Video" dir when it exists; otherwise
        // AppServiceHelper.getCashierUrl() becomes the data source.
        String path = StorageUtil.getOrCreateExternalDir(ApplicationHolder.getApplication(),
                "Video");
        // Appends the file name with File.separator, so the check looks for guide_work.mp4
        // directly inside that dir.
        path += File.separator + "guide_work.mp4";
        File file = new File(path);
        if (file.exists()) {
            return file.getPath();
        }
        return AppServiceHelper.getCashierUrl();
    }

    private void initVideo() {
        videoReceiver = new KeepScreenReceiver(this);
        ViewGroup playerContainer = findViewById(R.id.vip_pay_top_video);
        videoReceiver.attachContainer(playerContainer);
        String dataFormSource = getVideoPath();
        DataSource dataSource = new DataSource(dataFormSource);
        VideoLogger.logObject("支付:播放地址" + dataFormSource);
        videoReceiver.setLooping(true);
        videoReceiver.setDataSource(dataSource);
        ReceiverGroup source = ReceiverGroupManager.getInstance().createReceiverGroup(ApplicationHolder.getApplication());
        videoReceiver.setReceiverGroup(source);
    }

    public static void startActivity(FragmentActivity activity) {
        Intent intent = new Intent(activity, DakaCamNewCashierActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.dakacam_pay_anim_right_in, R.anim.dakacam_pay_bottom_silent);
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    private void setupPayView() {
        findViewById(R.id.vip_pay_back).setOnClickListener(this::onBackClick);
        FrameLayout frameLayout = findViewById(R.id.pay_layout_container);
        // Confirm and cancel both close the screen with the same exit animation that closeActivity
        // uses.
        frameLayout.addView(payView = new VipPayView(this, "candy://app.example/pay/newVip"));
        payView.setListener(new PayDialogCallback() {
            @Override
            public void onConfirm() {
                finish();
                overridePendingTransition(R.anim.dakacam_pay_bottom_silent, R.anim.dakacam_pay_anim_right_out);
            }

            @Override
            public void onCancel() {
                finish();
                overridePendingTransition(R.anim.dakacam_pay_bottom_silent, R.anim.dakacam_pay_anim_right_out);
            }
        });
    }

    private void closeActivity() {
        // Goes to the base back handling directly, so the certification and tryPay checks in this
        // class's onBackPressed do not run again.
        super.onBackPressed();
        overridePendingTransition(R.anim.dakacam_pay_bottom_silent, R.anim.dakacam_pay_anim_right_out);
    }

    private void navigateToMain() {
        RouteNavigator.getInstance().navigate(RouteRequest.builder()
                .with(this)
                .path("/app/main")
                .build());
        finish();
    }

    private void registerLifecycle() {
        // The cast makes the method reference a LifecycleEventObserver, so onLifecycleEvent
        // receives each event.
        getLifecycle().addObserver((LifecycleEventObserver) this::onLifecycleEvent);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The observer is registered before initVideo creates the player. Handlers that run while
        // videoReceiver is still null return without effect, though activatePlayback still sets
        // isActive.
        setupPayView();
        registerLifecycle();
        initVideo();
    }

    @Override
    public void onBackPressed() {
        // Once certification has passed, back always routes to the main screen.
        if (AppServiceHelper.isCertPassed()) {
            navigateToMain();
            return;
        }
        // A true result means the pay view handled the back press, and the screen stays open.
        if (payView != null && payView.tryPay()) {
            return;
        }
        closeActivity();
    }

}
