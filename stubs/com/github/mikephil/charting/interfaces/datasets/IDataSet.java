package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * a labelled series of entries drawn in a list of colors.
 */
public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    String getLabel();

    List<Integer> getColors();

    /** The first color. */
    int getColor();

    /** The color of entry index; the colors repeat when there are fewer colors than entries. */
    int getColor(int index);

    YAxis.AxisDependency getAxisDependency();
}
