/*
 * Sends gift card operations (tip adjustment, balance inquiry, load, refund and sale) to the gift
 * card network API and turns each response into a domain result. Each public method follows the
 * same path: on the IO dispatcher it builds a request from its params, the logged-in user, app
 * source and device location, then calls the API with the merchant key and maps the response. The
 * sale path also reads the current cart through the sale service and resolves every regular line
 * item against inventory before the request is sent. That resolution can create manual inventory
 * items and writes their keys back into the receipt items.
 */
package com.jalrorex.data.giftcard

import android.location.Location
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.api.util.toMoney
import com.jalrorex.data.common.AddTipRequest
import com.jalrorex.data.common.TaxInfoDataModel
import com.jalrorex.data.interfaces.LocationProvider
import com.jalrorex.data.network.retrofit.GiftCardRetrofitApi
import com.jalrorex.data.util.onFailLog
import com.jalrorex.data.util.trying
import com.jalrorex.domain.common.AppSourceProvider
import com.jalrorex.domain.common.Brand
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.giftcard.AddTipParams
import com.jalrorex.domain.giftcard.GiftCardBalanceInquiryResult
import com.jalrorex.domain.giftcard.GiftCardLoadResult
import com.jalrorex.domain.giftcard.GiftCardRefundResult
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.giftcard.GiftCardSaleResult
import com.jalrorex.domain.inventory.InventoryRepo
import com.jalrorex.domain.payments.AddTipResult
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.VersionUtil
import java.math.BigDecimal
import java.util.Locale
import kotlinx.coroutines.withContext

/**
 * Implements GiftCardRepository. Every public method wraps its work in trying and
 * withContext(dispatchers.io), so callers get a Try and the location, settings, inventory and
 * network calls stay off the calling thread.
 */
class GiftCardRepositoryImpl(
    private val giftCardRetrofitApi: GiftCardRetrofitApi,
    private val dispatchers: CoroutineDispatchers,
    private val appSourceProvider: AppSourceProvider,
    private val saleHelper: ISaleService,
    private val locationProvider: LocationProvider,
    private val loginApi: LoginApi,
    private val inventoryRepo: InventoryRepo,
    private val settingsApi: SettingsApi,
    private val merchantIdProvider: MerchantIdProvider,
) : GiftCardRepository {

    override suspend fun addTip(params: AddTipParams): Try<AddTipResult> =
        trying {
            withContext(dispatchers.io) {
                // The location is read once, so both coordinates come from the same fix. With no
                // location, longitude and latitude are both sent as null.
                val location = locationProvider.currentLocation()
                // Converting each coordinate through its Double string keeps the short decimal
                // form: 0.1 becomes BigDecimal 0.1, not the long binary expansion that
                // BigDecimal(Double) would produce.
                val request = AddTipRequest(
                    transactionId = params.transactionId,
                    tipAmount = params.amount,
                    username = loginApi.getLoggedInUserName(),
                    appName = Brand.PAYANYWHERE.toString(),
                    appVersion = VersionUtil.getAppVersion(),
                    transactionSource = appSourceProvider.getAppSource(),
                    longitude = location?.longitude?.toString()?.toBigDecimal(),
                    latitude = location?.latitude?.toString()?.toBigDecimal(),
                )
                // The merchant key is sent as its string form and the raw API response is mapped
                // to the domain AddTipResult.
                giftCardRetrofitApi
                    .addTip(merchantIdProvider.requireMerchantNabPk.toString(), request)
                    .toAddTipResult()
            }
        }

    /**
     * Returns null when the provider has no location; every coordinate expression below then
     * yields null.
     */
    private fun currentLocation(): Location? = locationProvider.currentLocation()

    override suspend fun processBalanceInquiry(
        params: GiftCardRepository.GiftCardBalanceInquiryParams
    ): Try<GiftCardBalanceInquiryResult> =
        trying {
            withContext(dispatchers.io) {
                // The input type is the enum constant's name lowercased by Kotlin's
                // locale-independent lowercase(). The device falls back to
                // params.readerSerialNumber when there is no swipe data or the swipe data has no
                // reader.
                val request = GiftCardBalanceInquiryRequest(
                    inputType = params.inputType.name.lowercase(),
                    cardNumber = params.cardNumber,
                    pinClear = params.pin,
                    swiperSerialNumber = params.swipeData?.readerKsn,
                    magStripeData = params.swipeData?.track2Data,
                    device = params.swipeData?.reader ?: params.readerSerialNumber,
                    longitude = currentLocation()?.longitude?.toString()?.toBigDecimal(),
                    latitude = currentLocation()?.latitude?.toString()?.toBigDecimal(),
                )
                giftCardRetrofitApi
                    .performBalanceInquiry(merchantIdProvider.requireMerchantNabPk.toString(), request)
                    .toGiftCardBalanceInquiryResult()
            }
        }

    override suspend fun processLoad(
        params: GiftCardRepository.GiftCardLoadParams
    ): Try<GiftCardLoadResult> =
        trying {
            withContext(dispatchers.io) {
                // Unlike the balance inquiry, the device comes only from swipe data, so a keyed
                // load sends a null device.
                val request = GiftCardLoadRequest(
                    inputType = params.inputType.name.lowercase(),
                    amount = params.amount,
                    cardNumber = params.cardNumber,
                    pinClear = params.pin,
                    longitude = currentLocation()?.longitude?.toString()?.toBigDecimal(),
                    latitude = currentLocation()?.latitude?.toString()?.toBigDecimal(),
                    magStripeData = params.swipeData?.track2Data,
                    swiperSerialNumber = params.swipeData?.readerKsn,
                    device = params.swipeData?.reader,
                )
                giftCardRetrofitApi
                    .performLoad(
                        merchantIdProvider.requireMerchantNabPk.toString(),
                        request,
                    )
                    .toGiftCardLoadResult()
            }
        }

    override suspend fun processRefund(
        params: GiftCardRepository.GiftCardRefundParams
    ): Try<GiftCardRefundResult> =
        trying {
            withContext(dispatchers.io) {
                // The refund type name is lowercased with Locale.US, so the same text is produced
                // whatever the device locale is.
                val request = GiftCardRefundRequest(
                    type = params.refundType.name.lowercase(Locale.US),
                    transactionId = params.transactionId,
                    comment = params.comment,
                    amount = params.amount,
                    username = loginApi.getLoggedInUserName(),
                    transactionSource = appSourceProvider.getAppSource(),
                    longitude = currentLocation()?.longitude?.let { BigDecimal(it.toString()) },
                    latitude = currentLocation()?.latitude?.let { BigDecimal(it.toString()) },
                )

                // The mapped result is copied with the requested refund type, so callers always
                // get back the type they asked for, whatever the response mapping produced.
                giftCardRetrofitApi
                    .performRefund(merchantIdProvider.requireMerchantNabPk.toString(), request)
                    .toGiftCardRefundResult()
                    .copy(refundType = params.refundType)
            }
        }.onFailLog(log = false)

    override suspend fun processSale(
        params: GiftCardRepository.GiftCardSaleParams
    ): Try<GiftCardSaleResult> =
        trying {
            withContext(dispatchers.io) {
                // Read once so every tax field below is chosen from the same setting, even if it
                // changes during the call.
                val isInventoryTaxable = settingsApi.taxAutoEnabled

                // The result is nullable. When it is null, every item and discount list in the
                // receipt data below is null.
                val saleItem = saleHelper.saveCartToCurrentReceipt(null, false)

                // A missing receipt id becomes -1 so the checks below treat it the same as a
                // non-positive id. For example, id 42 with no split payment sends only the id, id
                // 42 with a split payment sends full data with receiptId 42, and null sends full
                // data with receiptId null.
                val receiptId = params.receiptId ?: -1L

                // An existing receipt outside a split payment is referenced by its id only
                val shouldSendIdOnly = receiptId > 0 && !params.splitPayment

                val receiptData =
                        if (shouldSendIdOnly) {
                            GiftCardReceiptDataModel(
                                receiptId = receiptId,
                            )
                        } else {
                            // Totals come from the params' cart data, while line items and
                            // discounts come from the saved cart.
                            val saveTransaction =
                                SalesTransactionReceiptDataModel(
                                    subTotalAmount = params.cartData.subtotalAmount,
                                    taxAmount = params.cartData.taxAmount,
                                    totalAmount = params.cartData.totalAmount,
                                    totalDiscountAmount = params.cartData.totalDiscountAmount,
                                )

                            // Receipt-level discounts are split by isExpressDiscount, so each one
                            // lands in exactly one of expressDiscounts or discounts.
                            GiftCardReceiptDataModel(
                                salesTransactionReceipt = saveTransaction,
                                receiptId = receiptId.takeIf { it > 0 },
                                expressLineItems =
                                    saleItem
                                        ?.expressReceiptItems
                                        ?.map { SaleTransactionItem(it).toExpressLineItemDataModel() }
                                        ?.toList(),
                                expressDiscounts =
                                    saleItem
                                        ?.receiptLevelDiscounts
                                        ?.filter { it.isExpressDiscount }
                                        ?.map { it.toDiscountLineItemDataModel() },
                                discounts =
                                    saleItem
                                        ?.receiptLevelDiscounts
                                        ?.filter { !it.isExpressDiscount }
                                        ?.map {
                                            // Non-express discounts carry only the discount id as
                                            // a Long and its amount as a BigDecimal.
                                            GiftCardReceiptDiscountDataModel(
                                                it.id.toLong(),
                                                it.discountAmount.toBigDecimal(),
                                            )
                                        },
                                lineItems =
                                    saleItem
                                        ?.regularReceiptItems
                                        ?.map { receiptItem ->
                                            val inventoryItem = resolveInventoryItem(receiptItem)
                                        // The inventory item is resolved before this check, so a
                                        // receipt item with no sales item id gets a manual
                                        // inventory item created even when its priceId is already
                                        // positive. Only a non-positive priceId triggers a lookup
                                        // by the item's key and unit price. A failed lookup throws
                                        // and aborts the sale before any network request.
                                        val priceId = if (receiptItem.priceId > 0) {
                                            receiptItem.priceId
                                        } else {
                                            inventoryRepo
                                                .getPriceId(
                                                    itemId = inventoryItem.pk,
                                                    price = receiptItem.unitPrice.toBigDecimal(),
                                                )
                                                .getOrThrow()
                                        }
                                        // The mapped line item keeps all fields from the receipt
                                        // item except priceId, which is replaced by the value
                                        // resolved above.
                                        receiptItem.toLineItemDataModel().copy(priceId = priceId)
                                    },
                            )
                        }

                // Reader serial prefers the swipe data's value over params.readerSerialNumber. A
                // null tip is sent as zero. The same cart amount fills both amount and amt.
                val request = GiftCardTransactionRequest(
                    updateTicket = params.updateTicket,
                    transactionData = TransactionDataDataModel(
                        transactionType = TransactionType.GIFT_CARD_SALE,
                        totalAmount = params.cartData.totalAmount.toMoney(),
                        appName = Brand.PAYANYWHERE.toString(),
                        appVersion = VersionUtil.getAppVersion(),
                        transactionSource = appSourceProvider.getAppSource(),
                        readerSerialNumber = params.swipeData?.readerSerialNumber ?: params.readerSerialNumber,
                        amount = params.cartData.amount,
                        amt = params.cartData.amount,
                        tipAmount = params.cartData.tipAmount ?: BigDecimal.ZERO,
                        longitude = currentLocation()?.longitude?.toString()?.toBigDecimal(),
                        latitude = currentLocation()?.latitude?.toString()?.toBigDecimal(),
                        taxInfo = TaxInfoDataModel(
                            state = if (isInventoryTaxable) settingsApi.taxPercent else BigDecimal.ZERO,
                            city = if (isInventoryTaxable) settingsApi.cityTaxPercent else BigDecimal.ZERO,
                            county = if (isInventoryTaxable) settingsApi.countyTaxPercent else BigDecimal.ZERO,
                            custom = if (isInventoryTaxable) BigDecimal.ZERO else settingsApi.taxPercent
                        ),
                    ),
                    card = GiftCardDataModel(
                        inputType = params.inputType.name.lowercase(),
                        keyedCardNumber = params.cardNumber,
                        creditCardNetwork = CreditCardNetwork.GIFT_CARD.label,
                        pinClear = params.pin.takeIf { !it.isNullOrBlank() },
                        nameOnCard = params.swipeData?.nameOnCard,
                        swiperSerialNumber = params.swipeData?.readerKsn,
                        magStripeData = params.swipeData?.track2Data,
                        device = params.swipeData?.reader,
                    ),
                    receipt = receiptData,
                    userEvents = "ACTION_TERMINAL_GIFT_CARD"
                )

                // The response is mapped directly, and any exception from the call or the mapping
                // ends the trying block.
                val response = giftCardRetrofitApi
                    .performSale(merchantIdProvider.requireMerchantNabPk.toString(), request)

                response.toGiftCardSaleResult()
            }
        }.onFailLog(log = false)

    /**
     * With a positive salesItemId, the item is fetched and cast to InventoryItem, so a fetch
     * failure or a different stored type throws. Otherwise a manual item is created from the
     * receipt item's name, unit price, quantity and gift card flag, taxable only when its taxRate
     * is above zero (for example, a taxRate of 0 makes a non-taxable item). Its key is then
     * written back to receiptItem.salesItemId, mutating the caller's receipt item so that any
     * later resolution of the same object fetches the item instead of creating another one.
     */
    private suspend fun resolveInventoryItem(receiptItem: ReceiptItem): InventoryItem =
        if (receiptItem.salesItemId > 0) {
            inventoryRepo
                .getItemById(receiptItem.salesItemId)
                .getOrThrow() as InventoryItem
        } else {
            receiptItem
                .run {
                    inventoryRepo
                        .createManualItem(
                            name,
                            unitPrice,
                            taxRate > BigDecimal.ZERO,
                            null,
                            null,
                            false,
                            quantity,
                            false,
                            // The last flag marks the manual item as a gift card.
                            isGC,
                        )
                        .getOrThrow() as SaleTransactionItem
                }
                .also {
                    // Link the receipt item to the newly created inventory item
                    receiptItem.salesItemId = it.nabPk
                }
        }
}
