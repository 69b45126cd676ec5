/*
 * Resolves a plural resource for a quantity, but unlike FormattedStringRes it does not resolve
 * ContextString arguments first.
 */
package com.jalrorex.presentation.string

import android.content.Context
import androidx.annotation.PluralsRes

data class PluralStringRes(
    @PluralsRes val resId: Int,
    val quantity: Int,
    val formatArgs: List<Any>
) : ContextString() {

    override fun getString(context: Context) = when {
        formatArgs.isEmpty() -> context.resources.getQuantityString(resId, quantity)
        else -> context.resources.getQuantityString(resId, quantity, *formatArgs.toTypedArray())
    }
}
