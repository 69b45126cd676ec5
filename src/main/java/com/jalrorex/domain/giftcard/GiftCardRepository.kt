/*
 * Declares gift card sale, load, balance inquiry, refund and tip calls as suspend functions, each
 * taking its own parameter object and returning a Try-wrapped result. The card-based requests pair
 * a required InputType with optional card number, PIN and swipe data.
 */
package com.jalrorex.domain.giftcard

import com.jalrorex.domain.common.CartData
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.SwipeData
import com.jalrorex.domain.payments.AddTipResult
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.Try
import java.math.BigDecimal

interface GiftCardRepository {

    /**
     * Only inputType and cartData are required; updateTicket is nullable with a null default, so
     * leaving it unset differs from passing false.
     */
    data class GiftCardSaleParams(
        val inputType: InputType,
        val cardNumber: String? = null,
        val pin: String? = null,
        val cartData: CartData,
        val swipeData: SwipeData? = null,
        val receiptId: Long? = null,
        val splitPayment: Boolean = false,
        val updateTicket: Boolean? = null,
        val readerSerialNumber: String = "",
    )

    /**
     * A load takes a plain amount instead of cart data.
     */
    data class GiftCardLoadParams(
        val inputType: InputType,
        val cardNumber: String? = null,
        val pin: String? = null,
        val amount: BigDecimal,
        val swipeData: SwipeData? = null,
    )

    /**
     * pin has no default, so callers must pass it, even as null.
     */
    data class GiftCardBalanceInquiryParams(
        val inputType: InputType,
        val cardNumber: String? = null,
        val pin: String?,
        val swipeData: SwipeData? = null,
        val readerSerialNumber: String = "",
    )

    /**
     * Refunds identify the earlier transaction by id rather than by card, and refundType defaults
     * to REFUND.
     */
    data class GiftCardRefundParams(
        val transactionId: Long,
        val amount: BigDecimal,
        val comment: String? = null,
        val restock: Map<Long, ItemQuantity>? = null,
        val refundType: GiftCardRefundResult.RefundType = GiftCardRefundResult.RefundType.REFUND,
    )

    suspend fun processSale(params: GiftCardSaleParams): Try<GiftCardSaleResult>

    suspend fun processLoad(params: GiftCardLoadParams): Try<GiftCardLoadResult>

    suspend fun processBalanceInquiry(params: GiftCardBalanceInquiryParams): Try<GiftCardBalanceInquiryResult>

    suspend fun processRefund(params: GiftCardRefundParams): Try<GiftCardRefundResult>

    suspend fun addTip(params: AddTipParams): Try<AddTipResult>
}
