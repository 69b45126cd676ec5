/*
 * Turns a Retrofit HttpException into an ErrorDataModel by parsing its error body with Moshi; any
 * other throwable, a missing body, or malformed JSON yields null, and parse failures are logged.
 */
@file:JvmName("ErrorDataModelKt")

package com.jalrorex.data.common

import com.jalrorex.core.log.NABLog
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.IOException
import retrofit2.HttpException

fun Throwable.toErrorDataModel(moshi: Moshi): ErrorDataModel? {
    return if (this is HttpException) {
        // string() reads the whole body, so it can be consumed only once.
        response()
            ?.errorBody()?.string()
            ?.let { bodyString ->
                try {
                    moshi.adapter(ErrorDataModel::class.java).fromJson(bodyString)
                } catch (e: JsonDataException) {
                    NABLog.e("Error Data Model invalid: ", e)
                    null
                } catch (e: IOException) {
                    NABLog.e(e)
                    null
                }
            }
    } else {
        null
    }
}
