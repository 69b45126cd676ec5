/*
 * Lists the payment transaction kinds. Each constant carries a display name in typeName, and only
 * the three EBT/SNAP entries also carry a short label. toString returns typeName.
 * getTransactionType turns an incoming string back into a constant: it checks a few short alias
 * names first and otherwise matches the constant name itself.
 */
package com.jalrorex.domain.payments

import kotlin.jvm.JvmStatic

enum class TransactionType(val typeName: String, val label: String? = null) {
    ACH_SALE("ACH Sale"),
    ACH_REFUND("ACH Refund"),
    ACH_VOID("ACH Void"),
    ALL_TRANSACTIONS("All Transactions"),
    CASH("Cash"),
    CASH_REFUND("Cash Refund"),
    CC_SALE("Credit Card Sale"),
    CC_OFFLINE_SALE("Credit Card Offline Sale"),
    CC_CITI_PLANS("Citi Plans"),
    CC_CITI_SALE("Citi Sale"),
    CC_CITI_ACCOUNT("Cit Account Lookup"),
    CC_CITI_BALANCE("Citi Account Balance"),
    CC_EBT_SNAP_BALANCE("EBT/SNAP Account Balance", "balance"),
    CC_EBT_SNAP_CASH("EBT/SNAP Cash Benefits", "cash"),
    CC_EBT_SNAP_FOOD("EBT/SNAP Food Benefits", "food"),
    CC_REFUND("Credit Card Refund"),
    DEBIT_SALE("Debit Card Sale"),
    DEBIT_REFUND("Debit Card Refund"),
    PREAUTH("Pre-Auth"),
    PREAUTH_COMPLETE("Pre-Auth Complete"),
    PREAUTH_ADJUST("Pre-Auth Adjust"),
    TIPS_ADJUSTMENT("credit-card-sales"),
    SIGNATURE_ADJUSTMENT("signature-adjustment"),
    VOID("Void"),
    PREAUTH_VOID("Preauth Void"),
    REVERSAL("Reversal"),
    SPLIT_TENDER("Split Payment"),
    RECURRING_PAYMENT("Recurring Payment"),
    GIFT_CARD_SALE("Gift Card Sale"),
    ACTIVATE_GIFT_CARD("Activate Gift Card"),
    RELOAD_GIFT_CARD("Reload Gift Card"),
    REDEEM_GIFT_CARD("Redeem Gift Card"),
    ISSUE_CREDIT("Issue Credit"),

    VT("vt"),
    UNKNOWN("Unknown");

    /**
     * String templates therefore show the display name: "$CC_SALE" yields "Credit Card Sale", not
     * "CC_SALE".
     */
    override fun toString() = typeName

    companion object {
        /**
         * These aliases differ from the typeName values, for example "Credit Sale" versus "Credit
         * Card Sale"; getTransactionType recognizes the alias, not the typeName.
         */
        private const val creditSaleName = "Credit Sale"
        private const val debitSaleName = "Debit Sale"
        private const val creditRefundName = "Credit Refund"
        private const val debitRefundName = "Debit Refund"
        private const val voidName = "Void"

        /**
         * Converts a type string into a TransactionType, falling back to UNKNOWN
         */
        @JvmStatic
        fun getTransactionType(typeString: String): TransactionType {
            return try {
                // valueOf matches the exact constant name and is case-sensitive. "PREAUTH" gives
                // PREAUTH, but "Pre-Auth" or "preauth" throws IllegalArgumentException, which is
                // caught and returned as UNKNOWN.
                when (typeString) {
                    creditSaleName -> CC_SALE
                    debitSaleName -> DEBIT_SALE
                    creditRefundName -> CC_REFUND
                    debitRefundName -> DEBIT_REFUND
                    // "Void" needs its own alias because valueOf accepts only "VOID", even though
                    // "Void" equals VOID's typeName.
                    voidName -> VOID
                    else -> valueOf(typeString)
                }
            } catch (e: Exception) {
                UNKNOWN
            }
        }
    }
}
