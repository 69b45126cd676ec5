package com.jalrorex.data.network.retrofit;

import com.jalrorex.data.kitchendisplay.KdsItemDataModel;
import com.jalrorex.data.kitchenprinter.KPrinterItemDataModel;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Retrofit interface for pushing QSR category settings to a kitchen display or a kitchen printer.
 * Each method is a Kotlin suspend function seen from Java, so it takes a Continuation and returns
 * Object.
 */
public interface UploadQsrCategoryService extends RetrofitService {

    /**
     * The leading slash makes this path absolute, so it replaces any path in the base URL instead
     * of being appended to it.
     */
    @PUT("/accounts/{mea_id}/kds/{kds_id}")
    @Nullable
    Object uploadKdsCategoryFlag(
            @Path("mea_id") @NotNull String meaId,
            @Path("kds_id") @NotNull String kdsId,
            @Body @NotNull UploadQsrCategorySettingRequest uploadQsrCategorySettingRequest,
            @NotNull Continuation<? super KdsItemDataModel> completion
    );

    /**
     * Also absolute; same request body as the KDS call but the result resumes as a printer model.
     */
    @PUT("/accounts/{mea_id}/printers/{printer_id}")
    @Nullable
    Object uploadPrinterCategoryFlag(
            @Path("mea_id") @NotNull String meaId,
            @Path("printer_id") @NotNull String printerId,
            @Body @NotNull UploadQsrCategorySettingRequest uploadQsrCategorySettingRequest,
            @NotNull Continuation<? super KPrinterItemDataModel> completion
    );
}
