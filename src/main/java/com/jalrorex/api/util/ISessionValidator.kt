package com.jalrorex.api.util

/**
 * Checks the device token a proxy session call returned; a missing one ends the session.
 */
interface ISessionValidator {
    /**
     * deviceToken may be null, and null is the case that ends the session.
     */
    fun validateSession(deviceToken: String?)
}
