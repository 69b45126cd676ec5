/*
 * Reserves space below the chosen rows and paints the divider into that space. getItemOffsets and
 * onDraw both ask hasDivider, so for each row the reserved gap and the drawn divider match. The
 * adapter decides by adapter position.
 */
package com.jalrorex.presentation.util

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [divider] below the rows for which the list's [SmartDividerAdapter] asks for one, inset by
 * [paddingStart] and [paddingEnd] pixels. Lists whose adapter is no SmartDividerAdapter get none.
 */
class SmartDividerItemDecoration(
    private val divider: Drawable,
    private val paddingStart: Int,
    private val paddingEnd: Int
) : RecyclerView.ItemDecoration() {

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val adapter = parent.adapter as? SmartDividerAdapter ?: return false
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as a row being removed, gets no divider.
        return position != RecyclerView.NO_POSITION && adapter.shouldDrawDivider(position)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom inset is set, to the divider's intrinsic height.
        outRect.set(0, 0, 0, if (hasDivider(view, parent)) divider.intrinsicHeight else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + paddingStart
        // The horizontal bounds are the same for every row: the parent's padding plus the extra
        // insets.
        val right = parent.width - parent.paddingRight - paddingEnd
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            // Starting below the bottom margin places the divider inside the gap reserved in
            // getItemOffsets.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(canvas)
        }
    }
}
