package com.jalrorex.presentation.string

import android.content.Context

internal data class TextOnlyString internal constructor(
    val text: String
) : ContextString() {

    override fun getString(context: Context) = text

    /**
     * Includes the raw text itself, which may show in logs.
     */
    override fun toString() = "TextOnly(text=$text)"
}
