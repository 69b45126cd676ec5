/*
 * Hands out colored square and circle drawables, creating each one at most once per color and
 * reusing it after that. Each shape has its own map keyed by the ARGB int, so a square and a
 * circle of the same color are separate entries.
 */
package com.jalrorex.util.list;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InventoryBackgroundCache {
    @NotNull
    private final Map<Integer, Drawable> squareDrawables = new LinkedHashMap<>();
    @NotNull
    private final Map<Integer, Drawable> circleDrawables = new LinkedHashMap<>();

    @NotNull
    public final Drawable getSquareDrawableForColor(@Nullable Integer colorInt) {
        // A null color falls back to gray
        int color = colorInt != null ? colorInt : Color.GRAY;
        // A null color and an explicit gray share one entry. All callers asking for one color get
        // the same instance, so changing its bounds or alpha affects every view that uses it.
        Integer key = Integer.valueOf(color);
        Map<Integer, Drawable> drawables = this.squareDrawables;
        Drawable drawable = drawables.get(key);
        if (drawable == null) {
            drawable = new SimpleColoredSquare(color);
            drawables.put(key, drawable);
        }
        return drawable;
    }

    @NotNull
    public final Drawable getCircleDrawableForColor(@Nullable Integer colorInt) {
        // A null color falls back to gray
        int color = colorInt != null ? colorInt : Color.GRAY;
        Integer key = Integer.valueOf(color);
        Map<Integer, Drawable> drawables = this.circleDrawables;
        Drawable drawable = drawables.get(key);
        if (drawable == null) {
            drawable = new SimpleColoredCircle(color);
            drawables.put(key, drawable);
        }
        return drawable;
    }
}
