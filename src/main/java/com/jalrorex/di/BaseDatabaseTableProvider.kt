/*
 * Holds a fixed list of model classes and returns it through the database table provider
 * interface, so any caller of that interface gets the same list on every call. The list is built
 * once when an instance is constructed and is never changed afterwards. Its order follows the
 * listing below, which holds the api model classes together with one kitchen display model from a
 * separate package.
 */
package com.jalrorex.di

import com.jalrorex.api.helpers.DatabaseTableProvider
import com.jalrorex.api.model.CashRefundTransaction
import com.jalrorex.api.model.CashSaleTransaction
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.CreditCardRefundTransaction
import com.jalrorex.api.model.CreditCardSaleTransaction
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.DBOfflineCashSaleTransaction
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction
import com.jalrorex.api.model.DbCustomerEmailRelation
import com.jalrorex.api.model.DbDiscount
import com.jalrorex.api.model.DbEmail
import com.jalrorex.api.model.DbFavorite
import com.jalrorex.api.model.DbIdentifierSets
import com.jalrorex.api.model.DbIdentifiers
import com.jalrorex.api.model.DbLineItemOptions
import com.jalrorex.api.model.DbMerchantAccount
import com.jalrorex.api.model.DbMerchantUserRelation
import com.jalrorex.api.model.DbMultimediaItem
import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.model.DbOptions
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.DbPrinter
import com.jalrorex.api.model.DbReceiptInfo
import com.jalrorex.api.model.DbSaleItem
import com.jalrorex.api.model.DbSaleItemCategoryRelation
import com.jalrorex.api.model.DbSaleTransactionReceiptDiscount
import com.jalrorex.api.model.DbSalesItemOptionSets
import com.jalrorex.api.model.DbSalesReceiptLineItemOptions
import com.jalrorex.api.model.DbSettings
import com.jalrorex.api.model.DbUserAccount
import com.jalrorex.api.model.DbVoidTransaction
import com.jalrorex.api.model.PreauthTransaction
import com.jalrorex.api.model.SaleTransactionReceipt
import com.jalrorex.api.model.SaleTransactionReceiptLineItem
import com.jalrorex.kds.model.KitchenDisplay

/**
 * Has no constructor parameters and no mutable state, so separate instances return lists with
 * equal contents.
 */
class BaseDatabaseTableProvider : DatabaseTableProvider {

    /**
     * Built once per instance with listOf, which gives a read-only list. Adding a model class
     * means appending it here, and callers see the classes in the order written. Nothing checks
     * for duplicates, so a class listed twice would be returned twice.
     */
    private val databaseTables: List<Class<*>> = listOf(
            CashRefundTransaction::class.java,
            CashSaleTransaction::class.java,
            CreditCard::class.java,
            CreditCardRefundTransaction::class.java,
            CreditCardSaleTransaction::class.java,
            DBOfflineCreditSaleTransaction::class.java,
            DBOfflineCashSaleTransaction::class.java,
            Customer::class.java,
            DbCustomerEmailRelation::class.java,
            DbEmail::class.java,
            DbFavorite::class.java,
            DbMerchantAccount::class.java,
            DbMerchantUserRelation::class.java,
            DbMultimediaItem::class.java,
            PreauthTransaction::class.java,
            DbPrinter::class.java,
            DbReceiptInfo::class.java,
            DbSaleItem::class.java,
            Category::class.java,
            DbSaleItemCategoryRelation::class.java,
            SaleTransactionReceipt::class.java,
            SaleTransactionReceiptLineItem::class.java,
            DbSaleTransactionReceiptDiscount::class.java,
            DbSettings::class.java,
            DbUserAccount::class.java,
            DbVoidTransaction::class.java,
            DbOptions::class.java,
            DbOptionSets::class.java,
            DbOptionSetMembers::class.java,
            DbSalesItemOptionSets::class.java,
            DbSalesReceiptLineItemOptions::class.java,
            DbPrices::class.java,
            DbLineItemOptions::class.java,
            DbDiscount::class.java,
            DbIdentifierSets::class.java,
            DbIdentifiers::class.java,
            KitchenDisplay::class.java
        )

    /**
     * Returns the stored list itself rather than a copy, so every call yields the same instance,
     * which callers can only read through the List type.
     */
    override fun getDatabaseTables(): List<Class<*>> = databaseTables
}
