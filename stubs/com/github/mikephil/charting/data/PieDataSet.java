package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * the slices of one pie.
 */
public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {

    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    public float getSliceSpace() {
        return sliceSpace;
    }

    /** The gap between slices in degrees, 0 to 20. */
    public void setSliceSpace(float degrees) {
        // The value is kept as given, while the library treats it as dp and converts it to pixels.
        sliceSpace = Math.max(0f, Math.min(20f, degrees));
    }
}
