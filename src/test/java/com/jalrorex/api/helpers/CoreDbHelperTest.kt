/*
 * Checks two database helpers on the Robolectric app context. CoreDbHelper creates the tables
 * listed by the DatabaseTableProvider that Koin supplies, here twelve entity classes, and stores
 * and reads back a merchant row through its DAO. CoreTestDriveDbHelper opens the database that
 * TestDriveDbHelper.initializeTestDriveDatabase builds from SQL assets, so that call must come
 * first. Koin is started with the provider before each test and stopped after it.
 */
package com.jalrorex.api.helpers

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.model.CashSaleTransaction
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.CoreTestDriveDbHelper
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.DbDiscount
import com.jalrorex.api.model.DbMerchantAccount
import com.jalrorex.api.model.DbMultimediaItem
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.DbSaleItem
import com.jalrorex.api.model.DbSaleItemCategoryRelation
import com.jalrorex.api.model.DbSettings
import com.jalrorex.api.model.DbUserAccount
import com.jalrorex.api.model.SaleTransactionReceipt
import com.jalrorex.api.util.TestDriveDbHelper
import com.jalrorex.data.startTestKoin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreDbHelperTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Of the tables these classes produce, the test expects at least merchant_accounts,
     * user_accounts, sale_items, prices and discounts.
     */
    private val tables: List<Class<*>> = listOf(
        DbMerchantAccount::class.java, DbUserAccount::class.java, DbSettings::class.java,
        DbSaleItem::class.java, Category::class.java, DbSaleItemCategoryRelation::class.java,
        DbPrices::class.java, DbDiscount::class.java, DbMultimediaItem::class.java,
        Customer::class.java, SaleTransactionReceipt::class.java, CashSaleTransaction::class.java,
    )

    @Before
    fun setUp() = startTestKoin(module {
        // The helper under test takes its table list from this single, so changing the list
        // changes which tables it creates.
        single<DatabaseTableProvider> { object : DatabaseTableProvider { override fun getDatabaseTables() = tables } }
    })

    @After
    fun tearDown() = stopKoin()

    @Test
    fun createsTheProvidedTablesAndStoresRows() {
        val helper = CoreDbHelper(context, null, null)
        // sqlite_master holds one row per table. The cursor is read until moveToNext returns
        // false, the names are collected into a set, and use closes the cursor.
        val names = helper.readableDatabase
            .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet() }
        assertTrue(names.containsAll(listOf("merchant_accounts", "user_accounts", "sale_items", "prices", "discounts")))

        val merchant = DbMerchantAccount().apply { nabPk = 42L; mid = "4000000042"; dba = "Corner Cafe" }
        helper.merchantAccountDao.create(merchant)
        // merchant.pk is read after create, so the DAO is expected to have set the generated key
        // on the object.
        val stored = helper.merchantAccountDao.queryForId(merchant.pk)
        assertEquals(42L, stored.nabPk)
        assertEquals("Corner Cafe", stored.dba)
        helper.close()
    }

    @Test
    fun testDriveDatabaseIsBuiltFromItsSqlAssets() {
        TestDriveDbHelper.initializeTestDriveDatabase(context)
        val helper = CoreTestDriveDbHelper(context, null, null)

        val items = helper.saleItemDao.queryForAll()
        // The asset data is expected to hold eight sale items, including "Coffee" at 2.50 with
        // exactly one price row under _sales_item_id, and two discounts.
        assertEquals(8, items.size)
        val coffee = items.first { it.name == "Coffee" }
        // toPlainString keeps the scale, so the stored price must come back as "2.50" and not
        // "2.5".
        assertEquals("2.50", coffee.price.toPlainString())
        val prices = helper.pricesDao.queryForEq("_sales_item_id", coffee.pk)
        assertEquals(1, prices.size)
        assertEquals(2, helper.discountDao.countOf().toInt())
        helper.close()
    }
}
