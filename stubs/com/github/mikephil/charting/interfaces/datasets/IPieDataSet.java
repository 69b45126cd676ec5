package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * the slices of a pie.
 */
public interface IPieDataSet extends IDataSet<PieEntry> {

    /** The gap between neighbouring slices, in degrees. */
    float getSliceSpace();
}
