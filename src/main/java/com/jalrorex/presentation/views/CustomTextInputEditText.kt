/*
 * Text input field that turns a back key event, seen before the IME handles it, into an editor
 * action with code CUSTOM_TEXT_INPUT_EDITOR_ACTION. The setter keeps its own copy of the listener
 * so onKeyPreIme can call it.
 */
package com.jalrorex.presentation.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText

/**
 * This class is intended to handle the custom behaviour on back press.
 */
class CustomTextInputEditText
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : TextInputEditText(context, attrs, defStyleAttr) {
        private var editorActionListener: TextView.OnEditorActionListener? = null

        override fun onKeyPreIme(
            keyCode: Int,
            event: KeyEvent?,
        ): Boolean {
            // Both the down and up events of back match here. The listener gets one call for each
            // and can tell them apart by event.action. Returning true keeps the IME from acting on
            // back.
            if (editorActionListener != null && event?.keyCode == KeyEvent.KEYCODE_BACK) {
                editorActionListener?.onEditorAction(
                    this@CustomTextInputEditText,
                    CUSTOM_TEXT_INPUT_EDITOR_ACTION,
                    event,
                )
                return true
            }

            return super.onKeyPreIme(keyCode, event)
        }

        override fun setOnEditorActionListener(l: TextView.OnEditorActionListener?) {
            this.editorActionListener = l
            super.setOnEditorActionListener(l)
        }

        companion object {
            /**
             * A negative value, so it cannot match EditorInfo's IME_ACTION codes, which are all
             * non-negative.
             */
            const val CUSTOM_TEXT_INPUT_EDITOR_ACTION = -1
        }
    }
