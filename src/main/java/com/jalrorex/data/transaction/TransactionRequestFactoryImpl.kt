/*
 * Builds the outgoing request bodies for card sales, cash sales and card credit issues from a
 * cart, the chosen payment method and current app state. Sale requests are routed by payment type,
 * and both sale paths follow the same steps. Each asks the receipt provider for a receipt holding
 * express items, regular items and receipt-level discounts, then reads the tax mode once and fills
 * in the transaction data, the gift cards to load and the receipt. Each regular receipt item is
 * resolved against inventory before a price id is attached; this can create a manual item and
 * write its key back into the receipt item. Settings, location, login and app source are read when
 * the request is built, so the request reflects their values at that moment.
 */
package com.jalrorex.data.transaction

import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.Discount
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.api.util.Extensions
import com.jalrorex.core.time.tryExpirationDateFormat
import com.jalrorex.data.common.CashPaymentDataModelV2
import com.jalrorex.data.common.CreditCardPaymentDataModelV2
import com.jalrorex.data.common.IssueCreditRequest
import com.jalrorex.data.common.TaxInfoDataModel
import com.jalrorex.data.common.TransactionSaleRequestV2
import com.jalrorex.data.common.toTransactionAmount
import com.jalrorex.data.giftcard.CreditCardDataModel
import com.jalrorex.data.giftcard.GiftCardReceiptDataModel
import com.jalrorex.data.giftcard.SalesTransactionReceiptDataModel
import com.jalrorex.data.giftcard.TransactionDataDataModel
import com.jalrorex.data.giftcard.toDiscountLineItemDataModel
import com.jalrorex.data.giftcard.toExpressLineItemDataModel
import com.jalrorex.data.giftcard.toGiftCardLoadRequest
import com.jalrorex.data.giftcard.toLineItemDataModel
import com.jalrorex.data.interfaces.LocationProvider
import com.jalrorex.data.interfaces.ReceiptProvider
import com.jalrorex.data.interfaces.TransactionRequestFactory
import com.jalrorex.domain.common.AppSourceProvider
import com.jalrorex.domain.common.Brand
import com.jalrorex.domain.common.CardPaymentData
import com.jalrorex.domain.common.CartData
import com.jalrorex.domain.common.CashPaymentMethodData
import com.jalrorex.domain.common.CreditCardPaymentMethodData
import com.jalrorex.domain.common.LoadGiftCardData
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.PaymentMethodData
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.inventory.InventoryRepo
import com.jalrorex.domain.util.VersionUtil

import java.math.BigDecimal

/**
 * Holds only injected collaborators and no state of its own. appSourceProvider is public while the
 * others are private, and it supplies the transactionSource of every request built here.
 */
class TransactionRequestFactoryImpl(
    val appSourceProvider: AppSourceProvider,
    private val locationProvider: LocationProvider,
    private val inventoryRepo: InventoryRepo,
    private val receiptProvider: ReceiptProvider,
    private val settingsApi: SettingsApi,
    private val loginApi: LoginApi,
) : TransactionRequestFactory {

    /**
     * The when has no else branch, so it must cover every PaymentMethodData subtype. Adding a new
     * subtype stops this from compiling until a matching branch is added.
     */
    override suspend fun createTransactionRequest(
        data: PaymentMethodData,
        cart: CartData
    ): TransactionSaleRequestV2 {
        return when (data) {
            is CreditCardPaymentMethodData -> createCreditCardTransactionRequest(data, cart)
            is CashPaymentMethodData -> createCashTransactionRequest(data, cart)
        }
    }

    /**
     * Any failure in inventory lookup or item creation during line-item pricing is thrown out of
     * this method. In that case no request is returned.
     */
    private suspend fun createCreditCardTransactionRequest(
        paymentMethod: CreditCardPaymentMethodData,
        cart: CartData
    ): TransactionSaleRequestV2 {

        val transactionAmount = cart.toTransactionAmount()
        // filterIsInstance keeps only elements of the named type, and a null list stays null. A
        // cart whose items list is null therefore passes null rather than an empty list.
        val preProcessedReceipt = receiptProvider.getReceipt(
            transactionAmount = transactionAmount,
            items = cart.items?.filterIsInstance<SaleTransactionItem>(),
            discounts = cart.discounts?.filterIsInstance<Discount>(),
        )
        // The tax mode is read once, so all four tax fields below follow the same mode even if the
        // setting changes while the request is built.
        val taxAutoEnabled = settingsApi.taxAutoEnabled

        return TransactionSaleRequestV2(
            card = CreditCardPaymentDataModelV2(
                transactionData = TransactionDataDataModel(
                    transactionType = paymentMethod.transactionType,
                    totalAmount = Extensions.toMoney(cart.totalAmount),
                    appName = Brand.PAYANYWHERE.toString().lowercase(),
                    appVersion = VersionUtil.getAppVersion(),
                    transactionSource = appSourceProvider.appSource,
                    swiperSerialNumber = paymentMethod.creditCard.swipeData?.readerKsn,
                    readerSerialNumber = paymentMethod.creditCard.swipeData?.readerSerialNumber,
                    amount = cart.amount,
                    amt = cart.amount,
                    longitude = getCurrentLocation()?.longitude?.toString()?.toBigDecimal(),
                    latitude = getCurrentLocation()?.latitude?.toString()?.toBigDecimal(),
                    zipCode = paymentMethod.creditCard.avsZipCode,
                    streetNumber = paymentMethod.creditCard.avsStreet,
                    // With automatic tax the configured state, city and county rates are sent;
                    // otherwise the single configured rate is sent as the manual rate.
                    taxInfo = TaxInfoDataModel(
                        state = when {
                            // taxPercent fills state in automatic mode and custom in manual mode,
                            // so it is never sent twice. Example: with automatic tax off and
                            // taxPercent 8, the result is state 0, city 0, county 0 and custom 8.
                            taxAutoEnabled -> settingsApi.taxPercent
                            else -> BigDecimal.ZERO
                        },
                        city = when {
                            taxAutoEnabled -> settingsApi.cityTaxPercent
                            else -> BigDecimal.ZERO
                        },
                        county = when {
                            taxAutoEnabled -> settingsApi.countyTaxPercent
                            else -> BigDecimal.ZERO
                        },
                        custom = when {
                            taxAutoEnabled -> BigDecimal.ZERO
                            else -> settingsApi.taxPercent
                        }
                    )
                ),
                giftCardData = cart.giftCardsToLoad?.map(LoadGiftCardData::toGiftCardLoadRequest),
                creditCardData = CreditCardDataModel(
                    inputType = paymentMethod.creditCard.inputType.name.uppercase(),
                    keyedCardNumber = paymentMethod.creditCard.keyedCardNumber,
                    expirationDate = tryExpirationDateFormat(paymentMethod.creditCard.expirationDate),
                    creditCardNetwork = paymentMethod.creditCard.creditCardNetwork?.label?.let { it.ifBlank { null } },
                    nameOnCard = paymentMethod.creditCard.swipeData?.nameOnCard,
                    magStripeData = paymentMethod.creditCard.swipeData?.track2Data,
                    iccData = paymentMethod.creditCard.swipeData?.iccData,
                    cvv = paymentMethod.creditCard.cvv,
                    device = paymentMethod.creditCard.swipeData?.reader
                )
            ),
            receipt = GiftCardReceiptDataModel(
                salesTransactionReceipt = SalesTransactionReceiptDataModel(
                    cart.serviceFeeAmount,
                    cart.subtotalAmount,
                    cart.taxAmount,
                    cart.totalAmount,
                    cart.totalDiscountAmount
                ),
                expressLineItems = preProcessedReceipt.expressReceiptItems
                    ?.map { SaleTransactionItem(it).toExpressLineItemDataModel() }
                    ?.ifEmpty { null },
                lineDiscounts = preProcessedReceipt.receiptLevelDiscounts
                    ?.map { it.toDiscountLineItemDataModel() }
                    ?.ifEmpty { null },
                lineItems = preProcessedReceipt.regularReceiptItems
                    ?.map { preProcessedItem -> preProcessedItem.toPricedLineItem() }
                    ?.ifEmpty { null },
                note = cart.notes ?: ""
            ),
            userEvents = UserActions.ACTION_TERMINAL_LOAD_GIFT_CARD.actionIdentifier
        )
    }

    /**
     * Sends no card or address fields. It adds dueAmount and tenderedAmount from the cash payment,
     * and its receipt carries no note.
     */
    private suspend fun createCashTransactionRequest(
        paymentMethod: CashPaymentMethodData,
        cart: CartData
    ): TransactionSaleRequestV2 {
        // Builds the receipt the same way as the card path, so express items, discounts and priced
        // line items are produced identically for both tender types.
        val transactionAmount = cart.toTransactionAmount()
        val preProcessedReceipt = receiptProvider.getReceipt(
            transactionAmount = transactionAmount,
            items = cart.items?.filterIsInstance<SaleTransactionItem>(),
            discounts = cart.discounts?.filterIsInstance<Discount>(),
        )
        val taxAutoEnabled = settingsApi.taxAutoEnabled

        return TransactionSaleRequestV2(
            cash = CashPaymentDataModelV2(
                transactionData = TransactionDataDataModel(
                    transactionType = paymentMethod.transactionType,
                    totalAmount = Extensions.toMoney(cart.totalAmount),
                    appName = Brand.PAYANYWHERE.toString().lowercase(),
                    appVersion = VersionUtil.getAppVersion(),
                    transactionSource = appSourceProvider.appSource,
                    amount = cart.amount,
                    amt = cart.amount,
                    longitude = getCurrentLocation()?.longitude?.toString()?.toBigDecimal(),
                    latitude = getCurrentLocation()?.latitude?.toString()?.toBigDecimal(),
                    // With automatic tax the configured state, city and county rates are sent;
                    // otherwise the single configured rate is sent as the manual rate.
                    taxInfo = TaxInfoDataModel(
                        state = when {
                            taxAutoEnabled -> settingsApi.taxPercent
                            else -> BigDecimal.ZERO
                        },
                        city = when {
                            taxAutoEnabled -> settingsApi.cityTaxPercent
                            else -> BigDecimal.ZERO
                        },
                        county = when {
                            taxAutoEnabled -> settingsApi.countyTaxPercent
                            else -> BigDecimal.ZERO
                        },
                        custom = when {
                            taxAutoEnabled -> BigDecimal.ZERO
                            else -> settingsApi.taxPercent
                        }
                    )
                ),
                giftCardData = cart.giftCardsToLoad?.map(LoadGiftCardData::toGiftCardLoadRequest),
                dueAmount = paymentMethod.cashPayment.dueAmount,
                tenderedAmount = paymentMethod.cashPayment.tenderedAmount
            ),
            receipt = GiftCardReceiptDataModel(
                salesTransactionReceipt = SalesTransactionReceiptDataModel(
                    cart.serviceFeeAmount,
                    cart.subtotalAmount,
                    cart.taxAmount,
                    cart.totalAmount,
                    cart.totalDiscountAmount
                ),
                expressLineItems = preProcessedReceipt.expressReceiptItems
                    ?.map { SaleTransactionItem(it).toExpressLineItemDataModel() }
                    ?.ifEmpty { null },
                lineDiscounts = preProcessedReceipt.receiptLevelDiscounts
                    ?.map { it.toDiscountLineItemDataModel() }
                    ?.ifEmpty { null },
                lineItems = preProcessedReceipt.regularReceiptItems
                    ?.map { preProcessedItem -> preProcessedItem.toPricedLineItem() }
                    ?.ifEmpty { null }
            ),
            userEvents = UserActions.ACTION_TERMINAL_LOAD_GIFT_CARD.actionIdentifier
        )
    }

    // Resolves the inventory item first, then uses the item's own price id or looks one up for its unit price.
    private suspend inline fun ReceiptItem.toPricedLineItem() = let { preProcessedItem ->
        val originalItem = resolveInventoryItem(preProcessedItem)
        // A price id of zero or below counts as absent. resolveInventoryItem has already run for
        // every item, so an item with no sales id is created in inventory even when its price id
        // is already known.
        val priceId = if (preProcessedItem.priceId > 0)
            // Example: a receipt item with priceId 42 keeps 42, while one with priceId 0 gets the
            // id looked up for its inventory key and unit price.
            preProcessedItem.priceId
        else inventoryRepo.getPriceId(
            originalItem.pk,
            preProcessedItem.unitPrice.toBigDecimal()
        ).getOrThrow()
        // Only priceId is replaced. The other fields come from toLineItemDataModel unchanged.
        preProcessedItem.toLineItemDataModel().copy(priceId = priceId)
    }

    /**
     * Each call asks the provider again, so latitude and longitude in one request come from
     * separate calls. A null location leaves both as null in sale requests.
     */
    private fun getCurrentLocation() = locationProvider.currentLocation()

    /**
     * The if-else must evaluate to InventoryItem, so SaleTransactionItem is a subtype of it. Each
     * cast throws if the repository returns a different type.
     */
    private suspend fun resolveInventoryItem(receiptItem: ReceiptItem): InventoryItem {
        // A positive salesItemId means the item already exists and is fetched. Zero or below means
        // a manual item is created from the receipt's name, price and quantity.
        return if (receiptItem.salesItemId > 0)
            // getOrThrow rethrows a failed lookup, which aborts building the whole sale request.
            inventoryRepo.getItemById(receiptItem.salesItemId).getOrThrow() as InventoryItem
        else (inventoryRepo.createManualItem(
            receiptItem.name,
            receiptItem.unitPrice,
            receiptItem.taxRate > BigDecimal.ZERO,
            null,
            null,
            false,
            receiptItem.quantity,
            false,
            // The last flag marks the manual item as a gift card.
            receiptItem.isGC
        ).getOrThrow() as SaleTransactionItem).also { item -> receiptItem.salesItemId = item.nabPk }
    }

    /**
     * Unlike the sale paths, this method uses inputType.toString() instead of the uppercased enum
     * name and passes expirationDate unformatted. It keeps a blank network label as is, but turns
     * a blank iccData into null.
     */
    override suspend fun createIssueCreditRequest(
        amount: Money,
        cardPaymentData: CardPaymentData
    ): IssueCreditRequest {
        // When no location is available, latitude and longitude fall back to 0.0 here instead of
        // null. The username of the logged-in user is included, which the sale requests do not
        // carry.
        return IssueCreditRequest(
            amount = amount.toPlainString(),
            card = CreditCardDataModel(
                inputType = cardPaymentData.inputType.toString(),
                keyedCardNumber = cardPaymentData.keyedCardNumber,
                expirationDate = cardPaymentData.expirationDate,
                creditCardNetwork = cardPaymentData.creditCardNetwork?.label,
                nameOnCard = cardPaymentData.swipeData?.nameOnCard,
                magStripeData = cardPaymentData.swipeData?.track2Data,
                iccData = cardPaymentData.swipeData?.iccData.takeIf { !it.isNullOrBlank() },
                cvv = cardPaymentData.cvv,
                device = cardPaymentData.swipeData?.reader,
                swiperSerialNumber = cardPaymentData.swipeData?.readerKsn,
                zipCode = cardPaymentData.avsZipCode,
                streetNumber = cardPaymentData.avsStreet
            ),
            latitude = getCurrentLocation()?.latitude ?: 0.0,
            longitude = getCurrentLocation()?.longitude ?: 0.0,
            transactionSource = appSourceProvider.appSource,
            username = loginApi.getLoggedInUserName()
        )
    }
}
