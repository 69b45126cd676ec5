package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * one data point, x (the category position) and y (its value), with an optional payload.
 */
public class Entry {

    private float x;
    /**
     * The value is fixed once built, while the library's entries also have setY.
     */
    private final float y;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Entry(x=" + x + ", y=" + y + ")";
    }
}
