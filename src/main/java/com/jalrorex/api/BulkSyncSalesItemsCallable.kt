/*
 * For each incoming SalesItemData, loads the stored DbSaleItem with the same id or builds a new
 * one, copies the remote fields onto it, and creates or updates the row. When an image id is
 * present, a multimedia record is created or updated and its path is added to cachePaths, so the
 * caller can use the collected paths afterwards. Two delete statements, one for category relations
 * and one for option set relations, are prepared once before the loop and filtered by a SelectArg.
 * For an item that is already stored, each SelectArg is set to the item's pk and the matching
 * delete runs before the new relations are inserted. The call returns null because the Callable is
 * typed Void?.
 */
package com.jalrorex.api

import com.j256.ormlite.stmt.SelectArg
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.DbMultimediaItem
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.model.DbSaleItem
import com.jalrorex.api.model.DbSaleItemCategoryRelation
import com.jalrorex.api.model.DbSalesItemOptionSets
import com.jalrorex.core.time.zonedDateTime
import com.jalrorex.data.db.SaleItemQueries
import com.jalrorex.domain.common.SalesItemData
import java.math.BigDecimal
import java.sql.SQLException
import java.util.concurrent.Callable

/**
 * Creates the synced sales items if they do not exist and updates them otherwise.
 * It replaces the item category relations and the option set relations of each item.
 */
class BulkSyncSalesItemsCallable(
    private val dbHelper: CoreDbHelper,
    private val salesItems: List<SalesItemData>,
    private val saleItemQueries: SaleItemQueries,
    private val cachePaths: MutableList<String>,
    private val categoryList: ArrayList<Category>,
    private val optionSetList: List<DbOptionSets>?
) : Callable<Void?> {

    @Throws(SQLException::class)
    override fun call(): Void? {
        val saleItemDao = dbHelper.saleItemDao
        val multiMediaItemDao = dbHelper.multimediaItemDao
        val saleItemCategoryRelsDao = dbHelper.saleItemCategoryRelationDao
        // prepared once, the argument is set to the pk of each updated item
        val deleteArgument = SelectArg()
        val deleteBuilder = saleItemCategoryRelsDao.deleteBuilder()
        deleteBuilder?.where()?.eq("_item_id", deleteArgument)
        val deleteCategoryRelation = deleteBuilder.prepare()

        val saleItemOptionSetDao = dbHelper.salesItemOptionSetDao
        val deleteSalesSetOptionRelation = saleItemOptionSetDao.deleteBuilder()
        val salesItemWhere = SelectArg()
        deleteSalesSetOptionRelation?.where()?.eq("_sales_item_id", salesItemWhere)
        val deleteSaleItemCategoryPreparedSql = deleteSalesSetOptionRelation.prepare()

        // Items are handled one at a time, each with its own find, write, relation delete and
        // relation insert steps.
        salesItems.forEachIndexed { _, saleItemRemote ->
            val dbSaleItem = saleItemQueries.findSaleItemQuery.itemById(saleItemRemote.id) ?: DbSaleItem(saleItemRemote.id)
            dbSaleItem.name = saleItemRemote.name
            // The remote flags are nullable, so comparing with true maps a null flag to false.
            dbSaleItem.isActive = saleItemRemote.active == true
            dbSaleItem.isFavorite = saleItemRemote.favorite == true
            dbSaleItem.isTaxable = saleItemRemote.taxable == true
            dbSaleItem.isTrackable = saleItemRemote.trackable == true
            dbSaleItem.allowOutOfStock = saleItemRemote.allowOutOfStock == true
            dbSaleItem.isGC = saleItemRemote.isGC == true
            dbSaleItem.usesFractionalQuantity = saleItemRemote.usesFractionalQuantity

            // If zonedDateTime yields null for createdDate, dateAdded becomes 0.
            dbSaleItem.dateAdded = zonedDateTime(saleItemRemote.createdDate)?.toInstant()?.toEpochMilli() ?: 0
            dbSaleItem.lastTimeUpdated = System.currentTimeMillis()
            // A null remote price is stored as zero.
            dbSaleItem.price = saleItemRemote.price?.let { BigDecimal(it) } ?: BigDecimal.ZERO
            // When imageId is null the whole expression is null, so any image previously linked to
            // the item is cleared.
            dbSaleItem.image = saleItemRemote.imageId?.let { id ->
                // the cache path is keyed by the sales item id
                val imgPath = "nab://${saleItemRemote.id}"
                cachePaths.add(imgPath)
                DbMultimediaItem(imgPath)
                    .apply { nabPk = id.toLong() }
                    .also {
                        multiMediaItemDao.createOrUpdate(it)
                    }
            }
            // A pk of 0 is taken to mean the item is not yet stored, so it has no old relations to
            // delete.
            if (dbSaleItem.pk == 0L) {
                saleItemDao.create(dbSaleItem)
            } else {
                saleItemDao.update(dbSaleItem)
                // The prepared delete reads the current value of the shared SelectArg, so the
                // value must be set before each delete runs.
                deleteArgument.setValue(dbSaleItem.pk)
                saleItemCategoryRelsDao.delete(deleteCategoryRelation)
                salesItemWhere.setValue(dbSaleItem.pk)
                saleItemOptionSetDao.delete(deleteSaleItemCategoryPreparedSql)
            }

            //create category rel
            saleItemRemote.categories?.firstOrNull()?.let { cat ->
                val matchingCat = categoryList.firstOrNull { it.nabPk == cat.id }
                matchingCat?.let {
                    val itemCategoryRel = DbSaleItemCategoryRelation(dbSaleItem, it)
                    saleItemCategoryRelsDao.create(itemCategoryRel)
                }
            }

            // create sales option sets
            saleItemRemote.optionSetIds?.forEach { optSetNabId ->
                val optionSetId = optSetNabId.toLong()
                // Every local option set whose nabPk equals the id gets a relation, so an id that
                // appears twice in optionSetIds yields two rows; a null optionSetList links
                // nothing.
                optionSetList?.filter { it.nabPk == optionSetId }?.let {
                    it.map { optSet ->
                        DbSalesItemOptionSets(dbSaleItem, optSet)
                    }.forEach { dbSalesItemOptionSets ->
                        saleItemOptionSetDao.create(dbSalesItemOptionSets)
                    }
                }
            }
        }

        return null
    }

}
