package com.jalrorex.data.network.retrofit;

import com.jalrorex.api.model.uploadCategory.CreateCategoryRequest;
import com.jalrorex.api.model.uploadCategory.CreateCategoryResponse;
import com.jalrorex.api.model.uploadCategory.UpdateCategoryRequest;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Create goes to merchant-accounts while update goes to account; these are different path roots.
 */
public interface CategoryServiceApi extends RetrofitService {
   @POST("merchant-accounts/{merchantId}/categories")
   @Nullable
   Object createCategory(@Path("merchantId") @NotNull String merchantId, @Body @NotNull CreateCategoryRequest request, @NotNull Continuation<? super CreateCategoryResponse> continuation);

   /**
    * The update call returns the response body as a plain String.
    */
   @PATCH("account/{merchantId}/categories/{categoryId}")
   @Nullable
   Object updateCategory(@Path("merchantId") @NotNull String merchantId, @Path("categoryId") @NotNull String categoryId, @Body @NotNull UpdateCategoryRequest request, @NotNull Continuation<? super String> continuation);
}
