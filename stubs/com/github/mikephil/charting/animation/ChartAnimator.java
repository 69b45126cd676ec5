package com.github.mikephil.charting.animation;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Stand-in for MPAndroidChart's animator (the library is not served here): it runs the x and y
 * phases of a chart from 0 to 1. Renderers scale what they draw by the phases, so a chart grows
 * in while an animation runs; with no animation both phases stay 1.
 */
public class ChartAnimator {

    private final ValueAnimator.AnimatorUpdateListener listener;
    private float phaseX = 1f;
    private float phaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        this.listener = listener;
    }

    public float getPhaseX() {
        return phaseX;
    }

    public float getPhaseY() {
        return phaseY;
    }

    public void setPhaseX(float phase) {
        phaseX = phase;
    }

    public void setPhaseY(float phase) {
        phaseY = phase;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        start("phaseX", durationMillisX, new LinearInterpolator());
        start("phaseY", durationMillisY, new LinearInterpolator());
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        start("phaseY", durationMillis, easing);
    }

    private void start(String phase, int durationMillis, TimeInterpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, phase, 0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(interpolator);
        if (listener != null) {
            animator.addUpdateListener(listener);
        }
        animator.start();
    }
}
