/*
 * Edit text that keeps the cursor pinned at the end of its text and forwards key events seen
 * before the input method to an optional listener.
 */
package com.jalrorex.paengine.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText

class PreventCursorPositionEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface KeyImeChange {
        fun onKeyIme(keyCode: Int, event: KeyEvent)
    }

    private var keyImeChangeListener: KeyImeChange? = null

    init {
        // Long presses are turned off on the view.
        this.isLongClickable = false
    }

    override fun onDraw(canvas: Canvas) {
        // Every redraw moves the cursor back to the end of the text; a null text gives position 0.
        setSelection(text?.length ?: 0)
        super.onDraw(canvas)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        keyImeChangeListener?.onKeyIme(keyCode, event)
        // Returning false lets the event continue to the input method and normal handling, so the
        // listener only observes it.
        return false
    }

    fun setKeyImeChangeListener(listener: KeyImeChange) {
        keyImeChangeListener = listener
    }
}
