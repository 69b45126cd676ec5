/*
 * success is true only for a Success whose data is non-null. toErrorResponse wraps an exception in
 * an Error, and for an HTTP failure it prefers the parsed error body.
 */
@file:JvmName("ResponseKt")

package com.jalrorex.data.network

import com.jalrorex.core.log.NABLog
import com.jalrorex.data.common.ErrorDataModel
import com.squareup.moshi.Moshi
import retrofit2.HttpException

internal val Response<*>.success: Boolean get() = this is Response.Success && data != null

internal fun Exception.toErrorResponse(moshi: Moshi): Response.Error {
    if (this is HttpException) {
        val errorResponse: Response.Error? = this.response()?.errorBody()?.string()?.let { responseString ->
            try {
                Response.Error(error = moshi.adapter(ErrorDataModel::class.java).fromJson(responseString))
            } catch (e: Exception) {
                // A parse failure is logged and yields null, so control falls through to the plain
                // Error(this) below.
                NABLog.e(e)
                null
            }
        }

        errorResponse?.let {
            return it
        }
    }

    return Response.Error(this)
}
