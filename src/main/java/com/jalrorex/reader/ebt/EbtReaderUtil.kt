@file:JvmName("EbtReaderUtil")

package com.jalrorex.reader.ebt

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CoroutineScope

/**
 * Exposes lifecycleScope as a plain CoroutineScope, cancelled when the owner is destroyed.
 */
fun LifecycleOwner.lifecycleScopeHelper(): CoroutineScope = lifecycleScope
