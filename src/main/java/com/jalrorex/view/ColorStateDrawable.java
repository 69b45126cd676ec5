/*
 * Layered drawable that tints all of its layers with one color and switches to a darker tint while
 * it is pressed or focused.
 */
package com.jalrorex.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

public class ColorStateDrawable extends LayerDrawable {
    /**
     * Scales the HSV brightness, so a color with brightness 1.0 ends at 0.7 and one at 0.5 ends at
     * 0.35.
     */
    private static final float pressedDarkenFactor = 0.7f;
    private int color;

    public ColorStateDrawable(Drawable[] layers, int color) {
        super(layers);
        this.color = color;
    }

    private static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= pressedDarkenFactor;
        // HSVToColor returns an opaque color, so any alpha in the input color is dropped.
        color = Color.HSVToColor(hsv);
        return color;
    }

    @Override
    public boolean isStateful() {
        // Reporting itself as stateful is what makes the framework call onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressedOrFocused = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
                pressedOrFocused = true;
                break;
            }
        }
        if (pressedOrFocused) {
            // SRC_ATOP keeps each layer's alpha and replaces its color, so the shapes keep their
            // outlines. A new filter is built on each state change.
            super.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(darkenColor(color), BlendModeCompat.SRC_ATOP));
        } else {
            super.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
        }
        return super.onStateChange(states);
    }
}
