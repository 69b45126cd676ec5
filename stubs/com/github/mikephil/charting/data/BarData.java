package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * the bar series of a bar chart and the width of each bar, in x units.
 */
public class BarData extends ChartData<IBarDataSet> {

    private float barWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    /**
     * Places the bars of the same index side by side: group i starts at fromX + i * group width,
     * where a group is half the group space, then each set's bar with half the bar space on either
     * side, then the other half of the group space. With two sets, bar width 0.1, bar space 0.1
     * and group space 0.6 the group width is 1.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // Fewer than two data sets are grouped here without complaint, unlike the library, which
        // throws.
        int maxEntries = 0;
        for (IBarDataSet set : getDataSets()) {
            maxEntries = Math.max(maxEntries, set.getEntryCount());
        }
        float start = fromX;
        for (int i = 0; i < maxEntries; i++) {
            start += groupSpace / 2f;
            for (IBarDataSet set : getDataSets()) {
                start += barSpace / 2f;
                if (i < set.getEntryCount()) {
                    set.getEntryForIndex(i).setX(start + barWidth / 2f);
                }
                start += barWidth + barSpace / 2f;
            }
            start += groupSpace / 2f;
        }
    }

    /** The x span of one group made by groupBars with these spaces. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return getDataSetCount() * (barWidth + barSpace) + groupSpace;
    }
}
