/*
 * Outcome of a PIN login: a token and uid on success, or an error code, message and incorrect-PIN
 * flag.
 */
package com.jalrorex.domain.user.usecases

sealed interface LoginFrictionlessPinResult {
  data class Success(val token: String, val uid: String) : LoginFrictionlessPinResult
  data class Failure(val code: Int, val message: String, val incorrectPin: Boolean = false): LoginFrictionlessPinResult
}
