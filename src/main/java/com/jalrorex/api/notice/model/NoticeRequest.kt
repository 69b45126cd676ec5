/*
 * Request data holding device info and a merchant key.
 */
package com.jalrorex.api.notice.model

import org.json.JSONObject

data class NoticeRequest @JvmOverloads constructor(
    val deviceInfo: JSONObject = JSONObject(),
    val loginMerchantPK: Long = 0
)
