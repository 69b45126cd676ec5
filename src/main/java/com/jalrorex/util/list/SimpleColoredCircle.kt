/*
 * Drawable that paints an anti-aliased, solid-color filled circle centred in its bounds.
 */
package com.jalrorex.util.list

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.drawable.Drawable

class SimpleColoredCircle(private val color: Int) : Drawable() {
    private val paint = Paint()

    init {
        paint.color = color
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        // The radius is half the shorter side. With 100×60 bounds the radius is 30, centred at
        // (50, 30) relative to the bounds.
        val usableWidth =
            Math.min(bounds.width(), bounds.height()) / 2f
        canvas.drawCircle(
            bounds.centerX().toFloat(), bounds.centerY().toFloat(), usableWidth, paint)
    }

    override fun getOpacity() = -1

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

}
