package com.jalrorex.domain.user

/**
 * Represents results after performing a frictionless pin login with the api.
 */
sealed interface LoginFrictionlessPinResult {

    /**
     * Represents a success scenario after performing a frictionless pin login with the api.
     *
     * @param token is the api's token related to the terminal.
     * @param uid the login's related userId.
     */
    data class Success(val token: String, val uid: String) : LoginFrictionlessPinResult

    /**
     * Represents a failed scenario after performing a frictionless pin login with the api.
     *
     * @param code a code related to the error.
     * @param message a message explaining the situation.
     * @param incorrectPin a flag that indicates if the employee pin was incorrect.
     */
    data class Failure(val code: Int, val message: String, val incorrectPin: Boolean = false) :
        LoginFrictionlessPinResult
}
