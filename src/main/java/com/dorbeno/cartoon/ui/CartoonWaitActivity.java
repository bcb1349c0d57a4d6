/*
 * Shows a waiting screen with the cartoon's cover and a percentage that a timer advances, then
 * hands the result to a result or preview page. On start, the activity reads the result and entity
 * extras, fills the views, binds the back button and starts the timer. Each tick, 100 ms apart and
 * handled on the main thread, raises progress by 1. The tick after progress reaches 100 opens the
 * next page and disposes the timer, which takes about 101 ticks, roughly 10 seconds. Back, whether
 * the key or the button, only opens a dialog. Cancelling finishes the activity, and continuing
 * leaves the timer running.
 */
package com.dorbeno.cartoon.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ks.base.application.BaseActivity;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.dorbeno.cartoon.R;
import com.dorbeno.cartoon.entity.CartoonEntity;
import com.dorbeno.cartoon.entity.CartoonResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 漫画加载中页面
 */
public class CartoonWaitActivity extends BaseActivity {
    private ImageView backButton;
    private TextView tipText;
    /**
     * Kept so that disposeTimer can stop the ticks, both on completion and in onDestroy.
     */
    private Disposable timerSubscription;
    /**
     * Counts from 0 to 100 and is shown as the percentage in tipText.
     */
    private int progress;

    private CartoonResult result;
    private CartoonEntity entity;

    /**
     * Setting the field to null after disposing makes a second call harmless. This happens when
     * the timer has already finished and onDestroy runs later.
     */
    private void disposeTimer() {
        if (timerSubscription != null) {
            timerSubscription.dispose();
            timerSubscription = null;
        }
    }

    private void showExitDialog() {
        TwoButtonDialog.create(this)
            .setContentText(getString(R.string.cartoon_making_content))
            .setCancelText(getString(R.string.cartoon_cancel_making))
            .setConfirmText(getString(R.string.cartoon_continue_make))
            .setListener(new TwoButtonDialog.TwoButtonListener() {
                @Override
                public void onCancel(TwoButtonDialog dialog) {
                    // Finishing leads to onDestroy, which disposes the timer.
                    finish();
                }

                // Does nothing. The timer was never paused, so progress keeps advancing.
                @Override
                public void onConfirm(TwoButtonDialog dialog) {

                }
            })
            .show();
    }

    /**
     * A non-null, non-VIP result goes to the result page. A VIP result or a null result goes to
     * the preview page, which may then receive null. The activity finishes either way, so back
     * does not return here.
     */
    private void openResultPage() {
        if (result != null && !result.isVip) {
            CartoonResultActivity.startActivity(this, result);
        } else {
            CartoonPreViewActivity.startActivity(this, result);
        }
        finish();
    }

    private void initViews() {
        backButton = findViewById(R.id.back_making);
        ImageView storePreImg = findViewById(R.id.making_pre_img);

        tipText = findViewById(R.id.making_tip1);
        TextView tipText2 = findViewById(R.id.making_tip2);

        if (entity!=null){
            // The cover loads only when the entity extra was present.
            GlideImageLoader.loadWebpWithPlaceholder(this, entity.dynamicCoverLink, storePreImg);
        }
        // Shows a wait of 10 seconds, which matches 100 ticks of 100 ms each.
        String time = "10" + getString(R.string.cartoon_second);
        String waitTime = getString(R.string.cartoon_making_wait_time);
        SpannableString spanText = new SpannableString(waitTime+ time);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FE0870"));
        // Colours only the appended time text. The span starts at waitTime.length() and ends
        // time.length() characters later. For example, a 6-character label and a 3-character time
        // give the range 6 to 9.
        spanText.setSpan(colorSpan, waitTime.length(), waitTime.length() + time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText2.setText(spanText);

        // The initial text shows 0, because progress has not been advanced yet.
        tipText.setText(getString(R.string.cartoon_making, progress));
    }

    /**
     * Example: at progress 99, a tick sets 100 and displays it. The next tick sees 100, opens the
     * result page and then disposes the timer.
     */
    private void onTimerTick(Long aLong) throws Exception {
        if (progress >= 100) {
            openResultPage();
            disposeTimer();
            return;
        }

        progress += 1;
        tipText.setText(getString(R.string.cartoon_making, progress));
    }

    /**
     * The extras are stored under the keys "result" and "entity", and initViews(Bundle) reads them
     * back with getSerializableExtra.
     */
    public static void startActivity(FragmentActivity activity, CartoonResult result, CartoonEntity entity) {
        Intent intent = new Intent(activity, CartoonWaitActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("entity", entity);
        activity.startActivity(intent);
    }

    public void startTimer() {
        // Ticks are observed on the main thread, so onTimerTick can update tipText. Errors are
        // only printed.
        timerSubscription = Observable.interval(100, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(aLong -> onTimerTick(aLong), Throwable::printStackTrace);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Without an intent, both fields stay null. The cover is then skipped and openResultPage
        // falls through to the preview page.
        if (getIntent() != null) {
            result = (CartoonResult) getIntent().getSerializableExtra("result");
            entity = (CartoonEntity) getIntent().getSerializableExtra("entity");
        }
        initViews();
        bindListeners();
        startTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeTimer();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void bindListeners() {
        backButton.setOnClickListener(v -> onBackClick(v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cartoon_activity_wait;
    }

    /**
     * Back never closes the activity directly. It only opens the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
}
