package com.jalrorex.presentation.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.jalrorex.panywhere.presentation.R

class VerticalSeekBar
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {
    private var onSeekBarChangeListener: SeekBar.OnSeekBarChangeListener? = null

    private var lastWidth = 0

    private var lastHeight = 0

    private var oldWidth = 0

    private var oldHeight = 0

    /**
     * This is called when the seekbar's dimensions changes. It swaps w & h.
     *
     * @see android.view.View.onSizeChanged
     * @see android.widget.ProgressBar.onSizeChanged
     */
    @Synchronized override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The superclass gets width and height swapped, so the horizontal bar is laid out along
        // the view's height.
        super.onSizeChanged(h, w, oldh, oldw)

        lastWidth = w
        lastHeight = h
        oldWidth = oldw
        oldHeight = oldh
    }

    /**
     * This is called whenever the seekbar needs to be redrawn.
     *
     * @see android.view.View.onDraw
     * @see android.widget.ProgressBar.onDraw
     */
    override fun onDraw(canvas: Canvas) {
        // The canvas is turned a quarter turn anticlockwise and moved down by the height, so the
        // horizontal drawing fills the vertical view with its minimum at the bottom.
        canvas.rotate(-90f)
        canvas.translate((-height).toFloat(), 0f)
        super.onDraw(canvas)
    }

    /**
     * This is called when the seekbar's dimensions need to measured. It swaps w & h.
     *
     * @see android.view.View.onMeasure
     * @see android.widget.ProgressBar.onMeasure
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measurement uses swapped specs, and the result is swapped back so the parent sees a
        // tall, narrow view.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    @Synchronized override fun setProgress(progress: Int) {
        if (progress >= 0) {
            super.setProgress(progress)
        } else {
            super.setProgress(0)
        }
        // The last sizes are replayed so the thumb position is recalculated for the new progress.
        onSizeChanged(lastWidth, lastHeight, oldWidth, oldHeight)
        // The listener receives the value as passed, even a negative one that was stored as 0.
        onSeekBarChangeListener?.onProgressChanged(this, progress, false)
    }

    /**
     * This is called when the seekbar is touched. It handles the down, move and up actions and
     * returns true. Returns false when the seekbar is disabled.
     * @see android.widget.AbsSeekBar.onTouchEvent
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isSelected = true
                isPressed = true
                onSeekBarChangeListener?.onStartTrackingTouch(this)
            }

            MotionEvent.ACTION_MOVE -> {
                // Progress grows upward: with max 100 and height 400, a touch at y 100 gives 100 -
                // 25 = 75.
                val progress = (max - (max * event.y / height).toInt()).coerceIn(0, max)
                this.progress = progress
                onSizeChanged(width, height, 0, 0)
                onSeekBarChangeListener?.onProgressChanged(this, progress, true)
            }

            MotionEvent.ACTION_UP -> {
                isSelected = false
                isPressed = false
                onSeekBarChangeListener?.onStopTrackingTouch(this)
            }

            else -> {}
        }
        // Every event is consumed while enabled, so a parent never takes over a drag.
        return true
    }

    @Synchronized override fun setOnSeekBarChangeListener(onSeekBarChangeListener: SeekBar.OnSeekBarChangeListener?) {
        this.onSeekBarChangeListener = onSeekBarChangeListener
    }
}
