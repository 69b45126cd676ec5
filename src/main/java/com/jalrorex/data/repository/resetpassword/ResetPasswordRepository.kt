package com.jalrorex.data.repository.resetpassword

import com.jalrorex.data.network.retrofit.ResetPasswordResponse
import com.jalrorex.domain.util.Try

/**
 * Repository for reset password requests.
 *
 * Result is wrapped in 'Try' to support functional error handling.
 */
interface ResetPasswordRepository {
    /**
     * Initiates a password reset.
     * @param email User's email address.
     * @return Result containing the response from the server.
     */
    suspend fun resetPassword(email: String): Try<ResetPasswordResponse>
}
