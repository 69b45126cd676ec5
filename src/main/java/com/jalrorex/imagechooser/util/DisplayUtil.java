package com.jalrorex.imagechooser.util;

import android.graphics.Point;
import android.view.Display;

/**
 * Display measurements for the image grids.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** The size of the display in pixels. */
    public static Point getDisplaySize(Display display) {
        Point size = new Point();
        // getSize writes into the point it is given, so a fresh Point is made on each call.
        display.getSize(size);
        return size;
    }
}
