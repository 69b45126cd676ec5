package com.jalrorex.api.security.core

import com.jalrorex.api.security.interfaces.EncryptionService

/**
 * Chooses the encryption service for the live or the test drive mode.
 */
interface EncryptionServiceFactory {
    /**
     * True gives the live mode's service, false the test drive one.
     */
    fun getEncryptionService(isLiveMode: Boolean): EncryptionService
}
