/*
 * Holds one charge's payment details: card, amounts, transaction type, invoice and tab data, and a
 * PaymentInfo that carries most flags. Instances come only from the nested Builder, because the
 * constructor is private. Builder setters that touch PaymentInfo write straight into one shared
 * object, and the request keeps that same object, so later changes to it show through the
 * request's getters. The request id is fixed once at construction, and nearly every other property
 * is worked out fresh on each read from the stored fields.
 */
package com.jalrorex.api.model

import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.data.common.UniqueTransactionRequest
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.AddServiceFeeData
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionType
import java.time.Instant

/**
 *
 * This model defines the payment information passed around during Charging processes.
 *
 */
class PaymentRequest private constructor(
    val creditCard: CreditCard?,
    var receipt: Receipt?,
    val chargeAmount: Money?,
    val payMode: PayMode,
    val tenderAmount: Money?,
    val tipAmount: Money?,
    val transactionType: TransactionType,
    val recurringPayment: RecurringPayment?,
    val recurringInvoice: RecurringInvoice?,
    val ticketTab: TicketTab?,
    val paymentInfo: PaymentInfo?,
    val customer: Customer?,
    _requestId: String? = null,
    val soldByOverride: Long? = null, // Only used if you're going to override the "Sold by" section of the receipt.
    var orderName: String? = null,
    var orderType: String? = null,
    val isCardSale: Boolean? = null,// if this Charge is a Card Sale
    ) : UniqueTransactionRequest(), AddServiceFeeData {
    /**
     * Computed once, at construction. An explicit id from the Builder wins. Otherwise the id is
     * generated from the transaction type, the charge amount (Money(0L) when null), the card's
     * last four digits, and a fourth value. That fourth value is the current epoch millis as a
     * string only when isIgnoreDuplicateTrans is set, and null otherwise. So two requests built
     * with the flag off and the same type, amount and card get the same inputs. Setting the flag
     * after build does not change this id.
     */
    override val requestId: String = _requestId ?: generateRequestId(
        transactionType,
        chargeAmount ?: Money(0L),
        creditCard?.lastFour,
        paymentInfo?.takeIf { it.isIgnoreDuplicateTrans }?.run { Instant.now().toEpochMilli().toString() })

    /**
     * A null amount gives false and Money(0L) gives false, so only a positive amount counts as
     * ready.
     */
    val isChargeAmountReady: Boolean
        get() = chargeAmount != null && chargeAmount.isGreaterThanZero

    val invoiceNumber: String?
        get() = paymentInfo?.invoiceNumber
    val invoiceName: String?
        get() = paymentInfo?.invoiceName
    val invoiceDueDate: String?
        get() = paymentInfo?.invoiceDueDate
    /**
     * Falls back to -1 when there is no PaymentInfo or it holds no id, so callers must treat -1 as
     * "no customer".
     */
    val invoiceCustomerId: Int
        get() = paymentInfo?.invoiceCustomerId ?: -1
    val customerTransactionId: String?
        get() = paymentInfo?.customerTransactionId

    val isIgnoreDuplicateTrans: Boolean
        get() = paymentInfo?.isIgnoreDuplicateTrans ?: false

    /**
     * Both getter and setter go through PaymentInfo, so the value lives there and not in this
     * request.
     */
    var isInstantFunding: Boolean
        get() = paymentInfo?.isInstantFunding() ?: false
        set(value) {
            // With a null PaymentInfo the write is silently dropped and the getter keeps returning
            // false. Requests from the Builder always carry a non-null PaymentInfo.
            paymentInfo?.setInstantFunding(value)
        }

    /**
     * Like the other PaymentInfo-backed flags, this reads false when there is no PaymentInfo.
     */
    override fun isSplitTender(): Boolean = paymentInfo?.isSplitTender ?: false

    val isInvoice: Boolean
        get() = paymentInfo?.isInvoice == true

    val isRecurringInvoice: Boolean
        get() = paymentInfo?.isRecurringInvoice ?: false

    val isExternalNotificationRequired: Boolean
        get() = paymentInfo?.isExternalNotificationRequired ?: false

    val isRequestQrCode: Boolean
        get() = paymentInfo?.isRequestQrCode ?: false

    val note: String?
        get() = paymentInfo?.note

    val isCreditSale: Boolean
        get() = transactionType == TransactionType.CC_SALE

    val isPreauthSale: Boolean
        get() = transactionType == TransactionType.PREAUTH

    val isCITISale: Boolean
        get() = transactionType == TransactionType.CC_CITI_SALE

    override fun isDebitCard(): Boolean = creditCard != null && creditCard.isDebit

    val isEmvSale: Boolean
        get() = creditCard != null && creditCard.isEmv

    val isSwipeSale: Boolean
        get() = creditCard != null && creditCard.isMagSwipe

    val isContactlessSale: Boolean
        get() = creditCard != null && creditCard.isContactless

    val isKeyedSale: Boolean
        get() = creditCard != null && creditCard.isKeyed

    val isBarcodeSale: Boolean
        get() = creditCard != null && creditCard.isBarcode

    override fun isCashSale(): Boolean = transactionType == TransactionType.CASH

    /**
     * Driven by PaymentInfo and not by transactionType; the Builder's paymentBRIC feeds the same
     * PaymentInfo.
     */
    val isBRICSale: Boolean
        get() = paymentInfo != null && paymentInfo.isBRICPayment

    val isEBTCashSale: Boolean
        get() = transactionType == TransactionType.CC_EBT_SNAP_CASH

    val isEBTFoodSale: Boolean
        get() = transactionType == TransactionType.CC_EBT_SNAP_FOOD

    val isEBTSale: Boolean
        get() = isEBTCashSale || isEBTFoodSale

    /**
     * True for every type that is not one of the two EBT SNAP types, including CASH and PREAUTH.
     */
    val isNonEBTSale: Boolean
        get() = !isEBTSale

    /**
     * All three tab conditions must hold. The ticket must be a tab, be closing, and not have had
     * its previous card declined during an earlier close. For example, a closing tab whose last
     * card was declined gives false, so it is not treated as a plain close. No ticket tab also
     * gives false.
     */
    val isCloseTab: Boolean
        get() = ticketTab?.let { !it.previousCardDeclinedWhenClosingTab && it.isTab && it.isCloseTicket } ?: false

    val allowTip: Boolean
        get() = paymentInfo?.allowTip() ?: false

    val tokenizationEnabled: Boolean
        get() = paymentInfo?.isTokenizationEnabled ?: false

    /**
     * Also prints the derived flags, each worked out at call time. Because of that, the output
     * shows the current state of the shared PaymentInfo. soldByOverride, orderName, orderType,
     * isCardSale and tokenizationEnabled are not included.
     */
    override fun toString(): String {
        return "PaymentRequest(creditCard=$creditCard, receipt=$receipt, chargeAmount=$chargeAmount, " +
            "payMode=$payMode, tenderAmount=$tenderAmount, tipAmount=$tipAmount, " +
            "transactionType=$transactionType, recurringPayment=$recurringPayment, " +
            "recurringInvoice=$recurringInvoice, ticketTab=$ticketTab, paymentInfo=$paymentInfo, " +
            "customer=$customer, requestId='$requestId', isChargeAmountReady=$isChargeAmountReady, " +
            "invoiceNumber=$invoiceNumber, invoiceName=$invoiceName, invoiceDueDate=$invoiceDueDate, " +
            "invoiceCustomerId=$invoiceCustomerId, customerTransactionId=$customerTransactionId, " +
            "isIgnoreDuplicateTrans=$isIgnoreDuplicateTrans, isInstantFunding=$isInstantFunding, " +
            "isSplitTender=${isSplitTender()}, isInvoice=$isInvoice, isRecurringInvoice=$isRecurringInvoice, " +
            "isExternalNotificationRequired=$isExternalNotificationRequired, isRequestQrCode=$isRequestQrCode, " +
            "note=$note, isCreditSale=$isCreditSale, isPreauthSale=$isPreauthSale, isCITISale=$isCITISale, " +
            "isDebitCard=${isDebitCard()}, isEmvSale=$isEmvSale, isSwipeSale=$isSwipeSale, " +
            "isContactlessSale=$isContactlessSale, isKeyedSale=$isKeyedSale, isBarcodeSale=$isBarcodeSale, " +
            "isCashSale=${isCashSale()}, isBRICSale=$isBRICSale, isEBTCashSale=$isEBTCashSale, " +
            "isEBTFoodSale=$isEBTFoodSale, isEBTSale=$isEBTSale, isNonEBTSale=$isNonEBTSale, " +
            "isCloseTab=$isCloseTab, allowTip=$allowTip)"
    }

    /**
     * An info passed in is used as is, not copied. Every PaymentInfo setter below therefore
     * changes the caller's object, and every request built from this Builder shares it.
     */
    class Builder(info: PaymentInfo? = null) {
        private var creditCard: CreditCard? = null
        private var receipt: Receipt? = null
        private var chargeAmount: Money? = null
        private var tenderAmount: Money? = null
        private var tipAmount: Money? = null
        /**
         * Defaults when not set: a credit-card sale in CREDIT pay mode.
         */
        private var transactionType = TransactionType.CC_SALE
        private var recurringPayment: RecurringPayment? = null
        private var recurringInvoice: RecurringInvoice? = null
        private var ticketTab: TicketTab? = null
        /**
         * Fixed at init and never null, so the PaymentInfo-writing setters below need no null
         * checks.
         */
        private val paymentInfo: PaymentInfo
        private var payMode = PayMode.CREDIT
        private var requestId: String? = null
        private var isCardSale: Boolean? = null
        private var orderName: String? = null
        private var orderType: String? = null

        var customer: Customer? = null

        private var soldByOverride: Long? = null

        init {
            // Creates an empty PaymentInfo only when none is given, so a request built with no
            // info still has one.
            paymentInfo = info ?: PaymentInfo()
        }

        /**
         * Writes to PaymentInfo at once, not at build time, so the change also reaches requests
         * already built from this Builder.
         */
        fun addServiceFee(mAddServiceFee: Boolean): Builder {
            paymentInfo.mAddServiceFee = mAddServiceFee
            return this
        }

        fun allowTip(allow: Boolean): Builder {
            paymentInfo.setAllowTip(allow)
            return this
        }

        /**
         * Can be called more than once. Each request shares this Builder's PaymentInfo. If no
         * requestId was given, each one generates its own at construction, and with
         * ignoreDuplicateTransactions on those ids include the build moment's millis.
         */
        fun build(): PaymentRequest {
            return PaymentRequest(
                creditCard = creditCard,
                receipt = receipt,
                chargeAmount = chargeAmount,
                payMode = payMode,
                tenderAmount = tenderAmount,
                tipAmount = tipAmount,
                transactionType = transactionType,
                recurringPayment = recurringPayment,
                recurringInvoice = recurringInvoice,
                ticketTab = ticketTab,
                paymentInfo = paymentInfo,
                customer = customer,
                _requestId = requestId,
                soldByOverride = soldByOverride,
                orderName = orderName,
                orderType = orderType,
                isCardSale = isCardSale
            )
        }

        /**
         * Stored only on the request. Nothing shown here reads it to decide the card-type flags,
         * which come from creditCard.
         */
        fun cardSale(isCard: Boolean): Builder {
            isCardSale = isCard
            return this
        }

        fun chargeAmount(chargeAmount: Money?): Builder {
            this.chargeAmount = chargeAmount
            return this
        }

        fun creditCard(creditCard: CreditCard?): Builder {
            this.creditCard = creditCard
            return this
        }

        fun customer(customer: Customer?): Builder {
            this.customer = customer
            return this
        }

        fun customerTransactionId(id: String?): Builder {
            paymentInfo.customerTransactionId = id
            return this
        }

        fun externalNotificationRequired(required: Boolean): Builder {
            paymentInfo.isExternalNotificationRequired = required
            return this
        }

        /**
         * Also changes how build makes a request id when none is given: with this on, the current
         * millis is added, so repeated builds get different inputs.
         */
        fun ignoreDuplicateTransactions(ignore: Boolean): Builder {
            paymentInfo.isIgnoreDuplicateTrans = ignore
            return this
        }

        /**
         * Same effect as setting isInstantFunding on a built request, since both write this one
         * PaymentInfo.
         */
        fun instantFunding(enabled: Boolean): Builder {
            paymentInfo.setInstantFunding(enabled)
            return this
        }

        /**
         * Unset, the request reports -1 for this id.
         */
        fun invoiceCustomerId(id: Int): Builder {
            paymentInfo.invoiceCustomerId = id
            return this
        }

        fun invoiceDueDate(dueDate: String?): Builder {
            paymentInfo.invoiceDueDate = dueDate
            return this
        }

        fun invoiceName(name: String?): Builder {
            paymentInfo.invoiceName = name
            return this
        }

        fun invoiceNumber(number: String?): Builder {
            paymentInfo.invoiceNumber = number
            return this
        }

        /**
         * Writes a separate PaymentInfo field from invoiceCustomerId. Setting one does not change
         * the other.
         */
        fun invoicePayanywhereCustomerId(invoicePayAnywhereCustomerId: Int): Builder {
            paymentInfo.invoicePayAnywhereCustomerId = invoicePayAnywhereCustomerId
            return this
        }

        /**
         * Sets only the invoice flag; isInvoice on the request reads it as true only when it is
         * exactly true.
         */
        fun isInvoice(mIsInvoice: Boolean): Builder {
            paymentInfo.mIsInvoice = mIsInvoice
            return this
        }

        fun isRecurringInvoice(mIsRecurringInvoice: Boolean): Builder {
            paymentInfo.mIsRecurringInvoice = mIsRecurringInvoice
            return this
        }

        fun note(note: String?): Builder {
            paymentInfo.note = note
            return this
        }

        fun orderName(orderName: String?): Builder {
            this.orderName = orderName
            return this
        }

        fun orderType(orderType: String?): Builder {
            this.orderType = orderType
            return this
        }

        fun payMode(payMode: PayMode): Builder {
            this.payMode = payMode
            return this
        }

        fun paymentBRIC(bric: String?): Builder {
            paymentInfo.setPaymentBRIC(bric)
            return this
        }

        fun paymentPlanId(id: Long): Builder {
            paymentInfo.setPaymentPlanId(id)
            return this
        }

        fun receipt(receipt: Receipt?): Builder {
            this.receipt = receipt
            return this
        }

        fun recurringInvoice(recurringInvoice: RecurringInvoice?): Builder {
            this.recurringInvoice = recurringInvoice
            return this
        }

        fun recurringPayment(recurringPayment: RecurringPayment?): Builder {
            this.recurringPayment = recurringPayment
            return this
        }

        /**
         * A non-null value bypasses id generation entirely, so the duplicate-ignoring flag then
         * has no effect on the id.
         */
        fun requestId(requestId: String?): Builder {
            this.requestId = requestId
            return this
        }

        fun requestQrCode(requestQrCode: Boolean): Builder {
            paymentInfo.requestQrCode = requestQrCode
            return this
        }

        fun soldByOverride(soldByOverride: Long?): Builder {
            this.soldByOverride = soldByOverride
            return this
        }

        /**
         * Read back through isSplitTender on the request, which reports false when PaymentInfo is
         * absent.
         */
        fun splitTender(split: Boolean): Builder {
            paymentInfo.setSplitTender(split)
            return this
        }

        fun tenderAmount(tenderAmount: Money?): Builder {
            this.tenderAmount = tenderAmount
            return this
        }

        fun ticketTab(ticketTab: TicketTab?): Builder {
            this.ticketTab = ticketTab
            return this
        }

        fun tipAmount(tipAmount: Money?): Builder {
            this.tipAmount = tipAmount
            return this
        }

        /**
         * Decides the type-based flags on the request: CC_SALE, PREAUTH, CC_CITI_SALE, CASH and
         * the two EBT SNAP types. It is also the first input to request-id generation.
         */
        fun transactionType(transactionType: TransactionType): Builder {
            this.transactionType = transactionType
            return this
        }
    }
}
