/*
 * Runs sign-in for the app and keeps track of who is signed in, for which merchant and with which
 * role. logInUserAccount gets a login JWT through requestJWTToken, calls the login endpoint, and
 * creates or loads the local user through initializeUserAccount. It then downloads the user's
 * merchants, saves each active one through createOrUpdateMerchantAccount and collects them in
 * accounts; logInMerchantAccount then makes one of them current and saves its keys to
 * SharedPreferences. The current user, merchant and relation are cached in backing fields that the
 * lazy getters refill from the saved keys, and logOut clears both the fields and the keys. A Timer
 * started in init refreshes the JWT every TOKEN_REFRESH_TIME_MILLIS while someone is signed in;
 * two-factor steps, terms acceptance, test drive and re-encryption of stored secrets use the same
 * state.
 */
package com.jalrorex.api

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebStorage
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.model.DbMerchantAccount
import com.jalrorex.api.model.DbMerchantUserRelation
import com.jalrorex.api.model.DbUserAccount
import com.jalrorex.api.model.MerchantAccount
import com.jalrorex.api.notice.interfaces.NoticeApi
import com.jalrorex.api.security.interfaces.EncryptionService
import com.jalrorex.api.security.util.EncryptionUtil
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.auth.PACredentialManager
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.data.interfaces.ConnectedReaderCapabilities
import com.jalrorex.data.interfaces.LocationProvider
import com.jalrorex.data.network.retrofit.DeviceServiceApi
import com.jalrorex.data.util.JWTManager
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.common.Processor
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.common.toProcessor
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.ext.isNullOrEmptyValue
import com.jalrorex.domain.interfaces.ILogoutController
import com.jalrorex.domain.interfaces.UserLoginComponent
import com.jalrorex.domain.login.LoginResult
import com.jalrorex.domain.login.LoginResultBundle
import com.jalrorex.domain.login.TwoFactorActions
import com.jalrorex.domain.login.UserRole
import com.jalrorex.domain.settings.SettingKey
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.VersionUtil
import java.math.BigDecimal
import java.sql.SQLException
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * generalApi supplies the database helper and the test-drive flag, encryptionUtil re-encrypts
 * stored secrets, and locationProvider gives the location used for the login URL, the last-4
 * request body and tax lookups. Everything else comes from Koin through inject() or get(), so a
 * Koin context must be running before any injected member is first read. The init block at the
 * bottom starts the JWT refresh timer as soon as an instance exists.
 */
class LoginApi(
    private val generalApi: GeneralApi,
    private val encryptionUtil: EncryptionUtil,
    private val locationProvider: LocationProvider
) : KoinComponent,
    MerchantIdProvider, UserLoginComponent {
    /**
     * Cache behind currentUser, public for tests. The getter reuses it only while its nabPk
     * differs from DEFAULT_ID, so writing an account with nabPk DEFAULT_ID here doesn't stop the
     * getter from querying the database again.
     */
    @VisibleForTesting
    var _currentUserAccount: DbUserAccount? = null

    /**
     * Cache behind currentMerchant, filled lazily from the saved merchant key or from the
     * test-drive merchant. currentMerchantUserRelation reads this field and not the getter, so it
     * only finds a relation after something has loaded the merchant.
     */
    @VisibleForTesting
    var _currentMerchant: DbMerchantAccount? = null

    /**
     * Cached relation row between the current user and merchant. Once it is non-null it is
     * returned unchanged until logInMerchantAccount or logOut sets it back to null.
     */
    private var _currentMerchantRelation: DbMerchantUserRelation? = null

    /**
     * These are resolved on first use. The role getters call logoutController when no relation can
     * be found.
     */
    private val logoutController: ILogoutController by inject()
    private val cloudMessagingToken: CloudMessagingToken by inject()
    internal val updateCloudMessagingToken: UpdateCloudMessagingToken by inject()
    /**
     * Holds the login JWT, its expiry and its user id. requestJWTToken and logInUserAccount store
     * into it; failed token requests, clearUserCredentialsAndJWTInfo and logOut (only when a PA
     * proxy token exists) clear it.
     */
    private val jwtHelper: JWTManager by inject()
    private val credentialHelper: PACredentialManager by inject()

    /**
     * Active merchant accounts from the latest logInUserAccount, in server order. It is emptied
     * before each accounts fetch, by setUpGlobalTestDrive and by logOut. getMerchantAccounts
     * returns a sorted copy of it.
     */
    @VisibleForTesting
    val accounts = ArrayList<MerchantAccount>()

    /**
     * Recomputed from the saved processor on every logInMerchantAccount and passed on to the
     * connected reader there. It stays true until a merchant is logged in.
     */
    @get:JvmName("getIsProcessorEmvCapable")
    var isProcessorEmvCapable = true
        private set
    /**
     * Last server error text. requestJWTToken sets it to the reply's reason or to empty,
     * logInUserAccount sets it to error_message, and setup2FAuth sets it to message.
     * logInUserAccount empties it at the start of each attempt.
     */
    var responseErrorMessage = ""
        private set
    internal val settingsApi: SettingsApi by inject()
    /**
     * Only the catch in initializeUserAccount assigns it, and nothing in this class sets it back
     * to false, so once true it stays true for the life of this instance.
     */
    var isDatabaseOutOfSync = false // set when the user account can't be initialized
        private set
    private val sharedPreferences: SharedPreferences by inject()
    val dispatchers: CoroutineDispatchers by inject()

    /**
     * Terms id from the last getTermsAndConditionsInfo reply. submitTermsAndConditionsAcceptance
     * puts it in the {tcid} slot, so that check must run first; otherwise the slot is filled with
     * an empty string.
     */
    private var activeTCID = ""
    private var mTermsConditionsVerbiage = ""

    /**
     * Set by getTermsAndConditionsInfo: true when the terms endpoint returns an empty body, false
     * when it returns any content.
     */
    var isTCAccepted = false

    /**
     * The only assignment in this class is the reset to "" in clearName during logOut; other
     * values must be set by callers.
     */
    var currentUserFirstName = ""
    var currentUserLastName = ""

    /**
     * Upgrade hints from the last successful requestJWTToken. They are read with
     * optBoolean/optString, so missing keys give false and "". They are separate from the
     * targetAppVersion fields that logInUserAccount writes into its result bundle.
     */
    var forceUpgrade = false
        private set
    var upgradeVersion = ""
        private set
    var upgradeVersionCode = ""
        private set
    /**
     * Set to true at the end of logInMerchantAccount and back to false by logOut.
     * isUserLoggedInWithFlag combines it with the credential and merchant checks.
     */
    private var isLoggedIn = false

    private fun clearName() {
        currentUserFirstName = ""
        currentUserLastName = ""
    }

    /**
     * Returns every user row, or null when the query throws SQLException. migratePIN treats null
     * the same as an empty table.
     */
    private fun getAllUsers(): List<DbUserAccount>? {
        val dbHelper = generalApi.dbHelper
        return try {
            dbHelper.userAccountDao.queryForAll()
        } catch (throwable: SQLException) {
            NABLog.e("getAllUsers", throwable)
            null
        }
    }

    /**
     * These two pass true to the credential helper, unlike the storedUserName/storedPassword
     * getters. JWTTimerTask uses this pair when no JWT is stored.
     */
    private fun getDecryptedPassword(): String? {
        return credentialHelper.getStoredPassword(true)
    }

    private fun getDecryptedUserName(): String? {
        return credentialHelper.getStoredUserName(true)
    }

    /**
     * Looks up a merchant by server key (_nab_pk), not by local pk. The first match wins, and an
     * SQL error gives null, the same as no match.
     */
    private fun getDbMerchantAccount(nabPk: Long): DbMerchantAccount? {
        val dbHelper = generalApi.dbHelper
        return try {
            val merchantAccountDao = dbHelper.merchantAccountDao
            val preparedQuery = merchantAccountDao.queryBuilder().where()
                .eq("_nab_pk", nabPk).prepare()

            merchantAccountDao.queryForFirst(preparedQuery)

        } catch (e: SQLException) {
            NABLog.e("getDBMerchantAccount", e)
            null
        }
    }

    /**
     * Uses the template with location placeholders when a location is given. {lat} and {long} are
     * filled only when the template contains both. {by_pass_token} is always replaced with the
     * boolean's text, so true becomes the literal "true". The caller adds the storefront base URI
     * in front.
     */
    @VisibleForTesting
    public fun getLoginUrl(location: Location?, bypassToken: Boolean = false): String {
        var loginUrlTemplate = if (location != null) {
            Vault.getLoginUrlWithLoc()
        } else {
            Vault.getLoginUrl()
        }

        if (loginUrlTemplate.contains("{lat}") && loginUrlTemplate.contains("{long}")) {
            loginUrlTemplate = loginUrlTemplate.replace("{lat}", location?.latitude.toString())
            loginUrlTemplate = loginUrlTemplate.replace("{long}", location?.longitude.toString())
        }
        return loginUrlTemplate.replace("{by_pass_token}", bypassToken.toString())
    }

    /**
     * Re-encrypts each stored user PIN in place from the old service to the new one, skipping the
     * test-drive user and users with no PIN. A user counts as migrated only when the new value is
     * non-empty and the update touches exactly one row. An exception ends the loop and is only
     * logged, so users after it keep their old PIN.
     */
    private fun migratePIN(
        oldEncryptionAlgorithm: EncryptionService,
        newEncryptionAlgorithm: EncryptionService
    ): Boolean {
        NABLog.d(TAG, "migratePIN")
        var migratePINOK = true
        try {
            val listOfUsers = getAllUsers()
            if (listOfUsers != null && listOfUsers.isNotEmpty()) {
                val generalDao = generalApi.dbHelper
                for (user: DbUserAccount in listOfUsers) {
                    if (user.pk == Vault.getTestDriveUserPk()) {
                        continue
                    }
                    val oldPIN = user.pin ?: ""
                    if (isNotNullAndNotEmpty(oldPIN)) {
                        val newPIN = encryptionUtil.migrateEncryptedData(
                            oldPIN,
                            oldEncryptionAlgorithm,
                            newEncryptionAlgorithm
                        )
                        if (isNotNullAndNotEmpty(newPIN)) {
                            user.pin = newPIN
                            migratePINOK = generalDao.userAccountDao.update(user) == 1
                        } else {
                            migratePINOK = false
                        }
                    }
                }
            }
        } catch (throwable: Exception) {
            NABLog.e("enc data migration error ", throwable)
        }
        NABLog.d(TAG, "migratePIN $migratePINOK")
        return migratePINOK
    }

    /**
     * Re-encrypts the stored username and password as a pair. Both must come out non-empty before
     * anything is written: a stored username with an empty password leaves newPassword as "", so
     * the result is false and the old pair stays. With no stored credentials nothing runs and the
     * result is true.
     */
    private fun migrateUserCredentials(
        oldEncryptionAlgorithm: EncryptionService,
        newEncryptionAlgorithm: EncryptionService
    ): Boolean {
        NABLog.d(TAG, "migrateUserCredentials")
        var migrateCreditialsOK = true
        try {
            if (isUserCredentialsAvailable()) {
                // Reads through the no-argument getters, so migrateEncryptedData receives the
                // values in that form and not what getDecryptedUserName/getDecryptedPassword
                // return.
                val oldUsername = storedUserName ?: ""
                val oldPassword = storedPassword ?: ""
                var newUsername = ""
                var newPassword = ""
                if (isNotNullAndNotEmpty(oldUsername)) {
                    newUsername = encryptionUtil.migrateEncryptedData(
                        oldUsername, oldEncryptionAlgorithm, newEncryptionAlgorithm
                    )
                    NABLog.d(TAG, "newEncUserName migrated " + (newUsername.isNotEmpty()))
                }
                if (isNotNullAndNotEmpty(oldPassword)) {
                    newPassword = encryptionUtil.migrateEncryptedData(
                        oldPassword, oldEncryptionAlgorithm, newEncryptionAlgorithm
                    )
                    NABLog.d(TAG, "newEncPassword migrated " + (newPassword.isNotEmpty()))
                }
                if (isNullOrEmptyValue(newUsername) || isNullOrEmptyValue(newPassword)) {
                    migrateCreditialsOK = false
                } else {
                    credentialHelper.storeUserCredentials(newUsername, newPassword, false)
                }
            }
        } catch (throwable: Exception) {
            NABLog.e("enc data migration error ", throwable)
        }
        NABLog.d(TAG, "migrateUserCredentials $migrateCreditialsOK")
        return migrateCreditialsOK
    }

    /**
     * Stored as text because it is spliced into the submit URL.
     */
    private fun setActiveTCID(id: Long) {
        activeTCID = id.toString()
    }

    /**
     * Reads the processor from preferences, so it reflects what logInMerchantAccount has just
     * written; apply updates the in-memory preferences at once. If that write was skipped, the
     * previously saved processor is used.
     */
    private fun setIsProcessorEmvCapable() {
        isProcessorEmvCapable = Validator.checkProcessorEmvCapability(storedProcessor)
    }

    private fun setTCVerbiage(verbiage: String) {
        mTermsConditionsVerbiage = verbiage
    }

    /** The terms and conditions text loaded with the pending terms check (HTML). */
    fun getTCVerbiage(): String = mTermsConditionsVerbiage

    /**
     * Saves the server's first_login flag; firstLogin reads it back with false as the default.
     */
    private fun storeFirstLogin(firstLogin: Boolean) {
        storeFirstLoginSharedPref(firstLogin)
    }

    private fun storeFirstLoginSharedPref(firstLogin: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(PREFERENCE_KEY_FIRST_LOGIN, firstLogin)
        editor.apply()
    }

    /**
     * Removes only the stored username and password through the credential helper; the login JWT
     * is kept (see clearUserCredentialsAndJWTInfo).
     */
    fun clearUserCredentials() {
        NABLog.d(TAG, "clearUserCredentials")
        credentialHelper.clearUserCredentials()
    }

    fun clearUserCredentialsAndJWTInfo() {
        NABLog.d(TAG, "clearUserCredentials")
        clearUserCredentials()
        jwtHelper.clearLoginJWT()
    }

    /**
     * Deletes all Web Storage data held by the app's WebViews, for every origin. Any exception is
     * logged and swallowed, so logOut carries on.
     */
    @VisibleForTesting
    fun clearWebViewCache() {
        NABLog.d(TAG, "clearWebViewCache")
        try {
            WebStorage.getInstance().deleteAllData()
        } catch (e: Exception) {
            NABLog.e("clearWebViewCache", e)
        }
    }

    /**
     * Inserts or updates a merchant row keyed by mid, makes sure the current user has a relation
     * with the given role, and returns a MerchantAccount built from the stored row plus the
     * passed-in details. A new mid creates both rows. A known mid updates dba, nabPk and the three
     * feature flags, then replaces the relation if its role differs. It returns null on
     * SQLException or, for a known mid, when there is no current user.
     */
    @VisibleForTesting
    fun createOrUpdateMerchantAccount(merchantAccount: MerchantAccount): MerchantAccount? {
        val dbHelper = generalApi.dbHelper
        var dbMerchantAccount: DbMerchantAccount? = null
        var dbMerchantUserRelation: DbMerchantUserRelation?

        return try {
            val dbMerchantAccountDAO = dbHelper.merchantAccountDao
            val dbMerchantUserRelationDAO = dbHelper.merchantUserRelationDao
            val preparedQuery = dbMerchantAccountDAO.queryBuilder().where()
                .eq("_mid", merchantAccount.mid).prepare()

            dbMerchantAccount = dbMerchantAccountDAO.queryForFirst(preparedQuery)

            // New merchant: the account row and the relation are both created, and the relation
            // takes the user from currentUser, which may itself query the database.
            if (dbMerchantAccount == null) {
                dbMerchantAccount = DbMerchantAccount(merchantAccount)
                dbMerchantAccountDAO.create(dbMerchantAccount)

                dbMerchantUserRelation =
                    DbMerchantUserRelation(dbMerchantAccount, currentUser, merchantAccount.role)
                dbMerchantUserRelationDAO.create(dbMerchantUserRelation)

                MerchantAccount(
                    dbMerchantAccount,
                    dbMerchantUserRelation.userRole,
                    merchantAccount.isActive,
                    merchantAccount.processor,
                    merchantAccount.firstName,
                    merchantAccount.lastName,
                    merchantAccount.address1,
                    merchantAccount.address2,
                    merchantAccount.phone,
                    merchantAccount.email,
                    merchantAccount.twoFAPhone,
                    merchantAccount.companyName,
                    merchantAccount.companyAddress1,
                    merchantAccount.companyAddress2,
                    merchantAccount.isHomebase,
                    merchantAccount.isHbt,
                    merchantAccount.isSalido
                )
            } else {
                dbMerchantAccount.dba = merchantAccount.dba
                dbMerchantAccount.nabPk = merchantAccount.nabPk
                dbMerchantAccount.isHomebase = merchantAccount.isHomebase
                dbMerchantAccount.isHbt = merchantAccount.isHbt
                dbMerchantAccount.isSalido = merchantAccount.isSalido

                // The save and the relation work run only when a current user exists; without one,
                // the field edits above are never written and null is returned.
                val user = currentUser
                if (user != null) {
                    dbMerchantAccountDAO.update(dbMerchantAccount)
                    val userRoleQuery = dbMerchantUserRelationDAO.queryBuilder().where()
                        .eq("_merchant_reference_id", dbMerchantAccount.pk).and()
                        .eq("_user_reference_id", user.pk).prepare()

                    dbMerchantUserRelation =
                        dbMerchantUserRelationDAO.queryForFirst(userRoleQuery)
                    // A relation whose role has changed is deleted and rebuilt rather than edited.
                    // For example, a stored ROLE_MANAGER with an incoming ROLE_OWNER ends up as a
                    // newly created ROLE_OWNER relation.
                    if (dbMerchantUserRelation?.userRole != merchantAccount.role) {
                        dbMerchantUserRelationDAO.delete(dbMerchantUserRelation)
                        dbMerchantUserRelation = null
                    }

                    if (dbMerchantUserRelation == null) {
                        dbMerchantUserRelation = DbMerchantUserRelation(
                            dbMerchantAccount,
                            user,
                            merchantAccount.role
                        )
                        dbMerchantUserRelationDAO.create(dbMerchantUserRelation)
                    }

                    return MerchantAccount(
                        dbMerchantAccount,
                        dbMerchantUserRelation.userRole,
                        merchantAccount.isActive,
                        merchantAccount.processor,
                        merchantAccount.firstName,
                        merchantAccount.lastName,
                        merchantAccount.address1,
                        merchantAccount.address2,
                        merchantAccount.phone,
                        merchantAccount.email,
                        merchantAccount.twoFAPhone,
                        merchantAccount.companyName,
                        merchantAccount.companyAddress1,
                        merchantAccount.companyAddress2,
                        merchantAccount.isHomebase,
                        merchantAccount.isHbt,
                        merchantAccount.isSalido
                    )
                } else {
                    NABLog.e(TAG, "currentUser is null in createOrUpdateMerchantAccount")
                    return null
                }
            }
        } catch (throwable: SQLException) {
            NABLog.e("createOrUpdateMerchantAccount", throwable)
            return null
        }
    }

    /**
     * Lazy getter. In test drive it loads the fixed test-drive merchant pk; otherwise it loads the
     * pk saved under merchant_pk, or DEFAULT_ID if none is saved. A missing row leaves the cache
     * null, so every read repeats the query. Errors are logged and also give null.
     */
    val currentMerchant: DbMerchantAccount?
        get() {
            if (_currentMerchant == null) {
                val merchantAccountDao = generalApi.dbHelper.merchantAccountDao
                try {
                    _currentMerchant =
                        if (generalApi.isTestDrive) merchantAccountDao.queryForId(Vault.getTestDriveMerchantPk()) else merchantAccountDao.queryForId(
                            sharedPreferences.getLong(
                                PREFERENCE_KEY_MERCHANT_PK,
                                DEFAULT_ID
                            )
                        )
                } catch (throwable: Exception) {
                    NABLog.e("Failed to retrieve current merchant from db", throwable, true)
                }
            }
            return _currentMerchant
        }

    /**
     * Server key of the current merchant, or DEFAULT_ID (-1) when there is none;
     * isCurrentMerchantNabPKExist compares against that value.
     */
    val currentMerchantNabPk: Long
        get() = currentMerchant?.nabPk ?: DEFAULT_ID

    /**
     * Matches the current merchant against accounts by nabPk. It is empty until logInUserAccount
     * has filled the list, and again after logOut.
     */
    fun getCurrentMerchantName(): String {
        currentMerchant?.let {
            return accounts.find { merchant -> merchant.nabPk == it.nabPk }?.nameWithLastNameInitial
                ?: ""
        }
        return ""
    }

    /**
     * Cached once found. The query needs both _currentUserAccount and _currentMerchant to be
     * loaded already, because it reads the backing fields rather than the lazy getters. If either
     * is unset, it returns null without touching the database.
     */
    val currentMerchantUserRelation: DbMerchantUserRelation?
        get() {
            if (_currentMerchantRelation != null) {
                return _currentMerchantRelation
            }
            val dbHelper = generalApi.dbHelper
            try {
                val merchantUserRelationDao = dbHelper.merchantUserRelationDao
                val user = _currentUserAccount
                val merchant = _currentMerchant
                if (user != null && merchant != null) {
                    val queryBuilderForDbMerchantUserRelation =
                        merchantUserRelationDao.queryBuilder()
                    _currentMerchantRelation = merchantUserRelationDao.queryForFirst(
                        queryBuilderForDbMerchantUserRelation.where()
                            .eq("_user_reference_id", user.pk).and()
                            .eq("_merchant_reference_id", merchant.pk).prepare()
                    )
                }
            } catch (throwable: Exception) {
                NABLog.e("getCurrentMerchantUserRelation", throwable)
            }
            return _currentMerchantRelation
        }

    /**
     * Reuses the cached account only when its nabPk isn't DEFAULT_ID. An account with nabPk
     * DEFAULT_ID (what isTestDriveUser calls a test-drive user) is therefore reloaded on every
     * read. In test drive it loads the fixed test-drive pk, otherwise the pk saved under user_pk.
     * On an exception it returns the previous cached value.
     */
    val currentUser: DbUserAccount?
        get() {
            if (_currentUserAccount != null && _currentUserAccount!!.nabPk != DEFAULT_ID) {
                return _currentUserAccount
            }
            val dbHelper = generalApi.dbHelper
            return try {
                _currentUserAccount = if (generalApi.isTestDrive) {
                    dbHelper.userAccountDao.queryForId(Vault.getTestDriveUserPk())
                } else {
                    dbHelper.userAccountDao.queryForId(
                        sharedPreferences.getLong(
                            PREFERENCE_KEY_USER_PK,
                            DEFAULT_ID
                        )
                    )
                }
                _currentUserAccount
            } catch (throwable: Exception) {
                NABLog.breadcrumb("Failed to fetch User from DB: " + throwable.message)
                NABLog.e("getCurrentUser", throwable)
                _currentUserAccount
            }
        }

    /**
     * Only answers under the LOGIN_USE_DEFAULT or LOGIN_USE_LAST login setting. The role attached
     * comes from the relation for the current merchant, not from a lookup for the default merchant
     * itself. With no current user or relation the result is null.
     */
    val defaultMerchantAccount: MerchantAccount?
        get() {
            val loginSetting = settingsApi.getLoginSetting(currentUser)
            if (loginSetting == SettingKey.LOGIN_USE_DEFAULT || loginSetting == SettingKey.LOGIN_USE_LAST) {
                val userAccount = currentUser
                val userRole = currentMerchantUserRelation
                return if (userAccount != null && userRole != null) {
                    val account = userAccount.defaultMerchantAccount
                    if (account != null) {
                        MerchantAccount(account, userRole.userRole)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            return null
        }

    /**
     * True for owner, admin, manager or cashier (ROLE_SUB); reporter and staff are excluded. Each
     * role getter it reads requests a logout when no relation exists.
     */
    val doesMerchantHaveOfflineTransactionPermissions: Boolean
        get() {
            return isMerchantOwner || isMerchantAdmin || isMerchantManager || isMerchantCashier
        }

    /**
     * Persisted across app restarts. incrementErrorCounterDuringLogin adds one and
     * resetErrorCountDuringLogin sets it to 0.
     */
    val errorCounterDuringLogin: Int
        get() = sharedPreferences.getInt(PREFERENCE_KEY_ERROR_COUNTER_DURING_LOGIN, 0)

    val firstLogin: Boolean
        get() {
            return sharedPreferences.getBoolean(
                PREFERENCE_KEY_FIRST_LOGIN,
                false
            )
        }

    /**
     * All the role getters follow the same pattern. When there is no current relation, each logs a
     * breadcrumb, asks logoutController to log out (passing false) and returns false. Otherwise
     * each compares the relation's role with one UserRole. Reading any of them can therefore
     * trigger a logout as a side effect.
     */
    @get:JvmName("getIsMerchantAdmin")
    val isMerchantAdmin: Boolean
        get() {
            val merchantUserRelation = currentMerchantUserRelation
            if (merchantUserRelation == null) {
                NABLog.breadcrumb("Force Logout due to currentMerchantUserRelation is null")
                logoutController.loginApiLogout(false)
                return false
            }
            val userRole = currentMerchantUserRelation?.userRole
            return userRole == UserRole.ROLE_ADMIN
        }

    /**
     * This class treats ROLE_SUB as the cashier role; the same forced-logout rule as
     * isMerchantAdmin applies.
     */
    @get:JvmName("getIsMerchantCashier")
    val isMerchantCashier: Boolean
        get() {
            val merchantUserRelation = currentMerchantUserRelation
            if (merchantUserRelation == null) {
                NABLog.breadcrumb("Force Logout due to currentMerchantUserRelation is null")
                logoutController.loginApiLogout(false)
                return false
            }
            val userRole = currentMerchantUserRelation?.userRole
            return userRole == UserRole.ROLE_SUB
        }

    /**
     * Compares against ROLE_MANAGER, with the same forced-logout rule.
     */
    @get:JvmName("getIsMerchantManager")
    val isMerchantManager: Boolean
        get() {
            val merchantUserRelation = currentMerchantUserRelation
            if (merchantUserRelation == null) {
                NABLog.breadcrumb("Force Logout due to currentMerchantUserRelation is null")
                logoutController.loginApiLogout(false)
                return false
            }
            val userRole = currentMerchantUserRelation?.userRole
            return userRole == UserRole.ROLE_MANAGER
        }

    /**
     * Compares against ROLE_OWNER, with the same forced-logout rule.
     */
    @get:JvmName("getIsMerchantOwner")
    val isMerchantOwner: Boolean
        get() {
            val merchantUserRelation = currentMerchantUserRelation
            if (merchantUserRelation == null) {
                NABLog.breadcrumb("Force Logout due to currentMerchantUserRelation is null")
                logoutController.loginApiLogout(false)
                return false
            }
            val userRole = currentMerchantUserRelation?.userRole
            return userRole == UserRole.ROLE_OWNER
        }

    /**
     * Short-circuits left to right: when the owner getter is true, the admin getter isn't read.
     */
    @get:JvmName("getIsMerchantOwnerOrAdmin")
    val isMerchantOwnerOrAdmin: Boolean
        get() = isMerchantOwner || isMerchantAdmin

    @get:JvmName("getIsMerchantOwnerOrAdminOrManager")
    val isMerchantOwnerOrAdminOrManager: Boolean
        get() = isMerchantOwner || isMerchantAdmin || isMerchantManager

    /**
     * Compares against ROLE_REPORT, with the same forced-logout rule.
     */
    @get:JvmName("getIsMerchantReporter")
    val isMerchantReporter: Boolean
        get() {
            val merchantUserRelation = currentMerchantUserRelation
            if (merchantUserRelation == null) {
                NABLog.breadcrumb("Force Logout due to currentMerchantUserRelation is null")
                logoutController.loginApiLogout(false)
                return false
            }
            val userRole = currentMerchantUserRelation?.userRole
            return userRole == UserRole.ROLE_REPORT
        }

    /**
     * Compares against ROLE_STAFF, with the same forced-logout rule.
     */
    @get:JvmName("getIsMerchantStaff")
    val isMerchantStaff: Boolean
        get() {
            val merchantUserRelation = currentMerchantUserRelation
            if (merchantUserRelation == null) {
                NABLog.breadcrumb("Force Logout due to currentMerchantUserRelation is null")
                logoutController.loginApiLogout(false)
                return false
            }
            val userRole = currentMerchantUserRelation?.userRole
            return userRole == UserRole.ROLE_STAFF
        }

    /**
     * Builds a MerchantAccount from the current merchant row and the relation's role, and returns
     * null when either is missing. merchantMid, merchantNabPk and the loggedInMerchant* getters
     * all derive from it.
     */
    val loggedInMerchant: MerchantAccount?
        get() {
            val dbMerchantAccount = currentMerchant
            val dbMerchantUserRelation = currentMerchantUserRelation
            return if (dbMerchantAccount != null && dbMerchantUserRelation != null) {
                MerchantAccount(dbMerchantAccount, dbMerchantUserRelation.userRole)
            } else null
        }

    /**
     * Returns "" without a merchant and a relation, the literal "test" for a test-drive user, and
     * otherwise the merchant's dba. isTestDriveUser throws NabException when there is no current
     * user; that is caught here and also gives "".
     */
    val loggedInMerchantDBA: String
        get() {
            if (currentMerchant == null || currentMerchantUserRelation == null) {
                return ""
            } else {
                try {
                    if (isTestDriveUser) {
                        return "test"
                    } else {
                        loggedInMerchant?.let {
                            return it.dba ?: ""
                        }
                    }
                } catch (throwable: NabException) {
                    NABLog.e(TAG, throwable)
                }
                return ""
            }
        }

    /**
     * DEFAULT_ID and "" are the values these getters return when nobody is logged in; the
     * isLoggedInMerchant*Exist getters test for exactly those values.
     */
    val loggedInMerchantDBId: Long
        get() {
            val merchantAccount = loggedInMerchant
            return merchantAccount?.pk ?: DEFAULT_ID
        }

    val loggedInMerchantId: String
        get() {
            val merchantAccount = loggedInMerchant
            return merchantAccount?.mid ?: ""
        }

    val loggedInMerchantNabPk: Long
        get() {
            val merchantAccount = loggedInMerchant
            return merchantAccount?.nabPk ?: DEFAULT_ID
        }

    /**
     * Local row pk of the user, unlike loggedInUserId below, which is the server key (nabPk).
     */
    public fun getLoggedInUserDBId(): Long {
        return currentUser?.pk ?: return DEFAULT_ID
    }

    val loggedInUserId: Long
        get() = currentUser?.nabPk ?: DEFAULT_ID

    fun getLoggedInUserName(): String {
        currentUser?.let {
            return it.userName ?: ""
        }
        return ""
    }

    /**
     * Returns a new sorted list, so callers can't change accounts through it. The order is
     * ascending nabPk: keys 42, 7 and 19 come back as 7, 19, 42.
     */
    fun getMerchantAccounts(): List<MerchantAccount> =
        accounts.sortedBy { it.nabPk }.toList()

    /** The same sorted copy as [getMerchantAccounts], for the callers that read it as a property. */
    @get:JvmName("merchantAccountList")
    val merchantAccounts: List<MerchantAccount>
        get() = getMerchantAccounts()

    /**
     * MerchantIdProvider view of the logged-in merchant; it gives null rather than "" when nobody
     * is logged in.
     */
    override val merchantMid: String?
        get() = loggedInMerchant?.mid

    override val merchantNabPk: Long?
        get() = loggedInMerchant?.nabPk

    /**
     * Uses the helper's no-argument read, unlike getDecryptedPassword, which passes true.
     */
    val storedPassword: String?
        get() {
            return credentialHelper.getStoredPassword()
        }

    /**
     * Parses the processor string written by logInMerchantAccount with toProcessor. A missing key
     * passes null to it.
     */
    val storedProcessor: Processor
        get() {
            val processorString = sharedPreferences.getString(PREFERENCE_KEY_PROCESSOR, null)
            return processorString.toProcessor()
        }

    val storedUserName: String?
        get() {
            return credentialHelper.getStoredUserName()
        }

    /**
     * Asks the server for outstanding terms for the current merchant. An empty body means nothing
     * is pending and sets isTCAccepted. A JSON body without error_type stores its id and HTML text
     * for submitTermsAndConditionsAcceptance and getTCVerbiage. Returns true only in those two
     * cases; a non-JSON body, an error_type, no merchant or any exception all give false.
     */
    fun getTermsAndConditionsInfo(): Boolean {
        try {
            if (currentMerchant != null && currentMerchant?.nabPk != null) {
                //GET TC for Merchant with Id
                val helper = HttpHelper2(this)
                var url = Vault.getStoreFrontUri()
                url += Vault.getTCResultUrl().replace("{id}", currentMerchant?.nabPk.toString())
                val jsonString = helper.send(url, Verb.Get, "", false)
                if (!Validator.isEmpty(jsonString)) {
                    // isTCAccepted is cleared before the body is checked, so an error reply also
                    // leaves it false.
                    isTCAccepted = false
                    if (Validator.isJson(jsonString)) {
                        val jsonResponse = JSONObject(jsonString)
                        if (jsonResponse.isNull("error_type")) {
                            if (!jsonResponse.isNull("id")) {
                                setActiveTCID(jsonResponse.getLong("id"))
                            }
                            if (!jsonResponse.isNull("terms")) {
                                setTCVerbiage(jsonResponse.getString("terms"))
                            }
                        } else {
                            return false
                        }
                    } else {
                        return false
                    }
                } else {
                    isTCAccepted = true
                }
                return true
            } else {
                return false
            }
        } catch (e: Exception) {
            NABLog.e("getT&C", e)
        }
        return false
    }

    /**
     * Uses the owner account's 2FA phone when it has one. Otherwise it falls back to the first
     * account's phone, or "" when that phone is null. first() throws NoSuchElementException on an
     * empty list, so this needs accounts filled by a login.
     */
    val twoFactorPhoneOnFile: String
        get() {
            val owner = accounts.find { it.role == UserRole.ROLE_OWNER }
            owner?.twoFAPhone?.let { return it }
            return accounts.first().twoFAPhone ?: ""
        }

    /**
     * Reads, adds one and writes back: a stored 2 becomes 3. apply writes to disk in the
     * background, but the in-memory value changes at once, so an immediate read already sees 3.
     */
    fun incrementErrorCounterDuringLogin() {
        val editor = sharedPreferences.edit()
        editor.putInt(PREFERENCE_KEY_ERROR_COUNTER_DURING_LOGIN, errorCounterDuringLogin + 1)
        editor.apply()
    }

    /**
     * Finds or creates the local row for the server user id in login.userPk and saves its pk under
     * user_pk. When the user has a default merchant, that merchant becomes the cached current
     * merchant. The cached user is cleared first and set only at the end, so after a failure it
     * stays null for currentUser to reload. Any exception sets isDatabaseOutOfSync and returns
     * false.
     */
    @VisibleForTesting
    fun initializeUserAccount(login: LoginResultBundle, nabPk: String?): Boolean {
        val dbHelper = generalApi.dbHelper
        _currentUserAccount = null

        return try {
            //Find the user in the DB
            val userAccountDao = dbHelper.userAccountDao
            var userAccount: DbUserAccount? = userAccountDao.queryForFirst(
                userAccountDao.queryBuilder()
                    .where()
                    .eq("_nab_pk", login.userPk)
                    .prepare()
            )
            if (userAccount != null) {
                // The existing row is written back without changes.
                userAccountDao.update(userAccount)
            } else {
                //Couldn't find the user in the db, so let's create one
                userAccount = DbUserAccount(login.userPk, nabPk)
                userAccountDao.create(userAccount)
            }
            val editor = sharedPreferences.edit()
            editor.putLong(PREFERENCE_KEY_USER_PK, userAccount.pk)
            editor.apply()
            if (userAccount.defaultMerchantAccount != null) {
                _currentMerchant = userAccount.defaultMerchantAccount
                // The merchant and relation keys are saved only when a relation comes back here;
                // otherwise only the cached merchant changes.
                _currentMerchantRelation = currentMerchantUserRelation
                if (_currentMerchantRelation != null) {
                    val editor = sharedPreferences.edit()
                    editor.putLong(
                        PREFERENCE_KEY_MERCHANT_PK,
                        userAccount.defaultMerchantAccount!!.pk
                    )
                    editor.putLong(
                        PREFERENCE_KEY_MERCHANT_USER_RELATION_PK,
                        _currentMerchantRelation!!.pk
                    )
                    editor.apply()
                }
            }
            _currentUserAccount = userAccount

            true
        } catch (throwable: Exception) {
            NABLog.e(TAG, "initUserAccount", throwable, true)
            isDatabaseOutOfSync = true
            // SQL error or user creation error
            false
        }
    }

    /**
     * Wall-clock milliseconds when requestJWTToken last stored a token; 0 means no token has been
     * fetched this way in this instance.
     */
    private var mJWTTokenRequestTime = 0L

    /**
     * True once a stored token is older than TOKEN_REFRESH_TIME_MILLIS (3,300,000 ms). A token
     * fetched at t = 1,000,000 ms is due at any time after 4,300,000 ms; at 4,000,000 ms the
     * difference is 3,000,000 and the answer is false. Tokens stored from the login response don't
     * set the timestamp.
     */
    fun isJWTTokenReadyForRefresh(): Boolean {
        if (jwtHelper.loginJWTAvailable && mJWTTokenRequestTime != 0L) {
            val currenttime = Calendar.getInstance().timeInMillis
            val diff = currenttime - mJWTTokenRequestTime
            NABLog.d(TAG, "TokenUsedTime $diff")
            return diff > TOKEN_REFRESH_TIME_MILLIS
        }
        return false
    }

    val isCurrentMerchantNabPKExist: Boolean get() = currentMerchantNabPk != DEFAULT_ID

    val isCurrentUserExist: Boolean get() = currentUser != null

    val isLoggedInMerchantExist: Boolean get() = loggedInMerchant != null

    val isLoggedInMerchantIdExist: Boolean get() = loggedInMerchantId.isNotEmpty()

    val isLoggedInMerchantNabPKExist: Boolean get() = loggedInMerchantNabPk != DEFAULT_ID

    /**
     * Checks the fetched account list, not the current relation; an empty list gives false.
     */
    val isOwnerRoleExistsOnUser: Boolean
        get() {
            if (accounts.isEmpty()) return false

            return accounts.any { it.role == UserRole.ROLE_OWNER }
        }

    /**
     * A test-drive user is one whose nabPk equals DEFAULT_ID. When there is no current user, this
     * throws NabException instead of answering; isTestDriveUserExist is the form that doesn't
     * throw.
     */
    val isTestDriveUser: Boolean
        @Throws(NabException::class)
        get() {
            if (!isCurrentUserExist) {
                throw NabException(NabException.ExceptionReason.NO_CURRENT_USER_EXCEPTION)
            }
            return DEFAULT_ID == currentUser!!.nabPk
        }

    val isTestDriveUserExist: Boolean
        get() = isCurrentUserExist && currentUser.let { it != null && DEFAULT_ID == it.nabPk }

    /**
     * Needs a current merchant flagged isHomebase and the time clock setting switched on.
     */
    val isTimeClockAndHomeBaseEnabled: Boolean
        get() {
            val currentMerchant = currentMerchant
            return currentMerchant != null && currentMerchant.isHomebase && settingsApi.timeClockEnabled
        }

    /**
     * Needs stored credentials and a JWT, and the JWT's user id must not be TEST_DRIVE_JWT_UID.
     */
    val isUserCredentialsAndJWTTokenAvailable: Boolean
        get() = isUserCredentialsAvailable() && jwtHelper.loginJWTAvailable && jwtHelper.loginJWTUserId != TEST_DRIVE_JWT_UID

    fun isUserCredentialsAvailable(): Boolean {
        return credentialHelper.isUserCredentialsAvailable()
    }

    /**
     * Since && binds tighter than ||, this reads as credentials || (JWT && non-test-drive uid).
     * Stored credentials alone are enough; a JWT alone counts only when it isn't the test-drive
     * one.
     */
    val isUserCredentialsOrJWTTokenAvailable: Boolean
        get() = isUserCredentialsAvailable() || jwtHelper.loginJWTAvailable && jwtHelper.loginJWTUserId != TEST_DRIVE_JWT_UID

    /**
     * Also needs loggedInMerchant, which means a current merchant and a relation. Exceptions from
     * these lookups count as not logged in.
     */
    override fun isUserLoggedIn(): Boolean {
        return try {
            isUserCredentialsOrJWTTokenAvailable && loggedInMerchant != null
        } catch (t: Exception) {
            NABLog.e("isUserLoggedIn", t)
            false
        }
    }

    /**
     * The test-drive branch ignores credentials: a current user with nabPk DEFAULT_ID is enough.
     */
    fun isUserLoggedInLiveOrTestDrive(): Boolean {
        return try {
            isUserLoggedIn() || isTestDriveUserExist
        } catch (t: Exception) {
            NABLog.e(TAG, "isUserLoggedInLiveOrTestDrive $t")
            false
        }
    }

    /**
     * Stricter than isUserLoggedIn: logInMerchantAccount must also have finished in this instance
     * since the last logOut.
     */
    fun isUserLoggedInWithFlag(): Boolean {
        return isUserLoggedIn() && isLoggedIn
    }

    /**
     * Makes the given account the current merchant. It finds or creates the row by nabPk, finds or
     * creates the user relation, and saves the merchant, user and relation pks plus the processor.
     * It then recomputes EMV capability and creates settings. For a nabPk other than 1 it also
     * refreshes tax rates and initialises the cart. A null argument does nothing. A current user
     * must exist whenever a merchant row is found, because currentUser!! throws otherwise.
     */
    fun logInMerchantAccount(merchantAccount: MerchantAccount?) {
        merchantAccount ?: return
        // The caches are cleared first so that the relation getter can't return the previous
        // merchant's relation.
        _currentMerchant = null
        _currentMerchantRelation = null
        _currentMerchant = getDbMerchantAccount(merchantAccount.nabPk)
        // Not stored yet: createOrUpdateMerchantAccount inserts it and the row is read back by
        // nabPk. A null result leaves no current merchant.
        if (_currentMerchant == null) {
            val newMerchantAccount = createOrUpdateMerchantAccount(merchantAccount)
            _currentMerchant =
                if (newMerchantAccount != null) getDbMerchantAccount(newMerchantAccount.nabPk) else null
        }
        val merchantRelationDao = generalApi.dbHelper.merchantUserRelationDao
        if (_currentMerchant != null) {
            // check if relation exists and get merchant user relation db object
            _currentMerchantRelation = merchantRelationDao.queryForFirst(
                merchantRelationDao.queryBuilder().where()
                    .eq("_merchant_reference_id", _currentMerchant!!.pk).and()
                    .eq("_user_reference_id", currentUser!!.pk).prepare()
            )
        }
        // Creates the relation with the account's role when none was found.
        if (_currentMerchantRelation == null) { // no merchant user relation found
            // add relation in db
            _currentMerchantRelation =
                DbMerchantUserRelation(_currentMerchant, currentUser, merchantAccount.role)
            merchantRelationDao.create(_currentMerchantRelation)
        }
        val processorString =
            merchantAccount.processor?.toString() ?: Processor.NOT_SET.toString()

        // Preferences are written only when all three objects exist. Otherwise a breadcrumb lists
        // the missing ones and the processor isn't saved, which affects setIsProcessorEmvCapable
        // below.
        if (_currentMerchant != null && currentUser != null && _currentMerchantRelation != null) {
            val editor = sharedPreferences.edit()
            editor.putLong(PREFERENCE_KEY_MERCHANT_PK, _currentMerchant!!.pk)
            editor.putLong(PREFERENCE_KEY_USER_PK, currentUser!!.pk)
            editor.putLong(
                PREFERENCE_KEY_MERCHANT_USER_RELATION_PK,
                _currentMerchantRelation!!.pk
            )
            editor.putString(PREFERENCE_KEY_PROCESSOR, processorString)
            editor.apply()
        } else {
            var crashErrorMsg = ""

            if (_currentMerchant == null) {
                crashErrorMsg += "Missing _currentMerchant "
            }
            if (currentUser == null) {
                crashErrorMsg += "Missing currentUser "
            }
            if (_currentMerchantRelation == null) {
                crashErrorMsg += "Missing _currentMerchantRelation "
            }
            NABLog.breadcrumb(crashErrorMsg)
        }

        setIsProcessorEmvCapable()
        settingsApi.createDbSettings(this)
        // Tax rates are updated only when auto tax is enabled and the provider's location is
        // valid. runBlocking holds the calling thread until the update finishes.
        if (merchantAccount.nabPk != 1L) {
            if (settingsApi.taxAutoEnabled && Util.isValidLocation(locationProvider.currentLocation())) {
                val tRService: TaxRateService = get()
                runBlocking { updateTaxRatesFor(tRService) }
            }
            CartApi.init()
        }
        // Under LOGIN_USE_LAST the chosen merchant is saved as the user's default, so
        // defaultMerchantAccount returns it next time.
        if (settingsApi.getLoginSetting(currentUser) == SettingKey.LOGIN_USE_LAST) {
            setDefaultMerchantAccount(merchantAccount)
        }
        NABLog.setUser(merchantAccount.mid, merchantAccount.companyName)

        /**
         * the processor returned is important for determining what emv functions we can perform
         */
        val h = Handler(Looper.getMainLooper())
        // Posted to the main looper, so the reader capability is set on the main thread, after
        // this method has returned.
        h.post {
            get<ConnectedReaderCapabilities>().setProcessorEmvCapability(isProcessorEmvCapable)
        }
        // Set even when the preference write above was skipped.
        isLoggedIn = true
    }

    /**
     * Full sign-in. It gets a JWT and calls the login endpoint; when there is no username, JWT or
     * passcode, it instead posts the last-4 digits to url. It then reads the user and 2FA details,
     * creates the local user, and fetches and stores the user's active merchants into accounts. It
     * doesn't choose a current merchant; that is done by logInMerchantAccount. Only JSONException
     * is caught, as LOGIN_UNSUCCESSFUL; any other exception reaches the caller.
     */
    override fun logInUserAccount(
        username: String?,
        password: String?,
        pinOrPasswordOrLast4: String?,
        url: String?,
        byPassToken: Boolean
    ): LoginResultBundle {
        val helper = HttpHelper2(this)
        // Every attempt leaves test-drive mode first, so the requests and the
        // currentUser/currentMerchant getters below use the live keys.
        generalApi.isTestDrive = false
        var loginResultBundle = LoginResultBundle()
        responseErrorMessage = ""

        try {
            /**
             * First we try to fetch a JWT token, either by refreshing the stored token,
             * with the passed in username & password, or with the stored PIN.
             */
            val currentLocation = locationProvider.currentLocation()
            // One-element arrays act as out-parameters: send writes the HTTP status into index 0.
            val statusCode = intArrayOf(0)
            val accountsStatusCode = intArrayOf(0)
            val jsonResponse: String
            // A stored JWT on its own (no username, no passcode) skips the token request and goes
            // straight to the login GET with the existing token.
            if (isNotNullAndNotEmpty(username) || jwtHelper.loginJWTAvailable || credentialHelper.passcodeAvailable()) {
                if (!TextUtils.isEmpty(username) || credentialHelper.passcodeAvailable()) {
                    // Attempts run in this order. An unexpired stored token is refreshed first
                    // with empty credentials; if that fails and a password was given, the passed
                    // credentials are tried. With no usable token, the username and password are
                    // used. Otherwise both are null, which makes requestJWTToken send the
                    // passcode. requestJWTToken sends the passcode instead of any username
                    // whenever a passcode exists.
                    val jwtResult: LoginResult =
                        if (!TextUtils.isEmpty(jwtHelper.loginJWT) && !jwtHelper.loginJWTExpired) {
                            // we have stored token
                            var storedTokenResult = requestJWTToken("", "")
                            if (storedTokenResult != LoginResult.LOGIN_SUCCESSFUL && !password.isNullOrBlank()) {
                                // use passed in credentials
                                storedTokenResult = requestJWTToken(username, password)
                            }
                            storedTokenResult
                        } else if (!username.isNullOrBlank()) {
                            requestJWTToken(username, password)
                        } else {
                            // no username, the stored pin is used if available
                            requestJWTToken(null, null)
                        }

                    if (jwtResult != LoginResult.LOGIN_SUCCESSFUL) {
                        loginResultBundle.loginResult = jwtResult
                        return loginResultBundle
                    }
                }
                jsonResponse = helper.send(
                    Vault.getStoreFrontUri() + getLoginUrl(currentLocation, byPassToken),
                    Verb.Get, "", generalApi.isTestDrive, statusCode
                )
            } else {
                // Last-4 path: the caller must supply the full endpoint URL. The body carries
                // last4 and, when a location is known, lat and long.
                if (url == null) {
                    loginResultBundle.loginResult = LoginResult.LOGIN_UNSUCCESSFUL
                    return loginResultBundle
                }
                val paymentAcceptorRequestBody = JSONObject()
                paymentAcceptorRequestBody.put("last4", pinOrPasswordOrLast4)

                currentLocation?.let { location ->
                    paymentAcceptorRequestBody.put("lat", location.latitude)
                    paymentAcceptorRequestBody.put("long", location.longitude)
                }

                jsonResponse = helper.send(
                    url, Verb.Post, paymentAcceptorRequestBody.toString(),
                    generalApi.isTestDrive, statusCode
                )
            }

            // An empty body is only logged here. JSONObject("") then throws JSONException, so the
            // attempt ends as LOGIN_UNSUCCESSFUL in the catch.
            if (jsonResponse.isEmpty()) {
                NABLog.breadcrumb("Status Code: " + statusCode[0])
            }

            val json = JSONObject(jsonResponse)

            // A demo account returns at once with a fresh bundle, so nothing set before this point
            // is kept.
            if (!json.isNull("is_demo")) {
                if (json.getBoolean("is_demo")) {
                    loginResultBundle = LoginResultBundle()
                    loginResultBundle.loginResult = LoginResult.DEMO_ACCOUNT
                    return loginResultBundle
                }
            }
            // Only a positive user_id counts as signed in; 0, a negative value or a missing key
            // falls through to the error handling below.
            if (!json.isNull("user_id") && json.getLong("user_id") > 0) {
                loginResultBundle.userPk = json.getLong("user_id")
                // if userpasswordJson exists store user credentials
                val nabPk: String?
                if (!json.isNull("username")) {
                    // A username in the reply becomes nabPk and is stored together with the given
                    // password, which can be null (as in validate2FAToken's call). Otherwise the
                    // typed username is used.
                    nabPk = json.getString("username")
                    storeUserCredentials(nabPk, password)
                } else {
                    nabPk = username
                }

                if (!json.isNull("first_login")) {
                    storeFirstLogin(json.getBoolean("first_login"))
                }

                // Reads the plain android_* keys directly; retrieveAppUpdateVersionInfoEnv is the
                // per-environment variant. The elvis keeps the bundle if null comes back, which
                // only happens for a null bundle.
                loginResultBundle = retrieveAppUpdateVersionInfo(
                    json, loginResultBundle,
                    "android_version", "android_version_code", "android_force_upgrade"
                ) ?: loginResultBundle

                loginResultBundle.is2FAEnabled = json.optBoolean("is_ecp")

                if (!json.isNull("twofactor_message")) {
                    loginResultBundle.twoFactorAuthMessage = json.getString("twofactor_message")
                }

                loginResultBundle.is2FADeviceRemembered = json.optBoolean("is_device_remembered")

                if (!json.isNull("token_sent")) {
                    loginResultBundle.is2FATokenSent = json.getBoolean("token_sent")
                }

                if (!json.isNull("frictionless_exists")) {
                    loginResultBundle.frictionlessExists = json.getBoolean("frictionless_exists")
                }

                // A jwt in the login reply replaces the stored token, but mJWTTokenRequestTime
                // isn't updated.
                if (!json.isNull("jwt")) {
                    jwtHelper.storeLoginJWT(json.getString("jwt"))
                }

                // initializeUserAccount must succeed and leave a current user, because the
                // accounts URL is built from currentUser's nabPk.
                if (!initializeUserAccount(loginResultBundle, nabPk)) {
                    loginResultBundle.loginResult = LoginResult.INITIALIZE_ERROR
                    return loginResultBundle
                }

                if (currentUser == null) {
                    NABLog.e(TAG, "currentUser.nabPk cannot be null")
                    loginResultBundle.loginResult = LoginResult.INITIALIZE_ERROR
                    return loginResultBundle
                }

                val accountsUrl = Vault.getStoreFrontUri() + Vault.getMerchantAccountsUrl()
                    .replace("{id}", currentUser?.nabPk.toString())
                    .replace("{version}", VersionUtil.getAppVersion())
                val accountsJsonResponse = helper.send(
                    accountsUrl, Verb.Get, "",
                    generalApi.isTestDrive, accountsStatusCode
                )

                // The list is emptied before the reply is checked, so any failure below leaves
                // accounts empty.
                accounts.clear()
                val normalStatusCodes = (HTTP_SUCCESS_MIN..HTTP_SUCCESS_MAX)

                // Success needs a 2xx status and no "error_message" text anywhere in the body; for
                // example 204 passes and 302 doesn't. The body must then parse as a JSON array.
                if (!accountsJsonResponse.contains("error_message") && normalStatusCodes.contains(
                        accountsStatusCode[0]
                    )
                ) {
                    val jsonArray = JSONArray(accountsJsonResponse)
                    for (i in 0 until jsonArray.length()) {
                        val jsonMerchant = jsonArray.getJSONObject(i)
                        // mea_id, mid, dba_name, relationship and active are required. A missing
                        // one throws JSONException and fails the whole login; the other fields
                        // fall back to defaults.
                        val merchantNabPk = jsonMerchant.getLong("mea_id")
                        val merchantId = jsonMerchant.getString("mid")
                        val dba = jsonMerchant.getString("dba_name")
                        val role = jsonMerchant.getString("relationship")
                        var processorString = Processor.NOT_SET.toString()

                        val active = jsonMerchant.getBoolean("active")
                        if (!jsonMerchant.isNull("processor")) {
                            processorString = jsonMerchant.getString("processor")
                        }

                        var merchantPhone2FA = ""
                        if (!jsonMerchant.isNull("phone")) {
                            merchantPhone2FA = jsonMerchant.getString("phone")
                        }

                        var isHomeBaseEnabled = false
                        if (!jsonMerchant.isNull("is_homebase")) {
                            isHomeBaseEnabled = jsonMerchant.getBoolean("is_homebase")
                        }

                        var isHbtEnabled = false
                        if (!jsonMerchant.isNull("is_hbt")) {
                            isHbtEnabled = jsonMerchant.getBoolean("is_hbt")
                        }

                        var isSalidoEligible = false
                        if (!jsonMerchant.isNull("is_salido")) {
                            isSalidoEligible = jsonMerchant.getBoolean("is_salido")
                        }

                        // One extra request per merchant, inactive ones included. It passes no
                        // status array, so its status code isn't checked.
                        val merchantMerchantDetailsResponse = helper.send(
                            Vault.getStoreFrontUri() + Vault.getMerchantAddressUrl()
                                .replace("{id}", merchantNabPk.toString()), Verb.Get, "",
                            generalApi.isTestDrive
                        )

                        val merchantDetailsResponse = JSONObject(merchantMerchantDetailsResponse)
                        val dbaCompanyJson = merchantDetailsResponse.optJSONObject("dba_company")
                        var dbaFirstName = ""
                        var dbaLastName = ""
                        var dbaPhone = ""
                        var dbaEmail = ""
                        var companyName = ""
                        var companyAddress1 = ""
                        var companyAddress2 = ""
                        var address1 = ""
                        var address2 = ""

                        // Company fields come from dba_company and contact fields from its
                        // primary_contact; each missing key leaves "".
                        dbaCompanyJson?.let { dbaCompany ->
                            companyName = if (!dbaCompany.isNull("name")) {
                                dbaCompany.getString("name")
                            } else {
                                ""
                            }

                            if (!dbaCompany.isNull("address")) {
                                val companyAddressJSON = dbaCompany.getJSONObject("address")
                                companyAddress1 = if (!companyAddressJSON.isNull("address1")) {
                                    companyAddressJSON.getString("address1")
                                } else {
                                    ""
                                }
                                val city =
                                    if (!companyAddressJSON.isNull("city")) companyAddressJSON.getString(
                                        "city"
                                    ) else ""
                                val state =
                                    if (!companyAddressJSON.isNull("state")) companyAddressJSON.getString(
                                        "state"
                                    ) else ""
                                val zipCode =
                                    if (!companyAddressJSON.isNull("zip_code")) companyAddressJSON.getString(
                                        "zip_code"
                                    ) else ""
                                // The second address line has the form "city, state zip": Austin,
                                // TX and 78701 give "Austin, TX 78701".
                                companyAddress2 = "$city, $state $zipCode"
                            }

                            if (!dbaCompany.isNull("primary_contact")) {
                                val primaryContactJSON =
                                    dbaCompany.getJSONObject("primary_contact")
                                dbaPhone =
                                    if (!primaryContactJSON.isNull("phone_number")) primaryContactJSON.getString(
                                        "phone_number"
                                    ) else ""
                                dbaEmail =
                                    if (!primaryContactJSON.isNull("email")) primaryContactJSON.getString(
                                        "email"
                                    ) else ""
                                dbaFirstName =
                                    if (!primaryContactJSON.isNull("first_name")) primaryContactJSON.getString(
                                        "first_name"
                                    ) else ""
                                dbaLastName =
                                    if (!primaryContactJSON.isNull("last_name")) primaryContactJSON.getString(
                                        "last_name"
                                    ) else ""

                                if (!primaryContactJSON.isNull("address")) {
                                    val addressJSON = primaryContactJSON.getJSONObject("address")
                                    address1 = if (!addressJSON.isNull("address1")) {
                                        addressJSON.getString("address1")
                                    } else {
                                        ""
                                    }
                                    val city =
                                        if (!addressJSON.isNull("city")) addressJSON.getString(
                                            "city"
                                        ) else ""
                                    val state =
                                        if (!addressJSON.isNull("state")) addressJSON.getString(
                                            "state"
                                        ) else ""
                                    val zipCode =
                                        if (!addressJSON.isNull("zip_code")) addressJSON.getString(
                                            "zip_code"
                                        ) else ""
                                    address2 = "$city, $state $zipCode"
                                }
                            }
                        }

                        // Falls back to the merchant list's plain address only when the contact
                        // gave no address1.
                        if (address1.isEmpty() && !jsonMerchant.isNull("address")) {
                            address1 = jsonMerchant.getString("address")
                        }

                        // Inactive merchants are dropped. Active ones are saved locally and added
                        // to accounts only when the upsert returns a result.
                        if (active) {
                            val merchantAccount = MerchantAccount(
                                merchantNabPk,
                                merchantId,
                                dba,
                                Util.convertUserRole(role),
                                active,
                                processorString.toProcessor(),
                                dbaFirstName,
                                dbaLastName,
                                address1,
                                address2,
                                dbaPhone,
                                dbaEmail,
                                merchantPhone2FA,
                                companyName,
                                companyAddress1,
                                companyAddress2,
                                isHomeBaseEnabled,
                                isHbtEnabled,
                                isSalidoEligible
                            )
                            val acccount = createOrUpdateMerchantAccount(merchantAccount)
                            acccount?.let {
                                accounts.add(acccount)
                            }
                        }
                    }

                    // When VersionUtil.isSdk is false, a PA proxy session is opened with nabPk and
                    // the password (possibly null) once the merchants are stored.
                    if (!VersionUtil.isSdk) {
                        // create PA proxy session
                        val paProxyApi: PAProxyApi = get()
                        paProxyApi.createPAProxySessionAndInit(
                            nabPk,
                            password
                        )
                    }
                    loginResultBundle.loginResult = LoginResult.LOGIN_SUCCESSFUL
                    return loginResultBundle
                }
                // Error bodies map as follows: the exact manager-access message gives STAFF_ROLE,
                // an error_type of AccessDeniedHttp in any letter case gives ACCESS_DENIED, and
                // anything else that parses gives NO_MERCHANT_ACCOUNTS. A body that isn't a JSON
                // object throws JSONException and ends as LOGIN_UNSUCCESSFUL.
                val errorJson = JSONObject(accountsJsonResponse)
                if (!errorJson.isNull("error_message") && errorJson.getString("error_message")
                    == "Please check with your manager if you believe you need access to this account."
                ) {
                    loginResultBundle.loginResult = LoginResult.STAFF_ROLE
                    return loginResultBundle
                } else if ((!errorJson.isNull("error_type")
                            && errorJson.getString("error_type")
                            .equals("AccessDeniedHttp", true))
                ) {
                    loginResultBundle.loginResult = LoginResult.ACCESS_DENIED
                    return loginResultBundle
                }
                loginResultBundle.loginResult = LoginResult.NO_MERCHANT_ACCOUNTS
                return loginResultBundle
            }

            // No user_id: RequestExpired (in any letter case) gets its own result. Otherwise an
            // error_message, when present, is copied to both the bundle and responseErrorMessage.
            if (!json.isNull("error_type")
                && json.getString("error_type")
                    .equals("RequestExpired", true)
            ) {
                loginResultBundle.loginResult = LoginResult.REQUEST_EXPIRED
                return loginResultBundle
            }

            if (!json.isNull("error_message")) {
                loginResultBundle.loginErrorMessage = json.getString("error_message")
                responseErrorMessage = json.getString("error_message")
            }
            loginResultBundle.loginResult = LoginResult.LOGIN_UNSUCCESSFUL
            return loginResultBundle
        } catch (throwable: JSONException) {
            NABLog.e("Failed parse user", throwable, true)
            loginResultBundle.loginResult = LoginResult.LOGIN_UNSUCCESSFUL
            return loginResultBundle
        }
    }

    /**
     * Runs on the given dispatcher (io by default) and does nothing when there is no current
     * merchant. The order matters: the device is unregistered and security is reset while the
     * current user and merchant are still loaded, because both read them. Only then are the
     * caches, saved keys and credentials cleared.
     */
    suspend fun logOut(
        removeData: Boolean,
        backgroundDispatcher: CoroutineDispatcher = dispatchers.io
    ) {
        if (currentMerchant == null) return

        withContext(backgroundDispatcher) {
            //Note: It is expected that the unregisterDevice will be run before all other injections are started
            unregisterDevice(get(), settingsApi, generalApi)

            if (removeData) {
                settingsApi.resetSecurity(currentUser)
            }

            _currentMerchant = null
            _currentUserAccount = null
            _currentMerchantRelation = null
            accounts.clear()
            val editor = sharedPreferences.edit()
            // The saved keys are set to DEFAULT_ID so the lazy getters load nothing after logout.
            editor.putLong(PREFERENCE_KEY_MERCHANT_PK, DEFAULT_ID)
            editor.putLong(PREFERENCE_KEY_USER_PK, DEFAULT_ID)
            editor.putLong(PREFERENCE_KEY_MERCHANT_USER_RELATION_PK, DEFAULT_ID)
            editor.apply()

            clearWebViewCache()
            clearUserCredentials()
            val paProxyApi: PAProxyApi = get()
            // The login JWT is cleared only together with a PA proxy session; without a proxy
            // token it is kept.
            if (paProxyApi.isPAProxyTokenAvailable()) {
                paProxyApi.logoutPAProxy()

                jwtHelper.clearLoginJWT()
                paProxyApi.clearPAProxyInfo()
            }
            // The signed-in flag, the logging user, the names and the notices are cleared last.
            isLoggedIn = false
            NABLog.clearUser()
            clearName()

            // Clear notices
            val noticeStorage: NoticeApi = get()
            noticeStorage.clearNotices()
        }
    }

    /**
     * Credentials are migrated first, then PINs. migratePIN is the left operand of &&, so it runs
     * even when the credential migration failed; the result is true only when both succeed.
     */
    fun migrateDataFromOldEncToNewEnc(
        fromEncryption: EncryptionService,
        toEncryption: EncryptionService
    ): Boolean {
        NABLog.d(TAG, "migrateDataFromOldEncToNewEnc")
        var migrationStatus = migrateUserCredentials(fromEncryption, toEncryption)
        migrationStatus =
            migratePIN(fromEncryption, toEncryption) && migrationStatus
        return migrationStatus
    }

    /**
     * Fetches a login JWT from the v4 token endpoint. It sends the passcode when one exists;
     * otherwise it sends the username, adding the password when it is non-empty. Empty inputs with
     * no passcode send "{}". The result is LOGIN_SUCCESSFUL, JWT_FETCH_UNSUCCESSFUL, NO_INTERNET
     * or LOGIN_UNSUCCESSFUL, and every result other than success clears the stored JWT.
     */
    fun requestJWTToken(username: String?, password: String?): LoginResult {
        NABLog.d(TAG, "requestJWTToken()")

        // In test-drive mode no request is made and success is reported, leaving the JWT state
        // unchanged.
        if (AppRunningModeScope.isTestDrive()) {
            NABLog.d(TAG, "Rejecting request for username/password token because in Test Drive")
            return LoginResult.LOGIN_SUCCESSFUL
        }

        try {
            var loginResult: LoginResult
            val httpHelper = HttpHelper2(this)

            val requestBodyForJWTTokenFetchUsingUsernamePassword = JSONObject().apply {
                if (credentialHelper.passcodeAvailable()) {
                    put("pin", credentialHelper.retrievePasscode())
                } else if (!username.isNullOrEmpty()) {
                    put("username", username)
                    if (!password.isNullOrEmpty()) {
                        put("password", password)
                    }
                }
            }

            val jwtJSONResponse = httpHelper.send(
                Vault.getStoreFrontUriV4() + Vault.getJWTFetchTokenUrl(), Verb.Post,
                requestBodyForJWTTokenFetchUsingUsernamePassword.toString(), false
            )

            // Any empty body, whatever its cause, is reported as NO_INTERNET.
            if (!Validator.isEmpty(jwtJSONResponse)) {
                val responseJson = JSONObject(jwtJSONResponse)
                // Success means the reply has none of error_type, code and password_reset_needed.
                // A reply with any of them is a failure even if it also carries a token.
                if (responseJson.isNull("error_type")
                    && responseJson.isNull("code")
                    && responseJson.isNull("password_reset_needed")
                ) {
                    responseErrorMessage = ""
                    loginResult = LoginResult.LOGIN_SUCCESSFUL
                    // Only a returned token resets the refresh clock; a success without a token
                    // keeps the previous time.
                    if (!responseJson.isNull("token")) {
                        jwtHelper.storeLoginJWT(responseJson.getString("token"))
                        mJWTTokenRequestTime = Calendar.getInstance().timeInMillis
                    }
                    if (!responseJson.isNull("uid")) {
                        jwtHelper.storeLoginJWTUserId(responseJson.getInt("uid"))
                    }
                    //Retrieve all required upgrade data
                    forceUpgrade = responseJson.optBoolean("forceUpgrade")
                    upgradeVersion = responseJson.optString("version")
                    upgradeVersionCode = responseJson.optString("versionCode")

                    NABLog.d(
                        TAG,
                        """
                        force upgrade flag: $forceUpgrade
                        force version number: $upgradeVersion
                        force version code:  $upgradeVersionCode
                    """.trimIndent()
                    )
                } else {
                    // reason is optional; when it is missing, the message becomes "".
                    responseErrorMessage = responseJson.optString("reason", "")
                    loginResult = LoginResult.JWT_FETCH_UNSUCCESSFUL
                    jwtHelper.clearLoginJWT()
                }
            } else {
                responseErrorMessage = ""
                loginResult = LoginResult.NO_INTERNET
                jwtHelper.clearLoginJWT()
            }
            return loginResult
        } catch (throwable: JSONException) {
            responseErrorMessage = ""
            NABLog.e("requestJWTToken", throwable)
            jwtHelper.clearLoginJWT()
            return LoginResult.LOGIN_UNSUCCESSFUL
        }
    }

    /**
     * Runs one 2FA step against the storefront, keyed by the current user's nabPk; with no user,
     * the text "null" goes into the URL. The request-token step needs a non-empty reply containing
     * "+1". The other three steps succeed only on an empty reply. Any exception gives false.
     */
    fun requestOrValidateTwoFactorToken(
        token: String,
        action: TwoFactorActions,
        phoneNumber: String,
        userRemember: Boolean,
        deviceName: String
    ): Boolean {
        try {
            var url: String
            val helper = HttpHelper2(this)
            when (action) {
                TwoFactorActions.REQUEST_TOKEN -> {
                    url = Vault.getStoreFrontUri() + Vault.getRequestTokenUrl().replace(
                        "{userid}",
                        currentUser?.nabPk.toString()
                    )
                    val response = helper.send(url, Verb.Get, "", false)
                    if (response.isNotEmpty() && response.contains("+1")) return true
                }

                TwoFactorActions.VALIDATE_TOKEN -> {
                    url = (Vault.getStoreFrontUri() + Vault.getValidateTokenUrl()
                            .replace("{userid}", currentUser?.nabPk.toString())
                            .replace("{token}", token))

                    // Only with userRemember are the remember flag and the device name added. No
                    // other action uses deviceName.
                    if (userRemember) {
                        url += "&rememberThisDevice=true&deviceName=$deviceName"
                    }

                    val response = helper.send(url, Verb.Get, "", false)
                    return Validator.isEmpty(response)
                }

                TwoFactorActions.REQUEST_PHONE -> {
                    url = Vault.getStoreFrontUri() + Vault.getRequestPhoneUrl()
                        .replace("{userid}", currentUser?.nabPk.toString())
                        .replace("{phone}", phoneNumber)
                    val phoneResponse = helper.send(url, Verb.Get, "", false)
                    return Validator.isEmpty(phoneResponse)
                }

                TwoFactorActions.VALIDATE_PHONE -> {
                    url = Vault.getStoreFrontUri() + Vault.getValidatePhoneUrl()
                        .replace("{userid}", currentUser?.nabPk.toString())
                        .replace("{phone}", phoneNumber)
                        .replace("{token}", token)
                    return Validator.isEmpty(helper.send(url, Verb.Get, "", false))
                }
            }
        } catch (throwable: Exception) {
            NABLog.e("requestORValidateTwoFactorToken", throwable)
        }

        return false
    }

    /**
     * Asks the server to send a new two-factor code to the user signing in. The bundle keeps the
     * sign-in on the code screen and says whether a code went out; [transportPk] names this
     * device to the server.
     */
    fun requestToken(transportPk: String?): LoginResultBundle {
        // The REQUEST_TOKEN step builds its URL only from the user's nabPk, so transportPk is
        // passed to requestOrValidateTwoFactorToken but never reaches the request.
        val sent = requestOrValidateTwoFactorToken("", TwoFactorActions.REQUEST_TOKEN, "", false, transportPk.orEmpty())
        return LoginResultBundle().apply {
            is2FAEnabled = true
            is2FATokenSent = sent
            loginResult = if (sent) LoginResult.LOGIN_SUCCESSFUL else LoginResult.LOGIN_UNSUCCESSFUL
        }
    }

    /**
     * Checks the two-factor [code]; when it holds, the sign-in is completed without asking for a
     * new code, and this device is remembered when [rememberDevice] is set. A wrong code leaves
     * the sign-in on the code screen with LOGIN_UNSUCCESSFUL.
     */
    fun validate2FAToken(code: String, rememberDevice: Boolean): LoginResultBundle {
        // After a good code, the full login runs again with no username or password and
        // bypassToken true. It can only go past the first check with a stored JWT or a passcode;
        // with neither, the null url makes logInUserAccount return LOGIN_UNSUCCESSFUL.
        val valid = requestOrValidateTwoFactorToken(code, TwoFactorActions.VALIDATE_TOKEN, "", rememberDevice, Build.MODEL.orEmpty())
        if (!valid) {
            return LoginResultBundle().apply {
                is2FAEnabled = true
                is2FATokenSent = true
                loginResult = LoginResult.LOGIN_UNSUCCESSFUL
            }
        }
        return logInUserAccount(null, null, null, null, true)
    }

    /**
     * True only when a token is marked as sent, the token is non-empty, and push notifications are
     * enabled in the given settings.
     */
    @VisibleForTesting
    fun requiresDeviceTokenUnRegistration(
        settingsApi: SettingsApi,
        generalApi: GeneralApi
    ): Boolean {
        return cloudMessagingToken.cloudMessagingTokenSent && !cloudMessagingToken.cloudMessagingToken.isNullOrEmpty() && settingsApi.pushNotificationsEnabled
    }

    /**
     * Sets the counter back to 0.
     */
    fun resetErrorCountDuringLogin() {
        val editor = sharedPreferences.edit()
        editor.putInt(PREFERENCE_KEY_ERROR_COUNTER_DURING_LOGIN, 0)
        editor.apply()
    }

    /**
     * Search out the need data in the object
     * @param json target to search
     * @return a LoignResutlBundle passed in with the new data included
     */
    fun retrieveAppUpdateVersionInfo(
        json: JSONObject?,
        loginResultBundle: LoginResultBundle?,
        jsonApiVersion: String?,
        jsonApiVersionCode: String?,
        jsonApiForceUpgrade: String?
    ): LoginResultBundle? {

        // The version-code and force-upgrade key names must be non-null; the version key may be
        // null. Each key is read only when present. A version code that isn't an integer is logged
        // and skipped without stopping the force-upgrade read. The same bundle object is changed
        // and returned.
        if (json != null && loginResultBundle != null && jsonApiVersionCode != null && jsonApiForceUpgrade != null) {
            try {
                if (json.has(jsonApiVersion)) {
                    loginResultBundle.targetAppVersion = json.getString(jsonApiVersion ?: "")
                }
                if (json.has(jsonApiVersionCode)) {
                    try {
                        loginResultBundle.targetAppVersionCode = json.getInt(jsonApiVersionCode)
                    } catch (t: Exception) {
                        NABLog.d(TAG, "android_version_code error $t")
                    }
                }
                if (json.has(jsonApiForceUpgrade)) {
                    loginResultBundle.isForceUpgrade = json.getBoolean(jsonApiForceUpgrade)
                }
            } catch (t: Exception) {
                NABLog.e("retreiveAppUpdateVersionInfo", t)
            }
        }
        return loginResultBundle
    }

    /**
     * Checks for the server we are pointing to and then returns
     * the variable for that environment helping to write tolearant code.
     * @see retrieveAppUpdateVersionInfo()
     */
    fun retrieveAppUpdateVersionInfoEnv(
        json: JSONObject?,
        loginResultBundle: LoginResultBundle?
    ): LoginResultBundle? {

        json?.let { jsonObj ->
            loginResultBundle?.let { loginBundle ->
                try {
                    var appVersion = "android_version"
                    var appVersionCode = "android_version_code"
                    var forceUpgrade = "android_force_upgrade"

                    // If none of prod, pilot or dev is reported, the plain android_* keys stay in
                    // use. The return inside the let blocks returns from the whole function.
                    when {
                        Vault.isProd() -> { /* using defaults */
                        }

                        Vault.isPilot() -> {
                            appVersion = "beta_android_version"
                            appVersionCode = "beta_android_version_code"
                            forceUpgrade = "beta_android_force_upgrade"
                        }

                        Vault.isDev() -> {
                            appVersion = "dev_android_version"
                            appVersionCode = "dev_android_version_code"
                            forceUpgrade = "dev_android_force_upgrade"
                        }
                    }
                    return retrieveAppUpdateVersionInfo(
                        json, loginBundle, appVersion, appVersionCode, forceUpgrade
                    )
                } catch (t: Exception) {
                    NABLog.e("retrieveApUpdateVersionInfoEnv", t)
                    return loginResultBundle //Return what we got passed in the object
                }


            }
        }
        return loginResultBundle
    }

    /**
     * Delegates with the merchant's nabPk; a null merchant gives false without touching the
     * database.
     */
    fun setDefaultMerchantAccount(merchantAccount: MerchantAccount?): Boolean {
        return merchantAccount != null && setDefaultMerchantAccount(merchantAccount.nabPk)
    }

    /**
     * Switches to test-drive mode and signs into the fixed test-drive merchant as owner, with the
     * TESTDRIVE processor. The flag is set before initializeUserAccount and logInMerchantAccount
     * so that their getters use the test-drive pks. The token request's result is ignored, and the
     * local user is keyed by DEFAULT_ID. On success the tax percent is set to TAX_DEFAULT_VALUE
     * and the cart is initialised with true; any failure returns false.
     */
    fun setUpGlobalTestDrive(): Boolean {
        try {
            generalApi.isTestDrive = true
            generalApi.resetTestDrive()
            NABLog.d(TAG, "setUpGlobalTestDrive get TestDrive JWT")
            requestJWTToken(Vault.getTestDriveUserName(), Vault.getTestDrivePassword())
            accounts.clear()
            val dbUserBundle = LoginResultBundle()
            dbUserBundle.userPk = DEFAULT_ID
            if (initializeUserAccount(dbUserBundle, Vault.getTestDriveUserName())) {
                logInMerchantAccount(
                    MerchantAccount(
                        Vault.getTestDriveMerchantPk(),
                        "",
                        "",
                        UserRole.ROLE_OWNER,
                        true,
                        Processor.TESTDRIVE,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        false,
                        false,
                        false
                    )
                )
                settingsApi.setTaxPercent(BigDecimal(TAX_DEFAULT_VALUE))
                CartApi.init(true)
                return true
            }
        } catch (throwable: Exception) {
            NABLog.e(TAG, "setUpGlobalTestDrive error", throwable, true)
        }
        return false
    }

    /**
     * Registers a 2FA phone for the current user and merchant, with the email field filled from
     * getLoggedInUserName. An empty reply is success and clears the mapped user actions. A reply
     * with error_type copies its message into responseErrorMessage. No current user gives false,
     * and a non-JSON reply throws JSONException, caught as false.
     */
    fun setup2FAuth(phone: String?): Boolean {
        try {
            val user = currentUser
            if (user != null) {
                val helper = HttpHelper2(this)
                val requestBody = JSONObject()
                requestBody.put("email", getLoggedInUserName())
                requestBody.put("phone", phone)
                val url = Vault.getStoreFrontUri() + Vault.getSetup2FAUrl()
                    .replace("{userid}", user.nabPk.toString())
                    .replace("{merchantid}", currentMerchant?.nabPk.toString())
                val response = helper.send(url, Verb.Post, requestBody.toString(), false)
                if (Validator.isEmpty(response)) {
                    generalApi.clearMappedUserActions()
                    return true
                }
                val errorJson = JSONObject(response)
                if (!errorJson.isNull("error_type")) {
                    responseErrorMessage = errorJson.getString("message")
                }
            }
            return false
        } catch (e: JSONException) {
            NABLog.e("setUp2fA", e)
            return false
        }
    }

    /**
     * Uses the helper's two-argument store; logInUserAccount calls it with the server's username
     * and the typed password.
     */
    fun storeUserCredentials(username: String?, password: String?) {
        credentialHelper.storeUserCredentials(username, password)
    }

    /**
     * Accepts the terms last loaded by getTermsAndConditionsInfo. The URL carries the merchant's
     * nabPk, activeTCID, and the brand abbreviation in {pa|ps}, lowercased by lowercase(), which
     * ignores the device locale. Success is a reply of exactly "{}"; no merchant or any exception
     * gives false.
     */
    @SuppressLint("DefaultLocale")
    fun submitTermsAndConditionsAcceptance(): Boolean {
        val merchantAccount = currentMerchant
        if (merchantAccount == null) {
            NABLog.breadcrumb("submitTermsAndConditionsAcceptance(): Merchant account is null, returning false")
            return false
        }

        try {
            val helper = HttpHelper2(this)
            var url = Vault.getStoreFrontUri()
            url += Vault.getSubmitTCResultUrl().replace("{id}", merchantAccount.nabPk.toString())
                .replace("{tcid}", activeTCID)
                .replace("{pa|ps}", generalApi.appBrand.abbreviation.lowercase())
            val jsonString = helper.send(url, Verb.Post, "{}", false)
            return jsonString == "{}"
        } catch (e: Exception) {
            NABLog.e("submitT&C", e)
        }
        return false
    }

    /**
     * Skipped when VersionUtil.isSdk is true or requiresDeviceTokenUnRegistration is false. The
     * sent flag is cleared before the call, so it stays cleared even if the call throws. Missing
     * ids are sent as empty strings, and every exception is logged.
     */
    @VisibleForTesting
    suspend fun unregisterDevice(
        deviceService: DeviceServiceApi,
        settingsApi: SettingsApi,
        generalApi: GeneralApi
    ): Unit = withContext(dispatchers.io) {
        try {
            if (!VersionUtil.isSdk && requiresDeviceTokenUnRegistration(settingsApi, generalApi)) {
                cloudMessagingToken.cloudMessagingTokenSent = false
                val merchantId = loggedInMerchant?.nabPk?.toString() ?: ""
                val userId = currentUser?.nabPk?.toString() ?: ""
                val deviceId = cloudMessagingToken.cloudMessagingToken ?: ""
                deviceService.unRegisterDevice(merchantId, userId, deviceId)
            }
        } catch (throwable: Exception) {
            NABLog.e("Unable to unregister the device ", throwable, true)
        }
    }

    /**
     * Calls the dual-auth endpoint and judges the reply with Validator.isValidResponse; any
     * exception gives false.
     */
    fun validateJWTDualAuth(): Boolean {
        return try {
            val helper = HttpHelper2(this)
            val jwtDualAuthUrl = Vault.getStoreFrontUri() + Vault.getJWTDualAuth()
            val dualAuthResponse = helper.send(jwtDualAuthUrl, Verb.Get, "", false)
            NABLog.wtf("Dual Auth", dualAuthResponse)
            Validator.isValidResponse(dualAuthResponse)
        } catch (throwable: Exception) {
            NABLog.e("validateJWTDualAuth", throwable)
            return false
        }
    }

    /**
     * Runs on the Timer thread every TOKEN_REFRESH_TIME_MILLIS and acts only while isUserLoggedIn
     * holds. A stored JWT is refreshed with empty credentials, though requestJWTToken still
     * prefers a passcode. Without a JWT, the decrypted stored username and password are used; with
     * neither, nothing happens. After a success, when VersionUtil.isSdk is false, runJwtTimer is
     * launched on the io dispatcher.
     */
    private inner class JWTTimerTask : TimerTask() {
        override fun run() {
            if (isUserLoggedIn()) {
                var loginResult: LoginResult
                if (jwtHelper.loginJWTAvailable) {
                    loginResult = requestJWTToken("", "")
                    if (loginResult !== LoginResult.LOGIN_SUCCESSFUL) {
                        return
                    }
                } else if (isUserCredentialsAvailable()) {
                    loginResult =
                        requestJWTToken(getDecryptedUserName(), getDecryptedPassword())
                    if (loginResult !== LoginResult.LOGIN_SUCCESSFUL) {
                        return
                    }
                } else {
                    return
                }
                if (!VersionUtil.isSdk) {
                    ApplicationScope.launch(dispatchers.io) {
                        runJwtTimer()
                    }
                }
            }
        }
    }

    /**
     * Saves the merchant with this nabPk as the current user's default, but only under
     * LOGIN_USE_DEFAULT or LOGIN_USE_LAST. The first matching row is used, and true is returned
     * after the update call whatever it reports. An unknown nabPk returns false, and an
     * SQLException is logged and gives false.
     */
    fun setDefaultMerchantAccount(nabPk: Long): Boolean {
        val loginSetting = settingsApi.getLoginSetting(currentUser)
        if (loginSetting == SettingKey.LOGIN_USE_DEFAULT || loginSetting == SettingKey.LOGIN_USE_LAST) {
            val dbHelper = generalApi.dbHelper
            try {
                val merchantAccount: List<DbMerchantAccount>? =
                    dbHelper.merchantAccountDao.queryForEq("_nab_pk", nabPk)
                if (merchantAccount.isNullOrEmpty()) {
                    return false
                }
                val merchant = merchantAccount[0]
                val user = currentUser
                user?.defaultMerchantAccount = merchant
                dbHelper.userAccountDao.update(user)
                return true
            } catch (throwable: SQLException) {
                NABLog.e(TAG, "setDefaultMerchantAccount", throwable, false)
            }
        }
        return false
    }

    companion object {

        @JvmField
        val TAG: String = LoginApi::class.java.simpleName

        /**
         * Stands for "no id" in the saved keys and in the getters; it is also the nabPk that marks
         * a test-drive user.
         */
        const val DEFAULT_ID = -1L
        private const val TEST_DRIVE_JWT_UID = 111
        /**
         * Inclusive 2xx range that the merchant accounts reply must fall in.
         */
        private const val HTTP_SUCCESS_MIN = 200
        private const val HTTP_SUCCESS_MAX = 299
        private const val TOKEN_REFRESH_TIME_MILLIS = 55 * 60 * 1000L  // 1Hour - 5mins
        private const val TAX_DEFAULT_VALUE = 6
        /**
         * The three pk keys are written by initializeUserAccount and logInMerchantAccount and set
         * to DEFAULT_ID by logOut.
         */
        private const val PREFERENCE_KEY_USER_PK = "user_pk"
        private const val PREFERENCE_KEY_PROCESSOR = "processor"
        private const val PREFERENCE_KEY_MERCHANT_PK = "merchant_pk"
        private const val PREFERENCE_KEY_MERCHANT_USER_RELATION_PK = "merchant_user_relation_pk"
        private const val PREFERENCE_KEY_ERROR_COUNTER_DURING_LOGIN = "prefErrorCounterDuringLogin"
        private const val PREFERENCE_KEY_FIRST_LOGIN = "firstLoginPreference"
    }

    /**
     * Each instance starts its own Timer at a fixed rate. The first refresh runs 3,300,000 ms
     * after construction and then every 3,300,000 ms; nothing in this class cancels the timer.
     */
    init {
        accounts.clear()

        val jwtTimer = Timer()
        jwtTimer.scheduleAtFixedRate(
            JWTTimerTask(),
            TOKEN_REFRESH_TIME_MILLIS,
            TOKEN_REFRESH_TIME_MILLIS
        )
    }
}
