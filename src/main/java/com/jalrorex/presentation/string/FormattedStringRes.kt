package com.jalrorex.presentation.string

import android.content.Context
import androidx.annotation.StringRes

data class FormattedStringRes(
    @StringRes val resId: Int,
    val formatArgs: List<Any>
) : ContextString() {

    /**
     * If formatted arguments are set - they can be another [ContextString] instances and will be
     * resolved based on provided [Context].
     */
    override fun getString(context: Context) = when {
        formatArgs.isEmpty() -> context.getString(resId)
        else -> {
            // ContextString arguments are resolved first, so nested resources come out as text;
            // for example, a FormattedStringRes argument becomes its string.
            val args = formatArgs
                .map { if (it is ContextString) it.getString(context) else it }
                .toTypedArray()
            context.getString(resId, *args)
        }

    }

    /**
     * Logs only the resource id, not the resolved text, because no Context is available here.
     */
    override fun toString() = "StringRes(resId=$resId, formatArgs=$formatArgs)"
}
