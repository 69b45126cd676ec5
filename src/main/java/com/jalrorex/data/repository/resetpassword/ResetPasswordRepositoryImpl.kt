/*
 * Sends a reset-password link request for an email through the Retrofit API and wraps the outcome
 * in Try, logging failures instead of throwing them.
 */
package com.jalrorex.data.repository.resetpassword

import com.jalrorex.data.network.retrofit.ResetPasswordRequest
import com.jalrorex.data.network.retrofit.ResetPasswordResponse
import com.jalrorex.data.network.retrofit.ResetPasswordRetrofitApi
import com.jalrorex.domain.log.NABLog
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.asTry

class ResetPasswordRepositoryImpl(private val api: ResetPasswordRetrofitApi) :
        ResetPasswordRepository {

    companion object {
        private val TAG = ResetPasswordRepositoryImpl::class.java.simpleName
    }

    override suspend fun resetPassword(email: String): Try<ResetPasswordResponse> {
        // Any Throwable thrown by sendLink becomes Try.Fail, so callers receive failures as
        // values.
        val result: Try<ResetPasswordResponse> = try {
            Try.Success(api.sendLink(ResetPasswordRequest(email)))
        } catch (e: Throwable) {
            Try.Fail(e)
        }
        return try {
            when (result) {
                is Try.Success -> Unit
                is Try.Fail -> NABLog.e(TAG, result.throwable)
            }
            result
        } catch (e: Throwable) {
            // If logging itself throws, that throwable is returned through asTry() in place of the
            // original result.
            e.asTry()
        }
    }
}
