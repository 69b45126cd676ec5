/*
 * Checks CryptoServiceImpl, built by hand from an encryption service factory, an MD5 hashing
 * service and one shared EncryptionUtil, with Koin running around each test. Under Robolectric the
 * factory hands out LocalEncryptionService. The tests fix three things: a card number comes back
 * unchanged through aesEncrypt and aesDecrypt; two encryptions of one text differ; and null input,
 * or text that was never encrypted, gives null instead of an exception.
 */
package com.jalrorex.api.security

import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.security.core.CryptoServiceImpl
import com.jalrorex.api.security.core.EncryptionServiceFactoryImpl
import com.jalrorex.api.security.encryption.LocalEncryptionService
import com.jalrorex.api.security.encryption.MD5HashingService
import com.jalrorex.api.security.util.EncryptionUtil
import com.jalrorex.data.startTestKoin
import com.jalrorex.domain.util.TestUtility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptoServiceTest {

    private lateinit var crypto: CryptoServiceImpl

    @Before
    fun setUp() {
        startTestKoin()
        // The same util instance goes to both the factory and the service, so both work with one
        // configuration.
        val util = EncryptionUtil(TestUtility())
        crypto = CryptoServiceImpl(
            EncryptionServiceFactoryImpl(ApplicationProvider.getApplicationContext(), util),
            MD5HashingService(),
            util,
        )
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun storedCardFieldsComeBackAfterEncryption() {
        // Without the Android KeyStore the factory hands out the local service.
        assertTrue(crypto.encryptionService is LocalEncryptionService)
        val encrypted = crypto.aesEncrypt("4111111111111111", null)
        assertNotEquals("4111111111111111", encrypted)
        assertEquals("4111111111111111", crypto.aesDecrypt(encrypted, null))
        // A fresh nonce each time: the same text never encrypts to the same value twice.
        assertNotEquals(encrypted, crypto.aesEncrypt("4111111111111111", null))
    }

    @Test
    fun textNotEncryptedByTheServiceDoesNotDecrypt() {
        // Callers of aesDecrypt have to handle null, because input that is not a valid ciphertext
        // returns null instead of throwing.
        assertNull(crypto.aesDecrypt("not encrypted", null))
        assertNull(crypto.aesEncrypt(null, null))
    }
}
