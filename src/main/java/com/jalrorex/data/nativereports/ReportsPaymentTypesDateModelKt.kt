/*
 * Converts reports data models into domain objects for charts, giving each payment method and card
 * network a fixed color by position. A null model or a null entry becomes a zero-valued entry with
 * the color of its slot, so the result always holds all eight payment methods and all four
 * networks. Null numbers inside an entry default to zero.
 */
package com.jalrorex.data.nativereports

import android.graphics.Color
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.ReportsCreditCardNetwork
import com.jalrorex.domain.reports.ReportsCreditCardNetworks
import com.jalrorex.domain.reports.ReportsPaymentMethod
import com.jalrorex.domain.reports.ReportsPaymentMethods
import java.math.BigDecimal

/** Used for pie chart entries colors. */
val PIE_CHART_COLORS = intArrayOf(
    Color.rgb(38, 226, 207),
    Color.rgb(24, 87, 247),
    Color.rgb(252, 13, 27),
    Color.rgb(252, 192, 81),
    Color.rgb(30, 198, 34),
    Color.rgb(234, 40, 252),
    Color.rgb(253, 127, 35),
    Color.rgb(72, 214, 253),
)

/** Used for the credit card network colors. */
val CARD_BRAND_COLORS = intArrayOf(
    Color.rgb(24, 87, 247),
    Color.rgb(235, 40, 252),
    Color.rgb(252, 13, 27),
    Color.rgb(252, 192, 81),
)

/**
 * A network with zero transactions and a zero total, used when the network is absent from the
 * data.
 */
fun emptyCreditCardNetwork(color: Int) = ReportsCreditCardNetwork(0, Money(BigDecimal.ZERO), color)

/**
 * A method whose four money amounts and quantity are all zero.
 */
fun emptyPaymentMethod(color: Int) =
    ReportsPaymentMethod(Money(BigDecimal.ZERO), Money(BigDecimal.ZERO), 0, Money(BigDecimal.ZERO), Money(BigDecimal.ZERO), color)

/**
 * A null receiver is allowed, and every slot then becomes an empty method. Slot order fixes the
 * color: cash always gets PIE_CHART_COLORS[0] and ach gets PIE_CHART_COLORS[7], so reordering
 * either list changes which color each method gets.
 */
fun PaymentMethodsDataModel?.toDomain() =
    ReportsPaymentMethods(
        this?.cash?.toDomain(PIE_CHART_COLORS[0]) ?: emptyPaymentMethod(PIE_CHART_COLORS[0]),
        this?.chipRead?.toDomain(PIE_CHART_COLORS[1]) ?: emptyPaymentMethod(PIE_CHART_COLORS[1]),
        this?.contactless?.toDomain(PIE_CHART_COLORS[2]) ?: emptyPaymentMethod(PIE_CHART_COLORS[2]),
        this?.giftCard?.toDomain(PIE_CHART_COLORS[3]) ?: emptyPaymentMethod(PIE_CHART_COLORS[3]),
        this?.keyed?.toDomain(PIE_CHART_COLORS[4]) ?: emptyPaymentMethod(PIE_CHART_COLORS[4]),
        this?.swiped?.toDomain(PIE_CHART_COLORS[5]) ?: emptyPaymentMethod(PIE_CHART_COLORS[5]),
        this?.appleTapToPay?.toDomain(PIE_CHART_COLORS[6]) ?: emptyPaymentMethod(PIE_CHART_COLORS[6]),
        this?.ach?.toDomain(PIE_CHART_COLORS[7]) ?: emptyPaymentMethod(PIE_CHART_COLORS[7]),
    )

/**
 * Same pattern with four slots: visa takes CARD_BRAND_COLORS[0], and so on through discover at
 * index 3.
 */
fun CreditCardNetworksDataModel?.toDomain() =
    ReportsCreditCardNetworks(
        this?.visa?.toDomain(CARD_BRAND_COLORS[0]) ?: emptyCreditCardNetwork(CARD_BRAND_COLORS[0]),
        this?.masterCard?.toDomain(CARD_BRAND_COLORS[1]) ?: emptyCreditCardNetwork(CARD_BRAND_COLORS[1]),
        this?.americanExpress?.toDomain(CARD_BRAND_COLORS[2]) ?: emptyCreditCardNetwork(CARD_BRAND_COLORS[2]),
        this?.discover?.toDomain(CARD_BRAND_COLORS[3]) ?: emptyCreditCardNetwork(CARD_BRAND_COLORS[3]),
    )

fun PaymentMethodDataModel.toDomain(color: Int) =
    ReportsPaymentMethod(
        Money(grossSale ?: BigDecimal.ZERO),
        Money(netSales ?: BigDecimal.ZERO),
        quantity ?: 0,
        Money(voidTotal ?: BigDecimal.ZERO),
        Money(refundTotal ?: BigDecimal.ZERO),
        color
    )

fun CreditCardNetworkDataModel.toDomain(color: Int) =
    ReportsCreditCardNetwork(quantity ?: 0, Money(total ?: BigDecimal.ZERO), color)
