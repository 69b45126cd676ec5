package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Stand-in for MPAndroidChart's view port (the library is not served here): the chart's size and
 * the content rectangle inside it where the data is drawn, after the offsets for labels, legend
 * and extra space.
 */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private float chartWidth;
    private float chartHeight;

    /**
     * This stub does not recompute the content rectangle here, unlike MPAndroidChart; call
     * restrainViewPort afterwards.
     */
    public void setChartDimens(float width, float height) {
        chartWidth = width;
        chartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        contentRect.set(offsetLeft, offsetTop,
                Math.max(offsetLeft, chartWidth - offsetRight),
                Math.max(offsetTop, chartHeight - offsetBottom));
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public float contentTop() {
        return contentRect.top;
    }

    public float contentBottom() {
        return contentRect.bottom;
    }

    public float contentLeft() {
        return contentRect.left;
    }

    public float contentRight() {
        return contentRect.right;
    }

    /** Whether a point at x is not left of the content (half a pixel of slack). */
    public boolean isInBoundsLeft(float x) {
        return contentRect.left <= x + 0.5f;
    }

    /** Whether a point at x is not right of the content (half a pixel of slack). */
    public boolean isInBoundsRight(float x) {
        return x - 0.5f <= contentRect.right;
    }
}
