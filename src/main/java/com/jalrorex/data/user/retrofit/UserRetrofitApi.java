package com.jalrorex.data.user.retrofit;

import com.jalrorex.data.network.retrofit.RetrofitService;
import com.jalrorex.data.user.UpdateFrictionlessPinRequest;
import com.jalrorex.domain.user.EmployeeSettings;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Employee endpoints under a merchant account, with ids passed as strings in the path.
 */
public interface UserRetrofitApi extends RetrofitService {
    
    /**
     * Returns every employee of the merchant account.
     */
    @GET("accounts/{merchant_id}/employees")
    @Nullable
    Object getEmployees(
            @Path("merchant_id") @NotNull String merchantId,
            @NotNull Continuation<? super List<EmployeeData>> completion
    );

    /**
     * Same path as updateFrictionlessPin; GET reads the settings and PUT writes them.
     */
    @GET("accounts/{merchant_id}/employees/{user_id}")
    @Nullable
    Object getEmployeeSettings(
            @Path("merchant_id") @NotNull String merchantId,
            @Path("user_id") @NotNull String userId,
            @NotNull Continuation<? super EmployeeSettings> completion
    );

    /**
     * The response is read as an untyped map rather than a model, so callers must look up the
     * fields they need.
     */
    @PUT("accounts/{merchant_id}/employees/{user_id}")
    @Nullable
    Object updateFrictionlessPin(
            @Path("merchant_id") @NotNull String merchantId,
            @Path("user_id") @NotNull String userId,
            @Body @NotNull  UpdateFrictionlessPinRequest req,
            @NotNull Continuation<? super Map<String, ? extends Object>> completion
    );
}
