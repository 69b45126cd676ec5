package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * what the x and y axes share: labels, grid lines, axis line, range and label spacing.
 */
public abstract class AxisBase extends ComponentBase {

    /** Label counts above this are cut to it. */
    private static final int MAX_LABEL_COUNT = 25;

    private int mLabelCount = 6;
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean centerAxisLabels;
    private int gridColor = Color.rgb(220, 220, 220);
    private float gridLineWidth = 1f;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;
    private float spaceMin;
    private float spaceMax;
    private ValueFormatter valueFormatter;

    public int getLabelCount() {
        return mLabelCount;
    }

    /** At most 25. */
    public void setLabelCount(int count) {
        // Counts below 1 become 1 here, unlike the library, which raises any count below 2 to 2.
        mLabelCount = Math.max(1, Math.min(MAX_LABEL_COUNT, count));
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    /** Labels sit in the middle between two steps instead of on the steps. */
    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    /** Grid line width in dp. */
    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public float getGranularity() {
        return granularity;
    }

    /** The smallest step between two labels, when granularity is enabled. */
    public void setGranularity(float granularity) {
        // This leaves the switch alone, unlike the library, where setting a granularity also
        // enables it.
        this.granularity = granularity;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    /** NaN until set: the range then follows the data. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** Extra room before the first value, in axis units, when the range follows the data. */
    public float getSpaceMin() {
        return spaceMin;
    }

    public void setSpaceMin(float space) {
        spaceMin = space;
    }

    /** Extra room after the last value, in axis units, when the range follows the data. */
    public float getSpaceMax() {
        return spaceMax;
    }

    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    /** The formatter set, else whole numbers with thousands separators. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : new DefaultValueFormatter(0);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
