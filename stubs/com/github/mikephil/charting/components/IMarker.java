package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * what a chart draws beside the entry a tap highlighted.
 */
public interface IMarker {

    /** Called with the highlighted entry before each draw. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker with its top left corner at posX, posY. */
    void draw(Canvas canvas, float posX, float posY);
}
