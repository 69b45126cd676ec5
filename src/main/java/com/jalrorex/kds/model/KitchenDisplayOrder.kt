/*
 * Defines the order sent to kitchen displays and builds such orders from a TransactionResponse or
 * a Receipt. Both builders read the QsrTransactionState from AppRunningModeScope for the order
 * name, order type and seller. They expand receipt items into kitchen items and group them by
 * destination display. Each destination yields one order sharing the given orderId.
 */
package com.jalrorex.kds.model

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.Receipt
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.kds.enums.OrderType
import com.jalrorex.kds.transactionstate.QsrTransactionState
import com.squareup.moshi.JsonClass
import java.time.Instant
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

/**
 * Both mappings are exhaustive whens over OrderType, so any new OrderType value must be mapped
 * here before this compiles.
 */
private fun OrderType.toKitchenDisplayOrderMode(): KitchenDisplayOrderMode =
    when (this) {
        OrderType.DINE_IN -> KitchenDisplayOrderMode.ForHere
        OrderType.TO_GO -> KitchenDisplayOrderMode.ToGo
        OrderType.PICK_UP -> KitchenDisplayOrderMode.Pickup
    }

private fun OrderType.toReceiptOrderMode(): KitchenDisplayOrderMode =
    when (this) {
        OrderType.DINE_IN -> KitchenDisplayOrderMode.ForHere
        OrderType.TO_GO -> KitchenDisplayOrderMode.ToGo
        OrderType.PICK_UP -> KitchenDisplayOrderMode.Pickup
    }

/**
 * Converts a [TransactionResponse] to KDS orders, splitting items by kitchen display destination.
 */
fun TransactionResponse.toKitchenDisplayOrders(orderId: String): List<KitchenDisplayOrder> {
    val qsr = AppRunningModeScope.get(QsrTransactionState::class.java)
    val transaction = this.transaction
    // A null transaction, receipt or item list gives no items and so no orders. A null element
    // inside receiptItems throws at it!!.
    val items = transaction?.receipt?.receiptItems?.flatMap { it!!.toKitchenDisplayItems() } ?: emptyList()
    // A null destination becomes "" and the filter below drops it. For example, items A("grill"),
    // B(null), C("grill"), D("bar") give a grill order [A, C] and a bar order [D], and B is
    // dropped. Groups keep first-seen order.
    val grouped = items.groupBy { it.destinationKitchenDisplay ?: "" }
    return grouped
        .filter { it.key.isNotEmpty() }
        .map { (destination, destItems) ->
            val ticketName =
                qsr.orderName?.takeIf { it.isNotEmpty() } ?: this.ticketName.takeIf { !it.isNullOrEmpty() }
                    ?: this.transaction?.customer?.fullName
                    ?: creditCard?.rawName
                    ?: ""
            // Each order reads the clock separately, so split orders can differ by a few
            // milliseconds. A blank seller name becomes null.
            KitchenDisplayOrder(
                id = orderId,
                name = ticketName,
                time = Instant.now().toEpochMilli(),
                mode = qsr.orderType.toKitchenDisplayOrderMode(),
                items = destItems,
                destinationKitchenDisplayId = destination,
                checkNumber = invoiceNumber,
                server = qsr.soldBy?.fullName?.takeIf { it.isNotBlank() }
            )
        }
}

/**
 * A null receipt returns an empty list before the QSR state is read.
 */
fun Receipt?.toKitchenDisplayOrders(orderId: String): List<KitchenDisplayOrder> {
    if (this == null) return emptyList()
    val qsr = AppRunningModeScope.get(QsrTransactionState::class.java)
    val items = receiptItems?.flatMap { it!!.toKitchenDisplayItems() } ?: emptyList()
    val grouped = items.groupBy { it.destinationKitchenDisplay ?: "" }
    return grouped
        .filter { it.key.isNotEmpty() }
        .map { (destination, destItems) ->
            val ticketName =
                qsr.orderName?.takeIf { it.isNotEmpty() }
                    ?: (this.ticketName.takeIf { !it.isNullOrEmpty() } ?: invoiceNumber ?: "")
            // checkNumber is never null here. The server falls back to soldByOverrideName when the
            // QSR seller name is missing or blank.
            KitchenDisplayOrder(
                id = orderId,
                name = ticketName,
                time = Instant.now().toEpochMilli(),
                mode = qsr.orderType.toReceiptOrderMode(),
                items = destItems,
                destinationKitchenDisplayId = destination,
                checkNumber = invoiceNumber ?: "",
                server = qsr.soldBy?.fullName?.takeIf { it.isNotBlank() }
                    ?: soldByOverrideName
            )
        }
}
