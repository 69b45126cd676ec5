package com.jalrorex.domain.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Stores information related to an employee.
 */
@JsonClass(generateAdapter = true)
data class EmployeeSettings(
    @Json(name = "has_frictionless_pin") val hasFrictionlessPin: Boolean = false,
    @Json(name = "first_name") val firstName: String = "",
    @Json(name = "last_name") val lastName: String = ""
)
