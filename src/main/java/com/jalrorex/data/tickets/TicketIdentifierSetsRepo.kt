/*
 * Fetches the current merchant's ticket identifier sets from the network, stores them through
 * ORMLite DAOs and mirrors them in two in-memory lists. loadTicketIdentifierSetsFromDisk fills
 * those lists from the database. getTicketIdentifierSets later uses the lists to decide which rows
 * to delete before inserting the fresh ones, so loading from disk first lets a refresh remove rows
 * saved in an earlier session. Every failure is logged and turns into an empty result rather than
 * an exception.
 */
package com.jalrorex.data.tickets

import com.j256.ormlite.dao.Dao
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.DbIdentifierSets
import com.jalrorex.api.model.DbIdentifiers
import com.jalrorex.core.log.NABLogger
import com.jalrorex.domain.common.MerchantIdProvider
import java.io.IOException
import java.sql.SQLException
import retrofit2.HttpException

class TicketIdentifierSetsRepo(
    private val api: TicketIdentifierSetsRetrofitApi,
    private val generalApi: GeneralApi,
    private val loginApi: LoginApi,
    private val merchantIdProvider: MerchantIdProvider,
    private val NABLog: NABLogger
) {
    companion object {
        private val logTag = TicketIdentifierSetsRepo::class.simpleName
    }

    /**
     * These lists hold the rows last written or loaded, and each identifier is also reachable
     * through its set's identifiers, so the two lists are kept in step.
     */
    val identifierSetsCache: MutableList<DbIdentifierSets> = mutableListOf()
    val identifiersCache: MutableList<DbIdentifiers> = mutableListOf()

    suspend fun getTicketIdentifierSets(): List<DbIdentifierSets> {
        val merchantId = merchantIdProvider.merchantNabPk
        if (merchantId == null) {
            NABLog.e(logTag, "Current merchant is null, unable to get identifier sets", null)
            return listOf()
        }

        val dbHelper = generalApi.dbHelper
        val identifiersDao = dbHelper.identifiersDao
        val identifierSetsDao = dbHelper.identifierSetsDao

        // A network or HTTP error returns early, before the database or the caches are touched, so
        // the previous data stays in place.
        val networkIdentifierSets = try {
            api.getIdentifierSets(merchantId)
        } catch (ex: IOException) {
            NABLog.e(logTag, "Fetching identifier sets failed", ex)
            return listOf()
        } catch (ex: HttpException) {
            NABLog.e(logTag, "Fetching identifier sets failed", ex)
            return listOf()
        }

        val dbIdentifierSetsList = networkIdentifierSets.map { networkIdentifierSet ->
            val dbIdentifierSet = DbIdentifierSets()
            dbIdentifierSet.name = networkIdentifierSet.name
            dbIdentifierSet.nabPk = networkIdentifierSet.id
            // A null identifiers list becomes empty, and each identifier points back at its parent
            // set so the stored row links to it.
            dbIdentifierSet.identifiers = networkIdentifierSet.identifiers.orEmpty().map { networkIdentifier ->
                val dbIdentifier = DbIdentifiers()
                dbIdentifier.name = networkIdentifier.name
                dbIdentifier.nabPk = networkIdentifier.id
                dbIdentifier.identifierSet = dbIdentifierSet
                dbIdentifier
            }
            dbIdentifierSet
        }

        // Replace the previously cached rows with the freshly fetched ones
        try {
            identifiersDao.delete(identifiersCache)
            identifierSetsDao.delete(identifierSetsCache)
            for (dbIdentifierSets in dbIdentifierSetsList) {
                // Each set is created before its identifiers, so the parent row exists when the
                // children that reference it are written.
                identifierSetsDao.create(dbIdentifierSets)
                for (dbIdentifiers in dbIdentifierSets.identifiers) {
                    identifiersDao.create(dbIdentifiers)
                }
            }
        } catch (e: SQLException) {
            NABLog.e(logTag, "Unable to update identifiers due to SQL error", e)
            return listOf()
        }
        // The caches are rebuilt only once every write has succeeded; on an SQL error they keep
        // the old objects.
        identifierSetsCache.clear()
        identifiersCache.clear()
        for (dbIdentifierSets in dbIdentifierSetsList) {
            identifierSetsCache.add(dbIdentifierSets)
            for (dbIdentifiers in dbIdentifierSets.identifiers) {
                identifiersCache.add(dbIdentifiers)
            }
        }
        return dbIdentifierSetsList
    }

    fun loadTicketIdentifierSetsFromDisk() {
        val dbHelper = generalApi.dbHelper
        try {
            // Results are appended without clearing, so a second call adds duplicates; both
            // queries sort names case-insensitively and keep only the current merchant's rows.
            val identifiersDao: Dao<DbIdentifiers, Long>? = dbHelper.getIdentifiersDao()
            identifiersDao?.queryBuilder()?.orderByRaw("_name COLLATE NOCASE")
                ?.where()?.eq("_merchant_reference_id", loginApi.currentMerchant)?.query()?.let {
                    identifiersCache.addAll(it)
                }

            val identifierSetsDao: Dao<DbIdentifierSets, Long>? = dbHelper.getIdentifierSetsDao()
            identifierSetsDao?.queryBuilder()?.orderByRaw("_name COLLATE NOCASE")
                ?.where()?.eq("_merchant_reference_id", loginApi.currentMerchant)?.query()?.let {
                    identifierSetsCache.addAll(it)
                }
        } catch (ex: SQLException) {
            // If the second query fails, identifiers may already be cached while sets are not.
            NABLog.e(logTag, "Unable to populate identifiers due to SQL error", ex)
        }
    }

}
