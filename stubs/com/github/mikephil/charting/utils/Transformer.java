package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's value-to-pixel transformer (the library is not served here). A
 * point is (category x, value y). In a vertical chart x runs left to right and y bottom to top; in
 * a horizontal chart the points are stored as (value, category): the value runs left to right and
 * the category top to bottom.
 */
public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private final boolean horizontal;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler, boolean horizontal) {
        this.viewPortHandler = viewPortHandler;
        this.horizontal = horizontal;
    }

    /** The category window (xMin, xRange) and the value window (yMin, yRange) shown. */
    public void prepare(float xMin, float xRange, float yMin, float yRange) {
        this.xMin = xMin;
        this.xRange = xRange <= 0f ? 1f : xRange;
        this.yMin = yMin;
        this.yRange = yRange <= 0f ? 1f : yRange;
    }

    /** Converts pairs of chart values in place into pixel coordinates. */
    public void pointValuesToPixel(float[] pts) {
        float left = viewPortHandler.contentLeft();
        float top = viewPortHandler.contentTop();
        float width = viewPortHandler.contentRight() - left;
        float height = viewPortHandler.contentBottom() - top;
        // This stub maps values linearly, without zoom or pan. MPAndroidChart's transformer also
        // applies the view port's touch matrix.
        for (int i = 0; i + 1 < pts.length; i += 2) {
            if (horizontal) {
                float value = pts[i];
                float category = pts[i + 1];
                pts[i] = left + (value - yMin) / yRange * width;
                pts[i + 1] = top + (category - xMin) / xRange * height;
            } else {
                float category = pts[i];
                float value = pts[i + 1];
                pts[i] = left + (category - xMin) / xRange * width;
                pts[i + 1] = top + height - (value - yMin) / yRange * height;
            }
        }
    }

    /** Pixel position of one category value along the category direction. */
    public float categoryToPixel(float x) {
        float[] pt = horizontal ? new float[]{yMin, x} : new float[]{x, yMin};
        pointValuesToPixel(pt);
        return horizontal ? pt[1] : pt[0];
    }

    /** Pixel position of one value along the value direction. */
    public float valueToPixel(float y) {
        float[] pt = horizontal ? new float[]{y, xMin} : new float[]{xMin, y};
        pointValuesToPixel(pt);
        return horizontal ? pt[0] : pt[1];
    }
}
