/*
 * Outcome of a PIN update: a result string, or the error raised.
 */
package com.jalrorex.domain.user.usecases

sealed interface UpdateFrictionlessPinResult {
    data class Success(val result: String) : UpdateFrictionlessPinResult
    data class Failure(val error: Throwable) : UpdateFrictionlessPinResult
}
