/*
 * Builds a share sheet in code each time it is shown and anchors it to the bottom of the screen.
 * show() first lets the dialog create its layout. populateContent() then replaces any earlier
 * board inside the container, and playEnterAnimation() slides the container in and records it as
 * boardView. Tapping a channel passes a numeric code to the config's platformSelector and
 * dismisses; tapping the background, the content area or the close button only dismisses.
 * dismiss() is overridden to play a slide-out and dim fade, and only the animation's end or cancel
 * listener calls the real Dialog.dismiss().
 */
package com.dorbeno.share.sharelib.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ks.base.utils.ScreenUtils;
import com.dorbeno.share.R;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.ResUtil;
import com.syridor.common.VideoLogger;

public class ShareBoardDialog extends Dialog {

    private ShareBuilder config;

    private RelativeLayout container;
    /**
     * Set by playEnterAnimation(); while it is null, dismissing skips the exit animation and
     * closes at once.
     */
    private View boardView;
    /**
     * Board added by the last populateContent() call, kept so the next call can remove it and
     * repeated shows don't stack boards.
     */
    private View addedBoard;


    private boolean animated;

    public ShareBoardDialog(@NonNull Activity context, ShareBuilder config) {
        super(context, R.style.ShareDialog);
        setCanceledOnTouchOutside(true);
        this.config = config;
        if (config != null) {
            animated = config.showLoading;
        }

        Window window = getWindow();
        if (window != null) {
            // Gravity BOTTOM anchors the dialog window to the bottom edge of the screen.
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindowFlags();
        setContentView(R.layout.share_board);

        // Must follow setContentView, because findViewById returns null before the layout exists
        // and setting listeners would then throw.
        bindViews();
    }

    private void setupWindowFlags() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        // The layout flags let the content extend under the status bar, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 设置透明
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private void bindViews() {
        container = findViewById(R.id.news_share_container);
        // Both the full-screen container and the inner content area dismiss on tap; channel cells
        // and the close button get their own listeners when the board is built.
        container.setOnClickListener(this::onBackgroundClicked);
        findViewById(R.id.ll_content).setOnClickListener(this::onContentClicked);
    }

    @Override
    public void show() {
        // super.show() comes first because the first show runs onCreate, which binds container;
        // without it populateContent would find container null and build nothing.
        super.show();

        // Runs on every show(). The board added by an earlier show() is removed before a new one is added.
        populateContent();
        playEnterAnimation();

    }

    /**
     * True only when the channel list exists and has at least one entry.
     */
    public boolean hasShareTargets() {
        return TemplateShareAction.getShareChannels() != null && !TemplateShareAction.getShareChannels().isEmpty();
    }

    public boolean isShowingSafely() {
        // Both conditions must hold: the base context behind the dialog's context passes
        // ApplicationHolder's validity check, and the dialog is showing. Every real dismiss is
        // guarded by this check.
        return ApplicationHolder.isContextValid(((ContextWrapper) getContext()).getBaseContext()) && isShowing();
    }

    @Override
    public void dismiss() {
        // Only a showing dialog with a valid context gets the exit animation; otherwise the call
        // does nothing, and any exception is printed rather than thrown.
        try {
            if (isShowingSafely()) {
                playExitAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playExitAnimation() {
        View board = boardView;
        // Before the first enter animation there is nothing to slide out, so the dialog closes
        // directly.
        if (board == null) {
            if (isShowingSafely()) {
                super.dismiss();
            }
            return;
        }

        // The board moves from its resting place to 10 px past its own height, fully off the
        // bottom edge; for a 600 px board that is 0 to 610.
        ObjectAnimator translateDown = ObjectAnimator.ofFloat(board, "translationY", 0, board.getHeight() + 10);
        // This view is never attached; the ALPHA animation drives the window dim amount from 0.6
        // to 0 through its setAlpha.
        DimOverlayView dimView = new DimOverlayView(getContext(), getWindow());
        ObjectAnimator overlayFade = ObjectAnimator.ofFloat(dimView, View.ALPHA, 0.6F, 0F);

        AnimatorSet animSet = new AnimatorSet();
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (isShowingSafely()) {
                    // ShareBoardDialog.super.dismiss() bypasses the overridden dismiss(), which
                    // would otherwise start another exit animation instead of closing.
                    ShareBoardDialog.super.dismiss();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isShowingSafely()) {
                    ShareBoardDialog.super.dismiss();
                }
            }
        };
        animSet.addListener(listener);
        // Both animators run together for 200 ms, and the dialog closes from the end listener, or
        // from the cancel listener if the set is cancelled.
        animSet.play(translateDown).with(overlayFade);
        animSet.setDuration(200L);
        animSet.start();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onBackgroundClicked(View view) {
        dismiss();
    }

    private void onContentClicked(View view) {
        dismiss();
    }

    private void onShareItemClick(SharePlatform type, View view) {
        // If the activity held by the config is no longer alive, the sheet closes without
        // notifying the selector.
        if (!ApplicationHolder.isActivityAlive(config.activity)) {
            dismiss();
            return;
        }
        if (config != null && config.platformSelector != null) {
            int shareTypeCode = getShareTypeCode(type);
            config.platformSelector.onSelect(shareTypeCode);
        }
        dismiss();
    }

    /**
     * Traced mapping: DOU_YIN gives 4, WECHAT gives 1, WECHAT_CIRCLE gives 3, and any other
     * platform falls back to 1.
     */
    private int getShareTypeCode(SharePlatform type) {
        if (type == SharePlatform.DOU_YIN) {
            return 4;
        } else if (type == SharePlatform.WECHAT) {
            return 1;
        } else if (type == SharePlatform.WECHAT_CIRCLE) {
            return 3;
        }
        return 1;
    }

    private void playEnterAnimation() {
        // Let the window fill the screen
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Stretching the window to MATCH_PARENT in both directions makes the container, and
            // its background tap target, cover the whole screen.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        // The container rises from 360 px below to 15 px above its rest with deceleration, then
        // settles back to 0.
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(container, "translationY", 360, -15);
        slideUp.setInterpolator(new DecelerateInterpolator());
        slideUp.setDuration(200L);
        ObjectAnimator slideDown = ObjectAnimator.ofFloat(container, "translationY", -15, 0);
        slideDown.setDuration(200L);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(container, View.ALPHA, 0, 1f);
        fadeIn.setDuration(400L);
        AnimatorSet set = new AnimatorSet();
        // with(fadeIn) attaches to slideUp, the animator passed to play(), so the 400 ms fade
        // starts with the rise and spans both 200 ms slide phases.
        set.play(slideUp).before(slideDown)
                .with(fadeIn);
        set.start();
        // Recorded here so that playExitAnimation has a view to slide out.
        this.boardView = container;
    }

    private void populateContent() {
        // Before onCreate has bound container there is nowhere to add the board, so nothing is
        // built.
        if (container == null) {
            return;
        }
        if (addedBoard != null) {
            container.removeView(addedBoard);
            addedBoard = null;
        }

        // Every board view is created with the application context rather than the dialog's
        // context.
        LinearLayout boardRoot = new LinearLayout(ApplicationHolder.getApplication());
        boardRoot.setOrientation(LinearLayout.VERTICAL);

        boardRoot.setBackgroundResource(R.drawable.share_board_bg);

        // add title
        TextView titleView = new TextView(ApplicationHolder.getApplication());
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // setPadding takes pixels, so these are 12 px above and 10 px below the title.
        titleView.setPadding(0, 12, 0, 10);
        titleView.setText(R.string.share_to);
        titleView.setTextColor(Color.parseColor("#2E2E2E"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        boardRoot.addView(titleView, titleParams);

        LinearLayout[] rows = createShareRows();
        // Each non-null row is followed by a divider, so the close button always sits below a
        // divider line.
        for (LinearLayout row : rows) {
            if (row != null) {
                boardRoot.addView(row);
                boardRoot.addView(createDivider());
            }
        }

        // add close button
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48);
        boardRoot.addView(createCloseButton(), closeParams);

        // add root layout to container
        container.addView(boardRoot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addedBoard = boardRoot;
    }

    private LinearLayout[] createShareRows() {
        // itemCount counts the image and copy flags, 0 to 2; templateCount is the channel count
        // capped at 4, or 0 when template actions are off. The larger of the two chooses the cell
        // width.
        int itemCount = 0;
        if (config.forceImage) {
            itemCount++;
        }
        if (config.allowCopy) {
            itemCount++;
        }
        boolean shouldShowTemplateActions = config.finishAfter && TemplateShareAction.isEnabled();
        int templateCount = shouldShowTemplateActions
                ? Math.min(TemplateShareAction.getShareChannels().size(), 4) : 0;
        int rowCount = Math.max(itemCount, templateCount);

        int screenWidth = ScreenUtils.getScreenWidth();
        // At 4 or fewer, each cell gets a quarter of the width minus 56 px, in int division: a
        // 1080 px screen gives (1080-56)/4 = 256. Above 4, the width minus base_50dp is divided by
        // 4.6.
        double size = rowCount <= 4 ? (screenWidth - 56) / 4 : (screenWidth - ResUtil.getDimenPixelSize(com.ks.base.R.dimen.base_50dp)) / 4.6;
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams((int) size, 94);

        LinearLayout row1 = new LinearLayout(ApplicationHolder.getApplication());
        row1.setPadding(18, 0, 18, 0);
        row1.setOrientation(LinearLayout.HORIZONTAL);

        String shareTitle;
        int iconRes;
        ShareBoardCell shareItem;
        // The loop walks every channel in the list, not only the first four counted above, and all
        // cells go into this single row.
        for (SharePlatform type : TemplateShareAction.getShareChannels()) {
            if (type == SharePlatform.WECHAT) {
                shareTitle = ResUtil.getStringRes(R.string.share_wechat);
                iconRes = R.mipmap.icon_wei_xin;
                shareItem = new ShareBoardCell(ApplicationHolder.getApplication());
                shareItem.setLayoutParams(itemLayoutParams);
                shareItem.setText(shareTitle);
                shareItem.setImage(iconRes);
            } else if (type == SharePlatform.WECHAT_CIRCLE) {
                shareTitle = ResUtil.getStringRes(R.string.share_wechat_circle);
                iconRes = R.mipmap.icon_friend_circle;
                shareItem = new ShareBoardCell(ApplicationHolder.getApplication());
                shareItem.setLayoutParams(itemLayoutParams);
                shareItem.setText(shareTitle);
                shareItem.setImage(iconRes);
            } else if (type == SharePlatform.DOU_YIN) {
                shareTitle = ResUtil.getStringRes(R.string.share_dy);
                iconRes = R.mipmap.icon_dou_yin;
                shareItem = new ShareBoardCell(ApplicationHolder.getApplication());
                shareItem.setLayoutParams(itemLayoutParams);
                shareItem.setText(shareTitle);
                shareItem.setImage(iconRes);
            } else {
                // Unsupported platforms are logged and yield null, which addShareItem ignores, so
                // they leave no empty cell.
                shareItem = null;
                VideoLogger.warn("不支持分享类型为" + type);
            }

            addShareItem(row1, shareItem, type);
        }
        // Always a one-element array, so the board gets exactly one row and one divider.
        return new LinearLayout[]{row1};
    }

    private void addShareItem(LinearLayout container, ShareBoardCell item, SharePlatform platform) {
        if (item == null) {
            return;
        }

        // The lambda captures platform, so each cell reports its own channel to onShareItemClick.
        item.setOnClickListener(view -> {
            onShareItemClick(platform, view);
        });

        if (container != null) {
            container.addView(item);
        }
    }

    private View createDivider() {
        FrameLayout.LayoutParams divideParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
        View dividerView = new View(ApplicationHolder.getApplication());
        dividerView.setBackgroundColor(Color.parseColor("#eeeeee"));
        divideParams.setMargins(0, 16, 0, 0);
        dividerView.setLayoutParams(divideParams);
        return dividerView;
    }

    private View createCloseButton() {
        // Inflated with a null parent, so the layout's root parameters are dropped and
        // populateContent supplies full width and a 48 px height.
        View closeButton = LayoutInflater.from(ApplicationHolder.getApplication()).inflate(R.layout.share_more_close, null);
        closeButton.setOnClickListener(view -> {
            onCloseClicked(view);
        });

        return closeButton;
    }

}
