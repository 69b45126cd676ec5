/*
 * Runs after KoinInitializer so the injected DeviceCapabilitiesProvider can resolve. On devices
 * that are neither PAX nor Sunmi terminals, it asks Google Play services to install or update the
 * security provider. On non-Sunmi devices, it initializes Firebase only when the Play services
 * availability check returns 101.
 */
package com.jalrorex.startup

import android.content.Context
import androidx.startup.Initializer
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.FirebaseApp
import com.jalrorex.data.interfaces.DeviceCapabilitiesProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Installs the security provider and initializes Firebase when available
 */
class MainAppInitializer : Initializer<Unit>, KoinComponent {

    /**
     * Lazy delegate, resolved at its first use in create, which needs Koin already started.
     */
    val deviceUtil: DeviceCapabilitiesProvider by inject()

    override fun create(context: Context) {
        if (!deviceUtil.isPaxTerminal() && !deviceUtil.isSunmiTerminal()) {
            try {
                ProviderInstaller.installIfNeeded(context)
            } catch (e: GooglePlayServicesRepairableException) {
                // A repairable failure posts a system notification carrying its status code. The
                // not-available exception below is ignored and startup continues.
                val connectionStatusCode = e.connectionStatusCode

                GoogleApiAvailability.getInstance()
                    .showErrorNotification(context, connectionStatusCode)
            } catch (e: GooglePlayServicesNotAvailableException) {
            }
        }

        if (!deviceUtil.isSunmiTerminal()) {
            val isAvailable = try {
                GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context)
            } catch (e: Exception) {
                // Any exception from the availability check ends create early, so Firebase is not
                // initialized.
                return
            }

            if (isAvailable == 101) {
                FirebaseApp.initializeApp(context)
            }
        }

    }

    override fun dependencies() = listOf(KoinInitializer::class.java)
}
