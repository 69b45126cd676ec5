package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * a value axis, on the left or the right of a bar chart.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency dependency;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }

    /** Whether the axis starts at 0 (the same as an axis minimum of 0). */
    public void setStartAtZero(boolean startAtZero) {
        setAxisMinimum(startAtZero ? 0f : Float.NaN);
    }
}
