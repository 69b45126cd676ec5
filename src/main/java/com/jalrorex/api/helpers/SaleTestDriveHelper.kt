/*
 * Records sales, preauths, refunds, voids, tips, customers and signatures in the local database
 * and answers with TransactionResponse objects built in place. A payment resolves its receipt
 * through getReceipt and loads the stored SaleTransactionReceipt. It then creates the transaction
 * with SaleFactory, links it to that receipt, writes both back and clears the CartApi cart once
 * nothing is unpaid. Refunds and credit card voids load the original sale, record the new row and
 * put stock back through adjustQuantitiesOnRefundVoid. Preauth adjust and complete reshape the
 * receipt, add a credit card sale and take stock out. Rows are read and written through the DAOs
 * of mGeneralApi.dbHelper, TransactionUpdater and receiptLoader.
 */
package com.jalrorex.api.helpers

import android.content.Context
import android.graphics.Bitmap
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.NabException
import com.jalrorex.api.ReceiptLoader
import com.jalrorex.api.ReceiptResponse
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SaleFactory
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.TransactionUpdater
import com.jalrorex.api.Util
import com.jalrorex.api.Validator
import com.jalrorex.api.VoidFactory
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.CashRefundTransaction
import com.jalrorex.api.model.CashSaleTransaction
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.CreditCardRefundTransaction
import com.jalrorex.api.model.CreditCardSaleTransaction
import com.jalrorex.api.model.CreditCardSaleVoidTransaction
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.DBOfflineCashSaleTransaction
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction
import com.jalrorex.api.model.DBOfflineTransaction
import com.jalrorex.api.model.DbCustomerEmailRelation
import com.jalrorex.api.model.DbEmail
import com.jalrorex.api.model.DbMultimediaItem
import com.jalrorex.api.model.PaymentInfo
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.PreAuthAdjustRequest
import com.jalrorex.api.model.PreAuthCompleteRequest
import com.jalrorex.api.model.PreauthTransaction
import com.jalrorex.api.model.PreauthVoidTransaction
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.api.model.RecurringInvoice
import com.jalrorex.api.model.RecurringPayment
import com.jalrorex.api.model.RefundRequest
import com.jalrorex.api.model.SaleTransactionReceipt
import com.jalrorex.api.model.SaleTransactionReceiptLineItem
import com.jalrorex.api.model.SignRequest
import com.jalrorex.api.model.TipsRequest
import com.jalrorex.api.model.TipsSignRequest
import com.jalrorex.api.model.VoidRequest
import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.AppSourceProvider
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.payments.TransactionType
import org.json.JSONArray
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import saleservice.OfflineCashSaleOperations
import saleservice.OfflineCreditSaleOperations
import saleservice.OfflineSaleOperations
import com.jalrorex.api.helpers.SaleOperations
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.sql.SQLException

/**
 * Implements ISaleService entirely against the local database. Every approval produced here is
 * built in this class with the fixed auth code "123" where one is set. Many newer request-object
 * overloads delegate to SaleOperations, OfflineCreditSaleOperations, OfflineCashSaleOperations or
 * OfflineSaleOperations, passing this helper as the context.
 */
class SaleTestDriveHelper(
    loginApi: LoginApi,
    settingsApi: SettingsApi,
    appSourceProvider: AppSourceProvider,
    generalApi: GeneralApi,
    private val cryptoService: CryptoService,
    private val inventoryApi: InventoryApi,
) : AbstractSaleHelperDB(generalApi, loginApi, settingsApi, appSourceProvider), ISaleService {

    /**
     * Reloads stored receipts by primary key after a refund or void, so the response carries the
     * receipt as stored. It is built once from the same GeneralApi that supplies the DAOs.
     */
    private val receiptLoader: ReceiptLoader = ReceiptLoader(mGeneralApi)

    /**
     * Writes the tip onto both the in-memory receipt transaction and its stored credit card sale.
     * A credit card transaction is looked up by id in the sale table. A preauth is looked up in
     * the preauth table and the tip goes on its linked credit card sale, so a preauth with no
     * linked sale yields false. A null tip sets Money() in memory but null in the row. Other types
     * return false at once. SQL errors are logged and give false after the in-memory tip has
     * already changed.
     */
    @Deprecated("Deprecated")
    override fun setTipAmount(
        transaction: ReceiptTransaction?,
        moneyTipAmount: Money?
    ): Boolean {
        if (transaction is ReceiptCreditCardTransaction) {
            transaction.tipAmount = moneyTipAmount ?: Money()
            val dbHelper = mGeneralApi.dbHelper
            try {
                val ccstDao = dbHelper.creditCardSaleTransactionDao
                var ccst: CreditCardSaleTransaction? = null
                if (ccstDao != null) ccst = ccstDao.queryForId(transaction.id)
                if (ccst != null) {
                    ccst.setTipAmount(moneyTipAmount?.toBigDecimal())
                    ccstDao.update(ccst)
                    return true
                }
            } catch (e: SQLException) {
                NABLog.e(TAG, e)
            }
        } else if (transaction is ReceiptPreAuthTransaction) {
            transaction.tipAmount = moneyTipAmount ?: Money()
            val dbHelper = mGeneralApi.dbHelper
            try {
                val preDao = dbHelper.preauthTransactionDao
                var pre: PreauthTransaction? = null
                if (preDao != null) pre = preDao.queryForId(transaction.id)
                if (pre != null) {
                    val sale = pre.getCreditCardSale()
                    if (sale != null) {
                        sale.setTipAmount(moneyTipAmount?.toBigDecimal())
                        dbHelper.creditCardSaleTransactionDao?.update(sale)
                        preDao.update(pre)
                        return true
                    }
                }
            } catch (e: SQLException) {
                NABLog.e(TAG, e)
            }
        } else {
            return false
        }
        return false
    }

    /**
     * Turns a percentage into a tip amount and stores it the same way setTipAmount does. The
     * percent is divided by 100, then multiplied by the authorized amount for a credit card sale
     * or by the requested amount for a preauth, and rounded half-up to cents. For example, 18.5
     * percent of 23.47 gives 0.185 × 23.47 = 4.34195, stored as 4.34. A missing base amount
     * returns false before anything changes.
     */
    @Deprecated("Deprecated")
    override fun setTipPercent(transaction: ReceiptTransaction?, percent: BigDecimal?): Boolean {
        if (transaction is ReceiptCreditCardTransaction) {
            // Dividing by 100 always gives a terminating decimal, so this plain BigDecimal divide
            // never hits the non-terminating quotient case.
            val decPercent = percent?.divide(BigDecimal(100))
            if (transaction.authorizedAmount == null) {
                return false
            }
            val filledOutTip = decPercent?.multiply(transaction.authorizedAmount?.toBigDecimal())
            val newMoney: Money
            // setScale with HALF_UP rounds the product to two places; 12.5 percent of 10.05 is
            // 1.25625, which becomes 1.26.
            newMoney = Money(filledOutTip?.setScale(2, RoundingMode.HALF_UP))
            transaction.tipAmount = newMoney
            val dbHelper = mGeneralApi.dbHelper
            try {
                val ccstDao = dbHelper.creditCardSaleTransactionDao
                var ccst: CreditCardSaleTransaction? = null
                if (ccstDao != null) ccst = ccstDao.queryForId(transaction.id)
                if (ccst != null) {
                    ccst.setTipAmount(newMoney.toBigDecimal())
                    ccstDao.update(ccst)
                    return true
                }
            } catch (e: SQLException) {
                NABLog.e(TAG, e)
            }
        } else if (transaction is ReceiptPreAuthTransaction) {
            // For a preauth the base is requestedAmount, which processPreauth sets equal to the
            // charge amount.
            val decPercent = percent?.divide(BigDecimal(100))
            if (transaction.requestedAmount == null) {
                return false
            }
            val filledOutTip = decPercent?.multiply(transaction.requestedAmount?.toBigDecimal())
            val newMoney: Money
            newMoney = Money(filledOutTip?.setScale(2, RoundingMode.HALF_UP))
            transaction.tipAmount = newMoney
            val dbHelper = mGeneralApi.dbHelper
            try {
                val preDao = dbHelper.preauthTransactionDao
                var pre: PreauthTransaction? = null
                if (preDao != null) pre = preDao.queryForId(transaction.id)
                if (pre != null) {
                    val sale = pre.getCreditCardSale()
                    if (sale != null) {
                        sale.setTipAmount(newMoney.toBigDecimal())
                        dbHelper.creditCardSaleTransactionDao?.update(sale)
                        preDao.update(pre)
                        return true
                    }
                }
            } catch (e: SQLException) {
                NABLog.e(TAG, e)
            }
        } else {
            return false
        }
        return false
    }

    /**
     * Attaches a customer to a cash sale, credit card sale or preauth and links each given email
     * to that customer. A null customer, receipt or transaction returns false, as does any other
     * transaction type. Emails are stored encrypted through cryptoService.aesEncrypt, and an
     * existing row with the same encrypted value is reused. Reuse therefore depends on that
     * encryption giving the same output for the same address. Any SQLException returns false,
     * possibly after some rows were already written.
     */
    @Deprecated("Deprecated")
    override fun setCustomer(
        transaction: ReceiptTransaction?,
        receipt: Receipt?,
        customer: Customer?,
        emails: ArrayList<String>?
    ): Boolean {
        // The receipt is required to be non-null but is not read anywhere else in this method.
        if (customer == null || receipt == null || transaction == null) {
            return false
        }

        // Set customer
        val dbHelper = mGeneralApi.dbHelper
        try {
            if (transaction is ReceiptCashTransaction) {
                transaction.customer = customer
                val cstDao = dbHelper.cashSaleTransactionDao
                var cst: CashSaleTransaction? = null
                if (cstDao != null) cst = cstDao.queryForId(transaction.id)
                if (cst != null) cst.customer = customer
                cstDao?.update(cst)
            } else if (transaction is ReceiptCreditCardTransaction) {
                transaction.customer = customer
                val ccstDao = dbHelper.creditCardSaleTransactionDao
                var ccst: CreditCardSaleTransaction? = null
                if (ccstDao != null) ccst = ccstDao.queryForId(transaction.id)
                if (ccst != null) ccst.customer = customer
                ccstDao?.update(ccst)
            } else if (transaction is ReceiptPreAuthTransaction) {
                transaction.customer = customer
                val preDao = dbHelper.preauthTransactionDao
                var pre: PreauthTransaction? = null
                if (preDao != null) pre = preDao.queryForId(transaction.id)
                if (pre != null) pre.customer = customer
                preDao?.update(pre)
            } else {
                return false
            }

            // Set emails
            if (emails != null && !emails.isEmpty()) {
                // Each address is processed in turn: its email row, its customer-email relation
                // and the transaction row are looked up or created. A list of three addresses
                // therefore rewrites the transaction row three times.
                for (i in emails) {
                    var dbEmail: DbEmail? = null
                    val emailDao = dbHelper.emailDao
                    if (emailDao != null) {
                        // The lookup compares against the encrypted form, because the email column
                        // holds only encrypted addresses.
                        val statement = emailDao.queryBuilder().where().eq(
                            "_email", cryptoService.aesEncrypt(i, null)
                        ).prepare()
                        dbEmail = emailDao.queryForFirst(statement)
                    }
                    // A missing email row is created from the encrypted address, so the next call
                    // finds it instead of adding a duplicate.
                    if (dbEmail == null) {
                        dbEmail = DbEmail(cryptoService.aesEncrypt(i, null))
                        if (emailDao != null) emailDao.create(dbEmail)
                    }
                    var relationship: DbCustomerEmailRelation? = null
                    val relDao = dbHelper.customerEmailRelationDao
                    if (relDao != null) {
                        val relWhere = relDao.queryBuilder().where()
                        relWhere.eq("_customer_id", customer).and()
                        relWhere.eq("_email_id", dbEmail)
                        relationship = relDao.queryForFirst(relWhere.prepare())
                    }
                    // The relation is created and the address added to the customer only when no
                    // relation exists yet, so a repeated address is not added to the customer
                    // twice.
                    if (relationship == null) {
                        relationship = DbCustomerEmailRelation(customer, dbEmail)
                        relDao?.create(relationship)
                        customer.addEmail(i)
                    }
                    // The whole list, not only the current address, is set on the transaction on
                    // every pass.
                    transaction.setEmailList(emails)

                    // Update customer and customer emails list
                    if (transaction is ReceiptCashTransaction) {
                        val cstDao = dbHelper.cashSaleTransactionDao
                        var cst: CashSaleTransaction? = null
                        if (cstDao != null) cst = cstDao.queryForId(transaction.id)
                        if (cst != null) cst.customer = customer
                        cstDao?.update(cst)
                    } else if (transaction is ReceiptCreditCardTransaction) {
                        val ccstDao = dbHelper.creditCardSaleTransactionDao
                        var ccst: CreditCardSaleTransaction? = null
                        if (ccstDao != null) ccst = ccstDao.queryForId(transaction.id)
                        if (ccst != null) ccst.customer = customer
                        ccstDao?.update(ccst)
                    } else {
                        val preauthDao = dbHelper.preauthTransactionDao
                        var preauth: PreauthTransaction? = null
                        if (preauthDao != null) preauth = preauthDao.queryForId(transaction.id)
                        if (preauth != null) preauth.customer = customer
                        preauthDao?.update(preauth)
                    }
                }
            }
            return true
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            return false
        }
    }

    /**
     * Stores the list of contacted emails on the transaction object and on its stored row. A null
     * list returns true without change. Cash, credit card and preauth transactions each use their
     * own table. A void goes to the credit card void table when its parent is a credit card sale,
     * and to the preauth void table otherwise. Only SQLException is caught; it gives false.
     */
    @Deprecated("Deprecated")
    override fun setEmails(transaction: ReceiptTransaction?, emails: ArrayList<String>?): Boolean {
        if (emails == null) {
            return true
        }
        // The in-memory list is set before any database work, so it stays changed even when the
        // write below fails.
        transaction?.setEmailList(emails)
        val dbHelper = mGeneralApi.dbHelper
        try {
            if (transaction is ReceiptCashTransaction) {
                var trans: CashSaleTransaction? = null
                val transDao = dbHelper.cashSaleTransactionDao
                if (transDao != null) trans = transDao.queryForId(transaction.id)
                if (trans != null) trans.contactedEmails = emails
                transDao?.createOrUpdate(trans)
            } else if (transaction is ReceiptCreditCardTransaction) {
                var trans: CreditCardSaleTransaction? = null
                val transDao = dbHelper.creditCardSaleTransactionDao
                if (transDao != null) trans = transDao.queryForId(transaction.id)
                if (trans != null) trans.contactedEmails = emails
                transDao?.createOrUpdate(trans)
            } else if (transaction is ReceiptPreAuthTransaction) {
                var trans: PreauthTransaction? = null
                val transDao = dbHelper.preauthTransactionDao
                if (transDao != null) trans = transDao.queryForId(transaction.id)
                if (trans != null) trans.contactedEmails = emails
                transDao?.createOrUpdate(trans)
            } else if (transaction is ReceiptVoidTransaction) {
                if (transaction.getParentTransaction() is ReceiptCreditCardTransaction) {
                    var voidCcst: CreditCardSaleVoidTransaction? = null
                    val voidDao = dbHelper.creditCardSaleVoidTransactionDao
                    if (voidDao != null) voidCcst = voidDao.queryForId(transaction.id)
                    if (voidCcst != null) voidCcst.contactedEmails = emails
                    voidDao?.createOrUpdate(voidCcst)
                } else {
                    var voidPre: PreauthVoidTransaction? = null
                    val voidPreDao = dbHelper.preauthVoidTransactionDao
                    if (voidPreDao != null) voidPre = voidPreDao.queryForId(transaction.id)
                    if (voidPre != null) voidPre.contactedEmails = emails
                    voidPreDao?.createOrUpdate(voidPre)
                }
            } else {
                val refund = transaction as ReceiptRefundTransaction
                // Remaining transactions are handled as refunds. A refund with a cash parent goes
                // to the cash refund table; otherwise it goes to the credit card refund table,
                // whose row is saved with update rather than createOrUpdate.
                if (refund.cashParentTransaction != null) {
                    val refCstDao = dbHelper.cashRefundTransactionDao
                    var refCst: CashRefundTransaction? = null
                    if (refCstDao != null) refCst = refCstDao.queryForId(refund.id)
                    if (refCst != null) refCst.contactedEmails = emails
                    refCstDao?.createOrUpdate(refCst)
                } else {
                    val refCcstDao = dbHelper.creditCardRefundTransactionDao
                    var refCcst: CreditCardRefundTransaction? = null
                    if (refCcstDao != null) refCcst = refCcstDao.queryForId(refund.id)
                    if (refCcst != null) refCcst.setContactedEmails(emails)
                    refCcstDao?.update(refCcst)
                }
            }
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            return false
        }
        return true
    }

    /**
     * Takes sold quantities out of stock when a preauth becomes a sale, and does nothing unless
     * restockItem is true. With a null id list, every receipt item is taken out by its own
     * quantity. With a list, listed ids are matched to receipt item ids and the quantity at the
     * same index in restockItemQuantityList is used. Only trackable, non-express items whose price
     * row exists and has stock enabled are changed. Each change is saved through
     * inventoryApi.editInventoryPrices.
     */
    private fun adjustQuantitiesOnPreauthComplete(
        receipt: Receipt?,
        restockItem: Boolean, restockItemIdList: List<Long>?,
        restockItemQuantityList: List<ItemQuantity?>?
    ) {
        // Adjust inventory counts according to the preauth completion (only if not an express item)
        val receiptItems = receipt?.receiptItems
        if (restockItem) {
            if (restockItemIdList == null) {     // all items
                if (receiptItems != null) {
                    for (receiptItem in receiptItems) {
                        val dbPrice = inventoryApi.getDbPriceByPk(receiptItem.priceId)
                        if (receiptItem.trackable) {
                            if (dbPrice != null && dbPrice.stockEnabled && !receiptItem.expressItem) {
                                val originalQty = dbPrice.stockQuantity
                                // Example: a stock of 10 and a receipt quantity of 3 store 7.
                                val newQty = originalQty.minus(receiptItem.quantity)
                                dbPrice.stockQuantity = newQty
                                inventoryApi.editInventoryPrices(dbPrice)
                            }
                        }
                    }
                }
            } else {    // item per id in list
                // The id list and the quantity list are parallel, so the quantity for
                // restockItemIdList[i] is restockItemQuantityList[i]. An empty id list takes this
                // branch and changes nothing. A receipt item whose id appears twice in the list is
                // taken out twice.
                for (selectedItem in restockItemIdList.indices) {
                    if (receiptItems != null) {
                        for (receiptItem in receiptItems) {
                            if (receiptItem.id == restockItemIdList[selectedItem]) {
                                val dbPrice = inventoryApi.getDbPriceByPk(receiptItem.priceId)
                                if (receiptItem.trackable) {
                                    if (dbPrice != null && dbPrice.stockEnabled && !receiptItem.expressItem) {
                                        val finalQuantity = restockItemQuantityList?.get(selectedItem)
                                        // A null quantity list, or a null entry at this index,
                                        // skips the item rather than taking out its full receipt
                                        // quantity.
                                        if (finalQuantity != null) {
                                            val originalQty = dbPrice.stockQuantity
                                            val newQty = originalQty.minus(finalQuantity)
                                            dbPrice.stockQuantity = newQty
                                            inventoryApi.editInventoryPrices(dbPrice)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts quantities back into stock after a refund or credit card void, mirroring
     * adjustQuantitiesOnPreauthComplete. Express items are skipped before their price row is
     * looked up. A null id list returns the full quantity of every item. Otherwise each listed id
     * is matched to receipt items and the quantity at the same index is added, with a null entry
     * counting as ItemQuantity.ZERO.
     */
    private fun adjustQuantitiesOnRefundVoid(
        receipt: Receipt,
        restockItem: Boolean,
        restockItemIdList: List<Long>?,
        restockItemQuantityList: List<ItemQuantity?>?,
    ) {
        // Adjust inventory counts according to the refund or void (only if not an express item)
        val receiptItems = receipt.receiptItems
        if (restockItem) {
            if (restockItemIdList == null) {     // all items
                for (receiptItem in receiptItems) {
                    if (!receiptItem.expressItem) {
                        val dbPrice = inventoryApi.getDbPriceByPk(receiptItem.priceId)
                        if (receiptItem.trackable) {
                            if (dbPrice != null && dbPrice.stockEnabled) {
                                val originalQty = dbPrice.stockQuantity
                                // Example: a stock of 7 plus a refunded quantity of 3 stores 10.
                                val newQty = originalQty.plus(receiptItem.quantity)
                                dbPrice.stockQuantity = newQty
                                inventoryApi.editInventoryPrices(dbPrice)
                            }
                        }
                    }
                }
            } else {    // item per id in list
                for (selectedItem in restockItemIdList.indices) {
                    for (receiptItem in receiptItems) {
                        if (receiptItem.id == restockItemIdList[selectedItem] && !receiptItem.expressItem) {
                            val dbPrice = inventoryApi.getDbPriceByPk(receiptItem.priceId)
                            if (receiptItem.trackable) {
                                if (dbPrice != null && dbPrice.stockEnabled) {
                                    // When the quantity list is null, the price row is still
                                    // passed to editInventoryPrices, but with its stock unchanged.
                                    if (restockItemQuantityList != null) {
                                        val originalQty = dbPrice.stockQuantity
                                        val newQty = originalQty.plus(restockItemQuantityList[selectedItem] ?: ItemQuantity.ZERO)
                                        dbPrice.stockQuantity = newQty
                                    }
                                    inventoryApi.editInventoryPrices(dbPrice)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Uses the given receipt, or the current cart saved as a receipt, or a new receipt with the given total
    private fun getReceipt(receipt: Receipt?, money: Money?): Receipt {
        // A receipt argument always takes precedence. Only when none is given and a cart exists is
        // the cart saved as the current receipt, using the per-checkout service fee setting. If
        // that save yields null, a fresh receipt carrying only the given total is used instead.
        // The result is never null.
        if (CartApi.cartExists() && receipt == null) {
            var cartReceipt = saveCartToCurrentReceipt(null, mSettingsApi.serviceFeeEnabledPerCheckout)
            if (cartReceipt == null) {
                cartReceipt = Receipt()
                cartReceipt.setReceiptTotal(money)
            }
            return cartReceipt
        }
        var result = receipt
        if (result == null) {
            result = Receipt()
            result.setReceiptTotal(money)
        }
        return result
    }

    /**
     * Loads the stored receipt row whose id matches the in-memory receipt. If that first loaded
     * instance lacks its credit card sale collection, foreign collections are initialized through
     * the DAO. The value returned comes from a second queryForId call. A SQLException is logged
     * and yields null, and callers then work with a null stored receipt.
     */
    private fun getSaleTransactionReceiptFromReceipt(receipt: Receipt): SaleTransactionReceipt? {
        val dbHelper = mGeneralApi.dbHelper
        try {
            val saleTransactionReceiptDao = dbHelper.saleTransactionReceiptDao
            val saleReceipt = saleTransactionReceiptDao?.queryForId(receipt.id)
            if (saleReceipt?.creditCardSaleTransactions == null && saleReceipt != null) {
                saleReceipt.initializeForeignCollections(saleTransactionReceiptDao)
            }
            return saleTransactionReceiptDao?.queryForId(receipt.id)
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            return null
        }
    }

    /**
     * Writes the stored receipt back. A null DAO or a SQLException leaves the row as it was; the
     * error is logged and not reported to the caller.
     */
    private fun updateSaleTransactionReceipt(receipt: SaleTransactionReceipt?) {
        val dbHelper = mGeneralApi.dbHelper
        try {
            val saleTransactionReceiptDao = dbHelper.saleTransactionReceiptDao
            saleTransactionReceiptDao?.update(receipt)
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
    }

    /**
     * Turns a stored preauth into an approved credit card sale for preAuthAmount, reshaping its
     * receipt first. The preauth is loaded by the request transaction's id, and a failed lookup
     * leaves it null. Any exception while reshaping returns null before a sale is made. On
     * approval the sale copies card, input type and emails from the preauth and is linked to both
     * receipt and preauth. Stock is then taken out with restocking forced on, and the cart is
     * destroyed.
     */
    override fun processPreAuthAdjust(preAuthAdjustRequest: PreAuthAdjustRequest): TransactionResponse? {
        val transaction = preAuthAdjustRequest.transaction
        // A missing receipt becomes an empty Receipt, whose id is then used to find the stored
        // receipt.
        val receipt = preAuthAdjustRequest.receipt ?: Receipt()
        val preAuthAmount = preAuthAdjustRequest.preAuthAmount
        val restockItemIdList = preAuthAdjustRequest.restockItemIdList
        val restockQuantityList = preAuthAdjustRequest.restockQuantityList
        var preauthTransaction: PreauthTransaction?
        try {
            val preauthTransactionDao = mGeneralApi.dbHelper.preauthTransactionDao
            preauthTransaction = preauthTransactionDao?.queryForId(transaction?.id)
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            preauthTransaction = null
        }
        val saleReceipt = getSaleTransactionReceiptFromReceipt(receipt)
        val dbHelper = mGeneralApi.dbHelper
        try {
            // First case: an amount with no restock list replaces every line item with one express
            // item for that amount and sets tax to zero. Example: a 47.00 receipt adjusted to
            // 50.00 ends with subtotal 50.00, tax 0, total 50.00 and nothing unpaid.
            if (preAuthAmount != null && restockItemIdList.isNullOrEmpty()) {
                // Replace all line items with a single express item for the adjusted amount
                val expressItem = inventoryApi.newManualItem(
                    "Express Item", preAuthAmount, false, "",
                    null, false, ItemQuantity.ONE, false, false
                )
                val saleTransactionReceiptDao = dbHelper.saleTransactionReceiptDao
                saleReceipt?.initializeForeignCollections(saleTransactionReceiptDao)
                if (saleReceipt != null) {
                    val receiptLineItems = saleReceipt.receiptLineItems
                    if (receiptLineItems != null) {
                        for (lineItem in receiptLineItems) {
                            // Each old line item is detached by clearing its receipt and saving
                            // it, so the rows remain but no longer belong to this receipt.
                            lineItem.setReceipt(null)
                            dbHelper.saleTransactionReceiptLineItemDao?.update(lineItem)
                        }
                    }
                }
                saleReceipt?.receiptLineItems?.clear()
                if (saleReceipt != null) {
                    saleReceipt.setReceiptLineItems(SaleTransactionReceiptLineItem(expressItem, "", saleReceipt))
                }
                saleReceipt?.subtotal = preAuthAmount.toBigDecimal()
                saleReceipt?.taxAmount = BigDecimal.ZERO
                saleReceipt?.total = preAuthAmount.toBigDecimal()
                saleReceipt?.unpaidAmount = BigDecimal.ZERO
                saveCurrentReceiptToDb(saleReceipt)
            } else if (preAuthAmount != null && preAuthAmount.isLessThan(Money(saleReceipt?.total))) {
                if (!restockItemIdList.isNullOrEmpty()) {
                    if (saleReceipt != null) {
                        val receiptLineItems = saleReceipt.receiptLineItems
                        if (receiptLineItems != null) {
                            // Iterating over a copy lets line items be removed from the live
                            // collection inside the loop.
                            for (lineItem in receiptLineItems.toList()) {
                                if (restockItemIdList.indices.none { lineItem.name == receipt.receiptItems[it].name }) {
                                    saleReceipt.receiptLineItems?.remove(lineItem)
                                    lineItem.setReceipt(null)
                                    dbHelper.saleTransactionReceiptLineItemDao?.update(lineItem)
                                }
                            }
                        }
                    }
                }
                saleReceipt?.subtotal = preAuthAmount.toBigDecimal()
                saleReceipt?.total = preAuthAmount.toBigDecimal()
                saleReceipt?.unpaidAmount = BigDecimal.ZERO
                saveCurrentReceiptToDb(saleReceipt)
            }
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            return null
        }

        // Dummy response
        var response: TransactionResponse
        // Only the constructor and field writes sit in this try. If they throw, a new response
        // with GeneralError is returned and no sale is made.
        try {
            response = TransactionResponse()
            response.mAuthCode = "123"
            response.mResponseCode = TransactionResponse.ResponseCode.Approved
            response.mCreditCardNetwork = CreditCardNetwork.OTHER
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            response = TransactionResponse()
            response.mResponseCode = TransactionResponse.ResponseCode.GeneralError
            return response
        }
        if (response.responseCode == TransactionResponse.ResponseCode.Approved) {
            val cct = SaleFactory.createSaleTransaction(TransactionType.CC_SALE) as CreditCardSaleTransaction
            cct.setReceipt(saleReceipt)
            // The preauth loaded above must exist at this point, since it is dereferenced with !!
            // and every later line reads it directly.
            cct.setCreditCard(preauthTransaction!!.creditCard)
            // The sale amounts and the refundable amount both take preAuthAmount, so the whole
            // completed amount can later be refunded; the tip starts at zero.
            cct.setAllAmounts(preAuthAmount?.toBigDecimal())
            cct.setNote(preAuthAdjustRequest.note)
            cct.setIsForced(preAuthAdjustRequest.ignoreDuplicateTransaction)
            cct.setInputType(preauthTransaction.inputType)
            cct.setProcessType(CreditCard.ProcessType.CREDIT)
            val zero = BigDecimal.ZERO
            cct.setTipAmount(zero)
            cct.setRefundableAmount(preAuthAmount?.toBigDecimal() ?: zero)
            // Set dummy data
            cct.setDate(Util.getDateTimeObjectInLocalTime().getTime())
            cct.setCryptogram(preauthTransaction.creditCard.cryptogram)
            cct.setApplicationId(preauthTransaction.creditCard.applicationId)
            // The EMV and batch fields are set to empty strings; only the cryptogram and
            // application id are copied from the preauth's card.
            cct.setATCNumber("")
            cct.setTransactionCurrencyCode("")
            cct.setEMVResponseCode("")
            cct.setMIDKey("")
            cct.setBRICNumber("")
            cct.setTVRNumber("")
            cct.setTSINumber("")
            cct.setRecordNumber("")
            cct.setBatchNumber("")
            preauthTransaction.creditCard.creditCardNetwork?.let { response.mCreditCardNetwork = it }
                ?: { response.mCreditCardNetwork = CreditCardNetwork.OTHER }
            cct.setAuthCode(response.authCode)
            cct.getCreditCard().setCreditCardNetwork(response.creditCardNetwork)
            cct.setPreauthTransaction(preauthTransaction)
            cct.setContactedEmails(preauthTransaction.contactedEmails)
            // Failures while saving are logged and ignored. The response stays approved even if
            // the sale, receipt and preauth rows were not all written.
            try {
                val ccstDao = mGeneralApi.dbHelper.creditCardSaleTransactionDao
                ccstDao?.update(cct)
                saleReceipt?.setForeignCollectionCreditCardSales(cct)
                saleReceipt?.unpaidAmount = zero
                updateSaleTransactionReceipt(saleReceipt)
                preauthTransaction.setCreditCardSale(cct)
                val preDao = mGeneralApi.dbHelper.preauthTransactionDao
                preDao?.update(preauthTransaction)
            } catch (e: Exception) {
                NABLog.e(TAG, e)
            }
            // Stock is adjusted from the request's receipt, not the stored one, with restocking
            // always on. A null restock list therefore takes out every item's full quantity.
            adjustQuantitiesOnPreauthComplete(receipt, true, restockItemIdList, restockQuantityList)
            response.mReceipt = saleReceipt
            response.mTransactionId = cct.getPk()
            // The cart is cleared without checking unpaid amounts, since the stored receipt's
            // unpaid amount was just set to zero.
            CartApi.destroyCart()
        }
        return response
    }

    /**
     * Follows the same flow as processPreAuthAdjust, with three differences. The preauth is read
     * through safe calls. The refundable amount is left null when preAuthAmount is null. Only
     * NullPointerException and SQLException are caught around the final writes.
     */
    override fun processPreAuthComplete(preAuthCompleteRequest: PreAuthCompleteRequest): TransactionResponse? {
        val transaction = preAuthCompleteRequest.transaction
        val receipt = preAuthCompleteRequest.receipt ?: Receipt()
        val preAuthAmount = preAuthCompleteRequest.preAuthAmount
        val restockItemIdList = preAuthCompleteRequest.restockItemIdList
        val restockQuantityList = preAuthCompleteRequest.restockQuantityList
        var preauthTransaction: PreauthTransaction?
        try {
            val preauthTransactionDao = mGeneralApi.dbHelper.preauthTransactionDao
            preauthTransaction = preauthTransactionDao?.queryForId(transaction?.id)
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            preauthTransaction = null
        }
        val saleReceipt = getSaleTransactionReceiptFromReceipt(receipt)
        val dbHelper = mGeneralApi.dbHelper
        try {
            // The two receipt cases match the adjust path: no restock list means one express item
            // for the whole amount with zero tax, and a list below the total keeps only
            // name-matched line items.
            if (preAuthAmount != null && restockItemIdList.isNullOrEmpty()) {
                // Replace all line items with a single express item for the completed amount
                val expressItem = inventoryApi.newManualItem(
                    "Express Item", preAuthAmount, false, "",
                    null, false, ItemQuantity.ONE, false, false
                )
                val saleTransactionReceiptDao = dbHelper.saleTransactionReceiptDao
                saleReceipt?.initializeForeignCollections(saleTransactionReceiptDao)
                if (saleReceipt != null) {
                    val receiptLineItems = saleReceipt.receiptLineItems
                    if (receiptLineItems != null) {
                        for (lineItem in receiptLineItems) {
                            lineItem.setReceipt(null)
                            dbHelper.saleTransactionReceiptLineItemDao?.update(lineItem)
                        }
                    }
                }
                saleReceipt?.receiptLineItems?.clear()
                if (saleReceipt != null) {
                    saleReceipt.setReceiptLineItems(SaleTransactionReceiptLineItem(expressItem, "", saleReceipt))
                }
                saleReceipt?.subtotal = preAuthAmount.toBigDecimal()
                saleReceipt?.taxAmount = BigDecimal.ZERO
                saleReceipt?.total = preAuthAmount.toBigDecimal()
                saleReceipt?.unpaidAmount = BigDecimal.ZERO
                saveCurrentReceiptToDb(saleReceipt)
            } else if (preAuthAmount != null && preAuthAmount.isLessThan(Money(saleReceipt?.total))) {
                if (!restockItemIdList.isNullOrEmpty()) {
                    if (saleReceipt != null) {
                        val receiptLineItems = saleReceipt.receiptLineItems
                        if (receiptLineItems != null) {
                            for (lineItem in receiptLineItems.toList()) {
                                // Uses the same match as the adjust path, but a null
                                // receiptItems list yields a null name. Every line item then
                                // differs and is detached.
                                if (restockItemIdList.indices.none { lineItem.name == receipt.receiptItems?.get(it)?.name }) {
                                    saleReceipt.receiptLineItems.remove(lineItem)
                                    lineItem.setReceipt(null)
                                    dbHelper.saleTransactionReceiptLineItemDao?.update(lineItem)
                                }
                            }
                        }
                    }
                }
                saleReceipt?.subtotal = preAuthAmount.toBigDecimal()
                saleReceipt?.total = preAuthAmount.toBigDecimal()
                saleReceipt?.unpaidAmount = BigDecimal.ZERO
                saveCurrentReceiptToDb(saleReceipt)
            }
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            return null
        }

        // Dummy response
        val response: TransactionResponse
        // network holds the fallback that is used when the preauth's card has no network of its
        // own.
        val network: CreditCardNetwork
        try {
            response = TransactionResponse()
            response.mAuthCode = "123"
            response.mResponseCode = TransactionResponse.ResponseCode.Approved
            network = CreditCardNetwork.OTHER
            response.mCreditCardNetwork = network
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            val errorResponse = TransactionResponse()
            errorResponse.mResponseCode = TransactionResponse.ResponseCode.GeneralError
            return errorResponse
        }
        if (response.responseCode == TransactionResponse.ResponseCode.Approved) {
            val cct = SaleFactory.createSaleTransaction(TransactionType.CC_SALE) as CreditCardSaleTransaction
            cct.setReceipt(saleReceipt)
            cct.setCreditCard(preauthTransaction?.creditCard)
            cct.setAllAmounts(preAuthAmount?.toBigDecimal())
            cct.setNote(preAuthCompleteRequest.note)
            cct.setIsForced(preAuthCompleteRequest.ignoreDuplicateTransaction)
            cct.setInputType(preauthTransaction?.inputType)
            cct.setProcessType(CreditCard.ProcessType.CREDIT)
            val zero = BigDecimal.ZERO
            cct.setTipAmount(zero)
            cct.setRefundableAmount(preAuthAmount?.toBigDecimal())
            // Set dummy data
            cct.setDate(Util.getDateTimeObjectInLocalTime().getTime())
            cct.setCryptogram(preauthTransaction?.creditCard?.cryptogram)
            cct.setApplicationId(preauthTransaction?.creditCard?.applicationId)
            cct.setATCNumber("")
            cct.setTransactionCurrencyCode("")
            cct.setEMVResponseCode("")
            cct.setMIDKey("")
            cct.setBRICNumber("")
            cct.setTVRNumber("")
            cct.setTSINumber("")
            cct.setRecordNumber("")
            cct.setBatchNumber("")
            // The preauth card's network wins, and otherwise the OTHER fallback stays. The result
            // is then copied onto the sale's card so the response and the card agree.
            if (preauthTransaction?.creditCard?.creditCardNetwork != null) {
                response.mCreditCardNetwork = preauthTransaction.creditCard.creditCardNetwork
            } else {
                response.mCreditCardNetwork = network
            }
            cct.setAuthCode(response.authCode)
            cct.getCreditCard().setCreditCardNetwork(response.creditCardNetwork)
            cct.setPreauthTransaction(preauthTransaction)
            cct.setContactedEmails(preauthTransaction?.contactedEmails)
            try {
                val ccstDao = mGeneralApi.dbHelper.creditCardSaleTransactionDao
                ccstDao?.update(cct)
                saleReceipt?.setForeignCollectionCreditCardSales(cct)
                saleReceipt?.unpaidAmount = zero
                updateSaleTransactionReceipt(saleReceipt)
                preauthTransaction?.setCreditCardSale(cct)
                val preDao = mGeneralApi.dbHelper.preauthTransactionDao
                preDao?.update(preauthTransaction)
            } catch (e: NullPointerException) {
                NABLog.e(TAG, e)
            } catch (e: SQLException) {
                NABLog.e(TAG, e)
            }
            // As in the adjust path, stock comes out of the request's receipt with restocking
            // forced on, whether or not the writes above succeeded.
            adjustQuantitiesOnPreauthComplete(receipt, true, restockItemIdList, restockQuantityList)
            response.mReceipt = saleReceipt
            response.mTransactionId = cct.getPk()
            CartApi.destroyCart()
        }
        return response
    }

    // ----------------------------------------CASH TRANSACTIONS----------------------------------------------------//
    @Deprecated("Deprecated")
    @Throws(NabException::class)
    override fun processCashSale(
        receiptLegacy: Receipt?,
        chargeTotalAmount: Money?,
        tenderedTotalAmount: Money?,
        taxAmount: Money?,
        isTaxPercentage: Boolean,
        note: String?,
        isRecurring: Boolean,
        paymentTerm: String?,
        customerTransactionId: String?,
        isExternalNotificationRequired: Boolean,
        ticketTab: TicketTab?,
        paymentInfo: PaymentInfo?,
        customer: Customer?
    ): TransactionResponse {
        // Records a cash payment against the cart or a given receipt. A missing cart with no
        // receipt throws NabException, as does a tendered amount below the charge; a null tendered
        // amount skips that second check. Example: a charge of 20.00 with 25.00 tendered stores
        // 20.00 paid, 25.00 tendered and 20.00 refundable. With 15.00 tendered it throws
        // INSUFFICIENT_AMOUNT_FOR_CART. No change amount is computed here.
        NABLog.breadcrumb("Processing Cash Sale")
        val response = TransactionResponse()
        if (!CartApi.cartExists() && receiptLegacy == null) {
            throw NabException(NabException.ExceptionReason.CART_REQUIRED_FOR_PROCESS)
        }
        if (tenderedTotalAmount != null && tenderedTotalAmount.isLessThan(chargeTotalAmount)) {
            throw NabException(NabException.ExceptionReason.INSUFFICIENT_AMOUNT_FOR_CART)
        }
        val receipt = getReceipt(receiptLegacy, chargeTotalAmount)
        val receiptObject = getSaleTransactionReceiptFromReceipt(receipt)

        // Update total amount on transaction
        receiptObject?.total = receipt.getReceiptTotal().toBigDecimal()
        // The stored receipt's total and unpaid amount are copied from the in-memory receipt
        // before the sale is attached. Nothing here subtracts the cash paid from the unpaid
        // amount.
        val unpaidAmount = receipt.getUnpaidAmount()
        receiptObject?.unpaidAmount = unpaidAmount.toBigDecimal()

        // Cash sale
        val cst = SaleFactory.createSaleTransaction(TransactionType.CASH) as CashSaleTransaction
        // No DAO call here writes the sale directly. It is added to the receipt's
        // cashSaleTransactions collection, and the receipt is then updated.
        cst.setReceipt(receiptObject)
        cst.setPaidAmount(chargeTotalAmount?.toBigDecimal())
        cst.setTenderedAmount(tenderedTotalAmount?.toBigDecimal())
        // A null charge leaves the refundable amount at zero rather than null.
        cst.setRefundableAmount(chargeTotalAmount?.toBigDecimal() ?: BigDecimal.ZERO)
        cst.setNote(note)
        cst.setDate(Util.getDateTimeObjectInLocalTime().getTime())
        cst.setReceipt(receiptObject)
        receiptObject?.cashSaleTransactions?.add(cst)

        response.mResponseCode = TransactionResponse.ResponseCode.Approved
        response.mReceipt = receiptObject
        response.mTransactionId = cst.getPk()

        // Update receipt in db
        updateSaleTransactionReceipt(receiptObject)

        // Destroy cart if paid in full
        if (receiptObject != null && receiptObject.unpaidAmount != null && receiptObject.unpaidAmount!!
                .compareTo(BigDecimal.ZERO) == 0
        ) {
            // compareTo ignores scale, so an unpaid 0.00 compares equal to zero where equals would
            // not. The cart is therefore destroyed for a fully paid receipt whatever the scale of
            // the amount.
            CartApi.destroyCart()
        }
        return response
    }

    // ----------------------------------------CREDIT CARD SALE TRANSACTIONS----------------------------------------------------//
    @Deprecated("Deprecated")
    @Throws(NabException::class)
    override fun processCreditCardSale(
        receiptLegacy: Receipt?,
        creditCard: CreditCard?,
        chargeTotalAmount: Money?,
        tipAmount: Money?,
        note: String?,
        isIgnoreDuplicateTransaction: Boolean,
        isRecurring: Boolean,
        isStoreAndForward: Boolean,
        isVtCreditCard: Boolean,
        paymentTerm: String?,
        recurringPayment: RecurringPayment?,
        customerTransactionId: String?,
        ticketTab: TicketTab?,
        paymentInfo: PaymentInfo?,
        customer: Customer?
    ): TransactionResponse {
        // Records a credit card sale, running its checks in order. A null charge throws
        // IllegalArgumentException. After that, NabException is thrown for: no cart and no
        // receipt; a charge below the cart total when no receipt is given and the sale is not
        // store-and-forward; a cart total at or below zero; a charge not above zero. Example: a
        // charge of 18.00 against a 20.00 cart throws INSUFFICIENT_AMOUNT_FOR_CART unless
        // isStoreAndForward is set.
        NABLog.breadcrumb("Processing Credit Card Sale")
        if (chargeTotalAmount == null) throw java.lang.IllegalArgumentException("null money")
        if (!CartApi.cartExists() && receiptLegacy == null) {
            throw NabException(NabException.ExceptionReason.CART_REQUIRED_FOR_PROCESS)
        }
        if (receiptLegacy == null && chargeTotalAmount.isLessThan(CartApi.getTotal()) && !isStoreAndForward) {
            throw NabException(NabException.ExceptionReason.INSUFFICIENT_AMOUNT_FOR_CART)
        }
        if (CartApi.isCartTotalZeroOrLessThanZero() || !chargeTotalAmount.isGreaterThanZero()) {
            throw NabException(NabException.ExceptionReason.PROCESS_AMOUNT_MUST_BE_GREATER_THAN_ZERO)
        }
        val receipt = getReceipt(receiptLegacy, chargeTotalAmount)
        val receiptObject = getSaleTransactionReceiptFromReceipt(receipt)

        // Updating total amount on transaction
        receiptObject?.total = receipt.getReceiptTotal()?.toBigDecimal()
        val unpaidAmount = receipt.getUnpaidAmount()
        if (unpaidAmount != null && receiptObject != null) receiptObject.unpaidAmount =
            unpaidAmount.toBigDecimal()

        // Credit card sale
        val st = SaleFactory.createSaleTransaction(TransactionType.CC_SALE)
        val cct = st as CreditCardSaleTransaction
        cct.setReceipt(receiptObject)
        cct.setCreditCard(creditCard)

        // Set amounts appropriately
        cct.setAllAmounts(chargeTotalAmount.toBigDecimal())
        // The sale amounts and the refundable amount are both the full charge. The tip is stored
        // separately and is not added to either.
        cct.setNote(note)
        cct.setIsForced(isIgnoreDuplicateTransaction)
        cct.setInputType(creditCard?.inputType)
        cct.setProcessType(CreditCard.ProcessType.CREDIT)
        // A null tip leaves whatever tip the sale created by SaleFactory starts with.
        if (tipAmount != null) cct.setTipAmount(tipAmount.toBigDecimal())
        cct.setRefundableAmount(chargeTotalAmount.toBigDecimal())
        // Set dummy data
        cct.setDate(Util.getDateTimeObjectInLocalTime().getTime())
        cct.setCryptogram(creditCard?.cryptogram)
        cct.setApplicationId(creditCard?.applicationId)
        cct.setATCNumber("")
        cct.setTransactionCurrencyCode("")
        cct.setEMVResponseCode("")
        cct.setMIDKey("")
        cct.setBRICNumber("")
        cct.setTVRNumber("")
        cct.setTSINumber("")
        cct.setRecordNumber("")
        cct.setBatchNumber("")
        cct.setCustomer(customer)

        // Dummy Response
        val response = TransactionResponse()
        response.mResponseCode = TransactionResponse.ResponseCode.Approved
        if (creditCard != null && creditCard.creditCardNetwork != null) {
            response.mCreditCardNetwork = creditCard.creditCardNetwork
        } else {
            response.mCreditCardNetwork = CreditCardNetwork.OTHER
        }
        cct.setAuthCode(response.authCode)
        // The card's network is rewritten to the resolved one, so a card with no network ends up
        // marked OTHER.
        cct.getCreditCard().setCreditCardNetwork(response.creditCardNetwork)

        // Update receipt in db
        if (!isStoreAndForward) saveCurrentReceiptToDb(receiptObject)

        // Link sale to receipt and update
        cct.setReceipt(receiptObject)
        // A store-and-forward sale skips saveCurrentReceiptToDb. It is still added to the
        // receipt's collection and written through updateSaleTransactionReceipt.
        receiptObject?.creditCardSaleTransactions?.add(cct)
        updateSaleTransactionReceipt(receiptObject)

        // Destroy cart if paid in full
        if (!mSettingsApi.tipEnabled) {
            // This check is reached only with tips disabled, so with tips enabled the cart is kept
            // even when the receipt is fully paid. Otherwise a zero unpaid amount destroys the
            // cart.
            if (receiptObject != null && receiptObject.unpaidAmount != null && receiptObject
                    .unpaidAmount!!.compareTo(BigDecimal.ZERO) == 0
            ) {
                CartApi.destroyCart()
            }
        }
        response.mReceipt = receiptObject
        response.mTransactionId = cct.getPk()
        return response
    }

    /**
     * Unpacks the request into the positional overload. A null request passes nulls and false
     * flags, so it then fails on the null card check there.
     */
    override fun processPreauth(request: PaymentRequest?): TransactionResponse {
        return processPreauth(
            request?.receipt,
            request?.creditCard,
            request?.chargeAmount,
            request?.note,
            request?.isIgnoreDuplicateTrans ?: false,
            request?.isExternalNotificationRequired ?: false,
            request?.customerTransactionId,
            request?.invoiceNumber,
            request?.ticketTab,
            request?.paymentInfo
        )
    }

    @Deprecated("Deprecated")
    override fun processPreauth(
        receiptLegacy: Receipt?,
        creditCard: CreditCard?,
        chargeTotalAmount: Money?,
        note: String?,
        isIgnoreDuplicateTransaction: Boolean,
        isExternalNotificationRequired: Boolean,
        customerTransactionId: String?,
        invoiceNumber: String?,
        ticketTab: TicketTab?,
        paymentInfo: PaymentInfo?
    ): TransactionResponse {
        // Records a preauthorization for the charge without touching stock. Unlike the sale
        // methods it throws IllegalArgumentException rather than NabException, and it requires a
        // cart even when a receipt is given. A charge below the cart total is refused: 30.00
        // against a 32.50 cart throws, while 32.50 passes.
        NABLog.breadcrumb("Processing Pre-auth")
        if (creditCard == null) throw java.lang.IllegalArgumentException("null cc")
        if (chargeTotalAmount == null) throw java.lang.IllegalArgumentException("null money")
        if (!CartApi.cartExists()) throw java.lang.IllegalArgumentException("no cart")
        if (chargeTotalAmount.isLessThan(CartApi.getTotal())) throw java.lang.IllegalArgumentException(
            "not enough money for cart"
        )
        val receipt = getReceipt(receiptLegacy, chargeTotalAmount)
        val receiptObject = getSaleTransactionReceiptFromReceipt(receipt)

        // Update total amount on transaction
        receiptObject?.total = receipt.getReceiptTotal().toBigDecimal()
        val unpaidAmount = receipt.getUnpaidAmount()
        if (unpaidAmount != null && receiptObject != null) receiptObject.unpaidAmount =
            unpaidAmount.toBigDecimal()

        // PreAuth
        val pre = SaleFactory.createSaleTransaction(TransactionType.PREAUTH) as PreauthTransaction
        pre.setReceipt(receiptObject)
        pre.setCreditCard(creditCard)
        // The requested and preauth amounts both start at the charge; setTipPercent later bases a
        // preauth tip on the requested amount.
        pre.setRequestedAmount(chargeTotalAmount.toBigDecimal())
        pre.setPreauthAmount(chargeTotalAmount.toBigDecimal())
        pre.setNote(note)
        pre.setIsForced(isIgnoreDuplicateTransaction)

        // Input type for preauth
        val inputType: InputType = creditCard.inputType
        pre.setInputType(inputType)

        // Dummy Response
        val response = TransactionResponse()
        // Unlike the credit card sale, the preauth receives its auth code directly rather than
        // copying it from the response.
        pre.setAuthCode("123")
        response.mResponseCode = TransactionResponse.ResponseCode.Approved
        if (creditCard.creditCardNetwork != null) {
            response.mCreditCardNetwork = creditCard.creditCardNetwork
        } else {
            response.mCreditCardNetwork = CreditCardNetwork.OTHER
        }
        pre.getCreditCard().setCreditCardNetwork(response.creditCardNetwork)
        // Update preauth in db
        try {
            // The preauth is inserted through its DAO before the receipt is touched. If that
            // insert fails, GeneralError is returned and the receipt and cart stay as they were.
            val preDao = mGeneralApi.dbHelper.preauthTransactionDao
            preDao?.create(pre)
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            response.mResponseCode = TransactionResponse.ResponseCode.GeneralError
            return response
        }

        // Update receipt in db
        receiptObject?.setPreauthTransaction(pre)
        // The receipt is linked to the preauth and saved only after the preauth row exists.
        response.mReceipt = receiptObject
        response.mTransactionId = pre.getPk()
        updateSaleTransactionReceipt(receiptObject)

        // Destroy cart if paid in full
        if (receiptObject != null && receiptObject.unpaidAmount != null && receiptObject
                .unpaidAmount!!.compareTo(BigDecimal.ZERO) == 0
        ) {
            CartApi.destroyCart()
        }
        return response
    }

    @Throws(NabException::class)
    override fun processRefund(refundRequest: RefundRequest): TransactionResponse? {
        // Records a refund against a credit card or cash sale and lowers the sale's refundable
        // amount. The refund must be above zero and at most the refundable amount, or NabException
        // is thrown; any other transaction type has no refundable amount and fails the same way.
        // Example: with 30.00 refundable, a 10.00 refund passes and leaves 20.00. A refund of
        // 35.00 or 0.00 throws REFUND_AMOUNT_INVALID.
        NABLog.breadcrumb("Processing Refund with refund request")
        val transaction: ReceiptTransaction? = refundRequest.transaction
        val totalRefundedAmount = refundRequest.refundTotal
        var refundableAmount: Money? = null
        if (transaction is ReceiptCreditCardTransaction) {
            refundableAmount = transaction.getRefundableAmount()
        } else if (transaction is ReceiptCashTransaction) {
            refundableAmount = transaction.getRefundableAmount()
        }
        if (refundableAmount == null || refundableAmount
                .isLessThan(totalRefundedAmount) || totalRefundedAmount == null || !totalRefundedAmount.isGreaterThanZero()
        ) {
            throw NabException(NabException.ExceptionReason.REFUND_AMOUNT_INVALID)
        }

        // Dummy response
        val response = TransactionResponse()
        response.mResponseCode = TransactionResponse.ResponseCode.Approved
        response.mAuthCode = "123"
        val dbHelper = mGeneralApi.dbHelper

        try {
            // After validation only credit card and cash transactions reach this point, so the
            // else branch handles cash.
            if (transaction is ReceiptCreditCardTransaction) {
                val ccstDao = dbHelper.creditCardSaleTransactionDao
                var ccst: CreditCardSaleTransaction? = null
                if (ccstDao != null) ccst = ccstDao.queryForId(transaction.id)
                if (ccst != null) {
                    val customer = ccst.customer
                    customer?.loadEmails()
                }
                // The refund is built from the loaded sale and given the requested amount, the
                // fixed auth code, and the caller's email list and phone number. It is written
                // through TransactionUpdater before the sale's refundable amount is lowered.
                val refundedTrans: CreditCardRefundTransaction = CreditCardRefundTransaction(ccst)
                refundedTrans.setRefundAmount(totalRefundedAmount.toBigDecimal())
                // setNabPk receives the refund's own primary key as it stands before the write
                // below.
                refundedTrans.setNabPk(refundedTrans.getPk())
                refundedTrans.setAuthCode(response.authCode)
                refundedTrans.setContactedEmails(transaction.emailList)
                refundedTrans.setPhoneNumber(transaction.phoneNumber)
                TransactionUpdater.createOrUpdate(refundedTrans)
                if (ccst != null) {
                    ccst.setRefundableAmount(
                        ccst.refundableAmount.subtract(
                            totalRefundedAmount
                                .toBigDecimal()
                        )
                    )
                }
                ccstDao?.update(ccst)
                // The receipt is reloaded by the sale's receipt key, using 0 when the sale or its
                // receipt is missing. The response therefore carries the stored receipt rather
                // than the caller's object.
                val receipt = receiptLoader.getReceiptById(ccst?.receipt?.pk ?: 0L)
                if (receipt != null) {
                    receipt.creditCardSaleTransactions?.update(ccst)
                }
                val receiptDao = dbHelper.saleTransactionReceiptDao
                receiptDao?.update(receipt)
                // Stock goes back from the caller's receipt, using the request's restock flag, id
                // list and quantity list.
                adjustQuantitiesOnRefundVoid(
                    transaction.receipt, refundRequest.restockItem, refundRequest.restockItemIdList,
                    refundRequest.restockQuantityList
                )

                // Update receipt
                response.mReceipt = receipt
                response.mTransactionId = refundedTrans.pk
            } else {
                val cstDao = dbHelper.cashSaleTransactionDao
                var cst: CashSaleTransaction? = null
                if (cstDao != null) cst = cstDao.queryForId(transaction?.id)
                if (cst != null) {
                    val customer = cst.customer
                    customer?.loadEmails()
                }
                // The cash path mirrors the credit card one, but it sets no auth code and lowers
                // the sale's refundable amount before the refund is written.
                val refundedTrans = CashRefundTransaction(cst)
                refundedTrans.setRefundAmount(totalRefundedAmount.toBigDecimal())
                refundedTrans.setNabPk(refundedTrans.getPk())
                refundedTrans.setContactedEmails(transaction?.emailList)
                if (cst != null) {
                    cst.setRefundableAmount(
                        cst.refundableAmount.subtract(
                            totalRefundedAmount
                                .toBigDecimal()
                        )
                    )
                }
                refundedTrans.setPhoneNumber(transaction?.phoneNumber)
                TransactionUpdater.createOrUpdate(refundedTrans)
                cstDao?.update(cst)
                val receipt = receiptLoader.getReceiptById(cst?.receipt?.pk ?: 0L)
                if (receipt != null) {
                    receipt.cashSaleTransactions?.update(cst)
                }
                val receiptDao = dbHelper.saleTransactionReceiptDao
                receiptDao?.update(receipt)
                // A transaction without a receipt is restocked against an empty Receipt.
                val receiptLegacy: Receipt = transaction?.receipt ?: Receipt()
                adjustQuantitiesOnRefundVoid(
                    receiptLegacy,
                    refundRequest.restockItem, refundRequest.restockItemIdList,
                    refundRequest.restockQuantityList
                )

                // Update receipt
                response.mReceipt = receipt
                response.mTransactionId = refundedTrans.pk
            }

            // Destroy cart
            CartApi.destroyCart()
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            return null
        }
        return response
    }

	override fun processVoid(
		voidRequest: VoidRequest
	): TransactionResponse? {
        // Voids a credit card sale or a preauth. Any other transaction throws
        // IllegalArgumentException, which is not caught here, while a SQLException returns null. A
        // credit card void returns stock through adjustQuantitiesOnRefundVoid; a preauth void
        // leaves stock alone.
        NABLog.breadcrumb("Processing Void with void request")
        val transaction: ReceiptTransaction? = voidRequest.transaction

        // Dummy response
        val response = TransactionResponse()
        response.mResponseCode = TransactionResponse.ResponseCode.Approved
        val dbHelper = mGeneralApi.dbHelper

        try {
            if (transaction is ReceiptCreditCardTransaction) {
                var ccst: CreditCardSaleTransaction? = null
                val ccstDao = dbHelper.creditCardSaleTransactionDao
                if (ccstDao != null) ccst = ccstDao.queryForId(transaction.id)
                // VoidFactory creates the void from the stored sale. It is given the fixed auth
                // code, the note, customer, emails and phone, then linked from the sale. It is
                // written through TransactionUpdater before the sale row is saved.
                val voided: CreditCardSaleVoidTransaction? = VoidFactory.createVoidTransaction(ccst) as CreditCardSaleVoidTransaction
                voided!!.setAuthCode("123")
                voided.setNote(voidRequest.note)
                voided.setCustomer(ccst?.customer)
                voided.setContactedEmails(transaction.emailList)
                voided.setNabPk(voided.getPk())
                voided.setPhoneNumber(transaction.phoneNumber)
                ccst?.setVoidTransaction(voided)
                TransactionUpdater.createOrUpdate(voided)
                ccstDao?.update(ccst)
                // Receipt key 0 is used when the sale or its receipt is missing.
                val receipt = receiptLoader.getReceiptById(ccst?.receipt?.pk ?: 0L)
                if (receipt != null) {
                    receipt.creditCardSaleTransactions?.update(ccst)
                }
                updateSaleTransactionReceipt(receipt)
                adjustQuantitiesOnRefundVoid(
                    transaction.receipt, voidRequest.restockItem, voidRequest.restockItemIdList,
                    voidRequest.restockQuantityList
                )

                // Update receipt
                response.mReceipt = receipt
                response.mTransactionId = voided.pk
            }
            else if (transaction != null && transaction.isPreauthSale) {
                // The preauth is found by the same id in the preauth table, and its own auth code
                // is also set to the fixed value before the void is built.
                var preauth: PreauthTransaction? = null
                val preauthDao = dbHelper.preauthTransactionDao
                if (preauthDao != null) preauth = preauthDao.queryForId(transaction.getId())
                if (preauth != null) preauth.setAuthCode("123")
                val voided: PreauthVoidTransaction? = VoidFactory.createVoidTransaction(
                    preauth
                ) as PreauthVoidTransaction
                voided!!.setAuthCode("123")
                voided.setNote(voidRequest.note)
                voided.setCustomer(preauth?.customer)
                voided.setContactedEmails(transaction.emailList)
                voided.setNabPk(voided.getPk())
                voided.setPhoneNumber(preauth?.phoneNumber)
                val voidPreauthDao = dbHelper.preauthVoidTransactionDao
                // Unlike the credit card path, the preauth void is inserted directly through its
                // DAO. It is then linked from the preauth, which is saved next.
                voidPreauthDao!!.create(voided)
                preauth?.setVoid(voided)
                preauthDao?.update(preauth)
                val receipt = receiptLoader.getReceiptById(preauth?.receipt?.pk ?: 0L)
                if (receipt != null) receipt.setPreauthTransaction(preauth)
                val receiptDao = dbHelper.saleTransactionReceiptDao
                receiptDao?.update(receipt)

                // Update receipt
                response.mTransactionId = voided.pk
                // The response carries the receipt referenced by the preauth, not the reloaded
                // receipt saved just above.
                response.mReceipt = preauth?.receipt
            } else {
                throw IllegalArgumentException("Only credit card sales and preauths are voidable")
            }
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            return null
        }
        return response
    }

    /**
     * Returns null in this helper; no receipt is created or changed.
     */
    @Deprecated("Deprecated", ReplaceWith(""))
    override fun createOrModifyReceipt(
        receipt: Receipt?,
        serviceFee: Money?,
        isServiceFeePercentage: Boolean
    ): Receipt? {
        return null
    }

    /**
     * Returns null; none of the arguments are read.
     */
    @Deprecated("Deprecated", ReplaceWith(""))
    override fun createReceipt(
        transaction: ReceiptTransaction?,
        receiptLegacy: Receipt?,
        customerId: String?,
        isNewCustomer: Boolean,
        emailList: String?,
        recurringFrequency: Int,
        recurringSequence: Int,
        isPerCheckoutServiceFee: String?,
        isRecurringReceipt: Boolean,
        recurringInvoice: RecurringInvoice?,
        isUpdateCustomer: Boolean,
        invoiceNumber: String?,
        ticketTab: TicketTab?,
        isExternalNotificationRequired: Boolean
    ): ReceiptResponse? {
        return null
    }

    /**
     * Returns null without reading the JSON.
     */
    @Deprecated("Deprecated", ReplaceWith(""))
    override fun parseResponseCode(jsonResponse: JSONObject?): TransactionResponse.ResponseCode? {
        return null
    }

    @Deprecated("Deprecated")
    override fun processSignature(
        receipt: Receipt?,
        transaction: ReceiptTransaction?,
        sig: Bitmap?
    ): TransactionResponse? {
        // Saves the bitmap as a PNG under saved_sigs in the app cache, named from the current time
        // in milliseconds. Its path is recorded as a multimedia item and linked to the credit card
        // sale with the transaction's id. The receipt argument is not read. A null bitmap still
        // produces an empty file and the database rows. IO or SQL failures return null, and
        // success returns Approved.
        val response = TransactionResponse()
        // The Android Context comes from Koin, so Koin must have one registered before this runs.
        val appContext = KoinJavaComponent.get<Context>(Context::class.java)
        // Save current signature to file
        val savedPics = File(appContext.cacheDir.toString() + "/saved_sigs")
        if (!savedPics.exists()) {
            savedPics.mkdirs()
        }
        val picName = "Signature-" + System.currentTimeMillis() + ".png"
        val savedPic = File(savedPics, picName)
        // A file already holding the same millisecond name is deleted so the new signature
        // replaces it.
        if (savedPic.exists()) {
            savedPic.delete()
        }
        val dbHelper = mGeneralApi.dbHelper
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(savedPic)
            sig?.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.flush()
            out.close()

            // Save signature info to db
            val sigPath = savedPic.path
            val sigItem = DbMultimediaItem(sigPath)
            val msiDao = dbHelper.multimediaItemDao
            msiDao?.createOrUpdate(sigItem)
            // Update sale
            var ccst: CreditCardSaleTransaction? = null
            val ccstDao = dbHelper.creditCardSaleTransactionDao
            // Only the credit card sale table is searched. When no row has this id, the file and
            // multimedia item stay saved without a link.
            if (ccstDao != null) ccst = ccstDao.queryForId(transaction?.id)
            if (ccst != null) {
                ccst.setSignature(sigItem)
            }
            ccstDao?.update(ccst)
            response.mResponseCode = TransactionResponse.ResponseCode.Approved
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            return null
        } catch (e: IOException) {
            NABLog.e(TAG, e)
            return null
        }
        return response
    }

    /**
     * Returns null; the receipt is not written.
     */
    @Deprecated("Deprecated", ReplaceWith(""))
    override fun updateExistingReceipt(receipt: Receipt?): ReceiptResponse? {
        return null
    }

    @Deprecated("Deprecated", ReplaceWith(""))
    override fun processInvoiceNumber(receipt: Receipt?, invoiceNumber: String?): Boolean {
        // True exactly when a receipt is given; the number is not used.
        return receipt != null
    }

    /**
     * Approves without reading the transactions or the tip string, and without writing anything.
     */
    override fun processBatchTips(
        transactionInfos: List<TransactionInfo>?,
        ticketIDAndTipAmountsInCentsFormat: String?
    ): TransactionResponse {
        val response = TransactionResponse()
        response.mResponseCode = TransactionResponse.ResponseCode.Approved
        return response
    }

    /**
     * Approves without reading any argument or writing anything.
     */
    @Deprecated("Deprecated", ReplaceWith(""))
    override fun processCurrentTip(
        receipt: Receipt?,
        transaction: ReceiptTransaction?,
        externalNotificationRequired: Boolean,
        customerTransactionId: String?,
        ignoreDuplicateTransaction: Boolean
    ): TransactionResponse {
        val response = TransactionResponse()
        response.mResponseCode = TransactionResponse.ResponseCode.Approved
        return response
    }

    /**
     * Logs a breadcrumb and returns null; no sale is recorded.
     */
    override fun processCitiCCSale(
        receipt: Receipt?,
        receiptId: Long,
        note: String?,
        creditCard: CreditCard?,
        chargeTotalAmount: Money?,
        isIgnoreDuplicateTransaction: Boolean,
        isRecurring: Boolean,
        paymentTerm: String?,
        customer: Customer?
    ): TransactionResponse? {
        NABLog.breadcrumb("Processing Citi Credit Card Sale")
        return null
    }

    /**
     * Returns null without reading the request.
     */
    override fun processRefundAch(refundRequest: RefundRequest?): TransactionResponse? {
        return null
    }

    /**
     * Logs a breadcrumb and returns null; the transaction is not changed.
     */
    override fun processReverse(
        transaction: ReceiptTransaction?,
        comment: String?,
        ignoreDuplicateTransaction: Boolean
    ): TransactionResponse? {
        NABLog.breadcrumb("Processing reverse")
        return null
    }

    /**
     * Returns null without reading the request.
     */
    override fun processTipByPreAuthComplete(preAuthCompleteRequest: PreAuthCompleteRequest?): TransactionResponse? {
        return null
    }

    /**
     * Tip processing is handed to SaleOperations with this helper as context, like the
     * request-object overloads further down.
     */
    override fun processTips(tipsRequest: TipsRequest): TransactionResponse {
        return SaleOperations.processTips(this, tipsRequest)
    }

    /**
     * Tips with a signature also go to SaleOperations with this helper as context.
     */
    override fun processTipsWithSignature(tipsSignRequest: TipsSignRequest?): TransactionResponse {
        return SaleOperations.processTipsWithSignature(this, tipsSignRequest)
    }

    /**
     * Reads the tip held on the transaction object, not the stored row. It therefore reflects
     * setTipAmount or setTipPercent even when their database write failed.
     */
    @Deprecated("Deprecated")
    override fun getTipAmount(transaction: ReceiptTransaction?): Money? {
        if (transaction == null) return null
        if (transaction is ReceiptCreditCardTransaction) {
            return transaction.tipAmount
        } else if (transaction is ReceiptPreAuthTransaction) {
            return transaction.tipAmount
        }
        return null
    }

    override fun sendCancelWebhookNotification(
        transactionMode: TransactionMode?,
        externalNotificationRequired: Boolean,
        customerTransactionId: String?
    ): TransactionResponse? {
        return null
    }

    companion object {
        /**
         * Log tag taken from the class's simple name and used by every NABLog.e call here.
         */
        private val TAG: String = SaleTestDriveHelper::class.java.simpleName
    }

	/**
	 * Request-object signature capture goes to SaleOperations, unlike the positional
	 * processSignature above, which writes the file itself.
	 */
	override fun processSignature(request: SignRequest): TransactionResponse? {
		return SaleOperations.processSignature(this, request)
	}

	/**
	 * Line items from the JSON array are added to the receipt by SaleOperations.
	 */
	override fun addLineItemsToReceipt(receipt: Receipt?, lineItems: JSONArray?): ReceiptResponse {
		return SaleOperations.addLineItemsToReceipt(this, receipt, lineItems)
	}

	/**
	 * This overload builds the receipt from a PaymentRequest through SaleOperations, while the
	 * positional createReceipt above returns null.
	 */
	override fun createReceipt(transaction: ReceiptTransaction?, paymentRequest: PaymentRequest?): ReceiptResponse {
		return SaleOperations.createReceipt(this, transaction, paymentRequest)
	}

	/**
	 * Virtual terminal sales are processed by SaleOperations and may throw NabException from
	 * there.
	 */
	@Throws(NabException::class)
	override fun processVtSale(paymentReq: PaymentRequest?): TransactionResponse? {
		return SaleOperations.processVtSale(this, paymentReq)
	}

	/**
	 * Cart discounts are copied into the receipt by SaleOperations.
	 */
	override fun updateCartDiscountIntoReceipt(receipt: Receipt?): ReceiptResponse {
		return SaleOperations.updateCartDiscountIntoReceipt(this, receipt)
	}

	/**
	 * Service fees are copied into the receipt by SaleOperations.
	 */
	override fun updateServiceFeeIntoReceipt(receipt: Receipt?): ReceiptResponse {
		return SaleOperations.updateServiceFeeIntoReceipt(this, receipt)
	}

	@Throws(NabException::class)
	override fun processCreditCardSale(paymentRequest: PaymentRequest?): TransactionResponse? {
		return SaleOperations.processCreditCardSale(this, paymentRequest)
	}

	@Throws(NabException::class)
	override fun processCreditCardSale(
		receipt: Receipt?,
		creditCard: CreditCard?,
		chargeTotalAmount: Money?,
		tipAmount: Money?,
		recurringPayment: RecurringPayment?,
		ticketTab: TicketTab?,
		paymentInfo: PaymentInfo?
	): TransactionResponse? {
		// This shorter positional overload also goes to SaleOperations, passing its arguments
		// through unchanged.
		return SaleOperations.processCreditCardSale(
			this,
			receipt,
			creditCard,
			chargeTotalAmount,
			tipAmount,
			recurringPayment,
			ticketTab,
			paymentInfo
		)
	}

	@Throws(NabException::class)
	override fun processCashSale(paymentRequest: PaymentRequest?): TransactionResponse? {
		// The request-object cash sale goes to SaleOperations instead of the positional flow
		// implemented above.
		return SaleOperations.processCashSale(this, paymentRequest)
	}

	/**
	 * Offline credit sale storage is handled by OfflineCreditSaleOperations, with this helper
	 * passed as context.
	 */
	override fun updateOfflineCreditSale(creditSale: DBOfflineCreditSaleTransaction?): DBOfflineCreditSaleTransaction? {
		return OfflineCreditSaleOperations.updateOfflineCreditSale(this, creditSale)
	}

	/**
	 * Offline cash sale storage is handled by OfflineCashSaleOperations, with this helper passed
	 * as context.
	 */
	override fun updateOfflineCashSale(cashSale: DBOfflineCashSaleTransaction?): DBOfflineCashSaleTransaction? {
		return OfflineCashSaleOperations.updateOfflineCashSale(this, cashSale)
	}

	override fun newOfflineCreditSale(
		receipt: Receipt?,
		creditCard: CreditCard?,
		date: Long?,
		transactionSource: String?,
		paymentRequestId: String?
	): DBOfflineCreditSaleTransaction? {
		// The new offline credit sale is built by OfflineCreditSaleOperations from the receipt,
		// card, date, source and payment request id.
		return OfflineCreditSaleOperations.newOfflineCreditSale(
			this,
			receipt,
			creditCard,
			date,
			transactionSource,
			paymentRequestId
		)
	}

	override fun newOfflineCashSale(receipt: Receipt?, offlineSaleDate: Long?, transactionSource: String?): DBOfflineCashSaleTransaction? {
		// The new offline cash sale is built by OfflineCashSaleOperations from the receipt, date
		// and source.
		return OfflineCashSaleOperations.newOfflineCashSale(this, receipt, offlineSaleDate, transactionSource)
	}

	/**
	 * Receipt and card loading and storage from here on go through OfflineSaleOperations.
	 */
	override fun loadReceipt(pk: Long): Receipt? {
		return OfflineSaleOperations.loadReceipt(this, pk)
	}

	override fun loadCreditCard(pk: Long): CreditCard? {
		return OfflineSaleOperations.loadCreditCard(this, pk)
	}

	override fun newCreditCard(creditCard: CreditCard?): CreditCard? {
		return OfflineSaleOperations.newCreditCard(this, creditCard)
	}

	override fun updateCreditCard(creditCard: CreditCard?): CreditCard? {
		return OfflineSaleOperations.updateCreditCard(this, creditCard)
	}

	override fun deleteCreditCard(creditCard: CreditCard?): Boolean {
		return OfflineSaleOperations.deleteCreditCard(this, creditCard)
	}

	override fun updateReceipt(receipt: Receipt?): Receipt? {
		return OfflineSaleOperations.updateReceipt(this, receipt)
	}

	/**
	 * This overload stores the SaleTransactionReceipt row type directly, while the one above takes
	 * the in-memory Receipt.
	 */
	override fun updateReceipt(localReceiptObject: SaleTransactionReceipt?): SaleTransactionReceipt? {
		return OfflineSaleOperations.updateReceipt(this, localReceiptObject)
	}

	override fun getOfflineCreditSale(pk: Long): DBOfflineCreditSaleTransaction? {
		return OfflineCreditSaleOperations.getOfflineCreditSale(this, pk)
	}

	override fun getOfflineCreditSaleFromReceipt(receiptId: Long): DBOfflineCreditSaleTransaction? {
		return OfflineCreditSaleOperations.getOfflineCreditSaleFromReceipt(this, receiptId)
	}

	override fun getOfflineCashSale(pk: Long): DBOfflineCashSaleTransaction? {
		return OfflineCashSaleOperations.getOfflineCashSale(this, pk)
	}

	override fun getOfflineCashSaleFromReceipt(receiptId: Long): DBOfflineCashSaleTransaction? {
		return OfflineCashSaleOperations.getOfflineCashSaleFromReceipt(this, receiptId)
	}

	/**
	 * The listing, counting and deleting methods below split by scope: OfflineSaleOperations
	 * covers all offline transactions, OfflineCreditSaleOperations credit only, and
	 * OfflineCashSaleOperations cash only.
	 */
	override fun getOfflineSaleTxn(): List<DBOfflineTransaction?>? {
		return OfflineSaleOperations.getOfflineSaleTxn(this)
	}

	override fun getOfflineSaleTxn(status: TransactionResponse.ResponseCode?): List<DBOfflineTransaction?>? {
		return OfflineSaleOperations.getOfflineSaleTxn(this, status)
	}

	/**
	 * The status filters come in pairs, one matching a response code and one excluding it.
	 */
	override fun getOfflineSaleTxnWithStatusNotEqual(status: TransactionResponse.ResponseCode?): List<DBOfflineTransaction?>? {
		return OfflineSaleOperations.getOfflineSaleTxnWithStatusNotEqual(this, status)
	}

	override fun deleteOfflineSale(offlineTxn: DBOfflineTransaction?): Boolean {
		return OfflineSaleOperations.deleteOfflineSale(this, offlineTxn)
	}

	override fun deleteOfflineSaleWithStatus(status: TransactionResponse.ResponseCode?): Boolean {
		return OfflineSaleOperations.deleteOfflineSaleWithStatus(this, status)
	}

	override fun deleteOfflineSaleWithStatusNotEqual(status: TransactionResponse.ResponseCode?): Boolean {
		return OfflineSaleOperations.deleteOfflineSaleWithStatusNotEqual(this, status)
	}

	override fun getOfflineCreditSales(): List<DBOfflineCreditSaleTransaction?>? {
		return OfflineCreditSaleOperations.getOfflineCreditSales(this)
	}

	override fun getOfflineCreditSales(status: TransactionResponse.ResponseCode?): List<DBOfflineCreditSaleTransaction?>? {
		return OfflineCreditSaleOperations.getOfflineCreditSales(this, status)
	}

	override fun getOfflineCreditSalesWithStatusNotEqual(status: TransactionResponse.ResponseCode?): List<DBOfflineCreditSaleTransaction?>? {
		return OfflineCreditSaleOperations.getOfflineCreditSalesWithStatusNotEqual(this, status)
	}

	override fun deleteOfflineCreditSale(mOfflineCreditSale: DBOfflineCreditSaleTransaction?): Boolean {
		return OfflineCreditSaleOperations.deleteOfflineCreditSale(this, mOfflineCreditSale)
	}

	override fun deleteOfflineCreditSaleWithStatus(status: TransactionResponse.ResponseCode?): Boolean {
		return OfflineCreditSaleOperations.deleteOfflineCreditSaleWithStatus(this, status)
	}

	override fun deleteOfflineCreditSaleWithStatusNotEqual(status: TransactionResponse.ResponseCode?): Boolean {
		return OfflineCreditSaleOperations.deleteOfflineCreditSaleWithStatusNotEqual(this, status)
	}

	override fun getOfflineCashSales(): List<DBOfflineCashSaleTransaction?>? {
		return OfflineCashSaleOperations.getOfflineCashSales(this)
	}

	override fun getOfflineCashSales(status: TransactionResponse.ResponseCode?): List<DBOfflineCashSaleTransaction?>? {
		return OfflineCashSaleOperations.getOfflineCashSales(this, status)
	}

	override fun getOfflineCashSalesWithStatusNotEqual(status: TransactionResponse.ResponseCode?): List<DBOfflineCashSaleTransaction?>? {
		return OfflineCashSaleOperations.getOfflineCashSalesWithStatusNotEqual(this, status)
	}

	override fun deleteOfflineCashSale(mOfflineCashSale: DBOfflineCashSaleTransaction?): Boolean {
		return OfflineCashSaleOperations.deleteOfflineCashSale(this, mOfflineCashSale)
	}

	override fun deleteOfflineCashSaleWithStatus(status: TransactionResponse.ResponseCode?): Boolean {
		return OfflineCashSaleOperations.deleteOfflineCashSaleWithStatus(this, status)
	}

	override fun deleteOfflineCashSaleWithStatusNotEqual(status: TransactionResponse.ResponseCode?): Boolean {
		return OfflineCashSaleOperations.deleteOfflineCashSaleWithStatusNotEqual(this, status)
	}

	/**
	 * This unfiltered count returns a non-null Long, while the filtered counts may return null.
	 */
	override fun getTotalOfflineTxnCount(): Long {
		return OfflineSaleOperations.getTotalOfflineTxnCount(this)
	}

	override fun getTotalOfflineTxnCount(status: TransactionResponse.ResponseCode?): Long? {
		return OfflineSaleOperations.getTotalOfflineTxnCount(this, status)
	}

	override fun getTotalOfflineTxnCountWithStatusNotEqual(status: TransactionResponse.ResponseCode?): Long? {
		return OfflineSaleOperations.getTotalOfflineTxnCountWithStatusNotEqual(this, status)
	}

	override fun getTotalOfflineCreditTxnCount(): Long? {
		return OfflineCreditSaleOperations.getTotalOfflineCreditTxnCount(this)
	}

	override fun getTotalOfflineCreditTxnCount(status: TransactionResponse.ResponseCode?): Long? {
		return OfflineCreditSaleOperations.getTotalOfflineCreditTxnCount(this, status)
	}

	override fun getTotalOfflineCreditTxnCountWithStatusNotEqual(status: TransactionResponse.ResponseCode?): Long? {
		return OfflineCreditSaleOperations.getTotalOfflineCreditTxnCountWithStatusNotEqual(this, status)
	}

	override fun getTotalOfflineCashTxnCount(): Long? {
		return OfflineCashSaleOperations.getTotalOfflineCashTxnCount(this)
	}

	override fun getTotalOfflineCashTxnCount(status: TransactionResponse.ResponseCode?): Long? {
		return OfflineCashSaleOperations.getTotalOfflineCashTxnCount(this, status)
	}

	override fun getTotalOfflineCashTxnCountWithStatusNotEqual(status: TransactionResponse.ResponseCode?): Long? {
		return OfflineCashSaleOperations.getTotalOfflineCashTxnCountWithStatusNotEqual(this, status)
	}

	/**
	 * Whether the offline limit is reached is decided entirely by OfflineSaleOperations.
	 */
	override fun isOfflineTransactionLimitReached(): Boolean {
		return OfflineSaleOperations.isOfflineTransactionLimitReached(this)
	}

	/**
	 * Builds a CreditCard from raw fields after validating them. The validate flag gates only the
	 * number and expiry checks. ZIP, security code and street number are checked whenever they are
	 * non-empty, the security code only when a number is present. Example: with validate false, an
	 * invalid number passes, but a non-empty invalid ZIP still throws INVALID_ZIP_CODE.
	 */
	@Deprecated("Deprecated")
	@Throws(NabException::class)
	override fun newCreditCard(number: String?, expDate: String?, accountZIP: String?, streetNumber: String?, securityCode: String?, validate: Boolean): CreditCard {
		if (validate) {
			if (!Validator.validateCreditCard(number)) {
				throw NabException(NabException.ExceptionReason.INVALID_CREDIT_CARD_NUMBER)
			}
			if (!Validator.validateExpDate(expDate)) {
				throw NabException(NabException.ExceptionReason.INVALID_EXP_DATE)
			}
		}

		if (accountZIP != null && accountZIP.isNotEmpty()
			&& !Validator.validateZipCode(accountZIP)) {
			throw NabException(NabException.ExceptionReason.INVALID_ZIP_CODE)
		}

		// Because of the number condition, a security code given without a number is accepted as
		// is.
		if (securityCode != null && securityCode.isNotEmpty() && !number.isNullOrEmpty()
			&& !Validator.validateSecurityCode(securityCode)) {
			throw NabException(NabException.ExceptionReason.INVALID_SECURITY_CODE)
		}

		if (streetNumber != null && streetNumber.isNotEmpty()
			&& !Validator.validateBillingStreetNumber(streetNumber)) {
			throw NabException(NabException.ExceptionReason.INVALID_BILLING_STREET_NUMBER)
		}
		// No check rejects null or empty fields; they go into the card unchanged.
		return CreditCard(number, expDate, accountZIP, streetNumber, securityCode)
	}
}
