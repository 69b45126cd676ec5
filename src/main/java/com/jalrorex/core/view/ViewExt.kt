package com.jalrorex.core.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Renders the ViewGroup into a Bitmap.
 * The ViewGroup does not need to be attached to a Layout Container. The ViewGroup needs to be inflated only.
 */
fun ViewGroup.getBitmapFromLayout(
    layoutWidth: Int
): Bitmap? {
    try {
        // Assigning layout params here overrides any the inflated view already had, so the width
        // passed in always wins.
        this.layoutParams = ViewGroup.LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Width is measured EXACTLY at layoutWidth while height is UNSPECIFIED, so the bitmap
        // grows to fit all content rather than clipping.
        this.measure(
            View.MeasureSpec.makeMeasureSpec(this.layoutParams.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(this.layoutParams.height, View.MeasureSpec.UNSPECIFIED)
        )
        // Layout must run after measure, otherwise width and height stay zero and createBitmap
        // throws, which makes this return null.
        this.layout(0, 0, this.measuredWidth, this.measuredHeight)
        // RGB_565 stores no alpha, so transparent areas of the view render as black in the bitmap.
        val bitmap = Bitmap.createBitmap(
            this.width,
            this.height,
            Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        this.draw(canvas)
        return bitmap
    } catch (exception: Exception) {
        /*
        Any failure while laying out or drawing the view yields null
         */
        return null
    }
}

/**
* Displays a TextView if the text parameter is not null or blank, or hides it
* */
fun TextView.textOrGone(text: CharSequence?) {
    // Blank text such as "  " hides the view just like null, and the previous text is left in
    // place.
    if (text.isNullOrBlank()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.text = text
    }
}

/**
 * Displays a TextView if the text parameter is not null or blank, or makes it invisible
 * */
fun TextView.textOrInvisible(text: CharSequence?) {
    // INVISIBLE keeps the view's space in the layout, unlike textOrGone.
    if (text.isNullOrBlank()) {
        this.visibility = View.INVISIBLE
    } else {
        this.visibility = View.VISIBLE
        this.text = text
    }
}
