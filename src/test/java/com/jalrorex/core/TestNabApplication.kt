package com.jalrorex.core

import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.jalrorex.api.Vault
import com.jalrorex.data.network.retrofit.createServerScope
import com.jalrorex.data.network.retrofit.switchServerScope
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric

/**
 * The application under Robolectric (picked by its name: "Test" + the manifest's application).
 * Android creates the manifest's providers before Application.onCreate, Robolectric only on first
 * use: this creates androidx.startup's provider first, as Android does, so the initializers start
 * Koin. Koin, androidx.startup and the server scope keep their state in statics across tests: Koin
 * and androidx.startup are reset first, and the server scope is opened again in the new Koin.
 */
class TestNabApplication : NabApplication() {

    override fun onCreate() {
        stopKoin()
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        switchServerScope(Vault.getServer().createServerScope())
        super.onCreate()
    }
}
