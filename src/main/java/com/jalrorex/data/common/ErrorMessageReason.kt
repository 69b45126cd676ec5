/*
 * Carries the entity payload inside an error message's reason object; entity is required.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.EntityDataModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorMessageReason(
        @Json(name = "entity")
        val entity: EntityDataModel
)
