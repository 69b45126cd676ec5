/*
 * Chart marker that shows an entry's data as a title and its y value as a dollar amount. A
 * coloured line beside them is tinted from colors by the highlighted x index. draw shifts the
 * marker left when, placed in the canvas's right half, it would run past the right edge. The child
 * views are looked up lazily, once each, in the inflated layout.
 */
package com.jalrorex.presentation.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.jalrorex.panywhere.presentation.R

@SuppressLint("ViewConstructor")
class CustomMarkerView(
    context: Context?,
    layoutResource: Int,
    private val colors: List<Int>
) : MarkerView(context, layoutResource) {

    override fun draw(canvas: Canvas?, posX: Float, posY: Float) {
        if (canvas == null) {
            super.draw(null, posX, posY)
        }
        val safeCanvas = canvas!!

        val canvasWidth = safeCanvas.width.toFloat()
        val halfWidth = (safeCanvas.width / 2).toFloat()
        val markerRight = posX + width + OFFSET
        
        // Example: with canvas width 1000, marker width 200 and posX 850, markerRight is 1062. The
        // marker is drawn at 788, so its right edge plus the offset lands at 1000.
        if (posX >= halfWidth && markerRight >= canvasWidth) {
            val adjustedPosX = posX - (markerRight - canvasWidth)
            super.draw(safeCanvas, adjustedPosX, posY)
        } else {
            super.draw(safeCanvas, posX, posY)
        }
    }

    private val xValue by lazy { findXValue(this) }
    private val yValue by lazy { findYValue(this) }
    private val colorLine by lazy { findColorLine(this) }

    override fun refreshContent(e: Entry, highlight: Highlight) {
        val title = e.data.toString()
        // DefaultValueFormatter(2) gives two decimals, so a y of 12.5 shows as "$12.50".
        val yValueText = String.format(
            "$%s",
            DefaultValueFormatter(2).getFormattedValue(e.y)
        )
        val index = highlight.x.toInt()
        // An x outside the list's range, such as negative or past the end, falls back to
        // primaryColor.
        val colorBox = if (index in colors.indices) colors[index] else ResourcesCompat.getColor(resources, R.color.primaryColor, null)

        xValue.text = title
        yValue.text = yValueText
        colorLine.backgroundTintList = ColorStateList.valueOf(colorBox)
        super.refreshContent(e, highlight)
    }

    companion object {
        private const val OFFSET = 12f

        private fun findColorLine(view: CustomMarkerView): View = view.findViewById(R.id.colored_line)
        private fun findXValue(view: CustomMarkerView): TextView = view.findViewById(R.id.xValue)
        private fun findYValue(view: CustomMarkerView): TextView = view.findViewById(R.id.yValue)
    }
}
