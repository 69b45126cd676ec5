package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * a series of bars.
 */
public interface IBarDataSet extends IDataSet<BarEntry> {

    /** The color of the full-height shadow behind each bar, when the chart draws shadows. */
    int getBarShadowColor();
}
