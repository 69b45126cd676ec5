/*
 * Text that becomes a String only once a Context is given.
 */
package com.jalrorex.presentation.string

import android.content.Context

sealed class ContextString {

    abstract fun getString(context: Context): String
}
