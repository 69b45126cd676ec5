package com.jalrorex.api.notice.model

import com.jalrorex.domain.login.MerchantStatusMessageType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Notice(
    @Json(name = "message_en") val messageEnglish: String = "",
    @Json(name = "message_es") val messageSpanish: String = "",
    @Json(name = "type") val type: String = ""
) {
    /**
     * Whether this is a collection notice
     * @return Boolean
     */
    fun isCollectionNotice(): Boolean {
        // Case-insensitive, so "collection" and "COLLECTION" both match; an empty type matches
        // neither kind.
        return type.equals(MerchantStatusMessageType.COLLECTION.toString(), ignoreCase = true)
    }
    /**
     * Whether this is a generic notice
     * @return Boolean
     */
    fun isGenericNotice(): Boolean {
        // Same case-insensitive comparison as isCollectionNotice, against the GENERIC name.
        return type.equals(MerchantStatusMessageType.GENERIC.toString(), ignoreCase = true)
    }
}
