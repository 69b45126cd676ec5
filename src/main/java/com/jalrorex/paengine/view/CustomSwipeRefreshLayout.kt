/*
 * Returning false on ACTION_DOWN leaves the down event with the child views. Moves and later
 * events still pass through SwipeRefreshLayout's own intercept check, which can take over for a
 * pull to refresh.
 */
package com.jalrorex.paengine.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Swipe refresh layout that does not intercept ACTION_DOWN touch events.
 */
class CustomSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (event.action == MotionEvent.ACTION_DOWN) false else super.onInterceptTouchEvent(
            event
        )
    }
}
