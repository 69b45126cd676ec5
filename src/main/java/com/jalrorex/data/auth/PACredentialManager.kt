package com.jalrorex.data.auth

interface PACredentialManager {

    /**
     * By default the stored value is returned as is; pass true to decrypt it.
     */
    fun getStoredUserName(extractEncrypted: Boolean = false): String?

    fun getStoredPassword(extractEncrypted: Boolean = false): String?

    fun isUserCredentialsAvailable(): Boolean

    /**
     * Encrypts by default, so readers must pass extractEncrypted = true to get the plain value.
     */
    fun storeUserCredentials(user: String?, pass: String?, needEncrypted: Boolean = true)

    fun clearUserCredentials()

    /**
     * Store the employee passcode
     *
     * @param passcode passcode
     */
    fun storePasscode(passcode: String)

    /**
     * Retrieve the employee passcode
     *
     * @return passcode
     */
    fun retrievePasscode(): String?

    /**
     * Check if the employee passcode is available
     *
     * @return true if available
     */
    fun passcodeAvailable(): Boolean

    /**
     * Clear the employee passcode
     */
    fun clearPasscode()

}
