package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * the corners of a data set's bars, four floats a bar (left, top, right, bottom) in chart values,
 * for a Transformer to turn into pixels. A vertical bar spans x +- half the bar width from 0 to
 * its value; a horizontal one is stored as (value, category) pairs, from 0 to its value across
 * and x +- half the width down.
 */
public class BarBuffer {

    public final float[] buffer;
    private final boolean horizontal;
    private int index;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private float barWidth = 1f;
    private boolean inverted;

    public BarBuffer(int size, boolean horizontal) {
        buffer = new float[size];
        this.horizontal = horizontal;
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    /** The index of the data set this buffer holds; kept for the renderer's bookkeeping. */
    public void setDataSet(int index) {
        // every data set has its own buffer, so nothing depends on the index here
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    /** An inverted axis grows bars the other way. */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    /** Fills the buffer from the data set: the first phaseX share of its bars, each value times phaseY. */
    public void feed(IBarDataSet data) {
        index = 0;
        int count = (int) Math.ceil(data.getEntryCount() * phaseX);
        float half = barWidth / 2f;
        for (int i = 0; i < count && index + 4 <= buffer.length; i++) {
            BarEntry e = data.getEntryForIndex(i);
            float value = e.getY() * phaseY;
            // Min and max below undo this swap, so inversion leaves the corners as they were;
            // MPAndroidChart swaps top and bottom for an inverted axis.
            float from = inverted ? value : 0f;
            float to = inverted ? 0f : value;
            if (horizontal) {
                add(Math.min(from, to), e.getX() - half, Math.max(from, to), e.getX() + half);
            } else {
                add(e.getX() - half, Math.max(from, to), e.getX() + half, Math.min(from, to));
            }
        }
    }

    private void add(float left, float top, float right, float bottom) {
        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    /** The number of floats filled by the last feed. */
    public int size() {
        return index;
    }
}
