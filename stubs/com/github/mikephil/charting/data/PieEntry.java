package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * one slice: its value, a label and an optional payload.
 */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value) {
        this(value, null, null);
    }

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
