/*
 * Shows a finished cartoon image from a CartoonResult passed in the intent, with save-to-album,
 * share and press-to-compare against the original photo. initViews reads the extra, finds views,
 * binds listeners and then calls loadResult, which loads the result image asynchronously and
 * afterwards loads the original into a hidden view. For non-guests a mask stays visible and the
 * result is composed with a watermark; tapping the mask routes to payment, and a
 * BasePaySuccessEvent from EventBus hides the mask and reloads the plain result. Saving and
 * sharing both stop for abnormal accounts or unbound phones.
 */
package com.dorbeno.cartoon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.application.BaseActivity;
import com.ks.base.event.BasePaySuccessEvent;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.service.ShareRouter;
import com.ks.base.utils.BitmapUtils;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ImageLoadCallback;
import com.ks.base.utils.ScreenUtils2;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.dialog.DialogCallback;
import com.dorbeno.cartoon.R;
import com.dorbeno.cartoon.entity.CartoonResult;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;

import app.cache.CacheUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/cartoon/result")
public class CartoonResultActivity extends BaseActivity {

    private String TAG = "CartoonResultActivity";
    private View shareLayout;
    private ImageView backView;
    private ImageView compareImage;
    private ImageView originImage;
    private ImageView resultImage;
    private View resultLayout;
    /**
     * Visible only for non-guests until a pay-success event arrives; its visibility also decides
     * in loadResult whether the result gets a watermark.
     */
    private View deleteMask;
    private View saveToAlbum;
    /**
     * Null when the intent carries no "result" extra; loadResult and receivePaySuccess then do
     * nothing.
     */
    private CartoonResult result;

    private final View.OnTouchListener compareTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            // Pressing shows the original photo in place of the result and releasing restores the
            // result; other actions leave visibility unchanged.
            if (action == MotionEvent.ACTION_DOWN) {
                resultImage.setVisibility(View.GONE);
                originImage.setVisibility(View.VISIBLE);
            } else if (action == MotionEvent.ACTION_UP) {
                resultImage.setVisibility(View.VISIBLE);
                originImage.setVisibility(View.GONE);
            }
            // Returning true consumes the gesture from ACTION_DOWN on, which is what lets this
            // listener receive the matching ACTION_UP that switches back to the result.
            return true;
        }
    };

    /**
     * Stores the result under "result"; initViews reads it back with getSerializableExtra, so the
     * key and the serializable type must stay in step.
     */
    public static void startActivity(FragmentActivity activity, CartoonResult result) {
        Intent intent = new Intent(activity, CartoonResultActivity.class);
        intent.putExtra("result", result);
        activity.startActivity(intent);
    }

    /**
     * Same gate as saving. When isAccountAbnormal() is true it shows the tip and stops, and when
     * isPhoneBound() is false it shows the bind-phone prompt instead. Only past both checks is the
     * displayed bitmap shared.
     */
    private void shareImage() {
        if (resultImage == null) return;
        if (LoginRouter.isAccountAbnormal()) {
            showToastById(R.string.cartoon_safe_tip);
            return;
        }
        if (!LoginRouter.isPhoneBound()) {
            requestPermission();
            return;
        }
        // The cast expects the view to hold a BitmapDrawable; while nothing has loaded the
        // drawable is null and sharing stops.
        BitmapDrawable drawable = (BitmapDrawable) resultImage.getDrawable();
        if (drawable == null) return;
        Bitmap bitmap = drawable.getBitmap();
        ShareRouter.shareImage(this, bitmap);
    }

    private void saveImageToAlbum() {
        if (resultImage == null) return;
        if (LoginRouter.isAccountAbnormal()) {
            showToastById(R.string.cartoon_safe_tip);
            return;
        }
        if (!LoginRouter.isPhoneBound()) {
            requestPermission();
            return;
        }
        BitmapDrawable drawable = (BitmapDrawable) resultImage.getDrawable();
        if (drawable == null) return;
        Bitmap bitmap = drawable.getBitmap();
        // The outcome is reported only by toast, with the boolean from saveImageToGallery choosing
        // the message.
        boolean success = BitmapUtils.saveImageToGallery(this, bitmap);
        if (success) {
            ToastUtils.showShortToastRes(this, R.string.cartoon_saved_to_album);
        } else {
            ToastUtils.showShortToastRes(this, R.string.cartoon_save_fail);
        }
    }

    private void loadResult() {
        if (result == null) return;
        resultLayout.setVisibility(View.VISIBLE);
        // Clears the default-cache flag "user_first_make_cartoon" whenever a result is shown,
        // before the image has loaded.
        CacheUtil.putBooleanToDefault("user_first_make_cartoon", false);
        showDefaultLoading();
        // The original stays hidden until the result arrives, so a compare press has nothing to
        // reveal before then.
        originImage.setVisibility(View.GONE);
        GlideImageLoader.loadDrawableAsync(this, result.videoUrl, new ImageLoadCallback() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                hideLoading();
                showToast("图片加载失败");
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                // The drawable delivered to onLoadStarted is treated as the loaded result; when it
                // is null the loading indicator stays up and nothing is shown.
                if (placeholder == null) return;
                hideLoading();
                compareImage.setVisibility(View.VISIBLE);
                if (deleteMask.getVisibility() == View.VISIBLE) {
                    // 遮罩显示时,在结果图上加水印
                    Bitmap waterMark = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    // The margin passed to composeBitmap is screen height minus 190dp; for example
                    // a 2340px-tall screen at density 3 gives 2340 - 570 = 1770px.
                    int waterMarkMargin = ScreenUtils2.getScreenHeightPx() - DimensionUtils.dpToPx(CartoonResultActivity.this, 190);
                    // Relies on the delivered drawable being a BitmapDrawable.
                    Bitmap drawableBitmap = ((BitmapDrawable) placeholder).getBitmap();
                    resultImage.setImageBitmap(BitmapUtils.composeBitmap(drawableBitmap, waterMarkMargin, waterMark));
                } else {
                    resultImage.setImageDrawable(placeholder);
                }
                // INVISIBLE keeps the original view laid out but hidden while it is loaded for the
                // compare press.
                originImage.setVisibility(View.INVISIBLE);
                GlideImageLoader.loadImage(CartoonResultActivity.this, result.originUrl, originImage);
                VideoLogger.infoTagged(TAG, "mResult.originUrl " + result.originUrl);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cartoon_activity_result;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy so the subscriber does not outlive the activity.
        EventBusUtil.register(this); //订阅
        if (getIntent() != null) {
            result = (CartoonResult) getIntent().getSerializableExtra("result");
        }
        // Views must be found before listeners are bound and before loadResult, since both
        // dereference them.
        initViews();
        bindClickListeners();
        loadResult();
    }

    private void initViews() {
        resultImage = findViewById(R.id.cartoon_result_image);
        originImage = findViewById(R.id.cartoon_origin_image);
        deleteMask = findViewById(R.id.cartoon_delete_mask);
        saveToAlbum = findViewById(R.id.cartoon_save_to_album);
        shareLayout = findViewById(R.id.cartoon_share_layout);
        compareImage = findViewById(R.id.cartoon_compare_img);
        resultLayout = findViewById(R.id.cartoon_result_layout);
        backView = findViewById(R.id.cartoon_result_backView);
        // Guests never see the mask, so their result is shown without the watermark and without
        // the payment entry.
        deleteMask.setVisibility(LoginRouter.isGuest() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the bind-phone prompt. Loading is hidden when the dialog is dismissed (the user goes on
     * to bind), cancelled or confirmed.
     */
    private void requestPermission() {
        LoginRouter.promptBindPhone(this, new DialogCallback() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                hideLoading();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                hideLoading();
            }

            @Override
            public void onConfirm() {
                super.onConfirm();
                hideLoading();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindClickListeners() {
        backView.setOnClickListener(this::onBackClick);
        deleteMask.setOnClickListener(this::openMainApp);
        saveToAlbum.setOnClickListener(this::onSaveClick);
        shareLayout.setOnClickListener(this::onShareClick);
        compareImage.setOnTouchListener(compareTouchListener);
    }

    private void onSaveClick(View view) {
        saveImageToAlbum();
    }

    private void onShareClick(View view) {
        shareImage();
    }

    private void onBackClick(View view) {
        finish();
    }


    /**
     * Tapping the mask routes through PayRouter.startPayment with a fixed app link; the mask is
     * removed only once BasePaySuccessEvent arrives.
     */
    private void openMainApp(View parent) {
        // 打开首页
        PayRouter.startPayment(this, "candy://daka.camera/app/main");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePaySuccess(BasePaySuccessEvent event) {
        // Runs on the main thread because it changes views, and does nothing if the views or the
        // result are missing; videoUrl is loaded straight into resultImage, without the watermark
        // composition done in loadResult.
        if (deleteMask != null && result != null && resultImage != null) {
            //支付成功,隐藏遮罩并重新加载结果图
            deleteMask.setVisibility(View.GONE);
            GlideImageLoader.loadImage(this, result.videoUrl, resultImage);
        }
    }
}
