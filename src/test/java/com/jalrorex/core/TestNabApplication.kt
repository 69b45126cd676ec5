/*
 * onCreate clears what earlier tests left in statics, then brings the app up through its content
 * providers and the server scope before the normal NabApplication start. Resets that need the old
 * Koin run while it still exists, and stopKoin follows them. The androidx.startup, WorkManager and
 * ML Kit singletons are then cleared with reflection so each is built anew, and super.onCreate
 * runs last on the fresh state.
 */
package com.jalrorex.core

import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.google.mlkit.common.internal.MlKitInitProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.jalrorex.api.Vault
import com.jalrorex.data.network.retrofit.createServerScope
import com.jalrorex.data.network.retrofit.switchServerScope
import com.jalrorex.di.ReaderScope
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.ui.settings.security.PinActivity
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric

/**
 * The application under Robolectric (picked by its name: "Test" + the manifest's application).
 * Android creates the manifest's providers before Application.onCreate, Robolectric only on first
 * use: this creates ML Kit's and androidx.startup's providers first (in the manifest's init order),
 * as Android does, so ML Kit has its context and the initializers start Koin and WorkManager. Koin,
 * androidx.startup, WorkManager, ML Kit, the reader factory, the lock screen's flag and the server
 * scope keep their state in statics across tests: the first six are reset first, and the server scope
 * is opened again in the new Koin.
 */
class TestNabApplication : NabApplication() {

    override fun onCreate() {
        // The reader factory is an object: its reader scope belongs to the Koin of the last test, its
        // listener to the last test's screen.
        if (GlobalContext.getOrNull() != null) UniversalReaderFactory.curScope = ReaderScope.NotSet
        // The listener field is private, so reflection opens it and sets the static to null.
        UniversalReaderFactory::class.java.getDeclaredField("currentReaderListener").apply { isAccessible = true }.set(null, null)
        // A lock screen the last test left open would otherwise lock this test's screens.
        if (GlobalContext.getOrNull() != null) PinActivity.unlock()
        stopKoin()
        // With AppInitializer's singleton cleared, the startup provider below builds a new one and
        // runs the initializers again.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // WorkManager refuses a second initialize while an instance is set, so both instance
        // fields are cleared.
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // ML Kit's one context (its field's name is obfuscated: the static of its own type).
        MlKitContext::class.java.declaredFields.single { it.type == MlKitContext::class.java }.apply { isAccessible = true }.set(null, null)
        // Android names the app's process after its package when the manifest names none (WorkManager
        // runs its work only in that process); Robolectric leaves the name unset.
        applicationInfo.processName = packageName
        // ML Kit's provider goes first, so ML Kit has its context before the startup initializers
        // run.
        Robolectric.setupContentProvider(MlKitInitProvider::class.java, "$packageName.mlkitinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        // Comes after the providers, once the initializers have started the new Koin, and before
        // super.onCreate.
        switchServerScope(Vault.getServer().createServerScope())
        super.onCreate()
    }
}
