/*
 * Pulses a view by scaling X and Y together from 0.96 to 1.06 and back, forever. startPulse only
 * builds the AnimatorSet, cancelling any previous one; start must be called afterwards to play it.
 * stop cancels and drops the set, after which start does nothing until startPulse runs again.
 */
package com.syridor.inside.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class ViewPulseAnimator {
    private AnimatorSet animatorSet;

    public void stop(){
        if(animatorSet != null){
            animatorSet.cancel();
            animatorSet = null;
        }

    }

    public void startPulse(View view){
        if (view == null) {
            return;
        }

        // clearAnimation stops only legacy View animations; the previous Animator set is cancelled
        // separately below.
        view.clearAnimation();
        if(animatorSet != null){
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.96f, 1.06f, 0.96f);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatMode(ObjectAnimator.RESTART);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.96f, 1.06f, 0.96f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setRepeatMode(ObjectAnimator.RESTART);
        animatorSet.playTogether(scaleY, scaleX);
        // The set passes this duration to both children, so one pulse takes 800 ms: about 400 ms
        // growing and 400 ms shrinking. Each cycle starts at 0.96, where the last ended, so
        // RESTART loops without a jump.
        animatorSet.setDuration(800);
    }

    public void start(){
        if(animatorSet != null){
            animatorSet.start();
        }
    }


}
