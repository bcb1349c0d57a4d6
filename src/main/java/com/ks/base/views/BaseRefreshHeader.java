/*
 * A pull-to-refresh header for the SmartRefreshLayout library that inflates a loading layout into
 * itself and spins its loading view as the user starts pulling down. Only onStateChanged does
 * work; the other RefreshHeader callbacks are empty. getView returns the header itself, so the
 * refresh layout positions this FrameLayout directly.
 */
package com.ks.base.views;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ks.base.R;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class BaseRefreshHeader extends FrameLayout implements RefreshHeader {

    /**
     * Loaded once in the constructor and restarted on the same view each time pulling begins.
     */
    private Animation rotateAnimation;
    private View loadingView;

    public BaseRefreshHeader(@NonNull Context context) {
        this(context, null);
    }

    public BaseRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //设置旋转动画的xml文件
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.base_anim_rotate);
        initView();
    }

    private void initView() {
        //设置headerView布局并初始化控件
        View view = LayoutInflater.from(getContext()).inflate(R.layout.base_refresh_loading, this, true);
        // Stays null if the layout has no view with this id; onStateChanged checks for that.
        loadingView = view.findViewById(R.id.loadingView);
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Starts the spin only on the transition into PullDownToRefresh; the other transitions
        // leave the view untouched here.
        if (newState == RefreshState.PullDownToRefresh && loadingView != null) {
            loadingView.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean isSuccess) {
        // The library uses this return value as the delay in milliseconds before closing the
        // header, so 0 closes it at once.
        return 0;
    }


    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move together with the content as it is pulled.
        return  SpinnerStyle.Translate;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int i, int i1) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int i, int i1) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel refreshKernel, int i, int i1) {

    }
}
