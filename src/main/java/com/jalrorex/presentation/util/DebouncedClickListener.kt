/*
 * Forwards a click to the delegate only if more than intervalMillis has passed since the last
 * forwarded click. Dropped clicks do not restart the interval.
 */
package com.jalrorex.presentation.util

import android.view.View

class DebouncedClickListener @JvmOverloads constructor(
    private val delegate: View.OnClickListener,
    private val intervalMillis: Long = 500L
) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(view: View?) {
        if (System.currentTimeMillis() - lastClickTime > intervalMillis) {
            lastClickTime = System.currentTimeMillis()
            delegate.onClick(view)
        }
    }
}
