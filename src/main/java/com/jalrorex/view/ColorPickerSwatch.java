package com.jalrorex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ban.card.payanywhere.databinding.ColorPickerSwatchBinding;

/**
 * One round colour of a {@link ColorPickerPalette}: a check mark shows on the selected colour, and
 * a tap reports the colour to the listener.
 */
public class ColorPickerSwatch extends FrameLayout implements View.OnClickListener {

    /** Told which colour the user tapped. */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int color;
    private final OnColorSelectedListener listener;

    /**
     * checked is fixed at construction. A new selection needs the palette to redraw.
     */
    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.listener = listener;
        // Inflated with this view as the parent, so the layout is attached to the swatch.
        ColorPickerSwatchBinding binding = ColorPickerSwatchBinding.inflate(LayoutInflater.from(context), this);
        // The swatch darkens while pressed, like a button.
        binding.colorPickerSwatch.setImageDrawable(new ColorStateDrawable(new Drawable[]{new ShapeDrawable(new OvalShape())}, color));
        binding.colorPickerCheckmark.setVisibility(checked ? View.VISIBLE : View.GONE);
        setOnClickListener(this);
    }

    public int getColor() {
        return color;
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps do nothing.
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }
}
