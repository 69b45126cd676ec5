/*
 * Asks the reset-password repository to reset the password for an email and returns its
 * Try-wrapped network response unchanged.
 */
package com.jalrorex.presentation.viewmodels.resetpassword

import com.jalrorex.data.network.retrofit.ResetPasswordResponse
import com.jalrorex.data.repository.resetpassword.ResetPasswordRepository
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.util.Try

class ResetPasswordUseCase(private val resetPasswordRepository: ResetPasswordRepository) :
    SuspendUseCase<ResetPasswordUseCase.ResetPasswordParams, Try<ResetPasswordResponse>> {

    override suspend fun run(params: ResetPasswordParams): Try<ResetPasswordResponse> {
        return resetPasswordRepository.resetPassword(params.email)
    }

    /**
     * Nested parameter type; the email is its only field and is passed on as is.
     */
    data class ResetPasswordParams(
        val email: String
    )
}
