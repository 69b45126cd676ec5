/*
 * Holds an employee's frictionless-PIN flag and name under snake_case JSON keys; absent keys fall
 * back to false or empty strings.
 */
package com.jalrorex.domain.user.usecases

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmployeeSettings(
    @Json(name = "has_frictionless_pin")
    val hasFrictionlessPin: Boolean = false,
    @Json(name = "first_name")
    val firstName: String = "",
    @Json(name = "last_name")
    val lastName: String = ""
)
