/*
 * Checks how Vault picks its URLs. They come either from the server choice saved in default
 * preferences, or from the two ServerScope system properties that send them to local ports. Koin
 * runs around each test. Vault is read through static calls, so tearDown clears both properties
 * and calls restoreLastUsedServer again; this keeps local URLs from carrying into a later test.
 */
package com.jalrorex.api

import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.data.network.retrofit.ServerScope
import com.jalrorex.data.startTestKoin
import com.jalrorex.data.util.SettingsConstants
import com.jalrorex.domain.common.ServerTypes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VaultTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Before
    fun setUp() = startTestKoin()

    @After
    fun tearDown() {
        System.clearProperty(ServerScope.STOREFRONT_URL_PROPERTY)
        System.clearProperty(ServerScope.PROXY_URL_PROPERTY)
        Vault.restoreLastUsedServer(context, ServerTypes.PROD)
        stopKoin()
    }

    @Test
    fun theSavedServerChoiceGivesItsUrls() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(SettingsConstants.LAST_USED_SERVER, "dev2").commit()
        Vault.restoreLastUsedServer(context, ServerTypes.PROD)

        assertEquals(ServerTypes.DEV2, Vault.getServer())
        assertEquals("https://dev2-storefrontapi.pay-platform.example/v2/", Vault.getStoreFrontUri())
        assertEquals("https://dev2-storefrontapi.pay-platform.example/v4/", Vault.getStoreFrontUriV4())
        assertEquals("https://dev2-proxy.pay-platform.example/", Vault.getPAApiForProxyUri())
        assertTrue(Vault.isDev())
    }

    @Test
    fun theUrlSettingsPointEveryServerAtThisMachine() {
        // The storefront base has no trailing slash and the proxy base has one. The expected
        // results show "/v2/" appended to the first and the second used as given.
        System.setProperty(ServerScope.STOREFRONT_URL_PROPERTY, "http://127.0.0.1:8089")
        System.setProperty(ServerScope.PROXY_URL_PROPERTY, "http://127.0.0.1:8090/")
        // The properties are read here, so they must be set before this call.
        Vault.restoreLastUsedServer(context, ServerTypes.PROD)

        assertEquals("http://127.0.0.1:8089/v2/", Vault.getStoreFrontUri())
        assertEquals("http://127.0.0.1:8090/", Vault.getPAApiForProxyUri())
        // The JWT and login endpoints keep the paths the interceptors look for.
        assertTrue((Vault.getStoreFrontUriV4() + Vault.getJWTFetchTokenUrl()).endsWith("/v4/token/fetch"))
        assertTrue(Vault.getLoginUrl().contains("mobile/login"))
    }
}
