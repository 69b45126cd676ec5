/*
 * Sends a card update for an existing ticket to the backend and wraps the outcome in Try.
 * updateCard maps the caller's card data into a CreditCardDataModel and a zero-amount
 * TransactionDataDataModel, then picks an endpoint by the runtime type of the params. The QSR path
 * reads the current receipt from the sale service and the totals from the cart. It re-prices the
 * transaction data as a pre-auth for the cart total and posts an UpdateQsrCardRequest. Other
 * params post an UpdateCardRequest with the ticket left open.
 */
package com.jalrorex.data.tickets

import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.core.time.tryExpirationDateFormat
import com.jalrorex.data.giftcard.CreditCardDataModel
import com.jalrorex.data.giftcard.DiscountLineItemDataModel
import com.jalrorex.data.giftcard.TransactionDataDataModel
import com.jalrorex.data.giftcard.toDiscountLineItemDataModel
import com.jalrorex.data.giftcard.toExpressLineItemDataModel
import com.jalrorex.data.giftcard.toLineItemDataModel
import com.jalrorex.data.network.retrofit.tickets.TicketRetrofitApi
import com.jalrorex.domain.common.AppSourceProvider
import com.jalrorex.domain.common.Brand
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.tickets.TicketRepository
import com.jalrorex.domain.tickets.UpdateCardResult
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.VersionUtil
import java.math.BigDecimal

/**
 * The merchant id provider is used only on the QSR path, and the sale service only to fetch the
 * current receipt.
 */
internal class TicketRepositoryImpl(
    private val appSourceProvider: AppSourceProvider,
    private val ticketRetrofitApi: TicketRetrofitApi,
    private val merchantIdProvider: MerchantIdProvider,
    private val saleHelper: ISaleService,
) : TicketRepository {
    /**
     * Returns Try.Success with the mapped server result, or Try.Fail with whatever was thrown
     * while building the request or calling the API.
     */
    override suspend fun updateCard(params: TicketRepository.UpdateCardParams): Try<UpdateCardResult> {
        val inputType = params.cardData.inputType.name.uppercase()
        val keyedCardNumber = params.cardData.keyedCardNumber
        // A blank network label is sent as null, so "" and "  " both become null.
        val network = params.cardData.creditCardNetwork?.label?.ifBlank { null }
        val nameOnCard = params.cardData.swipeData?.nameOnCard
        val track2Data = params.cardData.swipeData?.track2Data
        val reader = params.cardData.swipeData?.reader
        val cvc = params.cardData.cvv
        val expirationDate = tryExpirationDateFormat(params.cardData.expirationDate)
        val iccData = params.cardData.swipeData?.iccData

        val creditCard = CreditCardDataModel(
            inputType,
            keyedCardNumber,
            expirationDate,
            network,
            nameOnCard,
            track2Data,
            iccData,
            cvc,
            reader,
        )

        // The non-QSR update sends these base values unchanged, with zero amounts and autoCapture
        // on; the QSR branch copies them with the cart total.
        val transactionData =
            TransactionDataDataModel(
                appName = Brand.PAYANYWHERE.toString().lowercase(),
                appVersion = VersionUtil.getAppVersion(),
                transactionSource = appSourceProvider.getAppSource(),
                swiperSerialNumber = params.cardData.swipeData?.readerKsn,
                readerSerialNumber = params.cardData.swipeData?.readerSerialNumber,
                amount = BigDecimal("0.00"),
                amt = BigDecimal("0.00"),
                autoCapture = true,
            )
        return try {
            var result: UpdateCardResult
            // Only the QSR subtype reads the receipt and the cart.
            if (params is TicketRepository.UpdateQsrTicketCardParams) {
                val receipt = saleHelper.saveCartToCurrentReceipt(null, false)
                val cart = params.cartData

                // Both amount and amt follow the cart total, so a total of 12.50 gives 12.50 with
                // preAuth true; a null cart gives zero.
                val preAuthData = PreAuthDataModel(
                    creditCard,
                    transactionData.copy(
                        amount = (cart?.totalAmount ?: BigDecimal.ZERO),
                        amt = (cart?.totalAmount ?: BigDecimal.ZERO),
                        preAuth = true
                    )
                )

                // The receipt-derived lists are null when no receipt comes back. Receipt-level
                // discounts are split by isExpressDiscount, so each one lands in exactly one of
                // discounts or expressDiscounts.
                val request = UpdateQsrCardRequest(
                    preAuth = preAuthData,
                    taxAmount = cart?.taxAmount,
                    subTotalAmount = cart?.subtotalAmount,
                    totalAmount = cart?.totalAmount,
                    serviceFeeAmount = cart?.serviceFeeAmount,
                    lineItems = receipt?.regularReceiptItems?.map { it.toLineItemDataModel() },
                    expressLineItems = receipt?.expressReceiptItems?.map { SaleTransactionItem(it).toExpressLineItemDataModel() },
                    discounts = receipt?.receiptLevelDiscounts?.filter { !it.isExpressDiscount() }?.map {
                        // A non-express discount carries only its id and its amount as a
                        // BigDecimal; every other field is null.
                        DiscountLineItemDataModel(
                            it.id,
                            null,
                            null,
                            null,
                            null,
                            it.discountAmount.toBigDecimal(),
                            null,
                            null
                        )
                    },
                    expressDiscounts = receipt?.receiptLevelDiscounts?.filter { it.isExpressDiscount() }
                        ?.map { it.toDiscountLineItemDataModel() },
                    cdActivated = cart?.cdActivated == true
                )

                result = ticketRetrofitApi.updateQsrCard(
                    merchantId = merchantIdProvider.requireMerchantNabPk,
                    receiptId = params.receiptId,
                    request = request
                ).toUpdateQsrCardResult()
            } else {
                // ticketClose is false, so this call never asks for the ticket to close.
                result = ticketRetrofitApi.updateCard(
                    params.receiptId,
                    UpdateCardRequest(creditCard = creditCard, transactionData = transactionData, ticketClose = false)
                ).toUpdateCardResult()
            }
            Try.Success(result)
        } catch (e: Throwable) {
            // Any throwable becomes a failure value instead of propagating to the caller.
            Try.Fail(e)
        }
    }
}
