package com.jalrorex.di

import com.jalrorex.api.SettingsApi
import com.jalrorex.data.di.AppRunningModeScope
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.error.NoParameterFoundException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.annotation.KoinInternalApi
import org.robolectric.RobolectricTestRunner

/**
 * The app starts Koin as Android does (androidx.startup); every definition of the root and Live
 * scopes resolves, with the settings the app holds before a login. Definitions that take the
 * caller's parameters are left to their callers.
 */
@RunWith(RobolectricTestRunner::class)
class KoinGraphTest {

    @OptIn(KoinInternalApi::class)
    @Test
    fun everyRootAndLiveDefinitionResolves() {
        val koin = GlobalContext.get()
        val root = koin.scopeRegistry.rootScope
        // Live, not test drive, so getKoinScope below returns the Live scope.
        AppRunningModeScope.setTestDrive(false)
        // SettingsApi gets its DbSettings before any definition that reads settings is resolved.
        koin.get<SettingsApi>().createDbSettings(koin.get())
        val live = AppRunningModeScope.getKoinScope()
        // distinct, because one definition can sit under several instance keys and is checked only
        // once.
        val failures = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct().mapNotNull { definition ->
            val scope = when (definition.scopeQualifier) {
                root.scopeQualifier -> root
                live.scopeQualifier -> live
                else -> return@mapNotNull null
            }
            // Failures whose cause chain shows parameters were asked for are dropped. The rest
            // report their innermost cause.
            runCatching { scope.get<Any>(definition.primaryType, definition.qualifier) }.exceptionOrNull()
                ?.takeUnless { error -> generateSequence(error) { it.cause }.any { takesParameters(it) } }
                ?.let { error -> "$definition: ${generateSequence(error) { it.cause }.last()}" }
        }
        // Comparing with "" puts every failure into the assertion message.
        assertEquals("", failures.joinToString("\n"))
    }

    private fun takesParameters(error: Throwable) =
        error is NoParameterFoundException || error.stackTrace.any { it.className == ParametersHolder::class.java.name }
}
