/*
 * Keeps identifier sets and their identifiers consistent between a remote storefront reached over
 * HTTP and a local ORMLite database mirrored by in-memory caches in the repo. Each network method
 * builds a URL from Vault templates, sends JSON through HttpHelper2, and reads the error_type,
 * error_message and id fields of the reply. Only on a successful reply does it write to the
 * database and the caches. Results come back as a Vector with a Boolean success flag at index 0
 * and an error message at index 1, or null when an exception was caught. SQL failures in the local
 * helpers are logged and swallowed rather than thrown.
 */
package com.jalrorex.api

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.misc.TransactionManager
import com.j256.ormlite.stmt.DeleteBuilder
import com.j256.ormlite.stmt.SelectArg
import com.jalrorex.api.model.DbIdentifierSets
import com.jalrorex.api.model.DbIdentifiers
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.tickets.TicketIdentifierSetsRepo
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.settings.DeltaSync
import java.sql.SQLException
import java.util.Collections
import java.util.Vector
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state of its own: the database comes from generalApi.dbHelper, the current merchant
 * from loginApi, and the shared caches from repo, so several instances would see the same data.
 */
class IdentifierSetsApi(private val generalApi: GeneralApi,
                        private val loginApi: LoginApi,
                        private val repo: TicketIdentifierSetsRepo
) {


  /**
   * Commits an identifier to the local database
   */
  private fun commitIdentifier(dbIdentifiers: DbIdentifiers) {
    val helper = generalApi.dbHelper
    try {
      val daoIdentifiers = helper.identifiersDao
      // ORMLite update rewrites the stored row matched by the entity's id field; if the DAO is
      // null the call is skipped with no log.
      daoIdentifiers?.update(dbIdentifiers)
    } catch (e: SQLException) {
      NABLog.e(TAG, "Unable to commit identifiers due to SQL error", e)
    }
  }

  /**
   * Deletes any existing identifierSets and their associated identifiers, then syncs a copy of all identifiers and identifierSets locally
   */
  fun bulkSyncIdentifierSets(jsonArray: List<DeltaSync.IdentifierSet>) {
    // The wipe runs before the empty check, so an empty payload still clears the local data. The
    // wipe deletes only rows present in the repo caches, so rows missing from them survive and are
    // found by the lookups below.
    removeAllDbIdentifiersAndSets()
    NABLog.d(TAG, "bulkSyncIdentifierSets size = " + jsonArray.size)
    if (jsonArray.isEmpty()) {
      return
    }
    var daoIdentifierSets: Dao<DbIdentifierSets, Long>
    var daoIdentifiers: Dao<DbIdentifiers, Long>
    try {
      val helper = generalApi.dbHelper
      // A null DAO returns here after the wipe, leaving local data empty.
      daoIdentifierSets = helper.identifierSetsDao ?: return
      daoIdentifiers = helper.identifiersDao ?: return

      val connectionSource = helper.connectionSource
      // All creates and updates commit or roll back together; an SQLException thrown inside
      // escapes the transaction and is caught below.
      TransactionManager.callInTransaction(connectionSource) {

        // Each query is prepared once, and the SelectArg value is swapped on every pass instead of
        // building a new query.
        val setPk = SelectArg()
        val preparedQuerySets = daoIdentifierSets.queryBuilder().where().eq("_nab_pk", setPk).prepare()

        val identifierPk = SelectArg()
        val preparedQueryIdentifiers = daoIdentifiers.queryBuilder().where().eq("_nab_pk", identifierPk).prepare()

        for (jsonIdentifierSet in jsonArray) {

          val nabPk = jsonIdentifierSet.id
          setPk.setValue(nabPk)
          var isNew = false

          // A row left over from the wipe, or one created earlier in this loop, turns into an
          // update. For example, two sets both with id 7 create one row, and the second set's name
          // wins.
          var dbIdentifierSetsToCommit: DbIdentifierSets? = daoIdentifierSets.queryForFirst(preparedQuerySets)

          // create new set if it didn't exist
          if (dbIdentifierSetsToCommit == null) {
            dbIdentifierSetsToCommit = DbIdentifierSets(nabPk)
            isNew = true
          }

          dbIdentifierSetsToCommit.name = jsonIdentifierSet.name

          if (isNew) {
            daoIdentifierSets.create(dbIdentifierSetsToCommit)
          } else {
            daoIdentifierSets.update(dbIdentifierSetsToCommit)
          }

          if (jsonIdentifierSet.identifiers != null) {

            for (jsonIdentifier in jsonIdentifierSet.identifiers.orEmpty()) {

              val identifierNabPk = jsonIdentifier.id
              identifierPk.setValue(identifierNabPk)
              var identifierIsNew = false

              // Looked up by server id across all identifiers, not only those of the current set.
              var dbIdentifiersToCommit: DbIdentifiers? = daoIdentifiers.queryForFirst(preparedQueryIdentifiers)

              if (dbIdentifiersToCommit == null) {
                dbIdentifiersToCommit = DbIdentifiers(identifierNabPk)
                // The set link is assigned only to new rows, so an existing identifier keeps its
                // earlier set even if the payload nests it under another one.
                dbIdentifiersToCommit.identifierSet = dbIdentifierSetsToCommit
                identifierIsNew = true
              }

              dbIdentifiersToCommit.name = jsonIdentifier.name

              if (identifierIsNew) {
                daoIdentifiers.create(dbIdentifiersToCommit)
              } else {
                daoIdentifiers.update(dbIdentifiersToCommit)
              }
            }
          }
        }
        // callInTransaction needs a return value; nothing is used from it.
        null
      }

    } catch (sqle: SQLException) {
      // Reaching here means the transaction was rolled back, so the local tables stay as the wipe
      // left them.
      NABLog.e(sqle)
    }

  }

  // -- identifier sets --

  fun commitIdentifierSet(identifierSet: DbIdentifierSets) {
    val helper = generalApi.dbHelper
    try {
      val daoIdentifierSets = helper.identifierSetsDao
      // Matches the stored row by the entity's id field; a set never created locally has no row to
      // update.
      daoIdentifierSets?.update(identifierSet)
    } catch (e: SQLException) {
      NABLog.e(TAG, "Unable to commit identifier set due to SQL error", e)
    }
  }

  fun createDbIdentifier(identifier: DbIdentifiers?) {
    val helper = generalApi.dbHelper
    try {
      val daoIdentifiers = helper.identifiersDao
      // Creates a new row from the entity; a null DAO silently skips the insert.
      daoIdentifiers?.create(identifier)
    } catch (e: SQLException) {
      NABLog.e(TAG, "Unable to create identifiers due to SQL error", e)
    }
  }

  fun createDbIdentifierSet(set: DbIdentifierSets?) {
    val helper = generalApi.dbHelper
    try {
      val daoIdentifierSets = helper.identifierSetsDao
      daoIdentifierSets?.create(set)
    } catch (e: SQLException) {
      NABLog.e(TAG, "Unable to create identifier set due to SQL error", e)
    }
  }

  /**
   * Creates an identifier set
   */
  fun createIdentifierSet(
    name: String?,
    identifiers: List<DbIdentifiers>?,
    request: HttpHelper2
  ): Vector<Any>? {

    var errorMessage: String
    var success: Boolean
    // The merchant's server id is required to build the request URL.
    val merchant = loginApi.currentMerchant

    if (merchant == null) {

      NABLog.e(TAG, "Expected merchant to be non-null, unable to create identifier set " + name)
      val result = Vector<Any>()
      // On this path the Vector holds only the false flag, with no entry at index 1.
      result.add(0, false)
      return result
    }

    // set up the object in advance
    val dbIdentifierSetForPK = DbIdentifierSets()

    try {
      val result = Vector<Any>()
      val optionsJson = JSONObject()

      // An empty or null name is left out of the request body entirely.
      if (name != null && name.length > 0) {
        dbIdentifierSetForPK.name = Util.convertAccentCharacters(name)
        optionsJson.put("name", Util.convertAccentCharacters(name))
      }

      if (identifiers != null && identifiers.isNotEmpty()) {

        val identifiersJsonArray = JSONArray()
        for (ident in identifiers) {

          val identifierJsonObject = JSONObject()
          identifierJsonObject.put("name", Util.convertAccentCharacters(ident.name))
          identifiersJsonArray.put(identifierJsonObject)

        }

        optionsJson.put("identifiers", identifiersJsonArray)
      }

      // The storefront base is prefixed to the create template, whose {merchant} placeholder
      // becomes the merchant's server id.
      val strUrl = (Vault.getStoreFrontUri() + Vault.getCreateIdentifierSetsUrl()
        .replace("{merchant}", merchant.nabPk.toString()))
      val responseString = request.send(strUrl, Verb.Post, optionsJson.toString(), generalApi.isTestDrive)

      success = false
      errorMessage = ""

      // An empty reply skips all parsing, and the empty Vector is returned with neither flag nor
      // message.
      if (!Validator.isEmpty(responseString)) {

        val responseJson = JSONObject(responseString)

        // error_type takes precedence; when both fields are present the message reads "type -
        // message", e.g. "invalid - name taken".
        if (!responseJson.isNull("error_type")) {
          errorMessage = if (!responseJson.isNull("error_message"))
            responseJson.getString("error_type") + " - " + responseJson.getString("error_message")
          else
            responseJson.getString("error_type")
        } else if (!responseJson.isNull("error_message")) {

          errorMessage = responseJson.getString("error_message")

        } else {

          // it's successful, if the id isn't null, the response should have
          // id, name, and identifiers, create and commit a db object
          if (!responseJson.isNull("id")) {

            success = true

            // The row is inserted first, then given the server id and the server's spelling of the
            // name, and written again with an update.
            createDbIdentifierSet(dbIdentifierSetForPK)
            dbIdentifierSetForPK.nabPk = responseJson.getLong("id")
            dbIdentifierSetForPK.name = responseJson.getString("name")
            commitIdentifierSet(dbIdentifierSetForPK)

            // Only the cache is updated here; getIdentifierSets reads from it.
            repo.identifierSetsCache.add(dbIdentifierSetForPK)

            // identifiers too

            if (!responseJson.isNull("identifiers") && identifiers != null && identifiers.isNotEmpty()) {

              val identifierJsonArr = responseJson.getJSONArray("identifiers")

              if (identifierJsonArr.length() > 0) {

                // Each server identifier is matched to the caller's list by case-insensitive name.
                for (i in 0 until identifierJsonArr.length()) {

                  val identObj = identifierJsonArr.getJSONObject(i)

                  // get the stuff
                  val pk = if (!identObj.isNull("id")) identObj.getLong("id") else 0L
                  // A missing id becomes 0 and a missing name becomes an empty string, which
                  // matches only local identifiers whose name is also empty.
                  val identName = if (!identObj.isNull("name")) identObj.getString("name") else ""

                  // where does it match in the identifiers list? find it!
                  for (identPk in identifiers) {

                    // Every local entry with a matching name is taken, so local "Red" and "red"
                    // answered by {id 5, name "Red"} both become rows with server id 5.
                    if (identPk.name.equals(identName, ignoreCase = true)) {

                      createDbIdentifier(identPk)
                      identPk.nabPk = pk
                      identPk.identifierSet = dbIdentifierSetForPK
                      commitIdentifier(identPk)

                      repo.identifiersCache.add(identPk)
                    }
                  }

                }

              }

            }
          }
        }
        // commit the result into the object to pass back
        result.add(0, success)
        result.add(1, errorMessage)
      }

      return result
    } catch (e: Exception) {
      // Any failure, including malformed JSON or a send error, ends in a null return.
      NABLog.e(TAG, "Unable to create identifier set", e)
    }

    return null
  }

  /**
   * Creates identifiers in the given set
   */
  fun createIdentifiers(identifiersList: List<DbIdentifiers>, identifierSet: DbIdentifierSets): Vector<Any>? {

    var errorMessage: String
    var success: Boolean

    val httpHelper2 = HttpHelper2()
    // One JSON object is reused across the loop; its "name" key is overwritten for each
    // identifier.
    val optionsJson = JSONObject()

    errorMessage = ""
    success = false

    var result: Vector<Any>? = null

    for (identifier in identifiersList) {

      // A fresh Vector per identifier; an empty reply leaves it empty.
      result = Vector<Any>()

      try {

        optionsJson.put("name", identifier.name)

        // Both {merchant} and {set} are filled with server ids, so the set must already exist on
        // the server.
        val strUrl = (Vault.getStoreFrontUri() + Vault.getCreateIdentifierUrl()
          .replace("{merchant}", loginApi.currentMerchant?.nabPk.toString())
          .replace("{set}", identifierSet.nabPk.toString()))
        // Each identifier is sent in a separate PUT request.
        val responseString = httpHelper2.send(strUrl, Verb.Put, optionsJson.toString(), generalApi.isTestDrive)

        if (!Validator.isEmpty(responseString)) {

          val responseJson = JSONObject(responseString)


          if (!responseJson.isNull("error_type")) {

            errorMessage = if (!responseJson.isNull("error_message"))
              responseJson.getString("error_type") + " - " + responseJson.getString("error_message")
            else
              responseJson.getString("error_type")
            success = false

          } else if (!responseJson.isNull("error_message")) {

            errorMessage = responseJson.getString("error_message")
            success = false

          } else {

            // it's successful, if the id isn't null, the response should
            // have id, name, and identifiers, create and commit a db object
            if (!responseJson.isNull("id")) {

              success = true

              // Same create-then-update order as for sets: insert the row, attach the server id
              // and set, then update it.
              createDbIdentifier(identifier)
              identifier.nabPk = responseJson.getLong("id")
              identifier.identifierSet = identifierSet
              commitIdentifier(identifier)

            }
          }


          // Commit the result into the object to pass back; only the last
          // identifier's result is returned.
          result.add(0, success)
          result.add(1, errorMessage)

        }

      } catch (e: Exception) {
        NABLog.e(TAG, "Unable to create identifiers", e)
        // Stops at the first failure; identifiers already created on the server and stored locally
        // are kept.
        return null
      }

    }

    // An empty input list returns null because the loop never runs.
    return result

  }

  /**
   * Remove an identifier FROM DB
   */
  fun deleteDbIdentifier(identifier: DbIdentifiers) {

    val helper = generalApi.dbHelper
    try {

      // remove directly, then also by pk
      val daoIdentifiers = helper.identifiersDao
      // First deletes by the entity's id field, then deletes again by matching the _pk column with
      // a DeleteBuilder.
      daoIdentifiers?.delete(identifier)

      var daoIdentifiersBuilder = helper.identifiersDao
      var daoIdBuilder: DeleteBuilder<DbIdentifiers, Long>? = null

      if (daoIdentifiersBuilder != null)
        daoIdBuilder = daoIdentifiersBuilder.deleteBuilder()

      // A null DAO leaves the builder null, and these safe calls make the second delete a no-op.
      daoIdBuilder?.where()?.eq("_pk", identifier.pk)

      daoIdBuilder?.delete()
      // The cache is pruned even when either delete removed nothing.
      repo.identifiersCache.remove(identifier)

    } catch (e: SQLException) {
      NABLog.e(TAG, "Unable to delete identifiers due to SQL error", e)
    }

  }

  /**
   * Remove an identifier set FROM DB, including its identifiers
   */
  fun deleteDbIdentifierSet(set: DbIdentifierSets) {

    val helper = generalApi.dbHelper
    try {
      // remove directly
      val daoIdentifierSets = helper.identifierSetsDao
      // Same two-pass delete as for identifiers: by entity, then by the _pk column.
      daoIdentifierSets?.delete(set)

      var daoSetBuilder = helper.identifierSetsDao
      var daoIdsBuilder: DeleteBuilder<DbIdentifierSets, Long>? = null

      if (daoSetBuilder != null)
        daoIdsBuilder = daoSetBuilder.deleteBuilder()

      daoIdsBuilder?.where()?.eq("_pk", set.pk)

      daoIdsBuilder?.delete()

      repo.identifierSetsCache.remove(set)

      // now any identifiers
      val identifiers = getIdentifiersBySet(set.pk)
      if (identifiers != null) {
        for (ident in identifiers) {
          deleteDbIdentifier(ident)
        }
      }

    } catch (e: SQLException) {
      NABLog.e(TAG, "Unable to delete identifier set due to SQL error", e)
    }

  }

  /**
   * Delete identifiers from the cloud.
   *
   * @param identifiers list of identifiers to be deleted
   */
  fun deleteIdentifier(identifiers: List<DbIdentifiers>): Vector<Any>? {

    var responseJson: JSONObject
    var errorMessage: String
    var success: Boolean

    val httpHelper2 = HttpHelper2()

    errorMessage = ""
    success = false

    var result: Vector<Any>? = null

    for (identifier in identifiers) {

      // Replaced on every pass, including skipped ones, so if the last identifier is skipped the
      // returned Vector is empty. For example, [A with id 12, B with id 0] deletes A and returns
      // an empty Vector.
      result = Vector<Any>()

      // A server id of 0 or -1 means the identifier never reached the server, so no request is
      // sent for it; it is not removed locally either.
      if (identifier.nabPk == 0L || identifier.nabPk == -1L)
        continue

      try {

        val strUrl = (Vault.getStoreFrontUri() + Vault.getDeleteIdentifierUrl()
          .replace("{merchant}", loginApi.currentMerchant?.nabPk.toString())
          .replace("{id}", identifier.nabPk.toString()))
        val responseString = httpHelper2.send(strUrl, Verb.Delete, "", generalApi.isTestDrive)

        if (!Validator.isEmpty(responseString)) {

          responseJson = JSONObject(responseString)
          // The flag is reset per identifier, but the error message carries over from earlier
          // passes until it is overwritten.
          success = false

          if (!responseJson.isNull("error_type")) {

            errorMessage = if (!responseJson.isNull("error_message"))
              responseJson.getString("error_type") + " - " + responseJson.getString("error_message")
            else
              responseJson.getString("error_type")

          } else if (!responseJson.isNull("error_message")) {

            errorMessage = responseJson.getString("error_message")

          } else {

            // commit the thing
            deleteDbIdentifier(identifier)
            success = true

          }
        } else {

          // still commit the thing
          deleteDbIdentifier(identifier)
          success = true
        }

        // commit the results into the object to pass back
        result.add(0, success)
        result.add(1, errorMessage)

      } catch (e: Exception) {
        NABLog.e(TAG, "Unable to delete identifier", e)
        // Identifiers handled before the failure stay deleted on the server and locally.
        return null
      }

    }

    return result

  }

  /**
   * Delete an identifier set, including its identifiers
   */
  fun deleteIdentifierSet(identifierSets: DbIdentifierSets): Vector<Any> {

    var success: Boolean
    var errorMessage: String

    val result = Vector<Any>()
    val httpHelper2 = HttpHelper2()

    success = false
    errorMessage = ""

    // Ids 0 and -1 mark a set never synced; no request is sent and success stays false.
    if (identifierSets.nabPk == -1L || identifierSets.nabPk == 0L) {
      errorMessage = "Identifier not valid"
    } else {

      var canRemoveFromDB = false

      try {

        val strUrl = (Vault.getStoreFrontUri() + Vault.getDeleteIdentifierSetsUrl()
          .replace("{merchant}", loginApi.currentMerchant?.nabPk.toString()).replace("{set}",
            identifierSets.nabPk.toString()))
        val responseString = httpHelper2.send(strUrl, Verb.Delete, "", generalApi.isTestDrive)
        // Set only after send returns; an error field in the reply or an exception clears it
        // again.
        canRemoveFromDB = true

        if (!Validator.isEmpty(responseString)) {

          val responseJson = JSONObject(responseString)

          if (!responseJson.isNull("error_type")) {
            canRemoveFromDB = false
            errorMessage = if (!responseJson.isNull("error_message"))
              responseJson.getString("error_type") + " - " + responseJson.getString("error_message")
            else
              responseJson.getString("error_type")
          } else if (!responseJson.isNull("error_message")) {
            canRemoveFromDB = false
            errorMessage = responseJson.getString("error_message")
          }
        }
      } catch (e: Exception) {
        canRemoveFromDB = false
        NABLog.e(TAG, "Unable to delete identifier set", e)
      }

      try {

        // remove from store front database.
        if (canRemoveFromDB) {
          success = true
          // Local deletion also removes the set's identifiers, from both the database and the
          // cache.
          deleteDbIdentifierSet(identifierSets)
        }
      } catch (e: Exception) {
        NABLog.e(TAG, "Unable to delete identifier set", e)
      }

    }

    // Commit the result to pass back
    result.add(0, success)
    result.add(1, errorMessage)
    return result

  }

  /**
   * Gets all identifier sets from the local database
   */
  fun getDbIdentifierSets(): List<DbIdentifierSets> {

    val helper = generalApi.dbHelper
    try {
      val daoIdentifierSets = helper.identifierSetsDao
      val result = daoIdentifierSets?.queryForAll()
      // A null DAO yields an empty list rather than null.
      return result ?: emptyList()
    } catch (e: SQLException) {
      NABLog.e(TAG, "Unable to access identifier sets due to SQL error", e)
    } catch (e: NullPointerException) {
      NABLog.e(TAG, "Unable to access identifier sets due to NPE error", e)
    }

    // Reached only after a logged exception; callers cannot tell failure from an empty table.
    return ArrayList()
  }

  /**
   * Gets all identifiers from the local database
   *
   * @return DbIdentifiers
   */
  fun getDbIdentifiers(): List<DbIdentifiers> {

    val helper = generalApi.dbHelper
    try {
      val daoIdentifiers = helper.identifiersDao
      val result = daoIdentifiers?.queryForAll()

      // even if it's null maybe we're fresh, fine
      return result ?: emptyList()
    } catch (e: SQLException) {
      NABLog.e(TAG, "Unable to access identifiers due to SQL error", e)
    } catch (e: NullPointerException) {
      NABLog.e(TAG, "Unable to access identifiers due to NPE error", e)
    }

    return ArrayList()
  }

  fun getIdentifierNameByNabPk(pk: Long): String {

    val helper = generalApi.dbHelper
    try {
      val daoIdentifiers = helper.identifiersDao
      val identifiers: List<DbIdentifiers>? = daoIdentifiers?.queryForEq("_nab_pk", pk)
      // get(0) throws on an empty list, and name!! throws on a null name; the catch below turns
      // both into "".
      val identifier = identifiers?.get(0)

      if (identifier != null)
        return identifier.name!!
    } catch (e: Exception) {
    }

    return ""
  }


  fun getIdentifierSets(): List<DbIdentifierSets> {
    // Returns the repo's list itself, without the read-only wrapper that getIdentifiers adds.
    return repo.identifierSetsCache
  }

  fun getIdentifiers(): List<DbIdentifiers> {
    return Collections.unmodifiableList(repo.identifiersCache)
  }

  fun getIdentifiersBySet(setPk: Long): List<DbIdentifiers>?{

    val helper = generalApi.dbHelper
    try {
      val daoIdentifiers = helper.identifiersDao
      // Matches the foreign-key column that links an identifier to its set's local pk.
      val result = daoIdentifiers?.queryForEq("_identifier_set_id", setPk)
      return result ?: emptyList()
    } catch (e: Exception) {
      NABLog.e(TAG, "Unable to access identifier by set due to SQL error", e)
    }

    // Null only after an exception, unlike the empty list for a set with no identifiers.
    return null
  }

  fun getSetByPk(pk: Long): DbIdentifierSets? {
    var set: DbIdentifierSets? = null
    try {
      // Scans the cache without stopping, so with duplicate pks the last match wins.
      if (!repo.identifierSetsCache.isEmpty()) {
        for (ident in repo.identifierSetsCache) {
          if (ident.pk == pk)
            set = ident
        }
      }

      // Falls back to the database when the cache has no match; that result is not added to the
      // cache.
      if (set == null) {
        val helper = generalApi.dbHelper
        val daoIdentifierSets = helper.identifierSetsDao
        val sets = daoIdentifierSets?.queryForEq("_pk", pk)
        if (sets != null && sets.isNotEmpty())
          set = sets[0]
      }
    } catch (e: Exception) {
      NABLog.e(TAG, "Unable to get set by PK", e)
    }

    return set
  }

  /**
   * Delegates to the repo as a suspending call, so it must be called from a coroutine.
   */
  suspend fun getTicketIdentifierSets() =
    repo.getTicketIdentifierSets()
  

  fun newIdentifier(name: String?): DbIdentifiers {
    return DbIdentifiers(name)
  }

  /**
   * Only constructs the entity; nothing is saved until it is created in the database.
   */
  fun newIdentifier(name: String?, set: DbIdentifierSets?): DbIdentifiers {
    return DbIdentifiers(name, set)
  }

  /**
   * Removes all locally stored identifiers and identifierSets
   *
   */
  fun removeAllDbIdentifiersAndSets() {

    val helper = generalApi.dbHelper
    try {
      val daoIdentifiers = helper.identifiersDao
      // Deletes by the cached entities, identifiers before sets, so database rows missing from the
      // caches stay.
      daoIdentifiers?.delete(repo.identifiersCache)

      val daoSets = helper.identifierSetsDao
      daoSets?.delete(repo.identifierSetsCache)

      // Cleared only after both deletes succeed; an exception leaves the caches intact.
      repo.identifierSetsCache.clear()
      repo.identifiersCache.clear()

    } catch (e: SQLException) {
      NABLog.e(TAG, "Unable to remove identifiers due to SQL error", e)
    } catch (e: NullPointerException) {
      NABLog.e(TAG, "Unable to commit identifiers due to NPE error", e)
    }

  }

  fun setUpIdentifierSets(){
    // Delegates to the repo to load identifier sets from disk.
    repo.loadTicketIdentifierSetsFromDisk()
  }

  /**
   * Updates an identifier set and commits it locally
   */
  fun updateIdentifierSet(identifierSet: DbIdentifierSets): Vector<Any>? {

    var success: Boolean
    var errorMessage: String

    try {

      val result = Vector<Any>()

      success = false
      errorMessage = ""

      val httpHelper2 = HttpHelper2()
      val optionsJson = JSONObject()
      // The name is nested under a "set" key, unlike the create request where it is top-level; an
      // empty name sends an empty object.
      val setOptionsJson = JSONObject()

      val name = identifierSet.name

      if (name != null && name.length > 0) {

        setOptionsJson.put("name", Util.convertAccentCharacters(identifierSet.name))
        optionsJson.put("set", setOptionsJson)
      }

      val strUrl = (Vault.getStoreFrontUri() + Vault.getUpdateIdentifierSetsUrl()
        .replace("{merchant}", loginApi.currentMerchant?.nabPk.toString())
        .replace("{set}", identifierSet.nabPk.toString()))
      // Sent as PATCH with the set's server id in the URL.
      val responseString = httpHelper2.send(strUrl, Verb.Patch, optionsJson.toString(), generalApi.isTestDrive)
      if (!Validator.isEmpty(responseString)) {

        val responseJson = JSONObject(responseString)

        if (!responseJson.isNull("error_type")) {

          errorMessage = if (!responseJson.isNull("error_message"))
            responseJson.getString("error_type") + " - " + responseJson.getString("error_message")
          else
            responseJson.getString("error_type")

        } else if (!responseJson.isNull("error_message")) {

          errorMessage = responseJson.getString("error_message")

        } else {

          // it's successful, if the id isn't null, the response should
          // have id, name, commit it
          if (!responseJson.isNull("id")) {

            success = true
            // Commits the caller's object as passed, without copying any fields from the reply.
            commitIdentifierSet(identifierSet)
          }
        }

        // commit into the object, to pass back
        result.add(0, success)
        result.add(1, errorMessage)
      }

      // An empty reply returns an empty Vector.
      return result

    } catch (e: Exception) {
      NABLog.e(TAG, "Unable to update identifier set", e)
    }

    return null
  }

  companion object {

    /**
     * The constant TAG.
     */
    private val TAG = IdentifierSetsApi::class.java.simpleName
  }
}
