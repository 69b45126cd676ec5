@file:JvmName("ContextStringKt")

package com.jalrorex.presentation.string

import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/**
 * If formatted arguments are set - they can be another [ContextString] instances and will be
 * resolved based on provided [Context].
 */
fun stringRes(
    @StringRes resId: Int,
    vararg formatArgs: Any
): ContextString {
    return FormattedStringRes(resId, formatArgs.asList())
}

/**
 * The quantity selects the plural form; the format arguments are passed through as they are, with
 * no ContextString resolution.
 */
fun pluralStringRes(
    @PluralsRes resId: Int,
    quantity: Int,
    vararg formatArgs: Any
): ContextString {
    return PluralStringRes(resId, quantity, formatArgs.asList())
}

fun textOnly(text: String): ContextString {
    return TextOnlyString(text)
}

/** Receiver form of [stringRes]: `R.string.ok.stringRes()`. */
@JvmName("stringResOf")
fun @receiver:StringRes Int.stringRes(vararg formatArgs: Any): ContextString = FormattedStringRes(this, formatArgs.asList())
