package com.jalrorex.domain.di

import com.jalrorex.domain.util.TestUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The application-wide coroutine scope: it lives as long as the process, and one failed child
 * does not cancel the others. The test-framework detection the readers and the card cipher take.
 */
val utilModule = module {
    // Resolved only by this qualifier: asking for a plain CoroutineScope without
    // named("ApplicationCoroutineScope") finds no definition.
    single<CoroutineScope>(named("ApplicationCoroutineScope")) {
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
    single { TestUtility() }
}
