/*
 * Describes one kitchen display with its identifiers, address and category list, mapped from
 * snake_case JSON keys.
 */
package com.jalrorex.data.kitchendisplay

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KdsItemDataModel(

    val id:String,

    @Json(name = "mea_pk")
    val merchantPkId:Long,

    @Json(name = "mobile_device_id")
    val mobileId:String,

    @Json(name = "kds_id")
    val kdsId:String,

    val name:String,


    @Json(name = "ip_address")
    val ipAddress:String,

    val categories: List<KdsCategoryDataModel>
){
    /**
     * Shows only kdsId and name, e.g. K1(Grill), and leaves every other field out.
     */
    override fun toString(): String = "$kdsId($name)"
}
