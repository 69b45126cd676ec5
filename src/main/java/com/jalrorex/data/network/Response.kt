package com.jalrorex.data.network

import com.jalrorex.data.common.ErrorDataModel

/**
 * Generic network response sealed class with a "No Network" state and error-specific data
 */
internal sealed class Response<out T> {
    /**
     * Success may hold null data; the success extension treats that as not successful.
     */
    data class Success<out T>(val data: T) : Response<T>()
    data class Error(
        val exception: Exception? = null,
        val error: ErrorDataModel? = null
    ) : Response<Nothing>()

    object NoNetwork : Response<Nothing>()
}
