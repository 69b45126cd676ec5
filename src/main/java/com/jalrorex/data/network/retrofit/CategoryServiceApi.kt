/*
 * Declares the Retrofit calls that create a category under a merchant and patch an existing one.
 */
package com.jalrorex.data.network.retrofit

import com.jalrorex.api.model.uploadCategory.CreateCategoryRequest
import com.jalrorex.api.model.uploadCategory.CreateCategoryResponse
import com.jalrorex.api.model.uploadCategory.UpdateCategoryRequest
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface CategoryServiceApi : RetrofitService {
    @POST("merchant-accounts/{merchantId}/categories")
    suspend fun createCategory(@Path("merchantId") merchantId: String, @Body request: CreateCategoryRequest): CreateCategoryResponse

    /**
     * Update goes to the singular account/ prefix, not merchant-accounts as creation does, and
     * returns the response body as a plain String.
     */
    @PATCH("account/{merchantId}/categories/{categoryId}")
    suspend fun updateCategory(@Path("merchantId") merchantId: String, @Path("categoryId") categoryId: String, @Body request: UpdateCategoryRequest): String
}
