/*
 * Wraps fixed text, and getString ignores the Context and returns it.
 */
package com.jalrorex.presentation.string

import android.content.Context

data class TextOnlyString(
    val text: String
) : ContextString() {

    override fun getString(context: Context) = text

    override fun toString() = "TextOnly(text=$text)"
}
