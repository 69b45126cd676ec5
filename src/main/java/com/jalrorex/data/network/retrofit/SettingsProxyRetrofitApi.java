package com.jalrorex.data.network.retrofit;

import com.jalrorex.data.settings.MerchantSettingsDataModel;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface SettingsProxyRetrofitApi extends RetrofitService {
   /**
    * Same settings path style as the other proxy calls; the Response wrapper exposes both the
    * status and the updated settings.
    */
   @PUT("accounts/{merchantId}/settings")
   @Nullable
   Object updateCustomerFacingDisplayLogo(@Path("merchantId") long merchantId, @Body @NotNull UpdateCustomerFacingDisplayLogoRequest request, @NotNull Continuation<? super Response<MerchantSettingsDataModel>> continuation);
}
