/*
 * Holds an optional created_date string, null when the key is absent, and wraps it into a Feedback
 * domain object.
 */
package com.jalrorex.data.settings

import com.jalrorex.domain.settings.Feedback
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedbackDataModel(
    @Json(name = "created_date") val createdDate: String? = null
) {
    fun toDomain() = Feedback(createdDate)
}
