package com.jalrorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * A grid of colour swatches, a fixed number a row, with the selected colour checked. Call
 * {@link #init} once, then {@link #drawPalette} each time the colours or the selection change.
 */
public class ColorPickerPalette extends TableLayout {

    /**
     * With the default of 1, drawPalette before init lays out one swatch per row.
     */
    private int columns = 1;
    private ColorPickerSwatch.OnColorSelectedListener listener;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets how many swatches make a row and who is told of the chosen colour. */
    public void init(int columns, ColorPickerSwatch.OnColorSelectedListener listener) {
        // Values below 1 become 1, so `i % columns` never divides by zero.
        this.columns = Math.max(1, columns);
        this.listener = listener;
        setStretchAllColumns(true);
    }

    /** Redraws the swatches of {@code colors}; the one equal to {@code selectedColor} is checked. */
    public void drawPalette(int[] colors, int selectedColor) {
        // Old swatches go first. Null colours leave the palette empty.
        removeAllViews();
        if (colors == null) {
            return;
        }
        TableRow row = null;
        for (int i = 0; i < colors.length; i++) {
            // A new row starts every `columns` swatches: 7 colours at 3 per row give rows of 3, 3
            // and 1. Since i = 0 starts a row, row is never null below.
            if (i % columns == 0) {
                row = new TableRow(getContext());
                addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            ColorPickerSwatch swatch = new ColorPickerSwatch(getContext(), colors[i], colors[i] == selectedColor, listener);
            // Zero width with weight 1 makes the swatches in a row share its width equally.
            row.addView(swatch, new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
