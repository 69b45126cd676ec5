/*
 * Rebuilds a SaleTransactionData from an extras Bundle, reading the keys IntentGeneratorImpl
 * writes plus activeReceipt, proceedAsPartial, nextActivity and forwardResult. Each value has a
 * fallback when its key is missing: a null receipt, card and request, 0L ids, an empty unique id
 * and auth code, Money() amounts, SALE and CREDIT modes and false flags. The receipt transaction
 * is looked up from the parsed receipt and id, then assigned on the built object.
 */
package com.jalrorex.presentation.util

import android.os.Bundle
import androidx.core.os.BundleCompat
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.SaleTransactionData
import com.jalrorex.api.model.sale.TransactionRequest
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode

class SaleTransactionDataParserImpl : SaleTransactionDataParser {

    override fun parse(extra: Bundle): SaleTransactionData {
        // receipt wins over activeReceipt when both are present; with neither, receipt is null and
        // no transaction can be resolved below.
        val receipt = if (extra.containsKey("receipt")) {
            BundleCompat.getParcelable(extra, "receipt", Receipt::class.java)
        } else if(extra.containsKey("activeReceipt")) {
            BundleCompat.getParcelable(extra, "activeReceipt", Receipt::class.java)
        } else {
            null
        }

        // Only attempt to parse a Transaction if a Receipt and non-default transactionId were passed too
        val transaction: ReceiptTransaction?
        val receiptId: Long
        val transactionId: Long
        val transactionUniqueId: String
        val paymentAmount: Money
        val authorizedAmount: Money
        val tipsAmount: Money
        val completePreauthAmount: Money
        val transactionRequest =
            if (extra.containsKey("transactionRequest")) {
                BundleCompat.getParcelable(extra, "transactionRequest", TransactionRequest::class.java)
            } else {
                null
            }

        // 0L stands for no id; a transactionId of 0L blocks the transaction lookup.
        receiptId = if (extra.containsKey("receiptId"))
            extra.getLong("receiptId")
        else
            0L

        transactionId =  if (extra.containsKey("transactionId"))
            extra.getLong("transactionId")
        else
            0L

        // Both a receipt and a non-zero id are needed. A transactionId of 42 with a receipt gives
        // receipt.getTransactionById(42), while 42 without a receipt, or 0 with one, gives null.
        transaction = if (receipt != null && transactionId != 0L) {
            receipt.getTransactionById(transactionId)
        } else {
            null
        }

        transactionUniqueId = if (extra.containsKey("transactionUniqueId"))
            // A present key that holds null makes this cast throw instead of falling back to the
            // empty string.
            extra.getString("transactionUniqueId") as String
        else
            ""

        // A key that is present but holds null still ends as Money() through the elvis fallback,
        // so each amount is non-null; the three amounts below follow the same pattern.
        paymentAmount =
            extra.containsKey("paymentAmount").let {
                if (it) {
                    BundleCompat.getSerializable(extra, "paymentAmount", Money::class.java) ?: Money()
                } else {
                    Money()
                }
            }

        authorizedAmount =
            extra.containsKey("authorizedAmount").let {
                if (it) {
                    BundleCompat.getSerializable(extra, "authorizedAmount", Money::class.java) ?: Money()
                } else {
                    Money()
                }
            }

        tipsAmount =
            extra.containsKey("tipsAmount").let {
                if (it) {
                    BundleCompat.getSerializable(extra, "tipsAmount", Money::class.java) ?: Money()
                } else {
                    Money()
                }
            }

        completePreauthAmount =
            extra.containsKey("completePreauthAmount").let {
                if (it) {
                    BundleCompat.getSerializable(extra, "completePreauthAmount", Money::class.java) ?: Money()
                } else {
                    Money()
                }
            }

        // The remaining arguments read straight from the Bundle and use its defaults: getBoolean
        // gives false for a missing flag, and getString gives "" for a missing authCode.
        return SaleTransactionData(
            receipt = receipt,
            receiptId = receiptId,
            transactionId = transactionId,
            transactionUniqueId = transactionUniqueId,
            paymentAmount = paymentAmount,
            authorizedAmount = authorizedAmount,
            tipsAmount = tipsAmount,
            completePreauthAmount = completePreauthAmount,
            transactionRequest = transactionRequest,

            saleMode = if (extra.containsKey("saleMode")) {
                // A missing key and a null value both give TransactionMode.SALE.
                BundleCompat.getSerializable(extra, "saleMode", TransactionMode::class.java) ?: TransactionMode.SALE
            } else {
                TransactionMode.SALE
            },

            paymentMode = if (extra.containsKey("payMode")) {
                // This reads the payMode key, the one IntentGeneratorImpl writes the payment mode
                // under; a missing key or null value gives PayMode.CREDIT.
                BundleCompat.getSerializable(extra, "payMode", PayMode::class.java) ?: PayMode.CREDIT
            } else {
                PayMode.CREDIT
            },

            card = BundleCompat.getParcelable(extra, "creditCard", CreditCard::class.java),
            authCode = extra.getString("authCode", ""),
            isEmv = extra.getBoolean("isEMV"),
            isQuickEmv = extra.getBoolean("isQuickEMV"),
            isSplitTender = extra.getBoolean("isSplitTenderTransaction"),
            isTicketActive = extra.getBoolean("isTicketActive"),
            isTabActive = extra.getBoolean("isTabActive"),
            isPartialAuth = extra.getBoolean("isPartialAuth"),
            proceedAsPartial = extra.getBoolean("proceedAsPartial"),
            isAfterPreauthCompleteApproved = extra.getBoolean("afterPreauthComplete"),
            nextActivity = extra.getSerializable("nextActivity") as Class<*>?,
            forwardIntentResult = extra.getBoolean("forwardResult")
        ).apply {
            // transaction is not passed to the constructor here, so it is set on the new object
            // before it is returned; it stays null unless the lookup above succeeded.
            this.transaction = transaction
        }
    }

}
