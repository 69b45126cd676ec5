package com.jalrorex.kds.model

import com.squareup.moshi.JsonClass
import java.time.LocalDateTime

@JsonClass(generateAdapter = true)
data class KitchenDisplayOrder(
    val id: String,
    val name: String,
    val time: Long,
    val mode: KitchenDisplayOrderMode,
    val items: List<KitchenDisplayItem>,

    val pickupTime: LocalDateTime? = null,
    val phoneNumber: String? = null,
    val optInForSms: Boolean? = null,
    val deliveryAddress: String? = null,
    val deliveryHandoff: Boolean? = null,
    val server: String? = null,
    val terminal: String? = null,
    val specialInstructions: String? = null,
    val customerArrivedUrl: String? = null,
    val vehicleModel: String? = null,
    val costs: List<Any>? = null, // elements are left untyped
    val deliveryService: String? = null,
    val originSource: String? = null,
    val checkNumber: String? = null,
    val priority: Boolean? = null,
    @Transient
    var destinationKitchenDisplayId: String? = null
)
