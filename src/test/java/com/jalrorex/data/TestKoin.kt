package com.jalrorex.data

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.core.log.BugTracker
import com.jalrorex.core.log.NABLogger
import java.lang.reflect.Proxy
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Starts Koin for a data/api test with the app context, its default preferences and a logger and
 * bug tracker that drop everything, so NABLog can run; [extra] adds the test's own definitions.
 */
fun startTestKoin(vararg extra: Module) {
    // Stops any Koin already running, such as the one the test application starts, since startKoin
    // fails while another is started.
    stopKoin()
    val context: Context = ApplicationProvider.getApplicationContext()
    val base = module {
        single<Context> { context }
        single<SharedPreferences> { PreferenceManager.getDefaultSharedPreferences(context) }
        single<NABLogger> { silent() }
        single<BugTracker> { silent() }
    }
    startKoin { modules(listOf(base) + extra) }
}

/**
 * A proxy whose every call returns null. This only suits methods that return Unit or an object,
 * because a null for a primitive return throws.
 */
private inline fun <reified T> silent(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T
