package com.jalrorex.data.user.retrofit;

import com.jalrorex.data.network.retrofit.RetrofitService;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Login calls made against the v4 base URL rather than the one the other user endpoints use.
 */
public interface UserV4RetrofitApi extends RetrofitService {

    /**
     * Posts a PIN login and returns the token response as an untyped map.
     */
    @POST("token/fetch")
    @Nullable
    public Object loginFrictionlessPin(
            @Body @NotNull LoginFrictionlessPinRequest req,
            @NotNull Continuation<? super Map<String, ? extends Object>> completion
    );
}
