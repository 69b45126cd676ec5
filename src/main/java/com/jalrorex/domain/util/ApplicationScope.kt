/*
 * Wraps the named Koin CoroutineScope in a global object, resolving it once when the object
 * initialises, so code without injection can launch in it.
 */
package com.jalrorex.domain.util

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope

import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

object ApplicationScope : CoroutineScope {
    private val scope = KoinJavaComponent.get<CoroutineScope>(CoroutineScope::class.java, named("ApplicationCoroutineScope"))
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
