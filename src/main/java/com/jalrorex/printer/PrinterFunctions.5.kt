package com.jalrorex.printer

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.Util
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.api.util.Formatter
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.paymentengine.R
import com.jalrorex.paymentengine.databinding.ReceiptBatchCloseBinding
import com.jalrorex.paymentengine.databinding.ReceiptVoidPaymentRowBinding
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.toFormattedPhone
import com.jalrorex.utils.BatchPrintModel
import com.jalrorex.utils.BatchRecord
import java.time.ZonedDateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class PrinterFunctions(
    private val settingsApi: SettingsApi,
) : KoinComponent {

    companion object {
        private val TAG = PrinterFunctions::class.java.simpleName
    }

    private fun createVoidRow(
        transaction: ReceiptVoidTransaction,
        printer: Printer,
        inflater: LayoutInflater
    ): LinearLayout {
        // Inflates with a null parent, so layout params from the row's root are not applied until
        // the caller adds it to a container.
        val binding = ReceiptVoidPaymentRowBinding.bind(inflater.inflate(printer.receiptVoidRowLayout, null))

        if (transaction.isReversal) {
            binding.transactionHeader.setText(R.string.reversal)
        } else {
            binding.transactionHeader.setText(R.string.void_)
        }
        val voidTaxAmount = transaction.voidTaxAmount

        val voidSubtotal = transaction.voidSubtotal

        // Tax is only written when present, so a void without tax keeps the layout's default text.
        if (voidTaxAmount != null)
            binding.taxValue.text = voidTaxAmount.toString()
        binding.subtotalValue.text = voidSubtotal.toString()

        // The printed total is built as the tip, if any, plus the amount of the original
        // transaction. Subtotal and tax are shown but not added. For example, a 2.00 tip on a
        // 20.00 authorized sale prints a void amount of 22.00.
        var totalVoidedAmount: Money = Money()
        if (transaction.voidTipAmount != null) {
            binding.tipValue.visibility = View.VISIBLE
            totalVoidedAmount = Money.add(totalVoidedAmount, transaction.voidTipAmount)
            binding.tipValue.text = transaction.voidTipAmount.toString()
        }
        val lastFour: String
        val cardNetwork: CreditCardNetwork?
        val cardHolderAuthorizationNumber: String
        val parentTransaction = transaction.parentTransaction
        // The branch is chosen by the parent transaction's type. Each branch must assign lastFour,
        // cardNetwork and the auth number, because they are read after the whole if/else chain.
        if (parentTransaction is ReceiptCreditCardTransaction) {
            val creditCardTransaction: ReceiptCCSaleAndPreAuthTransactionBase = parentTransaction
            setInputTypeText(creditCardTransaction, binding.cardInputType)
            showAvailableBalance(binding.root, parentTransaction)
            totalVoidedAmount = Money.add(totalVoidedAmount, parentTransaction.authorizedAmount)
            cardNetwork = parentTransaction.creditCardNetwork
            cardHolderAuthorizationNumber = parentTransaction.authCode
            lastFour = parentTransaction.lastFour

            // A name is printed only when both first and last name are non-blank; otherwise the
            // row is hidden.
            val cardHolder = transaction.customer?.let { customer ->
                if (customer.firstName.isNotBlank() && customer.lastName.isNotBlank()) {
                    customer.fullName
                } else {
                    ""
                }
            } ?: ""

            if (cardHolder.isNotBlank()) {
                binding.customerName.text = "Sold to $cardHolder"
            } else {
                binding.customerName.visibility = View.GONE
            }

            if (shouldDisplayTerminalId(creditCardTransaction)) {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.terminalID.text =  parentTransaction.terminalId
            } else {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.GONE
            }

            if (shouldDisplayMerchantId(creditCardTransaction)) {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.merchantId.text =  Util.maskMerchantId(
                    parentTransaction.merchantId
                )
            } else {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.GONE
            }

            // The EMV result line is only set for contact or contactless EMV. For a reversal the
            // declined text is written second, so it replaces the approved text.
            if (parentTransaction.isContactEmvOrContactlessEmv) {
                // Make the approved on line row visible if the authorization code is not null or empty
                if (parentTransaction.authCode.isNotNullAndNotEmpty()) {
                    binding.creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
                    binding.creditCardTransactionCodeInfo.transactionResult.setText(R.string.approved_online)
                }

                // A reversal is shown as declined by card
                if (transaction.isReversal) {
                    binding.creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
                    binding.creditCardTransactionCodeInfo.transactionResult.setText(R.string.declined_by_card)
                }
                setEmvFields(binding.creditCardTransactionCodeInfo, creditCardTransaction)
            }
        } else if (parentTransaction is AchTransaction){
            val achTransaction = parentTransaction
            binding.cardInputType.text = achTransaction.achType.displayName
            binding.availableBalanceRow.visibility = View.GONE
            cardNetwork = null
            totalVoidedAmount = Money.add(totalVoidedAmount, achTransaction.authorizedAmount)
            cardHolderAuthorizationNumber = achTransaction.authCode
            lastFour = "*"+achTransaction.lastFour

            val cardHolder = transaction.customer?.let { customer ->
                if (customer.firstName.isNotBlank() && customer.lastName.isNotBlank()) {
                    customer.fullName
                } else {
                    ""
                }
            } ?: ""
            if (cardHolder.isNotBlank()) {
                binding.customerName.text = "Sold to $cardHolder"
            } else {
                binding.customerName.visibility = View.GONE
            }

            // The ACH transaction is cast to the card base type for this check; if AchTransaction
            // is not a subtype of it, this cast throws at runtime.
            if (shouldDisplayTerminalId(parentTransaction as ReceiptCCSaleAndPreAuthTransactionBase)) {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.terminalID.text = achTransaction.terminalId
            } else {
                binding.creditCardTransactionCodeInfo.terminalIDRow.visibility = View.GONE
            }

            if (shouldDisplayMerchantId(achTransaction)) {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.merchantId.text =  Util.maskMerchantId(
                    achTransaction.merchantId
                )
            } else {
                binding.creditCardTransactionCodeInfo.merchantIdRow.visibility = View.GONE
            }

            // Transaction result
            binding.creditCardTransactionCodeInfo.transactionResult.visibility = View.VISIBLE
            binding.creditCardTransactionCodeInfo.transactionResult.setText(R.string.approved_online)

            // Application ID
            if (achTransaction.applicationId.isNotNullAndNotEmpty()) {
                binding.creditCardTransactionCodeInfo.applicationIdRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.applicationId.text = achTransaction.applicationId
            }
            // Application Label
            if (achTransaction.applicationLabel.isNotNullAndNotEmpty()) {
                binding.creditCardTransactionCodeInfo.applicationLabelRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.applicationLabel.text = achTransaction.applicationLabel
            }

            // BRIC
            if (achTransaction.bRICNumber.isNotNullAndNotEmpty()) {
                binding.creditCardTransactionCodeInfo.BRICRow.visibility = View.VISIBLE
                binding.creditCardTransactionCodeInfo.BRICValue.text = achTransaction.bRICNumber
            }

        }else if (parentTransaction is  ReceiptPreAuthTransaction) {
            val preAuthTransaction: ReceiptCCSaleAndPreAuthTransactionBase = parentTransaction
            totalVoidedAmount = Money.add(totalVoidedAmount, preAuthTransaction.requestedAmount)
            cardNetwork = preAuthTransaction.creditCardNetwork
            cardHolderAuthorizationNumber = preAuthTransaction.authCode
            lastFour = preAuthTransaction.lastFour
        } else {
            NABLog.e(TAG, "Unexpected parent transaction type while setting up void transaction row on printed receipt")
            cardNetwork = null
            cardHolderAuthorizationNumber = ""
            lastFour = ""
        }
// Last four is not shown for PayPal
       if (cardNetwork != CreditCardNetwork.PAYPAL) {
           binding.cardLastFour.text = lastFour
       }
        // With no network, as for ACH or unknown parents, the network field is hidden rather than
        // left empty.
        if (cardNetwork == null) {
            binding.cardNetwork.visibility = View.GONE
        } else {
            binding.cardNetwork.text = cardNetwork.toString()
        }
        binding.authCode.text = cardHolderAuthorizationNumber
        // The amount label says reversal or void to match the header set at the top of this
        // method.
        if (transaction.isReversal) {
            binding.totalValue.text = getContext().getString(R.string.reversal_amount_s, totalVoidedAmount.toString())
        } else {
        binding.totalValue.text = getContext().getString(R.string.void_amount_s, totalVoidedAmount.toString())
       }
        return binding.root
    }

    @SuppressLint("InflateParams")
    private fun createBatchCloseView(
        inflater: LayoutInflater,
        creditRecords: MutableList<BatchRecord>,
        ebtRecords:  MutableList<BatchRecord>,
        giftCardRecords:  MutableList<BatchRecord>,
        page: Int,
        lastPage: Int,
        useCurrentTime: Boolean = false,
        model: BatchPrintModel
    ): ReceiptBatchCloseBinding {
        val binding = ReceiptBatchCloseBinding.inflate(inflater, null, false)

        val totalCCSales: Money = Money()
        val totalCCRefund: Money = Money()
        val totalTip: Money = Money()
        val totalCCVoid: Money = Money()
        val totalCCVoidTip: Money = Money()
        val totalCCServiceFee: Money = Money()
        val totalEBTAmount: Money = Money()
        val totalGCSales: Money = Money()
        val totalGCRefund: Money = Money()
        val totalGCTip: Money = Money()
        val totalGCVoidTip: Money = Money()
        val totalGCServiceFee: Money = Money()

        // Tip and service fee columns are decided from all records in the batch, not from this
        // page, so every page keeps the same column layout.
        val isCCTipColumnRequired = hasTip(model.allRecords)
        val isCCServiceFeeColumnRequired = hasServiceFee(model.allRecords)
        val receiptMerchantName = getReceiptInfoApi().receiptMerchantName
        val receiptAddress1 = getReceiptInfoApi().receiptAddress1
        val receiptCity = getReceiptInfoApi().receiptCity
        val receiptState = getReceiptInfoApi().receiptState
        val receiptZip = getReceiptInfoApi().receiptZip
        val receiptPhone = getReceiptInfoApi().receiptPhone.toFormattedPhone()
        val dbaName = receiptMerchantName
        val phoneNumber = receiptPhone
        if (dbaName.isNotNullAndNotEmpty()) {
            binding.dbaNameTV.text = dbaName
        }
        val address = buildAddress(
                receiptAddress1,
                receiptCity,
                receiptState,
                receiptZip,
                ""
            )
        if (address.isNotNullAndNotEmpty()) {
            // Name, address and phone are shown on the first page only
            binding.nameAddressPhoneLL.visibility = if (page == 0) View.VISIBLE else View.GONE
            binding.addressTV.text = address
        }

        if (phoneNumber.isNotNullAndNotEmpty()) {
            binding.phoneTV.text = phoneNumber
        }
        val terminalNumber = get<DeviceUtil>().getDeviceID()
        if (terminalNumber.isNotNullAndNotEmpty()) {
            binding.terminalNumTV.text = terminalNumber
        }

        // The tip header is decided from the credit records only, unlike the column flags above.
        val tipHeader: Boolean =  hasTip(model.creditCard.batchRecords)
        if (tipHeader) {
            binding.tipHeaderTV.visibility = View.VISIBLE
        }

        val merchantId =  getLoginApi().getLoggedInMerchantId()
        if (merchantId.isNotNullAndNotEmpty()) {
            binding.merchantIdTV.text = merchantId
        }

        // Reads the batch number from the first record, so an empty allRecords throws here, before
        // the later isNotEmpty check on the timestamp path is ever reached.
        val batchNumber: String =  "${model.allRecords[0].trans.batchNumber}"
        if (batchNumber.isNotNullAndNotEmpty()) {
            binding.batchNumTV.text = batchNumber
        }

//                Use the close time of the first record in the batch
        if (useCurrentTime) {
            val currentDateTime = Formatter.getDateTimeInLocalTimeZone(ZonedDateTime.now().toString())
            binding.timestampTV.text = Formatter.getFormattedTransactionDate(currentDateTime)
        } else {
            // If allRecords is empty the timestamp field keeps its layout default.
            if (model.allRecords.isNotEmpty()) {
                try {
                    val createDate: String? = model.allRecords.get(0).trans.batchCloseTime
                    if (createDate != null) {
                        // The input pattern depends on the stored form: a value containing "T" is
                        // parsed with five fractional digits, anything else as space-separated
                        // with three. A value matching neither is expected to throw and show the
                        // not-applicable text through the catch below.
                        val formattedDate: String? = Util.getDateFormatted(
                            createDate,
                            if (createDate.contains("T")) "yyyy-MM-dd'T'HH:mm:ss.SSSSS" else "yyyy-MM-dd HH:mm:ss.SSS",
                            "MM/dd/yyyy HH:mm:ss"
                        )
                        binding.timestampTV.text = formattedDate
                    } else {
                        binding.timestampTV.setText(R.string.not_applicable)
                    }
                }catch (e: java.lang.Exception) {
                    NABLog.e(TAG, "setupBatchReportHeaderAndFooter Error", e)
                    binding.timestampTV.setText(R.string.not_applicable)
                }
            }

        }


        binding.statusTV.setText(R.string.approval)
        // The status and host response are always printed as approval and "00", whatever the
        // records contain.
        binding.hostRspTV.setText("00")
//        Setup EbtRow
        if (!ebtRecords.isEmpty()) {
            binding.ebtRL.visibility = View.VISIBLE
        }

        if (!giftCardRecords.isEmpty()) {
            binding.gcRL.visibility = View.VISIBLE
        }


        // With no credit records on this page the credit headers are hidden, and this also
        // overrides a tip header made visible above.
        if (creditRecords.isEmpty()) {
            binding.creditColumnHeaders.root.visibility = View.GONE
            binding.tipHeaderTV.visibility = View.GONE
            binding.creditHeaderDivider.visibility = View.GONE
        } else  {
            binding.creditEdcRL.visibility = View.VISIBLE
        }

        //        Hide the credit and ebt footers
        binding.creditFooterRL.root.visibility = View.GONE
        binding.ebtFooterRL.root.visibility = View.GONE

//        Print totals in footer if this is last page for respective category

        if (page + 1 == model.creditCard.totalPage) {
            NABLog.d("(BatchPrint)", "CC total printing on page $page")
            binding.creditFooterRL.root.visibility = View.VISIBLE
            accumulateBatchTotals2(
                model.creditCard.batchRecords,
                totalCCSales,
                totalCCRefund,
                totalTip,
                totalCCVoid,
                totalCCVoidTip,
                totalCCServiceFee,
                isCCTipColumnRequired,
                isCCServiceFeeColumnRequired
            )

            bindCreditFooter(
                model.creditCard.batchRecords,
                totalCCSales,
                totalCCRefund,
                totalTip,
                totalCCVoid,
                totalCCVoidTip,
                totalCCServiceFee,
                isCCTipColumnRequired,
                isCCServiceFeeColumnRequired,
                binding.creditFooterRL
            )
        } else {
            binding.creditFooterDiv.visibility = View.GONE
            binding.ebtDivider.visibility = View.GONE
        }

        // EBT totals are added into the credit sale, void tip and service fee accumulators after
        // the credit footer has already been bound, so they do not change that footer.
        if (page + 1 == model.ebt.totalPage) {
            NABLog.d("(BatchPrint)", "EBT total printing on page $page")
            binding.ebtFooterRL.root.visibility = View.VISIBLE

            fillEbtTotals(
                model.ebt.batchRecords,
                totalEBTAmount,
                binding.ebtRL
            )

            addToTotals(totalCCSales, totalCCVoidTip, totalCCServiceFee, totalEBTAmount)

        } else {
            binding.ebtFooterDivider.visibility = View.GONE
        }

        if (page + 1 == model.giftCard.totalPage) {
            NABLog.d("(BatchPrint)", "GC total printing on page $page")
            binding.gcRL.visibility = View.VISIBLE

            // The shared void total is passed here, not a gift card void total, so gift card voids
            // are added into the same accumulator as credit voids.
            printBatchTotals(model.giftCard.batchRecords, totalGCSales, totalGCRefund, totalGCTip, totalCCVoid, totalGCVoidTip, totalGCServiceFee, isCCTipColumnRequired, isCCServiceFeeColumnRequired,
                binding.gcRL
            )

            accumulateTotals(totalCCSales, totalCCRefund, totalTip, totalCCVoidTip, totalCCServiceFee, totalGCSales, totalGCRefund, totalGCTip, totalGCVoidTip, totalGCServiceFee)
        } else {
            binding.gcFooterDivider.visibility = View.GONE
        }

        // lastPage == 0 makes a single-page or empty report print the grand totals on page 0;
        // otherwise only the page where page + 1 equals lastPage gets them.
        if (page + 1 == lastPage || lastPage == 0) {
            val reportTotalSaleAmount: Money = Money()
            val reportTotalRefundAll: Money = Money()
            val reportTotalTipAmount: Money = Money()
            val reportTotalVoidAll: Money = Money()
            val reportTotalVoidTipAmount: Money = Money()
            val reportTotalServiceFeeAmount: Money = Money()
            accumulateBatchTotals2(
                model.creditCard.batchRecords,
                reportTotalSaleAmount,
                reportTotalRefundAll,
                reportTotalTipAmount,
                reportTotalVoidAll,
                reportTotalVoidTipAmount,
                reportTotalServiceFeeAmount,
                isCCTipColumnRequired,
                isCCServiceFeeColumnRequired
            )

            // The report totals start from fresh zero Money values and re-accumulate the credit
            // records, so they do not depend on whether the per-category footers above ran on this
            // page. EBT and gift card amounts are only nonzero here if their last page is this
            // same page.
            addToTotals(reportTotalSaleAmount, reportTotalVoidTipAmount, reportTotalServiceFeeAmount, totalEBTAmount)
            accumulateTotals(reportTotalSaleAmount, reportTotalRefundAll, reportTotalTipAmount, reportTotalVoidTipAmount, reportTotalServiceFeeAmount,
                totalGCSales, totalGCRefund, totalGCTip, totalGCVoidTip, totalGCServiceFee)

            // The combined footer needs EBT or gift cards turned on in settings and at least one
            // EBT record on this page; with credit or gift card records alone it stays hidden even
            // on the last page.
            if ((settingsApi.ebtSnapEnabled || settingsApi.giftCardEnabled) && !ebtRecords.isEmpty()) {
                binding.reportFooterRL.root.visibility = View.VISIBLE
                bindBatchCloseFooter(
                    binding.reportFooterRL,
                    reportTotalSaleAmount,
                    reportTotalRefundAll,
                    reportTotalTipAmount, reportTotalVoidAll, reportTotalVoidTipAmount, reportTotalServiceFeeAmount,
                    isCCTipColumnRequired,
                    isCCServiceFeeColumnRequired,
                    model.allRecords.size

                )
            }
        }

        return  binding
    }
}
