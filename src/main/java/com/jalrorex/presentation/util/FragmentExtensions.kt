/*
 * Shows the dialog only while the manager's state isn't saved, and returns whether show was
 * called.
 */
@file:JvmName("FragmentExtensions")

package com.jalrorex.presentation.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

fun DialogFragment.showSafely(
    fragmentManager: FragmentManager,
    tag: String?,
): Boolean = if (!fragmentManager.isStateSaved) {
    show(fragmentManager, tag)
    true
} else {
    false
}
