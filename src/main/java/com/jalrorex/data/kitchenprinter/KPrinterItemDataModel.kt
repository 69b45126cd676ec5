/*
 * Holds one kitchen printer as it arrives in JSON, with snake_case keys mapped through the @Json
 * names. Only ipAddress may be null. toString shows printerId(name), not id.
 */
package com.jalrorex.data.kitchenprinter

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KPrinterItemDataModel(
    val id: String,
    @Json(name = "mea_pk")
    val merchantPkId: Long,
    @Json(name = "mobile_device_id")
    val mobileId: String,
    @Json(name = "printer_id")
    val printerId: String,
    val name: String,
    @Json(name = "ip_address")
    val ipAddress: String?,
    val active: Boolean,
    val categories: List<KPrinterCategoryDataModel>
) {
    override fun toString(): String {
        return "$printerId($name)"
    }
}
