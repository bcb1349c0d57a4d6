/*
 * Overlays a tip view near the top of an Activity's content area and removes it after showSeconds
 * via a countdown timer. The tip text depends on a type set globally through setTipType, which
 * also stamps lastTipTime. show uses the type-specific string only within one minute of that stamp
 * and otherwise the default one. With typeNone, show does nothing until two minutes have passed.
 * If the constructor sees a finishing or destroyed activity it inflates nothing, and show then
 * returns at once because tipText is null.
 */
package com.syridor.inside.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syridor.inside.R;

/**
 * Use for guiding video-reward-ad viewers
 */
public class RewardGuideToast {

    private View toastView;
    private TextView tipText;
    private String tag = "AdToast";
    /**
     * Raw pixels: the value goes straight into layout params with no density conversion.
     */
    private int topMargin = 168;
    private int showSeconds = 10;
    /**
     * Static, so one setTipType call affects every instance. lastTipTime is 0 until set, which
     * makes the elapsed time huge and selects the default text.
     */
    private static int rewardTipType = RewardTipType.typeVideo;
    private static long lastTipTime;
    /**
     * @param activity
     * @param showSeconds 提示展示多少秒
     */
    public RewardGuideToast(Activity activity, int showSeconds) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            toastView = inflater.inflate(R.layout.rewardad_guide_toast, null);
            tipText = toastView.findViewById(R.id.toast_tip);
            this.showSeconds = showSeconds;
        }
    }

    /**
     * Call before show: the stamp taken here opens the one-minute window in which this type's text
     * is used.
     */
    public static void setTipType(int type) {
        lastTipTime = System.currentTimeMillis();
        rewardTipType = type;
    }

    /**
     * 提示类型
     */
    public interface RewardTipType{
        int typeVideo = 1;
        /**
         * 不显示
         */
        int typeNone = -1;
        int typeCle = 3;
        int typeDownTemp = 5;
        int typeSup = 4;
        int typeVirus = 6;
        int typeWeixinClean = 7;
        int typeChar = 2;

        /**
         * Same value as typeVideo, so it selects the same switch case.
         */
        int typeCompleteVideo = 1;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || tipText == null){
            return;
        }
        // Example: setTipType(typeNone) at time t, then show at t+90s gives 90000 < 120000 and
        // returns; at t+150s it shows, and because more than a minute has passed it uses the
        // default text.
        if(rewardTipType == RewardTipType.typeNone){
            boolean show = false;
            if(System.currentTimeMillis() - lastTipTime >= 1000 * 60 * 2){
                show = true;
            }
            if(!show){
                return;
            }

        }
        String tipString;
        int resId = R.string.reward_tip_default;
        // Types with no case here, including any unknown value, keep the default string.
        if(System.currentTimeMillis() - lastTipTime < 1000 * 60 * 1){
            AppLogger.object("刚设置过类别:" + rewardTipType);
            switch (rewardTipType){
                case RewardTipType.typeVideo:
                    resId = R.string.reward_tip_complete_video;
                    break;
                case RewardTipType.typeCle:
                    resId = R.string.reward_tip_cle;
                    break;
                case RewardTipType.typeSup:
                    resId = R.string.reward_tip_sup;
                    break;
                case RewardTipType.typeVirus:
                    resId = R.string.reward_tip_virus;
                    break;
                case RewardTipType.typeDownTemp:
                    resId = R.string.reward_tip_down_temp;
                    break;
                case RewardTipType.typeChar:
                    resId = R.string.reward_tip_char;
                    break;
                case RewardTipType.typeWeixinClean:
                    resId = R.string.reward_tip_weixin_clean;
                    break;
                default:
                    break;
            }
        }
        else {
            AppLogger.object("没有设置过类别");
        }
        tipString = activity.getString(resId);
        tipText.setText(tipString);

        Window window = activity.getWindow();
        if(window != null){
            View decor = window.getDecorView();
            if(decor != null){
                View contentView = decor.findViewById(android.R.id.content);
                if(contentView != null && decor instanceof ViewGroup){
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    lp.topMargin = topMargin;
                    // A view can have only one parent, so detaching it first lets show run
                    // repeatedly without addView throwing.
                    if (toastView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) toastView.getParent()).removeView(toastView);
                    }
                    ((ViewGroup)contentView).addView(toastView, lp);
                }
            }
        }

        // Total length is showSeconds × 1000 ms with 1-second ticks that do nothing; for example
        // 10 means dismiss after 10 s. The activity is rechecked because it may have finished in
        // the meantime.
        new CountDownTimer(showSeconds * 1000, 1000){

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()){
                    return;
                }
                dismiss(activity);
            }
        }.start();
    }

    /**
     * Removes the view from the content area; if the view is not attached there, removeView leaves
     * things unchanged. Any exception is printed rather than thrown.
     */
    public void dismiss(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()){
            return;
        }
        try {
            Window window = activity.getWindow();
            if(window == null){
                return;
            }
            View decor = window.getDecorView();
            if(decor == null){
                return;
            }
            View contentView = decor.findViewById(android.R.id.content);
            if(contentView == null){
                return;
            }
            if(decor instanceof ViewGroup){
                ((ViewGroup)contentView).removeView(toastView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
