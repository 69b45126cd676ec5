/*
 * Groups eight payment methods, each a required non-null field with no default, so adding a method
 * means adding a field and passing it at every constructor call.
 */
package com.jalrorex.domain.reports

data class ReportsPaymentMethods(
    val cash: ReportsPaymentMethod,
    val chipRead: ReportsPaymentMethod,
    val contactless: ReportsPaymentMethod,
    val giftCard: ReportsPaymentMethod,
    val keyed: ReportsPaymentMethod,
    val swiped: ReportsPaymentMethod,
    val appleTapToPay: ReportsPaymentMethod,
    val ach: ReportsPaymentMethod
)
