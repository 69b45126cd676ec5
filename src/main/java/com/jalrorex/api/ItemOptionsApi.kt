/*
 * Stores a merchant's item options, option sets, set members and item-to-set links in a local
 * ORMLite database, and mirrors changes to a store-front server over HTTP. Local rows carry a
 * database pk and a nabPk holding the server id, where a value above zero means the server knows
 * the row. Many writes end by calling refreshAllOptionSets, which reloads the merchant's sets on
 * an IO coroutine into a state flow for observers. createOptionSet and updateOptionSet save rows
 * locally, create any missing options on the server, then send the set with its members, undoing
 * local rows when the server call fails. The bulkSync methods apply server delta records matched
 * by nabPk; members link only to sets and options already stored.
 */
package com.jalrorex.api

import androidx.annotation.VisibleForTesting
import com.j256.ormlite.misc.TransactionManager
import com.j256.ormlite.stmt.SelectArg
import com.jalrorex.api.interfaces.ItemOptionsApiInterface
import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.model.DbOptions
import com.jalrorex.api.model.DbSaleItem
import com.jalrorex.api.model.DbSalesItemOptionSets
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.ListState
import com.jalrorex.api.model.ReceiptItemModifiers
import com.jalrorex.api.model.toListState
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.ext.isNullOrEmptyValue
import com.jalrorex.domain.inventory.InventoryResponse
import com.jalrorex.domain.settings.DeltaSync
import com.jalrorex.domain.util.CoroutineDispatchers
import java.math.BigDecimal
import java.sql.SQLException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

/**
 * Every method reads dbHelper from generalApi when it runs, so this class caches no DAO of its
 * own.
 */
class ItemOptionsApi(
    private val generalApi: GeneralApi,
    private val loginApi: LoginApi,
    private val connectionServiceUtil: ConnectionServiceUtil,
    private val dispatchers: CoroutineDispatchers
) : ItemOptionsApiInterface {
    /**
     * Holds the latest option-set list for the current merchant. It starts as an empty ListState,
     * so collectors get a value before the first load finishes.
     */
    private val _allOptionSetsStateFlow = MutableStateFlow(emptyList<DbOptionSets>().toListState())
    /**
     * Exposed read-only, so only refreshAllOptionSets changes the value.
     */
    val allOptionSetsFlow: Flow<ListState<DbOptionSets>> get() = _allOptionSetsStateFlow

    /**
     * Returns at once and loads on a new IO coroutine, so the flow changes after the caller has
     * moved on. When calls come quickly, each starts its own load and the one that finishes last
     * sets the value. A null result from getAllOptionSets, which happens on a database error,
     * publishes an empty list.
     */
    fun refreshAllOptionSets() {
        NABLog.d(TAG, "Refreshing ")
        CoroutineScope(dispatchers.io).launch {
            _allOptionSetsStateFlow.value = getAllOptionSets().orEmpty().toListState()
        }
    }

    /**
     * Looks up an option with the current merchant and the accent-converted name. If one exists,
     * that stored row is returned and the passed object is not written. Otherwise the passed
     * option is inserted when nabPk <= 0, or updated when it has a server id, and the passed
     * object is returned. Example: when "Large" is already stored, passing a new "Large" returns
     * the stored row. A SQL error returns null.
     */
    private fun createOrUpdateDbOption(options: DbOptions): DbOptions? {
        val dbHelper = generalApi.dbHelper

        return try {
            // The name goes into the query as an argument, so a name such as Joe's is looked up,
            // stored and sent as typed.
            val queryBuilder = dbHelper.optionsDao?.queryBuilder()
            queryBuilder?.where()?.eq(
                "_merchant_reference_id",
                loginApi.currentMerchant?.pk
            )
                ?.and()
                ?.eq("_name", SelectArg(Util.convertAccentCharacters(options.name)))
            val preparedQuery = queryBuilder?.prepare()
            val optionSetsDbSet = dbHelper.optionsDao

            val optionsDb =
                if (optionSetsDbSet?.query(preparedQuery).isNullOrEmpty()) {
                    // A nabPk at or below zero marks an option the server has not yet given an id.
                    if (options.nabPk <= 0) {
                        dbHelper.optionsDao?.create(options)
                    } else {
                        dbHelper.optionsDao?.update(options)
                    }
                    options
                } else {
                    // Runs the same prepared query again and takes the first match as the stored
                    // row.
                    val retrieveOptions = dbHelper.optionsDao?.query(preparedQuery)
                    retrieveOptions?.get(0) ?: options
                }


            // The refresh runs even when a stored row was found and nothing was written.
            refreshAllOptionSets()

            optionsDb
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            null
        }
    }

    /**
     * Deletes the option, then every member row whose _option_id equals its pk, so no member is
     * left pointing at a removed option. SQL errors are logged and swallowed, so the caller gets
     * no signal.
     */
    private fun deleteDbOption(options: DbOptions) {
        val dbHelper = generalApi.dbHelper
        try {
            dbHelper.optionsDao?.delete(options)

            val deleteBuilder = dbHelper.optionSetMembersDao?.deleteBuilder()
            deleteBuilder?.where()?.eq("_option_id", options.pk)
            deleteBuilder?.delete()

            refreshAllOptionSets()
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
    }

    /**
     * Writes the option's current fields over its stored row. Returns true on success and false on
     * a SQL error. createOptionOnServer uses it after the server assigns an id.
     */
    private fun commitOption(options: DbOptions): Boolean {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.optionsDao?.update(options)
            refreshAllOptionSets()
            true
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            false
        }
    }


    // Option Set for Item
    override fun saveOptionSetsToItem(item: DbSaleItem, optionSetList: List<DbOptionSets>): Boolean {
        // Only sets flagged isMarkedForAdd get a link row. No existing link is looked up before
        // the insert. Any exception returns false, and there is no transaction, so rows inserted
        // before the failure stay.
        val dbHelper = generalApi.dbHelper
        return try {
            optionSetList.forEach { optionSet ->
                if (optionSet.isMarkedForAdd) {
                    val salesItemOptionSet = DbSalesItemOptionSets(item, optionSet)
                    dbHelper.salesItemOptionSetDao?.create(salesItemOptionSet)
                }
            }

            refreshAllOptionSets()

            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Deletes only the link rows that match both this set's pk and this item's pk; the set and the
     * item stay. Returns true even when no row matched.
     */
    override fun removeOptionSetFromItem(item: DbSaleItem, optionSet: DbOptionSets): Boolean {
        val dbHelper = generalApi.dbHelper
        return try {
            val removeOptionSet = dbHelper.salesItemOptionSetDao?.deleteBuilder()
            removeOptionSet?.where()?.eq(
                "_option_set_id", optionSet.pk
            )?.and()?.eq("_sales_item_id", item.pk)

            removeOptionSet?.delete()

            refreshAllOptionSets()

            true
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            false
        }
    }

    /**
     * Deletes every link row for the item's pk and logs how many went. A null DAO skips the delete
     * and still returns true. NullPointerException is caught alongside SQL errors.
     */
    fun removeAllOptionSetFromItem(item: InventoryItem): Boolean {
        val dbHelper = generalApi.dbHelper
        return try {
            val removeOptionSet = dbHelper.salesItemOptionSetDao?.deleteBuilder()
            removeOptionSet?.where()?.eq(
                "_sales_item_id", item.pk
            )
            val value = removeOptionSet?.delete()
            NABLog.d(TAG, "removeAllOptionSetFromItem deleted $value")
            refreshAllOptionSets()

            true
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            false
        } catch (e: NullPointerException) {
            NABLog.e(TAG, e)
            false
        }
    }

    // Option Sets
    override fun getAllOptionSets(): List<DbOptionSets>? {
        // Returns the current merchant's sets sorted by name in ascending order, inactive ones
        // included. Returns null on a SQL error or NullPointerException, so callers must treat
        // null apart from an empty list.
        val dbHelper = generalApi.dbHelper
        return try {
            val optionSetsDao = dbHelper.optionSetsDao
            val queryBuilder = optionSetsDao?.queryBuilder()
            queryBuilder?.where()?.eq(
                "_merchant_reference_id",
                loginApi.currentMerchant?.pk
            )
            queryBuilder?.orderBy("_name", true)
            val preparedQuery = queryBuilder?.prepare()
            optionSetsDao?.query(preparedQuery)
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            null
        } catch (e: NullPointerException) {
            NABLog.e(TAG, e)
            null
        }
    }

    /**
     * Matches the server id with no merchant filter. Returns the first matching row, or null when
     * there is none or on any exception.
     */
    override fun getOptionSetByNabPk(nabPk: Long): DbOptionSets? {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.optionSetsDao?.queryForEq("_nab_pk", nabPk)?.firstOrNull()
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            null
        }
    }

    /**
     * Returns the first option with this server id. Errors give null without being logged, and
     * callers then query members with a null option pk.
     */
    private fun getOptionByNabPk(nabPk: Long): DbOptions? {
        val dbHelper = generalApi.dbHelper
        return try {
            val listOfOptions = dbHelper.optionsDao?.queryForEq("_nab_pk", nabPk)
            if (listOfOptions.isNullOrEmpty()) {
                null
            } else {
                listOfOptions[0]
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Walks the link rows for the item's pk and collects the set each one references, skipping
     * null ones. A set linked twice is added twice. Any error returns an empty list, which looks
     * the same as having no links.
     */
    override fun getOptionSetsForItem(item: InventoryItem): ArrayList<DbOptionSets> {
        val dbHelper = generalApi.dbHelper
        return try {
            val optionSets = ArrayList<DbOptionSets>()
            dbHelper.salesItemOptionSetDao?.queryForEq(
                "_sales_item_id",
                item.pk
            )?.forEach { optionSetList ->
                optionSetList.optionSetId?.let { optionSet ->
                    optionSets.add(optionSet)
                }
            }
            optionSets
        } catch (e: Exception) {
            ArrayList()
        }
    }

    /**
     * Collects the sale item from each link row that has this set's pk. Returns an empty list when
     * there are no links and null only on a SQL error.
     */
    override fun getItemsForOptionSet(optionSet: DbOptionSets): ArrayList<DbSaleItem>? {
        val dbHelper = generalApi.dbHelper
        return try {
            val list = ArrayList<DbSaleItem>()
            val optionSetItems =
                dbHelper.salesItemOptionSetDao?.queryForEq(
                    "_option_set_id", optionSet.pk
                )
            optionSetItems?.forEach { dbSalesItemOptionSets ->
                list.add(dbSalesItemOptionSets.salesItemId)
            }
            list
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            null
        }
    }

    /**
     * Compares the name exactly as passed, with no accent conversion, within the current merchant.
     */
    override fun isOptionSetNameExist(name: String): Boolean {
        val dbHelper = generalApi.dbHelper
        return try {
            val optionSetsQbuilder = dbHelper.optionSetsDao?.queryBuilder()
            optionSetsQbuilder?.where()?.eq(
                "_merchant_reference_id",
                loginApi.currentMerchant?.pk
            )?.and()?.eq("_name", SelectArg(name))
            val preparedQuery = optionSetsQbuilder?.prepare()
            val optionSetsDbSet = dbHelper.optionSetsDao
            // A null DAO or a null query result returns false through the elvis.
            optionSetsDbSet?.query(preparedQuery)?.isNotEmpty() ?: return false
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            false
        }
    }

    /**
     * Finds the first set of the current merchant with exactly this name. A match with nabPk <= 0
     * is deleted from the local database and null is returned, so the caller sees the same result
     * as no match. Example: "Sizes" with nabPk 0 is deleted and gives null, while "Sizes" with
     * nabPk 42 is returned.
     */
    fun getOptionSetByName(optionSetName: String?): DbOptionSets? {
        val dbHelper = generalApi.dbHelper
        return try {
            val optionSetsQbuilder = dbHelper.optionSetsDao?.queryBuilder()
            optionSetsQbuilder?.where()?.eq(
                "_merchant_reference_id",
                loginApi.currentMerchant?.pk
            )?.and()?.eq("_name", SelectArg(optionSetName))

            val preparedQuery = optionSetsQbuilder?.prepare()
            val optionSetsDbSet = dbHelper.optionSetsDao

            val optionSets =
                if (optionSetsDbSet?.query(preparedQuery).isNullOrEmpty()) null
                else dbHelper.optionSetsDao?.query(preparedQuery)?.get(0)

            optionSets?.let {
                if (it.nabPk > 0) {
                    it
                } else {
                    deleteDbOptionSets(it)
                    null
                }
            }
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            null
        }
    }

    /**
     * Looks up by the local primary key, not by nabPk.
     */
    override fun getOptionSetById(optionSetId: Long): DbOptionSets? {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.optionSetsDao?.queryForId(optionSetId)
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            null
        }
    }

    /**
     * Copies the ids into a boxed list for the IN clause on _pk. Ids with no row are simply
     * absent, the result follows database order, and a SQL error gives an empty list.
     */
    fun getOptionSetsByIds(optionSetIds: LongArray): ArrayList<DbOptionSets> {
        val dbHelper = generalApi.dbHelper
        val ids = arrayListOf<Long>()
        for (id in optionSetIds) {
            ids.add(id)
        }
        return try {
            val listDbOptionSets = arrayListOf<DbOptionSets>()
            val optionSets =
                dbHelper.optionSetsDao?.queryBuilder()?.where()?.`in`("_pk", ids)
                    ?.query()
            listDbOptionSets.addAll(optionSets ?: emptyList())

            listDbOptionSets
        } catch (e: SQLException) {
            arrayListOf()
        }
    }

    /**
     * Overwrites the stored set row with the object's fields and returns whether the update threw.
     */
    override fun commitOptionSet(optionSet: DbOptionSets): Boolean {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.optionSetsDao?.update(optionSet)
            refreshAllOptionSets()
            true
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            false
        }
    }

    /**
     * Turns the server option id into a local option, then returns the first member using that
     * option. An option can belong to several sets, so which member comes back depends on database
     * order.
     */
    override fun getOptionSetMemberByOptionNabPk(nabPk: Long): DbOptionSetMembers? {
        val dbHelper = generalApi.dbHelper
        return try {
            val optionSetMembersDao = dbHelper.optionSetMembersDao
            val optionFromNabPk = getOptionByNabPk(nabPk)

            val result =
                optionSetMembersDao?.queryForEq("_option_id",
                    optionFromNabPk?.pk)

            return if (result.isNullOrEmpty()) {
                null
            } else {
                result[0]
            }

        } catch (e: Exception) {
            NABLog.e(TAG, e)
            null
        }
    }

    /**
     * Like getOptionSetMemberByOptionNabPk, but when several members use the option it returns the
     * first one whose price matches. If no price matches, or only one member exists, it returns
     * the first member whatever its price. Example: for members priced 1.00 and 2.00, a price of
     * 2.00 gives the second and 3.00 gives the first.
     */
    @VisibleForTesting
    override fun getOptionSetMemberByOptionNabPkAndPrice(
        nabPk: Long,
        price: Money,
    ): DbOptionSetMembers? {
        val dbHelper = generalApi.dbHelper
        return try {
            val optionSetMembersDao = dbHelper.optionSetMembersDao
            val optionFromNabPk = getOptionByNabPk(nabPk)
            val optionSetMembers =
                optionSetMembersDao?.queryForEq("_option_id",
                    optionFromNabPk?.pk)

            if (optionSetMembers.isNullOrEmpty()) {
                return null
            }

            val foundMembers = optionSetMembers[0]

            // The price is checked only when there are several members, so a lone member is
            // returned even if its price differs.
            if (optionSetMembers.size > 1) {
                for (optionSetMember in optionSetMembers) {
                    val value = optionSetMember.price
                    // compareTo ignores scale, so 2.5 and 2.50 match, where BigDecimal.equals
                    // would not.
                    if (value != null
                        && value.compareTo(price.toBigDecimal()) == 0
                    ) {
                        return optionSetMember
                    }
                }
            }
            foundMembers
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            null
        }
    }

    /**
     * The modifier id is read as the option's server id. The query requires both the local option
     * pk and the price to match, and there is no fallback: a price mismatch returns null.
     */
    override fun getOptionSetMemberByReceiptItemModifiers(
        receiptItemModifiers: ReceiptItemModifiers,
    ): DbOptionSetMembers? {
        val dbHelper = generalApi.dbHelper
        return try {
            val optionSetMembersDao = dbHelper.optionSetMembersDao
            val optionFromNabPk = getOptionByNabPk(receiptItemModifiers.id)
            val queryBuilder = dbHelper.optionSetMembersDao?.queryBuilder()

            queryBuilder?.where()?.eq("_option_id", optionFromNabPk?.pk)
                ?.and()
                ?.eq("_price", receiptItemModifiers.price.toBigDecimal())

            val query = queryBuilder?.prepare()
            val optionSetMembers = optionSetMembersDao?.query(query)
            if (optionSetMembers.isNullOrEmpty()) {
                return null
            }

            optionSetMembers[0]
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            null
        }
    }

    /**
     * Inserts the member and refreshes. A SQL error is only logged, so callers cannot tell the
     * insert failed.
     */
    private fun createDbOptionSetMembers(members: DbOptionSetMembers) {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.optionSetMembersDao?.create(members)
            refreshAllOptionSets()
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
    }

    /**
     * Updates the member row. As with the insert, a SQL error is only logged.
     */
    private fun updateDbOptionSetMembers(members: DbOptionSetMembers) {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.optionSetMembersDao?.update(members)
            refreshAllOptionSets()
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
    }

    /**
     * Inserts a new set row and refreshes. Errors are logged and not returned.
     */
    override fun createDbOptionSets(optionSets: DbOptionSets) {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.optionSetsDao?.create(optionSets)
            refreshAllOptionSets()
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
    }

    /**
     * Deletes only the set row; its members and item links are left alone.
     */
    private fun deleteDbOptionSets(optionSets: DbOptionSets) {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.optionSetsDao?.delete(optionSets)
            refreshAllOptionSets()
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
    }

    /**
     * Deletes one member row and reports whether a SQL error occurred.
     */
    private fun deleteOptionSetMembers(members: DbOptionSetMembers): Boolean {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.optionSetMembersDao?.delete(members)
            refreshAllOptionSets()
            true
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            false
        }
    }

    /**
     * Saves the set locally first, makes sure each member's option exists locally and on the
     * server, then POSTs the name, can_select_multiple and the members as option server id plus
     * price. On a reply with "id" the set takes the server id and becomes active, and member ids
     * are stored. Any failure deletes the local set, the options and the members, then returns
     * ERROR or a code mapped from the server.
     */
    override fun createOptionSet(
        name: String,
        optionSetCanSelectMultiple: Boolean,
        memberList: ArrayList<DbOptionSetMembers>,
    ): InventoryResponse {
        // A new HTTP helper is made for each call.
        val optionSet = DbOptionSets()
        val httpHelper = HttpHelper2()

        val jSonObj = JSONObject()
        val jSonArr = JSONArray()
        var mOptionSetMembers: ArrayList<DbOptionSetMembers> = arrayListOf()

        try {
            jSonObj.put("name", Util.convertAccentCharacters(name))
            jSonObj.put("can_select_multiple", optionSetCanSelectMultiple)

            // The stored name matches the name sent in the request, since both go through the same
            // conversion.
            optionSet.name = Util.convertAccentCharacters(name)
            optionSet.canSelectMultiple = optionSetCanSelectMultiple

            // The set is saved before the loop so it has a local pk the members can reference
            // later.
            createDbOptionSets(optionSet)

            mOptionSetMembers = arrayListOf()
            // Create DbOptions, skipping members with a zero price and an empty name
            for (optionSetMember in memberList) {
                // Price is tested with compareTo, so 0.00 counts as zero. Example: price 0 with
                // name "Extra" is kept, and so is price 1.50 with an empty name.
                if (optionSetMember.price.compareTo(BigDecimal.ZERO) == 0
                    && optionSetMember.option.name.isEmpty()
                ) {
                    continue
                }

                // The new member carries only the price; its option is filled in below.
                val optionSetMemberDb = DbOptionSetMembers(optionSetMember.price)

                if (optionSetMemberDb.option.pk <= 0) {
                    optionSetMemberDb.option = createOrUpdateDbOption(optionSetMember.option)
                }
                // An option with no server id is created there, and createOptionOnServer writes
                // the new id into the same object. An option that already has an id is renamed on
                // the server instead.
                val response: InventoryResponse? =
                    if (optionSetMemberDb.option.nabPk <= 0) {
                        createOptionOnServer(optionSetMemberDb.option)
                    } else {
                        updateOptionOnServer(optionSetMemberDb.option)
                    }
                // The first option the server rejects stops the loop and returns its result, after
                // the local set and the options created for it are deleted again.
                if (response != InventoryResponse.OK) {
                    deleteDbOptionSets(optionSet)
                    for (optionSetMember in memberList) {
                        deleteDbOption(optionSetMember.option)
                    }
                    mOptionSetMembers.forEach { deleteOptionSetMembers(it) }
                    // A null response is turned into ERROR.
                    return response ?: InventoryResponse.ERROR
                }
                mOptionSetMembers.add(optionSetMemberDb)
            }

            // Members are linked to the set and inserted only once every option has been accepted.
            // Each JSON entry uses the option's server id.
            for (optionSetmember in mOptionSetMembers) {
                optionSetmember.optionSet = optionSet

                createDbOptionSetMembers(optionSetmember)

                val jSObj = JSONObject()
                jSObj.put("option", optionSetmember.option.nabPk)
                jSObj.put("price", optionSetmember.price)
                jSonArr.put(jSObj)
            }

            jSonObj.put("members", jSonArr)

            //Perform server request
            var outcome: String =
                httpHelper.send(
                    Vault.getStoreFrontUri() + Vault.getCreateItemOptionSetUrl().replace(
                        "{id}",
                        loginApi.currentMerchant?.nabPk.toString(),
                        false
                    ),
                    Verb.Post,
                    jSonObj.toString(),
                    generalApi.isTestDrive
                )

            // Only a reply starting with "{" is parsed. An empty reply or any other text goes to
            // the else branch, which deletes the local rows.
            if (outcome.isNotEmpty() && outcome.startsWith("{")) {
                val jDoc = JSONObject(outcome)

                if (jDoc.has("id")) {
                    val id = jDoc.getLong("id")
                    var index = 0

                    // The server id is taken only when the set does not have one yet.
                    if (optionSet.nabPk <= 0) {
                        optionSet.nabPk = id
                    }

                    optionSet.setIsActive(true)

                    commitOptionSet(optionSet)

                    if (jDoc.has("member_ids")) {
                        // When error_type arrives along with member_ids, the mapped code is
                        // returned after the set has already been stored as active with its server
                        // id. The member ids are not saved in that case.
                        if (jDoc.has("error_type")) {
                            val errorType = jDoc.getString("error_type")
                            KoinJavaComponent.get<InventoryApi>(InventoryApi::class.java)
                                .setInventoryErrorMessage(jDoc)
                            return when (errorType) {
                                "createNotFoundException" -> InventoryResponse.CREATE_NOT_FOUND_EXCEPTION
                                "Validation" -> InventoryResponse.VALIDATION
                                else -> InventoryResponse.ERROR
                            }
                        }

                        // Ids are matched to members by position, so the reply order must follow
                        // the order the members were sent. Example: member_ids [901, 902] gives
                        // the first member 901 and the second 902. If there are fewer ids than
                        // members, getLong throws, and the outer catch deletes the local rows.
                        val memberIds = jDoc.getJSONArray("member_ids")

                        for (optionSetMember in mOptionSetMembers) {
                            optionSetMember.nabPk = memberIds.getLong(index)
                            commitOptionSetMembers(optionSetMember)
                            index += 1
                        }
                    }
                    generalApi.clearMappedUserActions()

                    refreshAllOptionSets()
                    return InventoryResponse.OK
                }
                // In test drive, a JSON reply without "id" still counts as success. The set is
                // activated locally without a server id.
                if (generalApi.isTestDrive) {
                    optionSet.setIsActive(true)
                    commitOptionSet(optionSet)
                    refreshAllOptionSets()
                    return InventoryResponse.OK
                }
                //Delete local DbOptionSets if API call failed
                deleteDbOptionSets(optionSet)
                for (optionSetMember in memberList) {
                    deleteDbOption(optionSetMember.option)
                }
                mOptionSetMembers.forEach { deleteOptionSetMembers(it) }

                commitOptionSet(optionSet)

                refreshAllOptionSets()
                return InventoryResponse.ERROR
            } else {
                //Delete local OptionSets if API call failed
                deleteDbOptionSets(optionSet)
                for (optionSetMember in memberList) {
                    deleteDbOption(optionSetMember.option)

                }
                mOptionSetMembers.forEach { deleteOptionSetMembers(it) }
            }

            refreshAllOptionSets()
            return InventoryResponse.ERROR
        } catch (ex: Exception) {
            NABLog.e(TAG, ex)

            deleteDbOptionSets(optionSet)
            for (optionSetMember in memberList) {
                deleteDbOption(optionSetMember.option)
            }
            mOptionSetMembers.forEach { deleteOptionSetMembers(it) }
        }
        return InventoryResponse.ERROR
    }

    /**
     * In test drive, members are written locally and OK is returned with no server call. Otherwise
     * options are made ready, then the set is sent by PATCH when it has a server id or POST when
     * it does not. The body holds update_members keyed by member server id with price only,
     * add_members for new members, and remove_members ids. Only JSONException is caught; other
     * exceptions reach the caller.
     */
    @Throws(SSLPeerUnverifiedException::class)
    override fun updateOptionSet(
        optionSet: DbOptionSets,
        memberList: ArrayList<DbOptionSetMembers>,
        membersToRemoveList: ArrayList<DbOptionSetMembers>,
    ): InventoryResponse {
        // Collects the members accepted in this call. It shares its name with the private
        // commitOptionSetMembers method; Kotlin tells the two apart because the method is always
        // invoked with arguments.
        val commitOptionSetMembers: ArrayList<DbOptionSetMembers> = arrayListOf()
        val jSonArr = JSONArray()
        val idsToRemove = JSONArray()

        var outcome = ""
        var response = InventoryResponse.ERROR

        try {
            // A set without a name returns ERROR before anything is written.
            val name = optionSet.name
                ?: return InventoryResponse.ERROR

            if (generalApi.isTestDrive) {
                memberList.forEach { member ->
                    member.optionSet = optionSet
                    // The save-or-match step can return an existing option with the same name, so
                    // the member may end up pointing at a different option row.
                    member.option = createOrUpdateDbOption(member.option)

                    if (member.pk > 0) {
                        updateDbOptionSetMembers(member)
                    } else {
                        createDbOptionSetMembers(member)
                    }
                }
                membersToRemoveList.forEach { member ->
                    deleteOptionSetMembers(member)
                }

                return InventoryResponse.OK
            }

            val httpHelper = HttpHelper2()

            val jSonObj = JSONObject()
            val member = JSONObject()
            val updateName = Util.convertAccentCharacters(name)
            jSonObj.put("name", updateName)
            jSonObj.put("can_select_multiple", optionSet.canSelectMultiple)


            for (optionSetMember in memberList) {
                var dbOption: DbOptions? = null
                // Create DbOption
                if (optionSetMember.option.pk <= 0) {
                    dbOption = createOrUpdateDbOption(optionSetMember.option)
                    optionSetMember.option = dbOption
                } else {
                    // A null result, meaning a SQL error, aborts with ERROR. If the name lookup
                    // found another row, the member switches to it. Example: option pk 5 renamed
                    // to "Large" while pk 8 is already "Large" leaves the member on pk 8.
                    val updateOption = createOrUpdateDbOption(optionSetMember.option)
                        ?: return InventoryResponse.ERROR
                    if (updateOption.pk != optionSetMember.option.pk) {
                        optionSetMember.option = updateOption
                    }
                }

                // Only options without a server id are sent. A changed name on an option that
                // already has a server id is not sent to the server here.
                if (optionSetMember.option.nabPk <= 0) {
                    val newOption = createOptionOnServer(optionSetMember.option)
                    // The method returns at once, and local writes made for earlier members stay
                    // in place.
                    if (newOption != InventoryResponse.OK) {
                        return newOption
                    }
                }
                commitOptionSetMembers.add(optionSetMember)
            }

            commitOptionSetMembers.forEach { optionSetMember ->
                val jSObj = JSONObject()

                // A member with no server id is linked to the set and inserted unless it is
                // already among the set's members, as judged by its equals. It then goes into
                // add_members.
                if (optionSetMember.nabPk <= 0) {
                    optionSetMember.optionSet = optionSet
                    val dbOptionSetMembers = getOptionSetMembersForOptionSet(optionSet)
                    if (!dbOptionSetMembers.contains(optionSetMember)) {
                        createDbOptionSetMembers(
                            optionSetMember
                        )
                    }

                    jSObj.put("option", optionSetMember.option.nabPk)
                    jSObj.put("price", optionSetMember.price)
                    jSonArr.put(jSObj)
                } else {
                    optionSetMember.optionSet = optionSet
                    updateDbOptionSetMembers(optionSetMember)

                    jSObj.put("price", optionSetMember.price)
                    member.put("${optionSetMember.nabPk}", jSObj)
                }
            }

            membersToRemoveList.forEach { member ->
                idsToRemove.put(member.nabPk)
            }

            jSonObj.put("update_members", member)
            jSonObj.put("add_members", jSonArr)
            jSonObj.put("remove_members", idsToRemove)

            outcome = if (optionSet.nabPk > 0) {
                httpHelper.send(
                    Vault.getStoreFrontUri() + Vault.getUpdateItemOptionSetUrl().replace(
                        "{id}",
                        optionSet.nabPk.toString(),
                        false
                    )
                        .replace(
                            "{mea_pk}",
                            loginApi.currentMerchant?.nabPk.toString(),
                            false
                        ),
                    Verb.Patch,
                    jSonObj.toString(),
                    generalApi.isTestDrive
                )
            } else {
                httpHelper.send(
                    Vault.getStoreFrontUri() + Vault.getCreateItemOptionSetUrl().replace(
                        "{id}",
                        loginApi.currentMerchant?.nabPk.toString(),
                        false
                    ),
                    Verb.Post,
                    jSonObj.toString(),
                    generalApi.isTestDrive
                )
            }

            // The reply counts as success when it is not empty and connectionServiceUtil finds no
            // error message in it. The later JSONObject parse throws on a reply that is not an
            // object, and the catch below handles that.
            if (outcome.isNotEmpty() && connectionServiceUtil.getErrorMessageFromJson(outcome).isEmpty()) {
                response = InventoryResponse.OK
                generalApi.clearMappedUserActions()

                val jDoc = JSONObject(outcome)

                // Removed members are deleted locally only when member_ids is present. index
                // advances only for members without a server id, so member_ids is read as the new
                // members' ids in the order sent. Example: with [77, new, new] and ids [501, 502],
                // the two new members get 501 and 502.
                if (jDoc.has("member_ids")) {
                    membersToRemoveList.forEach { member ->
                        deleteOptionSetMembers(member)
                    }
                    var index = 0
                    val memberIds = jDoc.getJSONArray("member_ids")
                    commitOptionSetMembers.forEach { optionSetMember ->
                        if (optionSetMember.nabPk <= 0) {
                            optionSetMember.nabPk = memberIds.getLong(index)
                            commitOptionSetMembers(optionSetMember)
                            index += 1
                        }
                    }
                }
            } else {
                // On failure, members created in this call are deleted locally and the others are
                // written back. Members marked for removal are kept.
                commitOptionSetMembers.forEach { optionSetMember ->
                    if (optionSetMember.nabPk <= 0) {
                        deleteOptionSetMembers(optionSetMember)
                    }
                    commitOptionSetMembers(optionSetMember)
                }
                response = InventoryResponse.ERROR
            }
            refreshAllOptionSets()
            return response
        } catch (ex: JSONException) {
            NABLog.e(TAG, ex)

            commitOptionSetMembers.forEach { optionSetMember ->
                if (optionSetMember.nabPk <= 0) {
                    deleteOptionSetMembers(optionSetMember)
                }
                commitOptionSetMembers(optionSetMember)
            }
            return InventoryResponse.ERROR
        }
    }

    /**
     * Marks the object inactive, deletes the set row, then deletes its links to sale items. The
     * set's member rows are not deleted here.
     */
    override fun deleteDbItemOptionSet(optionSets: DbOptionSets): Boolean {
        val dbHelper = generalApi.dbHelper
        return try {
            val optionSetsDao = dbHelper.optionSetsDao
            optionSets.setIsActive(false)

            optionSetsDao?.delete(optionSets)

            val deleteBuilder = dbHelper.salesItemOptionSetDao?.deleteBuilder()
            deleteBuilder?.where()?.eq("_option_set_id", optionSets.pk)
            deleteBuilder?.delete()

            refreshAllOptionSets()

            return true
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            false
        }
    }

    /**
     * disableAllOptionSets marks every set inactive, and bulkSyncItemOptionSets marks each
     * existing set it updates active again. Running the three in that order therefore deletes
     * existing sets the sync did not include.
     */
    override fun deleteDisabledOptionSets() {
        val allOptionSets = getAllOptionSets()

        allOptionSets?.forEach { optionSet ->
            if (!optionSet.isActive) {
                deleteDbItemOptionSet(optionSet)
            }
        }
    }

    override fun uploadDeleteOptionSet(optionSet: DbOptionSets?): InventoryResponse {
        // Only -1 is rejected; a nabPk of 0 still sends a request.
        if (optionSet == null || optionSet.nabPk == -1L) {
            return InventoryResponse.CREATE_NOT_FOUND_EXCEPTION
        }
        try {
            val httpHelper = HttpHelper2()

            // The reply is not inspected: the result is OK whenever send returns without throwing.
            // The local row is not removed here.
            httpHelper.send(
                Vault.getStoreFrontUri() + Vault.getUpdateItemOptionSetUrl().replace(
                    "{id}",
                    optionSet.nabPk.toString(),
                    false
                )
                    .replace("{mea_pk}", loginApi.currentMerchant?.nabPk.toString(), false),
                Verb.Delete,
                null,
                generalApi.isTestDrive
            )

            refreshAllOptionSets()

            return InventoryResponse.OK
        } catch (ex: Exception) {
            NABLog.e(TAG, ex)
        }
        return InventoryResponse.CREATE_NOT_FOUND_EXCEPTION
    }

    /**
     * Each set is updated on its own, and every update starts its own refresh.
     */
    override fun disableAllOptionSets() {
        val allDbOptionSets = getAllOptionSets()
        allDbOptionSets?.forEach { optionSet ->
            optionSet.setIsActive(false)
            updateDbOptionSets(optionSet)
        }
    }

    private fun updateDbOptionSets(optionSets: DbOptionSets?) {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.optionSetsDao?.update(optionSets)
            refreshAllOptionSets()
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
    }

    /**
     * Returns only the members of the set that have server ids, sorted by option name ignoring
     * case. The !! turns a null DAO result into an exception, which the catch turns into an empty
     * list, as it does for any other error.
     */
    override fun getOptionSetMembersForOptionSet(optionSet: DbOptionSets): ArrayList<DbOptionSetMembers> {
        val dbHelper = generalApi.dbHelper
        return try {
            val list = ArrayList<DbOptionSetMembers>()
            val optionSetMembersDbSet =
                dbHelper.optionSetMembersDao?.queryForEq("_option_set_id",
                    optionSet.pk
                )
            val items: ArrayList<DbOptionSetMembers> = ArrayList(optionSetMembersDbSet!!)
            items.sortWith { o1, o2 ->
                o1.option.name.compareTo(o2.option.name, true)
            }
            for (i in items) {
                if (i.nabPk > 0) {
                    list.add(i)
                }
            }
            list
        } catch (e: Exception) {
            ArrayList()
        }
    }

    /**
     * Renames the option on the server through PATCH by its server id. A null option, or a name
     * that isNullOrEmptyValue rejects, returns ERROR before any request. The local row is not
     * changed. Only JSONException is caught.
     */
    @Throws(SSLPeerUnverifiedException::class)
    fun updateOptionOnServer(option: DbOptions?): InventoryResponse? {
        try {
            if (option == null) {
                return InventoryResponse.ERROR
            }
            val jSonObj = JSONObject()
            var response: String

            val name = option.name.takeUnless { isNullOrEmptyValue(it) }
                ?: return InventoryResponse.ERROR

            val updateName = Util.convertAccentCharacters(name)

            jSonObj.put("name", updateName)

            response =
                HttpHelper2().send(
                    Vault.getStoreFrontUri() + Vault.getUpdateItemOptionUrl().replace(
                        "{id}",
                        option.nabPk.toString(),
                        false
                    )
                        .replace("{mea_pk}", loginApi.currentMerchant?.nabPk.toString(), false),
                    Verb.Patch,
                    jSonObj.toString(),
                    generalApi.isTestDrive
                )

            var optionResponse = InventoryResponse.OK
            // Unlike createOptionOnServer, a reply that is empty or not a JSON object counts as OK
            // here.
            if (response.isNotEmpty() && response.startsWith("{")) {
                val jDoc = JSONObject(response)
                if (jDoc.has("error_type")) {
                    val errorType = jDoc.getString("error_type")
                    // The error JSON goes to InventoryApi, fetched from Koin, so it can set the
                    // error message before the code is mapped.
                    KoinJavaComponent.get<InventoryApi>(InventoryApi::class.java)
                        .setInventoryErrorMessage(jDoc)
                    optionResponse = when (errorType) {
                        "createNotFoundException" -> InventoryResponse.CREATE_NOT_FOUND_EXCEPTION
                        "Validation" -> InventoryResponse.VALIDATION
                        else -> InventoryResponse.ERROR
                    }
                } else {
                    generalApi.clearMappedUserActions()
                }
            } else {
                generalApi.clearMappedUserActions()
            }

            refreshAllOptionSets()

            return optionResponse
        } catch (ex: JSONException) {
            NABLog.e(TAG, ex)
        }
        return InventoryResponse.ERROR
    }

    /**
     * Creates the option on the server through POST. Success needs a JSON object reply with "id"
     * and no error_type. An empty or non-object reply gives ERROR. Only JSONException is caught.
     */
    @Throws(SSLPeerUnverifiedException::class)
    override fun createOptionOnServer(option: DbOptions?): InventoryResponse {
        try {
            if (option == null) {
                return InventoryResponse.ERROR
            }
            val jSonObj = JSONObject()
            var response: String

            val name = option.name.takeUnless { isNullOrEmptyValue(it) }
                ?: return InventoryResponse.ERROR

            jSonObj.put("name", Util.convertAccentCharacters(name))

            response =
                HttpHelper2().send(
                    Vault.getStoreFrontUri() + Vault.getCreateItemOptionUrl().replace(
                        "{id}",
                        loginApi.currentMerchant?.nabPk.toString(),
                        false
                    ),
                    Verb.Post,
                    jSonObj.toString(),
                    generalApi.isTestDrive
                )

            var optionResponse = InventoryResponse.OK

            if (response.isNotEmpty() && response.startsWith("{")) {
                val jDoc = JSONObject(response)

                if (jDoc.has("error_type")) {
                    val errorType = jDoc.getString("error_type")
                    KoinJavaComponent.get<InventoryApi>(InventoryApi::class.java)
                        .setInventoryErrorMessage(jDoc)
                    optionResponse = when (errorType) {
                        "createNotFoundException" -> InventoryResponse.CREATE_NOT_FOUND_EXCEPTION
                        "Validation" -> InventoryResponse.VALIDATION
                        else -> InventoryResponse.ERROR
                    }
                } else {
                    if (jDoc.has("id")) {
                        generalApi.clearMappedUserActions()
                        // The caller's option object is changed in place. This is how
                        // createOptionSet reads the new server id when it builds the members
                        // array.
                        option.nabPk = jDoc.getLong("id")
                        option.setIsActive(true)

                        commitOption(option)
                    } else {
                        NABLog.e(TAG, response)
                        optionResponse = InventoryResponse.ERROR
                    }
                }
            } else {
                optionResponse = InventoryResponse.ERROR
            }

            refreshAllOptionSets()

            return optionResponse
        } catch (ex: JSONException) {
            NABLog.e(TAG, ex)
            return InventoryResponse.ERROR
        }
    }

    /**
     * Matches each server set by nabPk. A set not found is created with the server name (empty
     * when null) and flag. A set found has its name and flag overwritten and is marked active.
     * There is no transaction, so sets written before a failure stay.
     */
    override fun bulkSyncItemOptionSets(optionSets: List<DeltaSync.ItemOptionSet>) {
        if (optionSets.isEmpty()) {
            return
        }

        NABLog.d(TAG, "bulkSyncItemOptionSets size = ${optionSets.size}")

        optionSets.forEach { serverOptionSet ->
            val optionSetNabPkId = serverOptionSet.id
            var result = getOptionSetByNabPk(optionSetNabPkId)

            if (result == null) {
                NABLog.d(TAG, "Item option does not exist")
                val newOptionSet = DbOptionSets()
                newOptionSet.nabPk = optionSetNabPkId
                newOptionSet.name = serverOptionSet.name ?: ""
                // A null canSelectMultiple becomes false in both branches; the update branch gets
                // the same result through "== true".
                newOptionSet.canSelectMultiple = serverOptionSet.canSelectMultiple ?: false

                createDbOptionSets(newOptionSet)
            } else {
                result = getOptionSetByNabPk(optionSetNabPkId)
                NABLog.d(TAG, "Item option found: ${result?.name}")
                if (result != null) {
                    result.name = serverOptionSet.name ?: ""
                    result.canSelectMultiple = serverOptionSet.canSelectMultiple == true
                    result.setIsActive(true)
                }
                updateDbOptionSets(result)
            }
        }
        refreshAllOptionSets()
    }

    /**
     * Runs every option inside one transaction, so a SQL error rolls back the whole batch before
     * the catch logs it. Each option is matched by _nab_pk. A new one is built with the server
     * name and id, and createOrUpdate decides between insert and update.
     */
    override fun bulkSyncItemOptions(options: List<DeltaSync.ItemOption>) {
        NABLog.d(TAG, "bulkSyncItemOptions from Server size = ${options.size}")
        NABLog.d(TAG, "bulkSyncItemOptions from Server = $options")
        if (options.isEmpty()) {
            return
        }
        try {
            val dbHelper = generalApi.dbHelper
            val optionsDao = dbHelper.optionsDao
            TransactionManager.callInTransaction(dbHelper.connectionSource) {
                options.forEach { itemOption ->
                    val optionNabPkId = itemOption.id
                    NABLog.d(TAG, "globalOption.id: $optionNabPkId")
                    val queryBuilderOptionsDb =
                        optionsDao?.queryBuilder()?.where()
                            ?.eq("_nab_pk", optionNabPkId)

                    val optionsDbQuery = queryBuilderOptionsDb?.prepare()
                    val optionName = itemOption.name.orEmpty()

                    NABLog.d(TAG, "Query: $optionsDbQuery")
                    // queryForFirst returns null when no row matches, which selects the create
                    // branch.
                    val foundOption = optionsDao?.queryForFirst(optionsDbQuery)

                    val optionDb = if (foundOption == null) {
                        NABLog.d(TAG, "Creating a new option")
                        DbOptions(optionName, true)
                            .apply {
                                nabPk = optionNabPkId
                            }
                    } else foundOption

                    // A blank name from the server does not overwrite a stored one. Example:
                    // stored "Large" with server "" stays "Large", while server "XL" renames it.
                    if (optionName.isNotBlank()) {
                        optionDb.name = optionName
                    }
                    optionsDao?.createOrUpdate(optionDb)
                    refreshAllOptionSets()
                }
            }
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
    }

    /**
     * A member whose set or option is not yet stored locally is skipped without a log entry, so
     * sets and options must be synced before members. Stored members are matched by member server
     * id and take their price, set and option from the server. There is no transaction.
     */
    override fun bulkSyncItemOptionSetMembers(optionSetMembers: List<DeltaSync.ItemOptionSetMember>) {
        val dbHelper = generalApi.dbHelper
        try {
            optionSetMembers.also { dbMembers ->
                if (dbMembers.isEmpty()) {
                    // return@also leaves only the also block, so an empty list also skips the
                    // final refresh.
                    return@also
                }

                NABLog.d(TAG, "bulkSyncItemOptionSetMembers size = ${dbMembers.size}")

                dbMembers.forEach { setMember ->
                    val nabOptionId = setMember.optionId
                    val nabOptionSetId = setMember.optionSetId
                    val optionSets = getOptionSetByNabPk(nabOptionSetId)
                    val options = getOptionByNabPk(nabOptionId)

                    if (optionSets != null && options != null) {
                        val nabPkMemberId = setMember.id
                        val itemOptionSetMemberPrice = setMember.price

                        if (getOptionSetMemberByNabPk(nabPkMemberId) == null) {
                            val optionSetMemberToCreate =
                                DbOptionSetMembers(options, itemOptionSetMemberPrice, optionSets).apply {
                                    nabPk = nabPkMemberId
                                }
                            dbHelper.optionSetMembersDao?.create(optionSetMemberToCreate)
                        } else {
                            val optionSetToUpdate = getOptionSetMemberByNabPk(nabPkMemberId)
                            optionSetToUpdate?.price = itemOptionSetMemberPrice
                            optionSetToUpdate?.optionSet = optionSets
                            optionSetToUpdate?.option = options
                            dbHelper.optionSetMembersDao?.update(optionSetToUpdate)
                        }
                    }
                }

                refreshAllOptionSets()
            }
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
    }

    /**
     * Returns the first member with this server id. An empty result makes it[0] throw, and the
     * catch turns that into null without logging.
     */
    private fun getOptionSetMemberByNabPk(nabPk: Long): DbOptionSetMembers? {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.optionSetMembersDao?.queryForEq("_nab_pk", nabPk)?.let {
                it[0]
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Overwrites the member row and returns false on a SQL error. The create and update flows call
     * it after storing server member ids.
     */
    private fun commitOptionSetMembers(optionSetMembers: DbOptionSetMembers): Boolean {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.optionSetMembersDao?.update(optionSetMembers)
            refreshAllOptionSets()
            true
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
            false
        }
    }

    companion object {
        /**
         * The log tag is the class's simple name.
         */
        private val TAG: String = ItemOptionsApi::class.java.simpleName
    }

}
