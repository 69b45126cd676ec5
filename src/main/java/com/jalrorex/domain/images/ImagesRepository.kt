package com.jalrorex.domain.images

import com.jalrorex.domain.util.Try

/**
 * Repository for images: transaction signatures and the merchant's logos.
 */
interface ImagesRepository {

    /**
     * Failures come back inside the Try rather than being thrown.
     */
    suspend fun getSignature(transactionId: Long, signatureId: Long): Try<List<ImageDataResponse>>

    /**
     * Unlike getSignature, this returns no Try, so callers handle any failure themselves.
     */
    suspend fun fetchLogo(merchantId: Long): ImageDataResponse

    suspend fun fetchCustomLogo(merchantId: Long): ImageDataResponse
}
