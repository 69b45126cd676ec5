/*
 * A bar chart that draws each bar, and its shadow column when shadows are on, as a rounded
 * rectangle. setRadius swaps in a renderer that fills the library's bar buffer with four pixel
 * coordinates per bar, then draws the bars left to right, skipping those left of the content area
 * and stopping at the first one past its right edge.
 */
package com.jalrorex.presentation.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * A vertical bar chart whose bars have rounded corners; [setRadius] sets the corner radius (the
 * horizontal charts use [RoundedHorizontalBarChartRenderer] instead).
 */
class RoundedBarChart(context: Context) : BarChart(context) {

    fun setRadius(radius: Int) {
        // Each call builds a new renderer, so the radius set last wins; the value is used as
        // canvas pixels for both corner axes.
        renderer = RoundedBarChartRenderer(this, animator, viewPortHandler, radius.toFloat())
    }

    /** Draws each bar (and its shadow) as a rounded rectangle; a radius of zero or less draws plain ones. */
    private class RoundedBarChartRenderer(
        chart: BarDataProvider,
        animator: ChartAnimator,
        viewPortHandler: ViewPortHandler,
        private val radius: Float,
    ) : BarChartRenderer(chart, animator, viewPortHandler) {

        override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
            val trans = mChart.getTransformer(dataSet.axisDependency)
            mShadowPaint.color = dataSet.barShadowColor
            val buffer = mBarBuffers[index]
            buffer.setPhases(mAnimator.phaseX, mAnimator.phaseY)
            buffer.setDataSet(index)
            buffer.setBarWidth(mChart.barData.barWidth)
            buffer.setInverted(mChart.isInverted(dataSet.axisDependency))
            buffer.feed(dataSet)
            // From here the buffer holds left, top, right and bottom in pixels for each bar, four
            // floats per entry.
            trans.pointValuesToPixel(buffer.buffer)

            var j = 0
            while (j < buffer.size()) {
                val bar = RectF(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3])
                j += 4
                // A bar whose right edge is left of the content area is skipped; the break below
                // assumes every later bar lies further right.
                if (!mViewPortHandler.isInBoundsLeft(bar.right)) continue
                if (!mViewPortHandler.isInBoundsRight(bar.left)) break
                if (mChart.isDrawBarShadowEnabled) {
                    // The shadow spans the full content height at the bar's width and is drawn
                    // first, so the bar covers it.
                    drawBar(c, RectF(bar.left, mViewPortHandler.contentTop(), bar.right, mViewPortHandler.contentBottom()), mShadowPaint)
                }
                // j has already moved past this bar, so j / 4 - 1 is its index: the third bar
                // starts at j = 8, j becomes 12, and 12 / 4 - 1 = 2.
                mRenderPaint.color = dataSet.getColor(j / 4 - 1)
                drawBar(c, bar, mRenderPaint)
            }
        }

        private fun drawBar(c: Canvas, rect: RectF, paint: android.graphics.Paint) {
            // A radius of zero or less falls back to a plain rectangle.
            if (radius <= 0f) c.drawRect(rect, paint) else c.drawRoundRect(rect, radius, radius, paint)
        }
    }
}
