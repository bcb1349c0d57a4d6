/*
 * Reads the task result and template extras written by startActivity, fills the preview image, the
 * wait-time tip and a 0% progress label, and then starts the view model's making flow. Status
 * codes 3, 4 and 5 open the fail, retry and cancel dialogs. Each of these dialogs dismisses the
 * other two, so only one of them is open at a time. The screen is left through exitToMain, the
 * result screen on success, or the template confirm screen when the user changes the photo. Back
 * presses and the back button lead to a dialog whose cancel button cancels the task.
 */
package com.ks.galberio.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ks.base.application.BaseActivity;
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.AdRouter;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.ks.base.views.dialog.BaseDialog;
import com.ks.galberio.R;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.entity.DakaCamWorkEntity;
import com.ks.galberio.entity.SubmitGalbeRioTaskResult;
import com.ks.galberio.viewmodel.GalbeRioMakingViewModel;

/**
 * Waiting screen for a submitted face-swap task. Progress, status dialogs, cancellation and
 * success arrive as LiveData from GalbeRioMakingViewModel.
 */
public class DakaCamSwapWaitActivity extends BaseActivity {

    private ImageView backButton;
    private TextView tip1View, tip2View, vipTip1View, vipTip2View;
    private BaseDialog cancelDialog, failDialog, retryDialog;

    /**
     * Either value may be null when its extra is missing; the template is null-checked before use,
     * and taskResult is null-checked for the wait time.
     */
    private SubmitGalbeRioTaskResult taskResult;
    private DakaCamTemplateEntity template;
    private GalbeRioMakingViewModel viewModel;
    private int backPressCount = 1;

    /**
     * Both extras are stored as Serializable and cast back under the same keys in initViews.
     */
    public static void startActivity(FragmentActivity activity, SubmitGalbeRioTaskResult data, DakaCamTemplateEntity template) {
        Intent intent = new Intent(activity, DakaCamSwapWaitActivity.class);
        intent.putExtra("result", data);
        intent.putExtra("entity", template);
        activity.startActivity(intent);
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
        return R.layout.dakacam_activity_swap_wait;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(GalbeRioMakingViewModel.class);
        if (getIntent() != null) {
            // Read before initViews and observeViewModel, because both depend on these values.
            taskResult = (SubmitGalbeRioTaskResult) getIntent().getSerializableExtra("result");
            template = (DakaCamTemplateEntity) getIntent().getSerializableExtra("entity");
        }

        initViews();
        bindClickListeners();
        observeViewModel();

        // Guests and a passed certification see the vip pair, and others see the plain pair. Both
        // pairs always receive the same text, so only visibility differs.
        if (LoginRouter.isGuest() || AppServiceHelper.isCertPassed()) {
            vipTip1View.setVisibility(View.VISIBLE);
            vipTip2View.setVisibility(View.VISIBLE);
            tip1View.setVisibility(View.GONE);
            tip2View.setVisibility(View.GONE);
        } else {
            vipTip1View.setVisibility(View.GONE);
            vipTip2View.setVisibility(View.GONE);
            tip1View.setVisibility(View.VISIBLE);
            tip2View.setVisibility(View.VISIBLE);
        }

        loadAd();
    }

    @Override
    public void onBackPressed() {
        backPressCount++;
        if (backPressCount == -100) {
            // 无需理会
        } else {
            showExitDialog();
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.back_making);
        ImageView preImg = findViewById(R.id.making_pre_img);
        tip1View = findViewById(R.id.making_tip1);
        tip2View = findViewById(R.id.making_tip2);
        vipTip1View = findViewById(R.id.making_vip_tip1);
        vipTip2View = findViewById(R.id.making_vip_tip2);

        if (template != null) {
            // The center crop runs before the rounded corners, so the 4dp corners are cut from the
            // cropped image.
            RequestOptions options = new RequestOptions().transform(new CenterCrop(),
                    new RoundedCorners(DensityUtils.dpToPx(this, 4f)));
            GlideImageLoader.loadImageWithOptions(DakaCamSwapWaitActivity.this, template.previewPic, preImg, options);
        }

        // 排队时间显示
        int totalSeconds = 59;
        if (taskResult != null) {
            totalSeconds = taskResult.waitTime;
        }
        // Falls back to 59 seconds without a task result. Above 120 seconds the time is shown in
        // whole minutes with truncation: 150 gives 2 minutes, while 120 still shows as 120
        // seconds.
        String timeTip;
        if (totalSeconds > 2 * 60) {
            timeTip = (totalSeconds / 60) + getString(R.string.dakacam_minutes);
        } else {
            timeTip = totalSeconds + getString(R.string.dakacam_second);
        }
        String fullTip = getString(R.string.dakacam_making_wait_time) + timeTip;
        SpannableString spannableString = new SpannableString(fullTip);
        // The span starts where the fixed prefix ends and runs to the end of the string, so only
        // the time part is colored.
        int start = getString(R.string.dakacam_making_wait_time).length();
        int end = fullTip.length();
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FE0870")),
                start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Both tip pairs receive the same text; the block after initViews only chooses which pair
        // is visible.
        tip2View.setText(spannableString);
        vipTip2View.setText(spannableString);
        tip1View.setText("0%");
        vipTip1View.setText("0%");
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void observeViewModel() {
        // Making starts before the observers attach; LiveData will still pass on the latest value
        // of each stream.
        viewModel.startMaking(taskResult, template);
        viewModel.progressData.observe(this, this::updateProgress);
        viewModel.cancelResult.observe(this, this::onTaskDone);
        viewModel.messageData.observe(this, this::onStatusChanged);
        viewModel.successResult.observe(this, this::navigateToResult);
    }

    private void onStatusChanged(Pair<Integer, String> data) {
        // Dismisses the loading dialog opened by the retry button first, so any status update
        // closes it.
        dismissLoadingDialog();
        // Codes other than 3, 4 and 5 only dismiss the loading dialog.
        switch (data.first) {
            case 3:
                showFailDialog(data.second);
                break;
            case 4:
                showRetryDialog(data.second);
                break;
            case 5:
                showCancelDialog(data.second);
                break;
        }
    }

    private void updateProgress(Integer p) {
        tip1View.setText(p + "%");
        vipTip1View.setText(p + "%");
    }

    private void navigateToResult(SubmitGalbeRioTaskResult data) {
        // A null success value is ignored and the screen keeps waiting.
        if (data == null) {
            return;
        }

        // Without a template, only workId is filled and the image, video and template fields stay
        // unset.
        DakaCamWorkEntity entity = new DakaCamWorkEntity();
        if (template != null) {
            entity.imageServerUrl = template.previewPic;
            entity.videoServerUrl = data.videoUrl;
            entity.templateName = template.previewName;
            entity.templateId = String.valueOf(template.id);
        }
        entity.workId = data.videoId;
        // Finishing afterwards keeps back navigation from the result screen out of this waiting
        // screen.
        DakaCamTemplateResultActivity.startActivity(this, entity, true);
        finish();
    }

    private void onTaskDone(Boolean cancelled) {
        // The Boolean is not read: any cancelResult value leaves the screen.
        exitToMain();
    }

    private void showExitDialog() {
        // This dialog is not stored in the three dialog fields, so the status dialogs do not
        // dismiss it.
        TwoButtonDialog.create(this)
                .setContentText(getString(R.string.dakacam_video_making_content))
                .setCancelText(getString(R.string.dakacam_cancel_making))
                .setConfirmText(getString(R.string.dakacam_continue_make))
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onCancel(TwoButtonDialog dialog) {
                        // Cancellation runs through the view model; this screen closes only when
                        // cancelResult emits and reaches onTaskDone.
                        viewModel.cancelMaking();
                    }

                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {

                    }
                })
                .show();
    }

    private void showFailDialog(String content) {
        if (cancelDialog != null) {
            cancelDialog.dismiss();
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        // Stored so that showCancelDialog and showRetryDialog can dismiss it.
        failDialog = TwoButtonDialog.create(this)
                .setTitleText(getString(R.string.dakacam_tips))
                .setContentText(content)
                .setCancelText(getString(R.string.dakacam_wait_make))
                .setConfirmText(getString(R.string.dakacam_change_photo))
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {
                        // Changing the photo reopens template confirmation with an empty string as
                        // the third argument and closes this screen.
                        DakaCamTemplateConfirmActivity.startActivity(DakaCamSwapWaitActivity.this, template, "");
                        finish();
                    }

                    @Override
                    public void onCancel(TwoButtonDialog dialog) {
                        // The cancel button leaves through exitToMain, which chooses between the
                        // main route and a plain finish.
                        exitToMain();
                    }
                });
        failDialog.show();
    }

    private void showCancelDialog(String content) {
        if (failDialog != null) {
            failDialog.dismiss();
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        // Its buttons match the exit dialog: cancel cancels the task, and the empty onConfirm
        // means confirm takes no action.
        cancelDialog = TwoButtonDialog.create(this)
                .setTitleText(getString(R.string.dakacam_tips))
                .setContentText(content)
                .setCancelText(getString(R.string.dakacam_cancel_making))
                .setConfirmText(getString(R.string.dakacam_continue_make))
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {

                    }

                    @Override
                    public void onCancel(TwoButtonDialog dialog) {
                        // As in the exit dialog, this screen closes once the view model reports
                        // through cancelResult.
                        viewModel.cancelMaking();
                    }
                });
        cancelDialog.show();
    }

    private void showRetryDialog(String content) {
        if (cancelDialog != null) {
            cancelDialog.dismiss();
        }
        if (failDialog != null) {
            failDialog.dismiss();
        }
        // Retry confirms by querying the status again; exit goes through exitToMain.
        retryDialog = TwoButtonDialog.create(this)
                .setTitleText(getString(R.string.dakacam_tips))
                .setContentText(content)
                .setCancelText(getString(R.string.dakacam_exit_remake))
                .setConfirmText(getString(R.string.base_click_retry))
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {
                        // The loading dialog stays up until the next messageData value, which
                        // onStatusChanged dismisses first.
                        showDefaultLoadingCancelable(true);
                        viewModel.queryMakingStatus(true);
                    }

                    @Override
                    public void onCancel(TwoButtonDialog dialog) {
                        exitToMain();
                    }
                });
        retryDialog.show();
    }

    private void exitToMain() {
        // The main route is pushed only once certification has passed; otherwise finish just
        // returns to the screen beneath.
        if (AppServiceHelper.isCertPassed()) {
            RouteNavigator.getInstance().navigate(RouteRequest.builder()
                    .setContext(this)
                    .setPath("/app/main")
                    .build());
        }
        finish();
    }

    private void loadAd() {
        ViewGroup adContainer = findViewById(R.id.making_ad_container);
        // Places a feed ad in making_ad_container, passing 1 as the third argument.
        AdRouter.showFeedAd(this, adContainer, 1);
    }
}
