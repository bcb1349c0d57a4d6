/*
 * Previews a cartoon result and gates the full result behind VIP payment or a reward. The result
 * comes from an intent extra. Non-VIP results show the reward panel and hide the image. VIP
 * results load the image at the result's video URL through Glide callbacks and embed a pay view
 * when one is created. Pay-success and reward events from EventBus open CartoonResultActivity and
 * close this screen; EventBus registration in initViews is paired with unregistration in
 * onDestroy.
 */
package com.dorbeno.cartoon.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.application.BaseActivity;
import com.ks.base.event.BasePaySuccessEvent;
import com.ks.base.event.BaseRewardResultEvent;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.BitmapUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ImageLoadCallback;
import com.dorbeno.cartoon.R;
import com.dorbeno.cartoon.entity.CartoonResult;
import com.syridor.common.EventBusUtil;

import app.cache.CacheUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 卡通预览页面
 */
@Route(path = "/cartoon/preview")
public class CartoonPreViewActivity extends BaseActivity {

    /**
     * Read from the intent; when null, neither the reward nor the VIP branch runs.
     */
    private CartoonResult result;
    private View blurLayout;

    private ImageView previewImage;
    private View rewardView;
    private TextView rewardButton;
    private FrameLayout vipContainer;
    private ImageView backView;

    /**
     * Defaults to true and is cleared once a pay view has been added, so later visits blur the
     * preview.
     */
    private static final String firstShowCashierKey = "cartoon_first_show_cashier";

    /**
     * On a first visit the flag is true, so blur is false and the image is unblurred; adding the
     * pay view sets the flag false, and the next visit blurs. With no pay view the flag stays and
     * the container is hidden.
     */
    private void showVipContent(boolean firstShowCashier) {
        loadVideoPreview(!firstShowCashier);
        View view = PayRouter.createPayView(this, "cartoonPreview");
        if (view == null) {
            vipContainer.setVisibility(View.GONE);
        } else {
            CacheUtil.putBooleanToDefault(firstShowCashierKey, false);
            rewardView.setVisibility(View.GONE);
            vipContainer.setVisibility(View.VISIBLE);
            vipContainer.addView(view);
        }
    }

    private void bindViews() {
        backView = findViewById(R.id.cartoon_preview_backView);
        previewImage = findViewById(R.id.cartoon_preview_image);
        rewardView = findViewById(R.id.cartoon_preview_reward);
        rewardButton = findViewById(R.id.cartoon_reward_btn);
        vipContainer = findViewById(R.id.vip_container);
        blurLayout = findViewById(R.id.vip_preview_blur_layout);
    }

    /**
     * Opens the result screen, then closes this one through the back press.
     */
    private void openResult() {
        CartoonResultActivity.startActivity(this, result);
        onBackPressed();
    }

    /**
     * Marks the user's first cartoon as made, then draws only the drawable given to onLoadStarted.
     * The blur branch also shows the blur overlay.
     */
    private void loadVideoPreview(boolean blur) {
        if (result == null) {
            return;
        }
        CacheUtil.putBooleanToDefault("user_first_make_cartoon", false);
        GlideImageLoader.loadDrawableAsync(this, result.videoUrl, new ImageLoadCallback() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                if (placeholder == null) {
                    return;
                }
                if (blur) {
                    Drawable drawable = placeholder;
                    final Bitmap resource = ((BitmapDrawable) drawable).getBitmap();
                    Bitmap bitmap = BitmapUtils.blurBitmap(CartoonPreViewActivity.this, resource);
                    previewImage.setImageBitmap(bitmap);
                    blurLayout.setVisibility(View.VISIBLE);
                } else {
                    previewImage.setImageDrawable(placeholder);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable placeholder) {
                // A failed load hides loading and shows a toast.
                hideLoading();
                showToast("图片加载失败");
            }
        });
    }

    private void setListeners() {
        backView.setOnClickListener(this::onBackClick);
        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The result extra is read back in initViews.
     */
    public static void startActivity(FragmentActivity activity, CartoonResult result) {
        Intent intent = new Intent(activity, CartoonPreViewActivity.class);
        intent.putExtra("result", result);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Registered before any event can arrive; unregistered in onDestroy.
        EventBusUtil.register(this);
        if (getIntent() != null) {
            result = (CartoonResult) getIntent().getSerializableExtra("result");
        }
        bindViews();
        setListeners();
        if (result != null) {
            if (!result.isVip) {
                rewardView.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
            } else {
                // The default of true makes a visit with no stored flag count as the first cashier
                // showing.
                showVipContent(CacheUtil.getBooleanFromDefault(firstShowCashierKey, true));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cartoon_activity_preview;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePaySuccess(BasePaySuccessEvent event) {
        // Waits 300 ms before opening the result.
        postDelayedTask(this::openResult, 300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveRewardResult(BaseRewardResultEvent event) {
        CartoonResultActivity.startActivity(this, result);
        onBackPressed();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }
}
