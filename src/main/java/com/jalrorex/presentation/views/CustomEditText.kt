/*
 * Edit text that passes every key event it sees before the input method to an optional
 * KeyImeChange listener. It never consumes the event itself.
 */
package com.jalrorex.presentation.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class CustomEditText
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : AppCompatEditText(context, attrs) {
        private var keyImeChangeListener: KeyImeChange? = null

        override fun onKeyPreIme(
            keyCode: Int,
            event: KeyEvent,
        ): Boolean {
            if (keyImeChangeListener != null) {
                keyImeChangeListener?.onKeyIme(keyCode, event)
            }
            // Always false, even when a listener exists, so the event still goes on to the IME and
            // normal key handling.
            return false
        }

        fun setKeyImeChangeListener(listener: KeyImeChange?) {
            keyImeChangeListener = listener
        }

        /**
         * Listener notified of key events before the IME handles them
         */
        interface KeyImeChange {
            fun onKeyIme(
                keyCode: Int,
                event: KeyEvent?,
            )
        }
    }
