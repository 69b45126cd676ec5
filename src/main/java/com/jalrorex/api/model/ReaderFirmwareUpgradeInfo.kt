/*
 * Holds the versions and change log of one firmware upgrade for a reader, with the JSON key names
 * that ReaderFirmwareUpgradeInfoJsonAdapter matches.
 */
package com.jalrorex.api.model

import com.jalrorex.domain.device.ReaderBrand
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReaderFirmwareUpgradeInfo(
    @Json(name = "firmware_version")
    var firmwareVersion: String = "",
    @Json(name = "config_version")
    var configVersion: String = "",
    @Json(name = "change_log")
    var description: String = "",
    @Json(name = "is_active")
    var isActive: Boolean = false,
    @Json(name = "reader_os_version")
    var readerOsVersion: String? = null,
    @Json(name = "reader_app_version")
    var readerAppVersion: String? = null,
    @Json(name = "emv_config_version")
    var emvConfigVersion: String? = null,
    @Json(name = "contactless_config_version")
    var contactlessConfigVersion: String? = null,
    val readerBrand: ReaderBrand = ReaderBrand.NOT_SET
)
