/*
 * Shows a result notice for a task over the current Activity's content view. setData attaches the
 * view, loads the cover through Glide with a center crop and rounded corners, and sets success or
 * failure text. Close, a tap on the content, or the hosting activity's ON_DESTROY all call
 * dismiss, which removes the view from the same container that getContainer finds. Each
 * getContainer call also registers a lifecycle observer on the activity. Tapping the content opens
 * the work result screen for a successful task. For a failed task it finishes every stacked
 * activity except the one whose simple name is DakaCamMainActivity, then routes to a fixed path.
 */
package com.ks.videoedit.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ks.base.application.BaseApplication;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.utils.GlideImageLoader;
import com.ks.videoedit.R;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.ui.DakaCamWorkResultActivity;
import com.syridor.common.VideoLogger;

import java.util.List;

public class ResultNotifyView extends FrameLayout {

    private TextView stateText;
    private TextView tipsText;
    private ImageView coverImage;
    private CustomTaskEntity task;

    public ResultNotifyView(Context context) {
        this(context, null);
    }

    public ResultNotifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultNotifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Without a task this only dismisses. Navigation also needs the Context to be an Activity;
     * otherwise the view is just dismissed.
     */
    private void onContentClicked(View v) {
        if (task == null) {
            dismiss();
            return;
        }
        if (getContext() instanceof Activity) {
            Activity act = (Activity) getContext();
            if (task.isSuccess()) {
                DakaCamWorkResultActivity.startActivity(act, task);
            } else {
                // Activities are matched by simple class name. They are finished before the route
                // request is sent.
                List<Activity> activityStacks = BaseApplication.getInstance().getActivityStack();
                if (activityStacks != null) {
                    for (Activity activity:activityStacks){
                        if (!TextUtils.equals(activity.getClass().getSimpleName(), "DakaCamMainActivity")) {
                            activity.finish();
                        }
                    }
                }
                RouteRequest request = RouteRequest.builder()
                        .context(act)
                        .path("candy://daka.camera/app/main?tab=2")
                        .build();
                AppServiceHelper.route(request);
            }
        }
        // Runs after navigation on every path, so the notice never outlives a tap.
        dismiss();
    }
    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            dismiss();
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with this view as the root, so the layout's children are attached directly and
        // can be found through this.
        View task_view = inflater.inflate(R.layout.dakacam_custom_result_notify, this);
        CardView content = task_view.findViewById(R.id.making_finish_content);
        tipsText = task_view.findViewById(R.id.making_finish_tips);
        coverImage = task_view.findViewById(R.id.making_finish_pre_img);
        stateText = task_view.findViewById(R.id.making_finish_state);
        ImageView close = findViewById(R.id.making_finish_close);

        //click close
        close.setOnClickListener(v -> onCloseClicked(v));
        content.setOnClickListener(v -> onContentClicked(v));

    }

    //获取可移除的ViewGroup
    private ViewGroup getContainer() {
        if (!(getContext() instanceof Activity)) {
            //未知的容器
            return null;
        }
        FragmentActivity activity = (FragmentActivity) getContext();
        // A new observer is added on every call, and both setData and dismiss call this method.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> onLifecycleEvent(source, event));
        Window window = activity.getWindow();
        if (window == null) {
            return null;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            return null;
        }
        View source = decorView.findViewById(android.R.id.content);
        if (!(decorView instanceof ViewGroup)) {
            return null;
        }

        return (ViewGroup) source;
    }

    /**
     * No-op when no container is found.
     */
    public void dismiss() {
        ViewGroup root = getContainer();
        if (root != null) {
            root.removeView(this);
        }
    }

    /**
     * Call once per view: addView throws IllegalStateException for a view that already has a
     * parent. A null task or a missing container only dismisses.
     */
    public void setData(CustomTaskEntity task) {
        if (task == null) {
            VideoLogger.logObject("自定义：-通-知-悬-浮窗-结-构-体-为-空-");
            dismiss();
            return;
        }
        ViewGroup container = getContainer();
        if (container == null) {
            //未知的容器
            dismiss();
            return;
        }
        container.addView(this);
        this.task = task;
        // RoundedCorners takes this radius in pixels.
        int radius = 10;
        com.bumptech.glide.request.RequestOptions options = GlideImageLoader.defaultPlaceholderOptions()
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(radius));
        GlideImageLoader.loadImageWithOptions(getContext(), task.coverUrl, coverImage, options);
        if(task.isSuccess()) {
            stateText.setText(R.string.make_success);
            tipsText.setText(R.string.custom_work_finish);
        } else {
            stateText.setText(R.string.custom_failed);
            String msg = task.msg;
            // The task's own msg is shown when present. A null or empty msg falls back to the
            // default failure text.
            if (TextUtils.isEmpty(msg)) {
                tipsText.setText(R.string.custom_work_fail);
            } else {
                tipsText.setText(msg);
            }
        }
    }
}
