/*
 * Keeps the merchant's inventory in three MutableStateFlow lists (items, categories, discounts)
 * that are loaded from the database through dbHelper. It turns merchant edits and server sync data
 * into database writes and storefront HTTP calls. Loading runs populateInventory, which builds
 * each InventoryItem with its category and first live price and then passes the sorted list to
 * populateCategories. The commit and delete methods write rows and then reload the matching flow
 * so collectors see the change. Upload methods skip the network when generalApi.isTestDrive is
 * set; otherwise they send JSON built here, read back ids and error_type, and keep the last server
 * error in inventoryErrorMessage. The bulkSync and deleteEntities methods apply delta sync rows
 * matched on the server id column _nab_pk, and the receipt methods build JSON for payment
 * requests.
 */
package com.jalrorex.api

import android.content.Context
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.DbDiscount
import com.jalrorex.api.model.DbMultimediaItem
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.DbSaleItem
import com.jalrorex.api.model.DbSaleItemCategoryRelation
import com.jalrorex.api.model.Discount
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.ListState
import com.jalrorex.api.model.BarcodeLookUpData
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.api.model.toListState
import com.jalrorex.api.model.uploadCategory.CreateCategoryUseCase
import com.jalrorex.api.model.uploadCategory.CreateCategoryUseCaseParam
import com.jalrorex.api.model.uploadCategory.UpdateCategoryUseCase
import com.jalrorex.api.model.uploadCategory.UpdateCategoryUseCaseParam
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.db.ActiveItems
import com.jalrorex.data.db.ItemPrices
import com.jalrorex.data.interfaces.ImageScaler
import com.jalrorex.data.kitchendisplay.KdsItemDataModel
import com.jalrorex.data.kitchenprinter.KPrinterItemDataModel
import com.jalrorex.domain.common.CategoryData
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.PriceData
import com.jalrorex.domain.common.SalesItemData
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.inventory.InventoryResponse
import com.jalrorex.domain.settings.DeltaSync
import com.jalrorex.domain.util.CoroutineDispatchers
import java.io.File
import java.math.BigDecimal
import java.sql.SQLException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The merchant's inventory: sale items with their prices, categories and discounts, kept in the
 * database of the current running mode and mirrored in the observable lists the screens show.
 * It applies the server's delta sync to the database, keeps the lists in step, and sends the
 * merchant's edits to the storefront (in test drive mode edits stay local).
 */
class InventoryApi(
    private val generalApi: GeneralApi,
    private val loginApi: LoginApi,
    private val settingsApi: SettingsApi,
    private val imageScalerService: ImageScaler,
    private val itemOptionsApi: ItemOptionsApi,
    private val dispatchers: CoroutineDispatchers,
    private val context: Context
) : KoinComponent {

    /**
     * TAG is the log tag of every NABLog.e call in the class, and NOT_CATEGORIZED is the name
     * given to the placeholder category.
     */
    companion object {
        @JvmField
        val TAG: String = InventoryApi::class.java.simpleName
        private const val NOT_CATEGORIZED = "Not Categorized"
    }

    /**
     * Both use cases come from Koin through KoinComponent and are resolved lazily on first use, so
     * a Koin context must be running before a category upload.
     */
    internal val updateCategoryUseCase: UpdateCategoryUseCase by inject()
    internal val createCategoryUseCase: CreateCategoryUseCase by inject()

    /**
     * Every write replaces the whole ListState, so collectors of itemsFlow see each reload as one
     * new value; internal lets other code in the module assign it.
     */
    internal val _items = MutableStateFlow(ListState<InventoryItem>())
    /**
     * Categories and discounts are only assigned inside this class, by populateCategories,
     * populateDiscounts and emptyInventory.
     */
    private val _categories = MutableStateFlow(ListState<Category>())
    private val _discounts = MutableStateFlow(ListState<Discount>())

    /**
     * These are read-only views of the same flow objects, so collectors get every value written to
     * the backing fields.
     */
    val itemsFlow: StateFlow<ListState<InventoryItem>> get() = _items
    val categoryStateFlow: StateFlow<ListState<Category>> get() = _categories
    val discountsFlow: StateFlow<ListState<Discount>> get() = _discounts

    /** The active items of the merchant, sorted by name. */
    @get:JvmName("itemsList")
    val items: List<InventoryItem> get() = _items.value.items
    /**
     * The value is a snapshot taken at the call; read it again or collect categoryStateFlow to see
     * later reloads.
     */
    val categoryState: ListState<Category> get() = _categories.value
    /**
     * The Java getter is renamed to discountsState (and the one for items to itemsList) because
     * the default names would have the same JVM signature as getDiscounts() and getItems() below.
     */
    @get:JvmName("discountsState")
    val discounts: ListState<Discount> get() = _discounts.value

    /** The error text of the last failed upload, empty when there is none. */
    var inventoryErrorMessage: String = ""

    /**
     * The helper is read from generalApi on every access rather than kept, so each call uses
     * whichever helper generalApi holds at that moment.
     */
    private val dbHelper: CoreDbHelper get() = generalApi.dbHelper

    /** The same list as [items], for the callers that ask for it by call. */
    fun getItems(): List<InventoryItem> = items

    /** The same state as [discounts], for the callers that ask for it by call. */
    fun getDiscounts(): ListState<Discount> = discounts

    /** Takes the error text of a failed upload's JSON reply; null clears it. */
    fun setInventoryErrorMessage(reply: JSONObject?) {
        // error_message wins over error when both are set; isNull is true for a missing key as
        // well as a JSON null, so a reply with neither clears the text. Example: {"error":"Bad"}
        // gives "Bad", and {} gives "".
        inventoryErrorMessage = when {
            reply == null -> ""
            !reply.isNull("error_message") -> reply.getString("error_message")
            !reply.isNull("error") -> reply.getString("error")
            else -> ""
        }
    }

    // ----- Loading the lists -----

    /** Loads items, categories and discounts of the current merchant from the database. */
    fun setUpInventory() {
        // populateInventory also refreshes the categories from the new item list, so only
        // discounts need a separate call.
        populateInventory()
        populateDiscounts()
    }

    /**
     * All three flows go back to empty lists and the error text is cleared; populateInventory also
     * calls this when no merchant is logged in.
     */
    fun emptyInventory() {
        _items.value = ListState()
        _categories.value = ListState()
        _discounts.value = ListState()
        inventoryErrorMessage = ""
    }

    /** Reloads the active items of the current merchant, with their categories. */
    fun populateInventory() {
        // With no current merchant the lists are emptied rather than left holding an earlier
        // merchant's data.
        val merchant = loginApi.currentMerchant ?: return emptyInventory()
        val loaded = try {
            ActiveItems(dbHelper).activeItemsForMerchant(merchant).map { toInventoryItem(it) }
        } catch (e: SQLException) {
            // On a database error the old item and category lists stay as they were; the return
            // also skips the category refresh.
            NABLog.e(TAG, "populateInventory", e)
            return
        }
        // The list is sorted only here, by InventoryItemNameComparator; items added by other paths
        // get their place in the order on the next reload.
        _items.value = loaded.sortedWith(InventoryItemNameComparator()).toListState()
        // Categories are filled from the list just stored, so each category's items are the same
        // objects that itemsFlow holds.
        populateCategories(_items.value.items)
    }

    /** Sorts the item list by name again, after an item was added or renamed. */
    fun resortInventory() {
        // Sorting is done by a full reload from the database, so unsaved changes to InventoryItem
        // objects in the list are replaced by the stored values.
        populateInventory()
    }

    /** Reloads the merchant's categories, each holding its items from [items]. */
    fun populateCategories(items: List<InventoryItem>) {
        // Only active categories of the merchant come back, ordered by name; items whose category
        // is inactive or null end up in no category here.
        val categories = getAllCategories()
        categories.forEach { category ->
            category.clearItems()
            // The earlier clearItems keeps repeated calls from adding an item twice; matching is
            // by local key pk, not server id.
            items.filter { it.category?.pk == category.pk }.forEach { category.addItem(it) }
        }
        _categories.value = categories.toListState()
    }

    fun populateDiscounts() {
        // Without a merchant the discount list keeps its previous value, whereas populateInventory
        // empties the item list.
        val merchant = loginApi.currentMerchant ?: return
        _discounts.value = try {
            // Rows whose Discount constructor throws are dropped by runCatching instead of failing
            // the whole list; sortedBy puts discounts with a null name first.
            dbHelper.discountDao.queryBuilder().where().eq("_merchant_reference_id", merchant.pk).query()
                .mapNotNull { db -> runCatching { Discount(db) }.getOrNull() }
                .sortedBy { it.name?.lowercase() }
                .toListState()
        } catch (e: SQLException) {
            // On a query error the discount list becomes empty.
            NABLog.e(TAG, "populateDiscounts", e)
            ListState()
        }
    }

    /**
     * The first live price replaces the item's own price and its server id becomes priceId.
     * Example: stored item price 5.00 with prices [3.50 active, 4.00 marked for delete] shows
     * 3.50; with no live price it keeps 5.00.
     */
    private fun toInventoryItem(saleItem: DbSaleItem): InventoryItem = InventoryItem(saleItem).apply {
        category = categoryOf(saleItem)
        // Which price is first depends on the order pricesBySalesItemId returns.
        getItemPrices(this).firstOrNull()?.let { price ->
            this.price = Money(price.price)
            priceId = price.nabPk
        }
    }

    private fun categoryOf(saleItem: DbSaleItem): Category? = try {
        // queryForFirst takes the first relation row, so an item with several relation rows shows
        // only one category; no row or an error gives null.
        dbHelper.saleItemCategoryRelationDao.queryBuilder().where().eq("_item_id", saleItem.pk).queryForFirst()?.category
    } catch (e: SQLException) {
        NABLog.e(TAG, "categoryOf", e)
        null
    }

    // ----- Items -----

    /** The item with this local key, null when there is none. */
    fun getItem(pk: Long): InventoryItem? = try {
        // queryForId gives null for an unknown key, so null covers both a missing row and a
        // database error.
        dbHelper.saleItemDao.queryForId(pk)?.let { toInventoryItem(it) }
    } catch (e: SQLException) {
        NABLog.e(TAG, "getItem", e)
        null
    }

    /** The stored row of the item a cart line was made from. */
    fun getItem(item: SaleTransactionItem): DbSaleItem? =
        item.inventoryItem?.saleItem ?: item.saleItem ?: try {
            // The database is read only when the line carries neither its inventory item's row nor
            // its own saleItem; item.pk is used as the sale item's local key.
            dbHelper.saleItemDao.queryForId(item.pk)
        } catch (e: SQLException) {
            NABLog.e(TAG, "getItem", e)
            null
        }

    /** The item with this server id, null when there is none. */
    fun getItemByNabPk(nabPk: Long): InventoryItem? = try {
        // When several rows share the server id, the first one returned is used.
        dbHelper.saleItemDao.queryForEq("_nab_pk", nabPk).firstOrNull()?.let { toInventoryItem(it) }
    } catch (e: SQLException) {
        NABLog.e(TAG, "getItemByNabPk", e)
        null
    }

    /** The prices of item, none for a missing or never stored item. */
    fun getItemPrices(item: InventoryItem?): List<DbPrices> {
        // A key of zero or below means the item has no stored row to query.
        if (item == null || item.pk <= 0) return emptyList()
        return try {
            // Inactive prices and prices marked for delete are filtered out, so the search and
            // toInventoryItem only ever see live prices.
            ItemPrices(dbHelper).pricesBySalesItemId(item.pk).filter { it.isActive && !it.markedForDelete }
        } catch (e: SQLException) {
            NABLog.e(TAG, "getItemPrices", e)
            emptyList()
        }
    }

    /** The price with this server id (or, for an unsynced price, this local key). */
    fun getDbPriceByPk(pk: Long): DbPrices? = try {
        // The server id is tried first; only when no row has that _nab_pk is the value read as a
        // local key, so a local key equal to another price's server id returns that other price.
        dbHelper.pricesDao.queryForEq("_nab_pk", pk).firstOrNull() ?: dbHelper.pricesDao.queryForId(pk)
    } catch (e: SQLException) {
        NABLog.e(TAG, "getDbPriceByPk", e)
        null
    }

    fun editInventoryPrices(price: DbPrices) {
        try {
            // createOrUpdate inserts a price whose key is not stored yet and updates it otherwise;
            // errors are only logged, so callers cannot tell that a save failed.
            dbHelper.pricesDao.createOrUpdate(price)
        } catch (e: SQLException) {
            NABLog.e(TAG, "editInventoryPrices", e)
        }
    }

    /** Whether the line's price keeps stock: a trackable item whose price has stock tracking on. */
    fun isStockItem(item: ReceiptItem): Boolean =
        item.trackable && getDbPriceByPk(item.priceId)?.stockEnabled == true

    /** Active items whose name contains [text], or whose price barcode is [text]. */
    @JvmOverloads
    fun getItemsBySearchText(text: String?, isBarcodeSearch: Boolean = false): List<InventoryItem> {
        // Null or blank text returns the whole list, in barcode mode too.
        if (text.isNullOrBlank()) return items
        // Barcode tests query the prices table once per item; in name mode || short-circuits, so
        // the prices are queried only when the name does not match.
        return items.filter { item ->
            if (isBarcodeSearch) {
                // Barcodes must be exactly equal, case included.
                getItemPrices(item).any { it.barcode == text }
            } else {
                item.name.contains(text, ignoreCase = true) || getItemPrices(item).any { it.barcode == text }
            }
        }
    }

    fun getBarcodeLookUpData(barcode: String?): BarcodeLookUpData? {
        // Null comes back for blank input, in test drive mode, for a reply that is not JSON, for a
        // reply with error_type, and on any exception.
        if (barcode.isNullOrBlank() || generalApi.isTestDrive) return null
        return try {
            val reply = HttpHelper2().send(
                Vault.getStoreFrontUri() + Vault.getBarcodeLookUpUrl().replace("{barcode}", barcode),
                Verb.Get, null, false
            )
            if (!Validator.isJson(reply)) return null
            val json = JSONObject(reply)
            if (!json.isNull("error_type")) return null
            // optString returns "" for a missing key and takeIf turns that into null, so each
            // field is null when the server leaves it out.
            BarcodeLookUpData(
                barcode = barcode,
                productName = json.optString("name").takeIf { it.isNotEmpty() },
                imageUrl = json.optString("image_url").takeIf { it.isNotEmpty() },
                price = json.optString("price").takeIf { it.isNotEmpty() }?.let { Money(it) }
            )
        } catch (e: Exception) {
            NABLog.e(TAG, "getBarcodeLookUpData", e)
            null
        }
    }

    /**
     * A new stored item of the current merchant (not yet on the server). The price stays the
     * item's own until prices are added with [newInventoryPrices].
     */
    @JvmOverloads
    fun newInventoryItem(
        name: String,
        price: Money,
        taxable: Boolean,
        imagePath: String?,
        category: Category?,
        favorite: Boolean,
        trackable: Boolean,
        allowOutOfStock: Boolean,
        giftCard: Boolean,
        usesFractionalQuantity: Boolean = false
    ): InventoryItem? {
        val saleItem = DbSaleItem(-1L).apply {
            this.name = name
            this.price = price.toBigDecimal()
            isTaxable = taxable
            isFavorite = favorite
            isTrackable = trackable
            this.allowOutOfStock = allowOutOfStock
            isGC = giftCard
            this.usesFractionalQuantity = usesFractionalQuantity
            // dateAdded and lastTimeUpdated come from one clock read, so they are equal on a new
            // item.
            dateAdded = System.currentTimeMillis()
            lastTimeUpdated = dateAdded
            // A multimedia row is made only when an image path is given.
            image = imagePath?.let { DbMultimediaItem(it) }
        }
        // The image row is created first so the item refers to a stored image, and the category
        // relation comes last because it needs the item's generated key; no transaction wraps the
        // three, so rows created before a failure remain.
        return try {
            saleItem.image?.let { dbHelper.multimediaItemDao.create(it) }
            dbHelper.saleItemDao.create(saleItem)
            category?.let { dbHelper.saleItemCategoryRelationDao.create(DbSaleItemCategoryRelation(saleItem, it)) }
            // The new item is not added to itemsFlow; it shows in the list after the next
            // populateInventory, for example through commit.
            InventoryItem(saleItem).apply { this.category = category }
        } catch (e: SQLException) {
            NABLog.e(TAG, "newInventoryItem", e)
            null
        }
    }

    /** A quick item: taxable or not, no price yet. */
    fun createItem(name: String, taxable: Boolean): InventoryItem? =
        newInventoryItem(name, Money(), taxable, null, null, false, false, false, false)

    /** A new stored price of item; null when the item was never stored. */
    fun newInventoryPrices(
        name: String?,
        price: Money,
        item: InventoryItem,
        barcode: String?,
        stockQuantity: ItemQuantity,
        stockEnabled: Boolean,
        lowStock: ItemQuantity
    ): DbPrices? {
        // An InventoryItem without a stored row returns null before anything is written.
        val saleItem = item.saleItem ?: return null
        val dbPrice = DbPrices(name, price.toBigDecimal(), saleItem, true, barcode, stockQuantity, stockEnabled, lowStock)
        return try {
            // create assigns the row's local key; the price has no server id until
            // uploadInventoryItem stores the ids the server answers.
            dbHelper.pricesDao.create(dbPrice)
            dbPrice
        } catch (e: SQLException) {
            NABLog.e(TAG, "newInventoryPrices", e)
            null
        }
    }

    /** Adds a price to item from the text the merchant typed; false when it cannot be read. */
    fun addItemPrice(item: InventoryItem, priceName: String?, priceValue: String?, barcode: String?): Boolean {
        // "$" and "," are removed before parsing, so "$1,234.50" becomes 1234.50; null, or text
        // such as "12abc", returns false with nothing written.
        val amount = priceValue?.replace("$", "")?.replace(",", "")?.trim()?.toBigDecimalOrNull() ?: return false
        // The new price starts with zero stock, zero low-stock level and tracking off; a failed
        // save also returns false.
        return newInventoryPrices(priceName, Money(amount), item, barcode, ItemQuantity.ZERO, false, ItemQuantity.ZERO) != null
    }

    /**
     * A manual line (an express or keyed amount, a gift card load): a stored item with one price,
     * made into a cart line of quantity; with [addInventory] the item also joins the inventory
     * list.
     */
    fun newManualItem(
        name: String,
        price: Money,
        taxable: Boolean,
        barcode: String?,
        category: Category?,
        addInventory: Boolean,
        quantity: ItemQuantity,
        favorite: Boolean,
        giftCard: Boolean
    ): SaleTransactionItem? {
        // Unlike newInventoryItem, isActive follows addInventory, so a line not meant for the
        // inventory is stored as inactive.
        val saleItem = DbSaleItem(-1L).apply {
            this.name = name
            this.price = price.toBigDecimal()
            isTaxable = taxable
            isFavorite = favorite
            isGC = giftCard
            isActive = addInventory
            dateAdded = System.currentTimeMillis()
        }
        return try {
            dbHelper.saleItemDao.create(saleItem)
            // The price is only built here; it goes with the category and quantity to
            // newManualSaleTransaction, which returns the cart line.
            val itemPrice = DbPrices(name, price.toBigDecimal(), saleItem, true, barcode, ItemQuantity.ZERO, false, ItemQuantity.ZERO)
            // runBlocking lets this plain function make the suspend call and holds the calling
            // thread until it returns.
            runBlocking { newManualSaleTransaction(dbHelper, itemPrice, category, addInventory, saleItem, quantity) }
        } catch (e: SQLException) {
            NABLog.e(TAG, "newManualItem", e)
            null
        }
    }

    /** Saves the item's values to its stored row and refreshes the list. */
    fun commit(item: InventoryItem): Boolean {
        // An item without a stored row returns false and nothing is written.
        val saleItem = item.saleItem ?: return false
        // Every editable field is copied over the stored row; DbSaleItem fields not listed here
        // keep their stored values.
        saleItem.name = item.name
        saleItem.price = item.price.toBigDecimal()
        saleItem.isActive = item.isActive
        saleItem.isFavorite = item.isFavorite
        saleItem.isTaxable = item.isTaxable
        saleItem.isTrackable = item.isTrackable
        saleItem.allowOutOfStock = item.allowOutOfStock
        saleItem.isGC = item.isGC
        saleItem.usesFractionalQuantity = item.usesFractionalQuantity
        saleItem.image = item.image
        saleItem.lastTimeUpdated = System.currentTimeMillis()
        return try {
            // The image row is saved before the item update so the item refers to a stored image.
            item.image?.let { dbHelper.multimediaItemDao.createOrUpdate(it) }
            dbHelper.saleItemDao.update(saleItem)
            // Category links are replaced, not merged: all relation rows of the item are deleted,
            // then one is made for the current category, or none when it is null.
            val relations = dbHelper.saleItemCategoryRelationDao
            relations.delete(relations.queryBuilder().where().eq("_item_id", saleItem.pk).query())
            item.category?.let { relations.create(DbSaleItemCategoryRelation(saleItem, it)) }
            // The reload rebuilds every InventoryItem in sorted order, so objects callers hold
            // from the old list are no longer the ones in itemsFlow.
            populateInventory()
            true
        } catch (e: SQLException) {
            NABLog.e(TAG, "commit item", e)
            false
        }
    }

    /** Removes the item, its prices and category link from the database and the list. */
    fun deleteItem(item: InventoryItem) {
        // An item without a stored row is left both in the database and in the list.
        val saleItem = item.saleItem ?: return
        try {
            // Prices come straight from pricesBySalesItemId without getItemPrices' filter, so
            // inactive ones are deleted too; prices and relations go before the item row.
            dbHelper.pricesDao.delete(ItemPrices(dbHelper).pricesBySalesItemId(saleItem.pk))
            val relations = dbHelper.saleItemCategoryRelationDao
            relations.delete(relations.queryBuilder().where().eq("_item_id", saleItem.pk).query())
            dbHelper.saleItemDao.delete(saleItem)
        } catch (e: SQLException) {
            NABLog.e(TAG, "deleteItem", e)
        }
        // The item leaves the list even when a database step failed, so list and database can
        // differ until the next reload; category item lists keep it until populateCategories runs.
        _items.value = items.filter { it.pk != item.pk }.toListState()
    }

    /**
     * Sends the item with its prices and option sets to the storefront (a new item is created,
     * a synced one updated) and stores what the server answers.
     */
    fun uploadInventoryItem(
        item: InventoryItem,
        prices: List<DbPrices>,
        optionSets: List<DbOptionSets>?,
        previousOptionSets: List<DbOptionSets>?
    ): InventoryResponse {
        // An item without a stored row returns ERROR before any network call and leaves the error
        // text as it was.
        val saleItem = item.saleItem ?: return InventoryResponse.ERROR
        // The text is cleared first so that it only ever holds this upload's error.
        inventoryErrorMessage = ""
        if (!generalApi.isTestDrive) {
            val body = saleItemJson(item, prices, optionSets)
            // A nabPk of zero or below means the server has no copy yet: POST to the collection
            // URL; otherwise PATCH to the item URL.
            val isNew = item.nabPk <= 0
            // {id} takes the merchant's server id and {sale_item_id} the item's; replace leaves a
            // template that lacks the placeholder unchanged.
            val url = Vault.getStoreFrontUri() + (if (isNew) Vault.getSaleItemsUrl() else Vault.getSaleItemUrl())
                .replace("{id}", loginApi.requireMerchantNabPk.toString())
                .replace("{sale_item_id}", item.nabPk.toString())
            val reply = try {
                // A thrown send error returns ERROR and nothing is stored locally.
                HttpHelper2().send(url, if (isNew) Verb.Post else Verb.Patch, body.toString(), false)
            } catch (e: Exception) {
                NABLog.e(TAG, "uploadInventoryItem", e)
                return InventoryResponse.ERROR
            }
            // A reply that is not JSON also returns ERROR without local changes.
            val json = if (Validator.isJson(reply)) JSONObject(reply) else return InventoryResponse.ERROR
            // error_type is mapped to a response and the server's text goes to
            // inventoryErrorMessage. Example:
            // {"error_type":"BarcodeUniqueConstraint","error_message":"Taken"} returns
            // BARCODEUNIQUECONSTRAINT with "Taken" as the text; an unknown type gives ERROR.
            if (!json.isNull("error_type")) {
                setInventoryErrorMessage(json)
                return when (json.getString("error_type")) {
                    "createNotFoundException" -> InventoryResponse.CREATE_NOT_FOUND_EXCEPTION
                    "Validation" -> InventoryResponse.VALIDATION
                    "BarcodeUniqueConstraint" -> InventoryResponse.BARCODEUNIQUECONSTRAINT
                    else -> InventoryResponse.ERROR
                }
            }
            // A reply without id, as a PATCH may give, keeps the current nabPk.
            if (json.has("id")) item.nabPk = json.getLong("id")
            // price_ids are matched to prices by position; saleItemJson writes the same list in
            // the same order, so the ids line up. Prices beyond the array's length keep their ids.
            json.optJSONArray("price_ids")?.let { ids ->
                prices.forEachIndexed { index, price -> if (index < ids.length()) price.setNabPk(ids.getLong(index)) }
            }
            // This runs only after the server accepted the upload.
            generalApi.clearMappedUserActions()
        }
        // In test drive mode only the local steps from here run, and the item keeps its current
        // nabPk.
        saleItem.nabPk = item.nabPk
        // Upload always marks the item active, matching the is_active true sent in the body.
        item.isActive = true
        // Each price is linked to the stored row and saved; a failed save is only logged.
        prices.forEach { it.setSalesItem(saleItem); editInventoryPrices(it) }
        // Old option sets are removed before the new ones are saved, so a set in both lists ends
        // up attached.
        previousOptionSets?.forEach { itemOptionsApi.removeOptionSetFromItem(saleItem, it) }
        optionSets?.let { itemOptionsApi.saveOptionSetsToItem(saleItem, it) }
        // commit writes the item fields and category link and reloads the list; if it fails, a
        // successful server upload still returns ERROR.
        return if (commit(item)) InventoryResponse.OK else InventoryResponse.ERROR
    }

    /** Deletes the item on the storefront, then locally. */
    fun deleteInventoryItem(item: InventoryItem): InventoryResponse {
        inventoryErrorMessage = ""
        // Items without a server id, and every item in test drive mode, are only deleted locally.
        if (!generalApi.isTestDrive && item.nabPk > 0) {
            val reply = try {
                HttpHelper2().send(
                    Vault.getStoreFrontUri() + Vault.getSaleItemUrl()
                        .replace("{id}", loginApi.requireMerchantNabPk.toString())
                        .replace("{sale_item_id}", item.nabPk.toString()),
                    Verb.Delete, null, false
                )
            } catch (e: Exception) {
                NABLog.e(TAG, "deleteInventoryItem", e)
                return InventoryResponse.ERROR
            }
            // A reply that is not JSON counts as success; only a JSON reply with error_type stops
            // the local delete.
            if (Validator.isJson(reply) && !JSONObject(reply).isNull("error_type")) {
                setInventoryErrorMessage(JSONObject(reply))
                return InventoryResponse.ERROR
            }
        }
        // The local delete runs only after the server accepted it or was skipped, and it also
        // updates itemsFlow.
        deleteItem(item)
        return InventoryResponse.OK
    }

    /**
     * Makes the manual item known to the storefront and returns its server id. When that fails,
     * or in test drive mode, the item's current nabPk is returned unchanged.
     */
    fun createLineItem(item: InventoryItem): Long {
        // In test drive mode the current id comes back with no network call.
        if (generalApi.isTestDrive) return item.nabPk
        return try {
            // Every call is a POST asking the server to create the item; the body holds the item's
            // live prices and no option sets.
            val reply = HttpHelper2().send(
                Vault.getStoreFrontUri() + Vault.getSaleItemsUrl().replace("{id}", loginApi.requireMerchantNabPk.toString()),
                Verb.Post, saleItemJson(item, getItemPrices(item), null).toString(), false
            )
            val json = if (Validator.isJson(reply)) JSONObject(reply) else return item.nabPk
            // A reply with no id, or a null one, returns the current nabPk; otherwise the new id
            // is written to the stored row and then to the item.
            if (json.isNull("id")) item.nabPk else json.getLong("id").also { id ->
                item.saleItem?.let { it.nabPk = id; dbHelper.saleItemDao.update(it) }
                item.nabPk = id
            }
        } catch (e: Exception) {
            NABLog.e(TAG, "createLineItem", e)
            item.nabPk
        }
    }

    /**
     * The body is shared by uploadInventoryItem and createLineItem; is_active is always sent as
     * true.
     */
    private fun saleItemJson(item: InventoryItem, prices: List<DbPrices>, optionSets: List<DbOptionSets>?) = JSONObject().apply {
        put("name", item.name)
        put("is_taxable", item.isTaxable)
        put("is_trackable", item.isTrackable)
        put("allow_outof_stock", item.allowOutOfStock)
        put("is_favorite", item.isFavorite)
        put("is_active", true)
        put("is_gc", item.isGC)
        put("is_fractional", item.usesFractionalQuantity)
        // The category is sent only when it has a server id; a category known only locally is left
        // out of the body.
        item.category?.takeIf { it.nabPk > 0 }?.let { put("categories", JSONArray().put(it.nabPk)) }
        put("prices", JSONArray().apply {
            prices.forEach { price ->
                put(JSONObject().apply {
                    // A price without a server id is sent without "id"; one with an id carries it.
                    if (price.nabPk > 0) put("id", price.nabPk)
                    put("name", price.name)
                    // toPlainString keeps amounts out of exponent form: new BigDecimal("1E+1") is
                    // written as "10", not "1E+1".
                    put("price", price.price.toPlainString())
                    put("barcode", price.barcode)
                    // Quantities go through toBigDecimal so they are sent as plain decimal
                    // strings, like the amounts.
                    put("quantity", price.stockQuantity.toBigDecimal().toPlainString())
                    put("stock_enabled", price.stockEnabled)
                    put("low_stock_alert_amount", price.lowStock.toBigDecimal().toPlainString())
                })
            }
        })
        // A null list leaves out option_set_ids, while an empty list sends an empty array.
        optionSets?.let { sets -> put("option_set_ids", JSONArray().apply { sets.forEach { put(it.nabPk) } }) }
    }

    // ----- Categories -----

    fun getAllCategories(): List<Category> {
        // With no merchant there are no categories.
        val merchant = loginApi.currentMerchant ?: return emptyList()
        return try {
            // COLLATE NOCASE orders by name ignoring ASCII case; only the merchant's active
            // categories are returned.
            dbHelper.saleItemCategoryDao.queryBuilder().orderByRaw("_name COLLATE NOCASE").where()
                .eq("_merchant_reference_id", merchant.pk).and().eq("_is_active", true).query()
        } catch (e: SQLException) {
            NABLog.e(TAG, "getAllCategories", e)
            emptyList()
        }
    }

    /**
     * The name must match exactly, case included; inactive categories are never found, and each
     * call queries the database.
     */
    fun getCategory(name: String?): Category? = getAllCategories().firstOrNull { it.name == name }

    fun getCategory(nabPk: Long): Category? = getAllCategories().firstOrNull { it.nabPk == nabPk }

    /** The category with this local key. */
    fun getCategoryById(pk: Long): Category? = try {
        // Lookup by local key finds inactive categories as well, unlike the two getCategory
        // overloads.
        dbHelper.saleItemCategoryDao.queryForId(pk)
    } catch (e: SQLException) {
        NABLog.e(TAG, "getCategoryById", e)
        null
    }

    /** The category of items that have none; the category screen keeps its name fixed. */
    fun getNotCategorizedCategory(): Category = Category(NOT_CATEGORIZED)

    /** The names of the line's categories, comma separated, empty when it has none. */
    fun getCategoriesString(item: SaleTransactionItem): String = item.category?.name.orEmpty()

    /**
     * The object is not stored; createDbCategory or commit saves it.
     */
    fun newCategoryInstance(name: String, color: Int): Category = Category(name, color)

    fun createDbCategory(category: Category, active: Boolean): Boolean = try {
        // The active flag is set on the passed object before the save, so it stays changed even
        // when the save fails.
        category.setActive(active)
        dbHelper.saleItemCategoryDao.createOrUpdate(category)
        true
    } catch (e: SQLException) {
        NABLog.e(TAG, "createDbCategory", e)
        false
    }

    fun deleteDbCategory(category: Category): Boolean = try {
        // Only the category row is deleted here; relation rows linking items to it are not
        // touched, and the list is rebuilt from the current items.
        dbHelper.saleItemCategoryDao.delete(category)
        populateCategories(items)
        true
    } catch (e: SQLException) {
        NABLog.e(TAG, "deleteDbCategory", e)
        false
    }

    /** Saves the category and refreshes the category list. */
    fun commit(category: Category): Boolean = createDbCategory(category, category.isActive).also {
        populateCategories(items)
    }

    @JvmOverloads
    fun uploadCategory(
        category: Category,
        isKdsUpdateDetected: Boolean = false,
        isPrinterChangeDetected: Boolean = false
    ): InventoryResponse = runBlocking {
        // runBlocking holds the calling thread while the work runs on the IO dispatcher; nabPk > 0
        // picks an update of a synced category over a create.
        withContext(dispatchers.io) {
            uploadCategoryBlock(category.nabPk > 0, category, isKdsUpdateDetected, isPrinterChangeDetected)
        }
    }

    fun uploadDeleteCategory(category: Category): InventoryResponse {
        // In test drive mode, or for a category the server never had, OK comes back with no
        // network call.
        if (generalApi.isTestDrive || category.nabPk <= 0) return InventoryResponse.OK
        // The category id is filled in here; deleteOnServer fills {id} with the merchant's server
        // id.
        return deleteOnServer(Vault.getCategoryUrl().replace("{category_id}", category.nabPk.toString()))
    }

    // ----- Discounts -----

    fun getDiscount(pk: Long): Discount? = discounts.items.firstOrNull { it.pk == pk }

    /** A new stored discount; null when the value is not above zero or it cannot be stored. */
    fun newDiscount(name: String, value: BigDecimal, type: Discount.DiscountType, color: Int): Discount? = try {
        // Exception is caught, so an error from the constructor or from the insert both give null.
        val dbDiscount = DbDiscount(name, value, type, color)
        dbHelper.discountDao.create(dbDiscount)
        // The new discount is not in discountsFlow until populateDiscounts runs, for example
        // through commit.
        Discount(dbDiscount)
    } catch (e: Exception) {
        NABLog.e(TAG, "newDiscount", e)
        null
    }

    /** Saves the discount's values to its stored row and refreshes the list. */
    fun commit(discount: Discount): Boolean = try {
        // With no stored row a new DbDiscount is made from the server id, and update copies the
        // values before createOrUpdate inserts or updates it.
        val dbDiscount = dbHelper.discountDao.queryForId(discount.pk) ?: DbDiscount(discount.nabPk)
        dbHelper.discountDao.createOrUpdate(dbDiscount.update(discount))
        // The reload makes the list match the database, including the new sort position.
        populateDiscounts()
        true
    } catch (e: SQLException) {
        NABLog.e(TAG, "commit discount", e)
        false
    }

    fun deleteDiscount(discount: Discount): Boolean = try {
        // Deletion is by local key only; uploadDeleteDiscount removes it on the server.
        dbHelper.discountDao.deleteById(discount.pk)
        populateDiscounts()
        true
    } catch (e: SQLException) {
        NABLog.e(TAG, "deleteDiscount", e)
        false
    }

    /** Sends the discount to the storefront; true when it was stored there. */
    fun uploadDiscount(discount: Discount): Boolean {
        inventoryErrorMessage = ""
        // In test drive mode nothing is sent and true is returned.
        if (generalApi.isTestDrive) return true
        // The same rule as for items: no server id means POST to the collection, otherwise PATCH
        // to the discount URL.
        val isNew = discount.nabPk <= 0
        val body = JSONObject().apply {
            put("name", discount.name)
            // The type goes as its toString() text and the value as a plain decimal string.
            put("type", discount.type.toString())
            put("value", discount.value.toPlainString())
            put("color", discount.color)
        }
        return try {
            val reply = HttpHelper2().send(
                Vault.getStoreFrontUri() + (if (isNew) Vault.getDiscountsUrl() else Vault.getDiscountUrl())
                    .replace("{id}", loginApi.requireMerchantNabPk.toString())
                    .replace("{discount_id}", discount.nabPk.toString()),
                if (isNew) Verb.Post else Verb.Patch, body.toString(), false
            )
            // A reply that is not JSON returns false.
            val json = if (Validator.isJson(reply)) JSONObject(reply) else return false
            if (!json.isNull("error_type")) {
                setInventoryErrorMessage(json)
                false
            } else {
                // The server id is set only on the in-memory Discount; nothing is written to the
                // database here.
                if (json.has("id")) discount.nabPk = json.getLong("id")
                true
            }
        } catch (e: Exception) {
            NABLog.e(TAG, "uploadDiscount", e)
            false
        }
    }

    /** Deletes the discount on the storefront; true when it is gone there. */
    fun uploadDeleteDiscount(discount: Discount): Boolean {
        // In test drive mode, or for a discount the server never had, true comes back with no
        // network call.
        if (generalApi.isTestDrive || discount.nabPk <= 0) return true
        return deleteOnServer(Vault.getDiscountUrl().replace("{discount_id}", discount.nabPk.toString())) == InventoryResponse.OK
    }

    /**
     * The caller fills its own placeholder in path; {id} is replaced here with the merchant's
     * server id and the storefront base is put in front.
     */
    private fun deleteOnServer(path: String): InventoryResponse {
        inventoryErrorMessage = ""
        return try {
            val reply = HttpHelper2().send(
                Vault.getStoreFrontUri() + path.replace("{id}", loginApi.requireMerchantNabPk.toString()),
                Verb.Delete, null, false
            )
            // A reply that is not JSON counts as OK; only JSON with error_type is an error, and
            // its text is kept.
            if (Validator.isJson(reply) && !JSONObject(reply).isNull("error_type")) {
                setInventoryErrorMessage(JSONObject(reply))
                InventoryResponse.ERROR
            } else {
                InventoryResponse.OK
            }
        } catch (e: Exception) {
            // Any exception during the call gives ERROR.
            NABLog.e(TAG, "deleteOnServer", e)
            InventoryResponse.ERROR
        }
    }

    // ----- Delta sync -----

    fun bulkSyncSalesItems(salesItems: List<SalesItemData>) {
        // Inactive categories are included so synced items can be linked to categories the
        // merchant has turned off.
        val categories = ArrayList(getAllCategoriesIncludingInactive())
        // The callable adds the paths of cache files to delete; they are removed after the batch.
        val cachePaths = mutableListOf<String>()
        try {
            // ORMLite's callBatchTasks runs the callable as one batch with auto-commit turned off.
            dbHelper.saleItemDao.callBatchTasks(
                BulkSyncSalesItemsCallable(
                    dbHelper, salesItems, com.jalrorex.data.db.SaleItemQueries(dbHelper), cachePaths, categories,
                    itemOptionsApi.getAllOptionSets()
                )
            )
        } catch (e: Exception) {
            NABLog.e(TAG, "bulkSyncSalesItems", e)
        }
        // The cached files are deleted even when the batch failed, and runBlocking holds the
        // caller until that is done.
        runBlocking { deleteCachedFiles(cachePaths) }
    }

    fun bulkSyncSalesItemsPrices(prices: List<PriceData>) {
        // The whole list is in one try, so the first SQLException stops the prices after it.
        try {
            prices.forEach { remote ->
                val id = remote.id ?: return@forEach
                val saleItem = remote.salesItemId?.let { dbHelper.saleItemDao.queryForEq("_nab_pk", it).firstOrNull() } ?: return@forEach
                // An existing price with this server id is updated; otherwise a new one is made
                // for it.
                val price = dbHelper.pricesDao.queryForEq("_nab_pk", id).firstOrNull() ?: DbPrices(id)
                price.name = remote.name
                // Missing amounts and quantities become zero and a null stockEnabled counts as
                // off.
                price.price = remote.price ?: BigDecimal.ZERO
                price.barcode = remote.barcode
                price.setSalesItem(saleItem)
                // Synced prices are always stored as active.
                price.setIsActive(true)
                price.stockQuantity = remote.quantity ?: ItemQuantity.ZERO
                price.stockEnabled = remote.stockEnabled == true
                price.lowStock = remote.lowStockAlertAmount ?: ItemQuantity.ZERO
                dbHelper.pricesDao.createOrUpdate(price)
            }
        } catch (e: SQLException) {
            NABLog.e(TAG, "bulkSyncSalesItemsPrices", e)
        }
    }

    fun bulkSyncCategories(categories: List<CategoryData>) {
        // One try covers the whole list, so the first SQLException stops the categories after it.
        try {
            categories.forEach { remote ->
                val category = dbHelper.saleItemCategoryDao.queryForEq("_nab_pk", remote.id).firstOrNull()
                    ?: Category(remote.name ?: "").apply { nabPk = remote.id }
                category.name = remote.name
                // Only an explicit false turns a category off; a null active counts as active.
                category.setActive(remote.active != false)
                // The hex color is read in base 16: "#FF8800" becomes 16746496. A value that
                // cannot be read, such as "FF112233", which is too big for an Int, leaves the old
                // color.
                remote.color?.let { hex -> runCatching { category.color = Integer.parseInt(hex.removePrefix("#"), 16) } }
                // A null list from the server leaves the current displays or printers as they are.
                remote.kitchenDisplays?.let { category.kitchenDisplays = it }
                remote.printers?.let { category.printers = it }
                dbHelper.saleItemCategoryDao.createOrUpdate(category)
            }
        } catch (e: SQLException) {
            NABLog.e(TAG, "bulkSyncCategories", e)
        }
    }

    /** Removes the sale items, prices, categories and discounts the server deleted. */
    fun deleteEntities(deletions: List<DeltaSync.EntityDeletion>) {
        try {
            // Singular and plural entity names are accepted and unknown names are ignored. Sales
            // items go through deleteItem, which also removes their prices and links and catches
            // its own errors; prices, categories and discounts lose only their rows, and their
            // flows are not reloaded.
            deletions.forEach { deletion ->
                when (deletion.entityName) {
                    "sales_item", "sales_items" ->
                        dbHelper.saleItemDao.queryForEq("_nab_pk", deletion.entityId).forEach { deleteItem(InventoryItem(it)) }
                    "price", "prices" ->
                        dbHelper.pricesDao.delete(dbHelper.pricesDao.queryForEq("_nab_pk", deletion.entityId))
                    "category", "categories" ->
                        dbHelper.saleItemCategoryDao.delete(dbHelper.saleItemCategoryDao.queryForEq("_nab_pk", deletion.entityId))
                    "discount", "discounts" ->
                        dbHelper.discountDao.delete(dbHelper.discountDao.queryForEq("_nab_pk", deletion.entityId))
                }
            }
        } catch (e: SQLException) {
            NABLog.e(TAG, "deleteEntities", e)
        }
    }

    /** Sets on each category the kitchen displays that show it. */
    fun syncKdsWithCategories(kitchenDisplays: List<KdsItemDataModel>) = linkCategories { category ->
        kitchenDisplays.filter { row -> row.categories.any { it.id.toLong() == category.nabPk } }.map { it.kdsId }
            .also { category.kitchenDisplays = it.ifEmpty { null } }
    }

    /** Sets on each category the kitchen printers that print it. */
    fun syncKitchenPrintersWithCategories(kitchenPrinters: List<KPrinterItemDataModel>) = linkCategories { category ->
        kitchenPrinters.filter { row -> row.categories.any { it.id.toLong() == category.nabPk } }.map { it.printerId }
            .also { category.printers = it.ifEmpty { null } }
    }

    /**
     * Every category, active or not, is passed to link and then saved, even when nothing changed;
     * the two sync lambdas above store null, not an empty list, when no display or printer names
     * the category.
     */
    private fun linkCategories(link: (Category) -> Unit) {
        try {
            getAllCategoriesIncludingInactive().forEach { category ->
                link(category)
                dbHelper.saleItemCategoryDao.update(category)
            }
        } catch (e: SQLException) {
            NABLog.e(TAG, "linkCategories", e)
        }
    }

    private fun getAllCategoriesIncludingInactive(): List<Category> {
        // With no merchant there are none; otherwise every category of the merchant is returned,
        // active or not, in no set order.
        val merchant = loginApi.currentMerchant ?: return emptyList()
        return dbHelper.saleItemCategoryDao.queryForEq("_merchant_reference_id", merchant.pk)
    }

    internal suspend fun deleteFileFromCache(key: Int) = withContext(dispatchers.io) {
        // The cache file is named by the key in decimal; the result is null when the file is
        // absent, otherwise the result of delete, and the work runs on the IO dispatcher.
        File(context.cacheDir, key.toString()).takeIf { it.exists() }?.delete()
    }

    // ----- Receipt JSON -----

    /** The "line_items" entry of a receipt request for a line of an inventory item. */
    fun getReceiptLineItemAddJSON(receipt: Receipt, item: ReceiptItem): JSONObject = JSONObject().apply {
        // salesItemId is used as the item's server id, the value getItemByNabPk looks up below.
        put("sales_item_id", item.salesItemId)
        put("quantity", item.quantity)
        put("sale_item_name", item.name)
        // The price id comes from lookupPriceId on the stored item; when the item is not found or
        // the lookup gives null, the line's own priceId is used.
        val priceId = runBlocking { getItemByNabPk(item.salesItemId)?.let { lookupPriceId(item, it) } } ?: item.priceId
        // A price id of zero or below is left out.
        if (priceId > 0) put("price_id", priceId)
        put("price_at_time", item.unitPrice.toPlainString())
        put("service_fee_amount", item.serviceFee.toPlainString())
        if (item.isTaxable()) {
            // The rate is sent as a percent: 0.0825 × 100 gives 8.2500.
            put("tax_rate", item.taxRate.multiply(BigDecimal(100)))
            put("tax_amount", item.itemTaxAmount.toPlainString())
        }
        if (item.isDiscountExists()) {
            // discount_rate is sent only for percent discounts, while the amount is sent for every
            // discount.
            if (item.isDiscountPercent) put("discount_rate", item.discountValue)
            put("discount_amount", item.discountAmount.toPlainString())
        }
        put("sub_total_amount", item.subTotalAmount.toPlainString())
        put("total_amount", item.totalAmount.toPlainString())
        // Modifiers are added last, after the totals.
        putModifiers(this, item)
    }

    /** The "express_line_items" entry of a receipt request for a line of a manual item. */
    fun getExpressItemCreationJSON(item: SaleTransactionItem): JSONObject = JSONObject().apply {
        put("name", item.name)
        put("is_taxable", item.isTaxable)
        put("quantity", item.quantity)
        put("price", item.price.toPlainString())
        // The price name stays "Base Price" unless adjustPriceNamesInExpressLineItems replaces it.
        put("price_name", "Base Price")
        put("tax_amount", item.taxAmount.toPlainString())
        put("service_fee_amount", item.serviceFeeAmount.toPlainString())
        put("sub_total_amount", item.subtotalAmount.toPlainString())
        put("total_amount", item.totalAmount.toPlainString())
        // The rate and the amount depend on separate flags, so a line can carry either, both or
        // neither.
        if (item.isDiscountPercentExists) put("discount_rate", item.discountPercent)
        if (item.isDiscountAmountExists) put("discount_amount", item.discountAmount.toPlainString())
        // An express option is added only for a non-blank name with a price above zero; the !!
        // below relies on that non-null check.
        item.expressModifierName?.takeIf { it.isNotBlank() && item.expressModifierPrice?.isGreaterThanZero() == true }?.let { name ->
            put("express_options", JSONArray().put(JSONObject().put("name", name).put("price", item.expressModifierPrice!!.toPlainString())))
        }
    }

    /** Names the express line's price after the request's order name, when there is a request with one. */
    fun adjustPriceNamesInExpressLineItems(expressLineItem: JSONObject, request: PaymentRequest?): JSONObject {
        // A null request or blank order name keeps "Base Price"; put changes the passed object in
        // place, and that same object is returned.
        request?.orderName?.takeIf { it.isNotBlank() }?.let { expressLineItem.put("price_name", it) }
        return expressLineItem
    }

    /** The receipt's lines as "items" entries: item id, name, quantity and unit price. */
    fun getReceiptItemsJSONArray(receipt: Receipt): JSONArray = JSONArray().apply {
        // There is one entry per receipt line, with no tax, discount or modifier fields.
        receipt.receiptItems.forEach { item ->
            put(JSONObject().apply {
                put("id", item.salesItemId)
                put("name", item.name)
                put("quantity", item.quantity)
                put("price", item.unitPrice.toPlainString())
            })
        }
    }

    private fun putModifiers(json: JSONObject, item: ReceiptItem) {
        // Lines without modifiers get neither key.
        if (item.itemModifiers.isEmpty()) return
        val members = JSONArray()
        val express = JSONArray()
        // Modifiers with an id above zero are sent by id; the rest are sent by name and price only
        // when both are set, and are otherwise dropped. Example: [id 12], [id 0, "Extra", 0.50],
        // [id 0, "", 1.00] gives option_members [12] and one express option, Extra at 0.50.
        item.itemModifiers.forEach { modifier ->
            if (modifier.id > 0) {
                members.put(modifier.id)
            } else if (!modifier.price.isEqualToZero() && modifier.name.isNotBlank()) {
                express.put(JSONObject().put("name", modifier.name).put("price", modifier.price.toPlainString()))
            }
        }
        // Once a line has any modifier, option_members is always written, even as an empty array,
        // while express_options is written only when it has entries.
        json.put("option_members", members)
        if (express.length() > 0) json.put("express_options", express)
    }
}
