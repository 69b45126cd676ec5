/*
 * Holds one employee record with fields named after its snake_case JSON keys, and converts it to
 * the domain Employee.
 */
package com.jalrorex.data.user.retrofit

import com.jalrorex.domain.user.model.Employee
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmployeeData(
    val id: Long,
    val pid: Long,
    val email_address: String,
    val is_locked: Boolean,
    val first_name: String,
    val last_name: String,
    val role: String,
    val last_login: String?,
    val last_login_ip: String?,
    val last_login_latitude: String?,
    val last_login_longitude: String?,
    val last_login_source: String?,
    val phone_number: String?,
    val added_by: String?,
    val added_date: String?,
) {
    /**
     * Six of the optional text fields become "" when null (a missing last_login gives lastLogin
     * ""), while latitude and longitude stay nullable, so callers must still null-check those two.
     */
    fun toDomain(): Employee = Employee(
        id = id,
        pid = pid,
        emailAddress = email_address,
        isLocked = is_locked,
        firstName = first_name,
        lastName = last_name,
        role = role,
        lastLogin = last_login.orEmpty(),
        lastLoginIp = last_login_ip.orEmpty(),
        lastLoginLatitude = last_login_latitude,
        lastLoginLongitude = last_login_longitude,
        lastLoginSource = last_login_source.orEmpty(),
        phoneNumber = phone_number.orEmpty(),
        addedBy = added_by.orEmpty(),
        addedDate = added_date.orEmpty(),
    )
}
