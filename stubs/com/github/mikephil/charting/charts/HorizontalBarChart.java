package com.github.mikephil.charting.charts;

import android.content.Context;

import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * a bar chart whose bars grow left to right, one row a category, with the category labels on the
 * left and the value labels below.
 */
public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }

    @Override
    protected DataRenderer createRenderer() {
        return new HorizontalBarChartRenderer(this, mAnimator, mViewPortHandler);
    }
}
