/*
 * Both calls PUT the same request type to a single device under an account, and each returns that
 * device's data model for its kind.
 */
package com.jalrorex.data.network.retrofit

import com.jalrorex.data.kitchendisplay.KdsItemDataModel
import com.jalrorex.data.kitchenprinter.KPrinterItemDataModel
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Retrofit interface for pushing QSR category settings to a kitchen display or a kitchen printer.
 */
interface UploadQsrCategoryService : RetrofitService {
    /**
     * The kds id picks which display gets the flag.
     */
    @PUT("/accounts/{mea_id}/kds/{kds_id}")
    suspend fun uploadKdsCategoryFlag(@Path("mea_id") meaId: String, @Path("kds_id") kdsId: String, @Body uploadQsrCategorySettingRequest: UploadQsrCategorySettingRequest): KdsItemDataModel

    /**
     * The mea_id segment here is filled from a parameter named merchantNabPk.
     */
    @PUT("/accounts/{mea_id}/printers/{printer_id}")
    suspend fun uploadPrinterCategoryFlag(@Path("mea_id") merchantNabPk: String, @Path("printer_id") printerId: String, @Body request: UploadQsrCategorySettingRequest): KPrinterItemDataModel
}
