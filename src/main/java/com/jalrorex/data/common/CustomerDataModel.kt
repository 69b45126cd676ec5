package com.jalrorex.data.common

import com.jalrorex.domain.common.v2.CustomerData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CustomerDataModel(
    @Json(name = "id") val id: Long?,
    @Json(name = "pa_customer_id") val payAnywhereId: Long?,
    @Json(name = "first_name") val firstName: String?,
    @Json(name = "last_name") val lastName: String?,
    @Json(name = "email_addresses") val emailAddresses: List<String>? = null
) {

    /**
     * Missing numbers become 0 and missing text empty, so domain code sees no nulls; invoices
     * are always empty because the JSON has no such field.
     */
    fun toDomain(): CustomerData = CustomerData(
        id = id ?: 0,
        payAnywhereId = payAnywhereId ?: 0,
        firstName = firstName ?: "",
        lastName = lastName ?: "",
        emailAddresses = emailAddresses ?: emptyList(),
        invoices = emptyList()
    )
}
