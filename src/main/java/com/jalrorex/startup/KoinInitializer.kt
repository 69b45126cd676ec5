/*
 * Starts the Koin container for the whole app. It sends Koin's logging through Timber, binds the
 * application context and registers every module in one list. It depends on TimberInitializer so a
 * tree is planted before Koin logs. Other initializers list it as a dependency before they inject
 * anything.
 */
package com.jalrorex.startup

import android.content.Context
import androidx.startup.Initializer
import ban.card.payanywhere.BuildConfig
import com.jalrorex.api.Vault
import com.jalrorex.data.di.dataModule
import com.jalrorex.di.apiModule
import com.jalrorex.di.baseModule
import com.jalrorex.di.deviceModule
import com.jalrorex.di.flavorModule
import com.jalrorex.di.hardwareModule
import com.jalrorex.domain.di.coreModule
import com.jalrorex.domain.di.utilModule
import com.jalrorex.domain.log.timber
import com.jalrorex.kds.di.kitchenDisplayModule
import com.jalrorex.presentation.di.presentationModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Starts Koin with the application modules
 */
class KoinInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        startKoin {
            timber()

            // Uses the application context so Koin keeps no reference to a shorter-lived context.
            androidContext(context.applicationContext)
            // Runs inside the startKoin block before modules are registered, passing
            // BuildConfig.DEFAULT_SERVER as the default.
            Vault.restoreLastUsedServer(context, BuildConfig.DEFAULT_SERVER)

            modules(
                listOf(
                    coreModule,
                    utilModule,
                    baseModule,
                    flavorModule,
                    apiModule,
                    dataModule,
                    deviceModule,
                    hardwareModule,
                    presentationModule,
                    kitchenDisplayModule
                )
            )
        }
    }

    override fun dependencies() = listOf(TimberInitializer::class.java)
}
