/*
 * Lets Java code start a coroutine that runs a Runnable. The scope defaults to ApplicationScope
 * and the dispatcher to the injected compute dispatcher.
 */
package com.jalrorex.utils

import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object JavaCoroutineHelper : KoinComponent {
    /**
     * Resolved lazily from Koin on first access, so Koin must be started before a call that relies
     * on the default dispatcher.
     */
    private val dispatchers: CoroutineDispatchers by inject()

    /**
     * Because f has no default, Java gets launch(f), launch(scope, f) and launch(scope,
     * dispatcher, f).
     */
    @JvmOverloads
    @JvmStatic
    fun launch(
        scope: CoroutineScope = ApplicationScope, dispatcher: CoroutineDispatcher = dispatchers.compute, f: Runnable
    ): Job {
        return scope.launch(dispatcher) { f.run() }
    }
}
