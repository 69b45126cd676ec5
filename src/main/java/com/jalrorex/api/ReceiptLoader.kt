/*
 * Finds the receipt that belongs to a stored transaction, given the transaction's type and row
 * key. getReceipt first calls getTransaction with the "_pk" column, which picks the per-type DAO
 * from generalApi's database helper. Sale, cash and preauth rows return their own receipt, while
 * refund and void rows return their parent's receipt. getReceiptById skips the transaction tables
 * and reads the receipt table directly. A caught SQLException is logged and gives null, so callers
 * get null both for a missing row and for a database error.
 */
package com.jalrorex.api

import com.jalrorex.api.model.CashRefundTransaction
import com.jalrorex.api.model.CreditCardRefundTransaction
import com.jalrorex.api.model.CreditCardSaleVoidTransaction
import com.jalrorex.api.model.DbTransaction
import com.jalrorex.api.model.PreauthVoidTransaction
import com.jalrorex.api.model.SaleTransactionReceipt
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.payments.TransactionType.CASH
import com.jalrorex.domain.payments.TransactionType.CASH_REFUND
import com.jalrorex.domain.payments.TransactionType.CC_REFUND
import com.jalrorex.domain.payments.TransactionType.CC_SALE
import com.jalrorex.domain.payments.TransactionType.PREAUTH
import com.jalrorex.domain.payments.TransactionType.PREAUTH_VOID
import com.jalrorex.domain.payments.TransactionType.VOID
import org.koin.core.component.KoinComponent
import java.sql.SQLException

/** Class get transaction with its parent  */
data class ReceiptLoader(private val generalApi: GeneralApi) : KoinComponent {

    companion object {
        private val TAG: String = ReceiptLoader::class.java.simpleName
    }

    /**
     * Picks the DAO that matches type and returns the first row whose primaryKeyName column equals
     * id; a null type or an unlisted type returns null without querying.
     */
    private fun getTransaction(
        type: TransactionType?,
        primaryKeyName: String,
        id: Long
    ): DbTransaction? {
        try {
            val dbHelper = generalApi.dbHelper
            return when (type) {
                CC_SALE -> {
                    val dao = dbHelper.creditCardSaleTransactionDao
                    // Every branch runs this same equality query and only the DAO differs, so a
                    // newly supported type needs a branch here and another in getReceipt.
                    dao?.queryForFirst(dao.queryBuilder()?.where()?.eq(primaryKeyName, id)?.prepare())
                }
                CASH -> {
                    val dao = dbHelper.cashSaleTransactionDao
                    dao?.queryForFirst(dao.queryBuilder()?.where()?.eq(primaryKeyName, id)?.prepare())
                }
                PREAUTH -> {
                    val dao = dbHelper.preauthTransactionDao
                    dao?.queryForFirst(dao.queryBuilder()?.where()?.eq(primaryKeyName, id)?.prepare())
                }
                CC_REFUND -> {
                    val dao = dbHelper.creditCardRefundTransactionDao
                    dao?.queryForFirst(dao.queryBuilder()?.where()?.eq(primaryKeyName, id)?.prepare())
                }
                CASH_REFUND -> {
                    val dao = dbHelper.cashRefundTransactionDao
                    dao?.queryForFirst(dao.queryBuilder()?.where()?.eq(primaryKeyName, id)?.prepare())
                }
                VOID -> {
                    val dao = dbHelper.creditCardSaleVoidTransactionDao
                    dao?.queryForFirst(dao.queryBuilder()?.where()?.eq(primaryKeyName, id)?.prepare())
                }
                PREAUTH_VOID -> {
                    val dao = dbHelper.preauthVoidTransactionDao
                    dao?.queryForFirst(dao.queryBuilder()?.where()?.eq(primaryKeyName, id)?.prepare())
                }
                else -> null
            }
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }

        // Reached only after an SQLException has been logged.
        return null
    }

    fun getReceipt(
        type: TransactionType?,
        id: Long
    ): SaleTransactionReceipt? {
        // If no row of that type has this key, the method returns null before the type switch.
        val t = getTransaction(type, "_pk", id) ?: return null

        // Example: for CC_REFUND with id 7, refund row 7 is loaded and the receipt of its parent
        // is returned, not one attached to the refund row.
        when (type) {
            CC_SALE -> return t.receipt
            CASH -> return t.receipt
            PREAUTH -> return t.receipt
            CC_REFUND -> {
                // The as? cast gives null instead of throwing if the DAO returned another class; a
                // null parent or a parent without a receipt also ends in null.
                val refund = t as? CreditCardRefundTransaction
                return refund?.parent?.receipt
            }
            CASH_REFUND -> {
                val refund = t as? CashRefundTransaction
                return refund?.parent?.receipt
            }
            VOID -> {
                val vt = t as? CreditCardSaleVoidTransaction
                return vt?.parent?.receipt
            }
            PREAUTH_VOID -> {
                // The row loaded for PREAUTH_VOID is the void itself; the receipt comes from its
                // parent preauth.
                val pvt = t as? PreauthVoidTransaction
                return pvt?.parent?.receipt
            }
            else -> {}
        }
        // Reached for a null type or a type with no branch above.
        return null
    }

    /**
     * For callers that already hold a receipt id; a missing id or a logged SQLException gives
     * null.
     */
    fun getReceiptById(receiptId: Long): SaleTransactionReceipt? {
        try {
            val receiptDao = generalApi.dbHelper.saleTransactionReceiptDao
            return receiptDao?.queryForId(receiptId)
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
        return null
    }
}
