/*
 * Implements the inventory repository on top of the inventory API and the ORMLite DAOs, and wraps
 * every outcome in Try instead of throwing. Manual item creation goes through the API, and price
 * reads run on the IO dispatcher. Lookups first resolve a sale item by id, then read its prices
 * through InventoryQueries. The database helpers come from AppRunningModeScope at each use rather
 * than being stored, so every call sees whichever helper the scope currently holds.
 */
package com.jalrorex.data.inventory

import com.j256.ormlite.dao.Dao
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.DbSaleItem
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.data.db.InventoryQueries
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.TransactionItem
import com.jalrorex.domain.inventory.CategoryDomain
import com.jalrorex.domain.inventory.InventoryRepo
import com.jalrorex.domain.inventory.PricesDomain
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import java.math.BigDecimal
import kotlinx.coroutines.withContext

class InventoryRepoImpl(
    val inventoryApi: InventoryApi,
    val dispatchers: CoroutineDispatchers
): InventoryRepo {

    override suspend fun createManualItem(
        itemName: String?,
        price: Money,
        isTaxable: Boolean,
        upc: String?,
        category: CategoryDomain?,
        isEnabled: Boolean,
        quantity: ItemQuantity,
        addAsButton: Boolean,
        isButtonWithPrice: Boolean
): Try<TransactionItem> = withContext(dispatchers.io) {
        // Any exception, including the one for a null item, becomes Try.Fail and is not
        // propagated.
        try {
            // The last flag reaches the item as its gift-card flag, which is how both callers use
            // it.
            val item = inventoryApi.newManualItem(
                itemName ?: "", price, isTaxable,
                upc, category as? Category,
                isEnabled, quantity,
                addAsButton, isButtonWithPrice
            )
            if (item == null) {
                throw NullPointerException("Failed to create manual item")
            } else {
                // The line item is created only for a non-null item, and a failure here still
                // yields Fail.
                inventoryApi.createLineItem(item)
            }
            Try.Success(item)
        } catch (e: Throwable) {
            Try.Fail(e)
        }
    }

    /**
     * This is resolved on every access, not cached, and pricesDao and saleItemDao read through it.
     */
    val dbHelper: CoreDbHelper
        get() = AppRunningModeScope.get(CoreDbHelper::class.java)

    val pricesDao: Dao<DbPrices, Long>
        get() = dbHelper.pricesDao

    val saleItemDao: Dao<DbSaleItem, Long>
        get() = dbHelper.saleItemDao

    /**
     * This is not switched to the IO dispatcher, so the query runs in the caller's context.
     * first() throws when no row matches, which gives Fail.
     */
    override suspend fun getItemById(id: Long): Try<InventoryItem> = try {
        Try.Success(InventoryItem(
            AppRunningModeScope.get(CoreDbHelper::class.java).saleItemDao.queryForEq("_nab_pk", id).first()
        ))
    } catch (e: Throwable) {
        Try.Fail(e)
    }

    override suspend fun getItemPrices(id: Long): Try<List<PricesDomain>> {
        val dbQueries = AppRunningModeScope.get(InventoryQueries::class.java)
        // If the sale item is missing, this gives Success(null), which map turns into an empty
        // list. Failures stay Fail.
        return try {
            Try.Success(withContext(dispatchers.io) {
                // A positive id is used as the primary key. Other ids are matched against the
                // _nab_pk column, and get(0) throws when that query returns nothing.
                val iSaleItem = if (id > 0) saleItemDao.queryForId(id) else saleItemDao.queryForEq("_nab_pk", id)?.get(0)
                iSaleItem?.let {
                    dbQueries.itemPricesQuery.pricesBySalesItemId(it.pk)
                }
            })
        } catch (e: Throwable) {
            Try.Fail(e)
        }.map { it ?: emptyList() }
    }

    override suspend fun getPriceId(id: Long, price: BigDecimal): Try<Long> {
        val dbHelper: CoreDbHelper = AppRunningModeScope.get(CoreDbHelper::class.java)
        val dbQuery = AppRunningModeScope.get(InventoryQueries::class.java)

        return try {
            // This uses the same id rule as getItemPrices, but firstOrNull lets a missing item
            // reach the NoSuchElementException instead.
            val iSaleItem = if (id > 0) dbHelper.saleItemDao.queryForId(id) else dbHelper.saleItemDao.queryForEq("_nab_pk", id)?.firstOrNull()
            iSaleItem?.let {
                // Prices are compared by value, so 1.0 matches a stored 1.00.
                dbQuery.itemPricesQuery.pricesBySalesItemId(it.pk).firstOrNull { e -> e.price?.compareTo(price) == 0 }
            }?.nabPk?.let {
                // Example: with stored prices 2.50 and 3.00 and a given price of 3, this returns
                // the nabPk of the 3.00 row. A null nabPk also ends in the exception below.
                Try.Success(it)
            } ?: throw NoSuchElementException("Price Id not found")
        } catch (e: Throwable) {
            Try.Fail(e)
        }
    }
}
