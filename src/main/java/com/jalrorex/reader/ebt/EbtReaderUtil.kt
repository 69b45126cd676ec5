/*
 * Gives Java callers a LifecycleOwner's lifecycleScope through a static method.
 */
package com.jalrorex.reader.ebt

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CoroutineScope

object EbtReaderUtil {
    @JvmStatic
    fun lifecycleScopeHelper(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope
}
