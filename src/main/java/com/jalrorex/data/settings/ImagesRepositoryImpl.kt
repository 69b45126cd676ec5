/*
 * Implements the image repository on top of the image service. The two logo fetches call the
 * service on the caller's coroutine context and return the first element of the returned list.
 * When more than one element comes back, they log a debug message first. The signature lookup
 * moves its service call onto the injected IO dispatcher and wraps the result in a Try.
 */
package com.jalrorex.data.settings

import com.jalrorex.core.log.NABLog
import com.jalrorex.data.network.retrofit.ImageRetrofitApi
import com.jalrorex.domain.images.ImageDataResponse
import com.jalrorex.domain.images.ImagesRepository
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import kotlinx.coroutines.withContext

class ImagesRepositoryImpl(
    private val imageService: ImageRetrofitApi,
    private val dispatchers: CoroutineDispatchers
) : ImagesRepository {

    override suspend fun fetchCustomLogo(id: Long): ImageDataResponse {
        val response = imageService.fetchCustomLogo(id)

        if (response.size > 1) {
            NABLog.d(TAG, "There is more than one response when fetching custom logo, selecting the first 1")
        }

        return response[0]
    }

    override suspend fun fetchLogo(id: Long): ImageDataResponse {
        val response = imageService.fetchLogo(id)

        if (response.size > 1) {
            NABLog.d(TAG, "There is more than one response when fetching logo, selecting the first 1")
        }

        return response[0]
    }

    /**
     * Nothing is thrown to the caller. Any Throwable from the service call or the dispatcher
     * switch becomes Try.Fail. On success the whole list is returned unchanged, unlike the logo
     * fetches, which keep only the first element.
     */
    override suspend fun getSignature(entityId: Long, timestamp: Long): Try<List<ImageDataResponse>> = try {
        val response = withContext(dispatchers.io) {
            imageService.getSignature(entityId, timestamp)
        }

        Try.Success(response)
    } catch (throwable: Throwable) {
        Try.Fail(throwable)
    }

    companion object {
        /**
         * The simple class name serves as the log tag for the debug messages above.
         */
        private val TAG = ImagesRepositoryImpl::class.java.simpleName
    }
}
