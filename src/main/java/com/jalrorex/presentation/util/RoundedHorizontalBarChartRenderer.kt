package com.jalrorex.presentation.util

import android.graphics.Canvas
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.buffer.BarBuffer
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * A horizontal bar chart renderer that draws bars with rounded corners.
 *
 * The radius of the rounded corners can be set and defaults to 5.
 */
class RoundedHorizontalBarChartRenderer : HorizontalBarChartRenderer {

    companion object {
        private const val DEFAULT_RADIUS = 5f

        // From the BarBuffer class
        private const val BUFFER_STRIDE = 4
        /**
         * Each bar takes four floats in the buffer in the order left, top, right, bottom, so these
         * offsets index from the bar's first float.
         */
        private const val RIGHT_X_OFFSET = 2
        private const val TOP_Y_OFFSET = 1
        private const val BOTTOM_Y_OFFSET = 3
    }

    /**
     * A radius of zero or less draws plain rectangles instead of rounded ones.
     */
    private var rightRadius: Float = DEFAULT_RADIUS

    constructor(
        chart: BarDataProvider?,
        animator: ChartAnimator?,
        viewPortHandler: ViewPortHandler?
    ) : super(chart, animator, viewPortHandler)

    /**
     * Takes effect on the next draw; both radii of every corner use this value, so all four
     * corners are rounded, not only the right ones.
     */
    fun setRightRadius(radius: Float) {
        rightRadius = radius
    }

    /**
     * Mirrors the base renderer's bar loop but swaps drawRect for drawRoundRect when a radius is
     * set.
     */
    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        val trans: Transformer = mChart.getTransformer(dataSet.axisDependency)
        mShadowPaint.color = dataSet.barShadowColor

        val phaseX: Float = mAnimator.phaseX
        val phaseY: Float = mAnimator.phaseY

        // initialize the buffer
        val buffer: BarBuffer = mBarBuffers[index]
        // The phases scale the bar values while an animation runs, so they must be set before feed
        // fills the buffer.
        buffer.setPhases(phaseX, phaseY)
        buffer.setDataSet(index)
        buffer.setBarWidth(mChart.barData.barWidth)
        buffer.setInverted(mChart.isInverted(dataSet.axisDependency))
        buffer.feed(dataSet)

        // Converts the buffer from chart values to screen pixels in place; the bounds checks below
        // compare pixel coordinates.
        trans.pointValuesToPixel(buffer.buffer)

        // if multiple colors
        if (dataSet.colors.size > 1) {

            var j = 0
            while (j < buffer.size()) {

                // only perform the following if bar is on screen
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + RIGHT_X_OFFSET])) {
                    j += BUFFER_STRIDE
                    continue
                }

                // if our buffer is to high we can stop
                // no more bar can appear here as they stack up over each other
                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) break

                if (mChart.isDrawBarShadowEnabled) {

                    // only round the shadow corners when a radius is set
                    if (rightRadius <= 0f) {
                        c.drawRect(
                            mViewPortHandler.contentLeft(),
                            buffer.buffer[j + TOP_Y_OFFSET],
                            mViewPortHandler.contentRight(),
                            buffer.buffer[j + BOTTOM_Y_OFFSET],
                            mShadowPaint
                        )
                    } else {
                        // The shadow fills the full content width between the bar's top and
                        // bottom edges.
                        val rectF = RectF(
                            mViewPortHandler.contentLeft(),
                            buffer.buffer[j + TOP_Y_OFFSET],
                            mViewPortHandler.contentRight(),
                            buffer.buffer[j + BOTTOM_Y_OFFSET]
                        )
                        c.drawRoundRect(rectF, rightRadius, rightRadius, mShadowPaint)
                    }
                }

                // Set the color for the currently drawn value. If the index is
                // out of bounds, reuse colors.
                mRenderPaint.color = dataSet.getColor(j / BUFFER_STRIDE)

                // Round the bar corners when a radius is set.
                if (rightRadius <= 0f) {
                    c.drawRect(
                        buffer.buffer[j],
                        buffer.buffer[j + TOP_Y_OFFSET],
                        buffer.buffer[j + RIGHT_X_OFFSET],
                        buffer.buffer[j + BOTTOM_Y_OFFSET],
                        mRenderPaint
                    )
                } else {
                    val rectF = RectF(
                        buffer.buffer[j],
                        buffer.buffer[j + TOP_Y_OFFSET],
                        buffer.buffer[j + RIGHT_X_OFFSET],
                        buffer.buffer[j + BOTTOM_Y_OFFSET]
                    )
                    c.drawRoundRect(rectF, rightRadius, rightRadius, mRenderPaint)
                }

                j += BUFFER_STRIDE
            }

        } else {
            // With a single colour the paint is set once before the loop rather than for each bar.
            mRenderPaint.color = dataSet.color

            var j = 0
            while (j < buffer.size()) {

                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + RIGHT_X_OFFSET])) {
                    j += BUFFER_STRIDE
                    continue
                }

                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) break

                // Draw the shadow bars if the chart is set to do so.
                if (mChart.isDrawBarShadowEnabled) {
                    // only round the shadow corners when a radius is set
                    if (rightRadius <= 0f) {
                        c.drawRect(
                            mViewPortHandler.contentLeft(),
                            buffer.buffer[j + TOP_Y_OFFSET],
                            mViewPortHandler.contentRight(),
                            buffer.buffer[j + BOTTOM_Y_OFFSET],
                            mShadowPaint
                        )
                    } else {
                        val rectF = RectF(
                            mViewPortHandler.contentLeft(),
                            buffer.buffer[j + TOP_Y_OFFSET],
                            mViewPortHandler.contentRight(),
                            buffer.buffer[j + BOTTOM_Y_OFFSET]
                        )
                        c.drawRoundRect(rectF, rightRadius, rightRadius, mShadowPaint)
                    }
                }

                // Round the bar corners when a radius is set.
                if (rightRadius <= 0f) {
                    c.drawRect(
                        buffer.buffer[j],
                        buffer.buffer[j + TOP_Y_OFFSET],
                        buffer.buffer[j + RIGHT_X_OFFSET],
                        buffer.buffer[j + BOTTOM_Y_OFFSET],
                        mRenderPaint
                    )
                } else {
                    val rectF = RectF(
                        buffer.buffer[j],
                        buffer.buffer[j + TOP_Y_OFFSET],
                        buffer.buffer[j + RIGHT_X_OFFSET],
                        buffer.buffer[j + BOTTOM_Y_OFFSET]
                    )
                    c.drawRoundRect(rectF, rightRadius, rightRadius, mRenderPaint)
                }

                j += BUFFER_STRIDE
            }
        }
    }
}
