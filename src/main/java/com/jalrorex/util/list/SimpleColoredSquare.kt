/*
 * Drawable that paints its bounds' width and height as a solid rectangle in one color.
 */
package com.jalrorex.util.list

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.drawable.Drawable

class SimpleColoredSquare(color: Int) : Drawable() {
    private val paint: Paint = Paint()

    init {
        paint.color = color
        paint.style = Paint.Style.FILL_AND_STROKE
    }

    override fun draw(canvas: Canvas) {
        // Drawn from the canvas origin rather than bounds.left and bounds.top, so only the size of
        // the bounds is used.
        canvas.drawRect(
            0f,
            0f,
            bounds.width().toFloat(),
            bounds.height().toFloat(),
            paint,
        )
    }

    override fun getOpacity(): Int {
        return -1
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}
}
