/*
 * Gathers app-wide operations behind one object: syncing the current merchant's non-transaction
 * data, logging out, resetting test-drive data, deciding whether signatures and tips are taken on
 * paper or on screen, moving stored data from local to keystore encryption, and keeping tutorial,
 * PIN and version flags in shared preferences. Most collaborators come from Koin and are resolved
 * lazily on first use. The database helper and settings repository are looked up again on every
 * access from the running-mode and server scopes. A sync runs from syncNonTransactionData through
 * a delta-sync request, then concurrent settings and identifier-set loading in syncEntities, then
 * inventory and kitchen routing, and ends by stamping the merchant's lastSync. The isSyncing and
 * _hasBeenSynced flags are shared state written by sync, reset and setSyncPerformed.
 */
package com.jalrorex.api

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.os.Build
import androidx.preference.PreferenceManager
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.api.security.encryption.KeyStoreEncryptionService
import com.jalrorex.api.security.encryption.LocalEncryptionService
import com.jalrorex.api.security.util.EncryptionUtil
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.time.toEasternTime
import com.jalrorex.data.R
import com.jalrorex.data.auth.PACredentialManager
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.data.interfaces.ConnectedReaderCapabilities
import com.jalrorex.data.interfaces.PrinterDataApi
import com.jalrorex.data.kitchendisplay.GetRegisteredKdsUseCase
import com.jalrorex.data.kitchendisplay.KdsItemDataModel
import com.jalrorex.data.kitchenprinter.KPrinterItemDataModel
import com.jalrorex.data.kitchenprinter.KitchenPrinterDataModel
import com.jalrorex.data.network.retrofit.QsrPrintersRetrofitApi
import com.jalrorex.data.network.retrofit.currentServerScope
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.AppSourceProvider
import com.jalrorex.domain.common.Brand
import com.jalrorex.domain.common.Processor
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.domain.settings.DeltaSync
import com.jalrorex.domain.settings.MerchantSettings
import com.jalrorex.domain.settings.SettingsRepository
import com.jalrorex.domain.settings.UserSettings
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.VersionUtil
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.sql.SQLException
import java.util.Locale
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * The context supplies string resources, assets, default preferences and the keystore encryption
 * service; everything else is pulled from Koin through KoinComponent.
 */
class GeneralApi(private val context: Context) : KoinComponent {

    /**
     * Resolved from AppRunningModeScope on every read, so each call gets whatever helper the scope
     * holds at that moment; keep reading it each time rather than holding a reference across reset
     * or a test-drive switch.
     */
    val dbHelper: CoreDbHelper
        get() = AppRunningModeScope.get(CoreDbHelper::class.java)

    /**
     * Is SYNC in progress
     */
    var isSyncing: Boolean = false
        /**
         * Only syncNonTransactionData sets this to true, and the finally blocks in syncEntities
         * and syncNonTransactionData set it back to false whether the sync succeeds or throws.
         */
        private set

    /**
     * Migrate the data from the old local encryption to the keystore encryption
     *
     * @return the result of the migration
     */
    private fun migrateDataFromOldEncToNewEnc(): Boolean {
        NABLog.d(TAG, "migrateDataFromOldEncToNewEnc")
        // Builds both encryption services here and hands them to loginApi, which does the
        // re-encryption; the Boolean result is only logged, and checkForEncMigration ignores it.
        val oldEnc = LocalEncryptionService()
        val newEnc = KeyStoreEncryptionService(context)
        val result = loginApi.migrateDataFromOldEncToNewEnc(oldEnc, newEnc)
        NABLog.d(TAG, "migrateDataFromOldEncToNewEnc " + result)
        return result
    }

    /**
     * Check conditions and migrate the data if the old encryption is used and new encryption is supported
     */
    fun checkForEncMigration() {
        // Nothing is migrated unless isDBUpgraded was set to true before this call, because it
        // defaults to false and shouldMigrateDataFromOldEncToNewEnc requires it.
        if (shouldMigrateDataFromOldEncToNewEnc()) {
            migrateDataFromOldEncToNewEnc()
        }
    }

    /**
     * Get the settings repository
     *
     * @return SettingsRepository
     */
    private val settingsRepo: SettingsRepository
        get() = currentServerScope.settingsRepo()

    /**
     * Nothing in this class sets this to true; callers must set it before checkForEncMigration for
     * a migration to be possible.
     */
    var isDBUpgraded: Boolean = false

    /**
     * Stored under the skipPinSetup key of the injected preferences, defaulting to false when the
     * key has never been written.
     */
    var isSkipPinSetupSelected: Boolean
        /**
         * Without these annotations Java would see isSkipPinSetupSelected and
         * setSkipPinSetupSelected; they fix the Java names to getIsSkipPinSetupSelected and
         * setIsSkipPinSetupSelected.
         */
        @JvmName("getIsSkipPinSetupSelected")
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_SKIP_PIN_SETUP, false)
        @JvmName("setIsSkipPinSetupSelected")
        set(value) {
            // apply writes to disk in the background, but the in-memory value is updated at once,
            // so a read right after sees the new value.
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_SKIP_PIN_SETUP, value).apply()
        }

    /**
     * Comma separated user actions. Assigning an empty value clears them, any other value is appended.
     */
    var mappedUserActions: String = ""
        set(value) {
            // Assignment appends instead of replacing, which appendMappedUserAction relies on.
            // Trace: the field is empty and "A" is assigned, giving "A"; "B" is assigned, giving
            // "A,B"; "" is assigned, giving "" again. Duplicates are kept, and nothing is trimmed.
            if (value.isEmpty()) field =
                "" else if (field.isEmpty()) field = value
            else field = field + "," + value
            NABLog.d(TAG, "Mapped Steps: $field")
        }

    /**
     * Helper method to flag whether the app has recently been updated to a newer version or
     * not.
     *
     * @return true if the app has recently been updated, false otherwise
     */
    val isAppUpdated: Boolean
        get() {
            // Reading this property has a side effect. When the stored version is missing or
            // differs from the running version, it stores the running version and returns true.
            // For example, with version A stored and the app now at B, the first read returns true
            // and saves B, and every later read returns false until the version changes again.
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            var isAppUpdated = true

            // A fresh install has no stored value, so the null case counts as updated as well.
            val previousVersion = prefs.getString(PREFERENCE_KEY_WHATS_NEW_VERSION, null)
            if (previousVersion != null && previousVersion == VersionUtil.getAppVersion()) {
                isAppUpdated = false
            } else {
                val editor = prefs.edit()
                editor.putString(PREFERENCE_KEY_WHATS_NEW_VERSION, VersionUtil.getAppVersion())
                editor.apply()
            }

            NABLog.d(TAG, "appUpdated " + isAppUpdated)
            return isAppUpdated
        }

    /**
     * Read from the context's string resources on every access, so the value follows whatever
     * resource set the build and configuration supply.
     */
    val cSPhoneByBrand: String
        get() = context.getString(R.string.cust_serv_PA_phnum)

    val cSEmailByBrand: String
        get() = context.getString(R.string.cust_serv_PA_email)

    val cSFeedbackEmailByBrand: String
        get() = context.getString(R.string.cust_serv_PA_feedback)

    /**
     * Copies in chunks of BYTE_SIZE bytes until read returns -1. It writes only `read` bytes each
     * time because the last chunk is usually partial. Neither stream is closed here.
     */
    private fun copyFile(inputStream: InputStream, out: OutputStream) {
        val buffer = ByteArray(BYTE_SIZE)
        var read: Int
        while ((inputStream.read(buffer).also { read = it }) != -1) {
            out.write(buffer, 0, read)
        }
    }

    /**
     * Returns false if the asset cannot be opened or any later I/O step fails. Parent directories
     * are created as needed. An existing file is overwritten, because createNewFile just returns
     * false for it and FileOutputStream truncates.
     */
    fun copyAssetToDir(assetPath: String, outFile: File): Boolean {
        var inputStream: InputStream
        // Opening the asset is tried on its own first, so a missing asset returns false before any
        // directory or file is created.
        try {
            inputStream = context.assets.open(assetPath)
        } catch (e: IOException) {
            NABLog.e(e)
            return false
        }

        try {
            // use closes the input stream even when copying throws, and the IOException is then
            // caught below.
            inputStream.use { `is` ->
                outFile.getParentFile()?.mkdirs()
                outFile.createNewFile()

                val fos = FileOutputStream(outFile)
                fos.use { out ->
                    copyFile(`is`, out)
                    out.flush()
                    out.close()
                    `is`.close()
                }
            }
        } catch (e: IOException) {
            NABLog.e(e)
            return false
        }
        return true
    }

    /**
     * Return true is the business is configured to sign on paper and a printer is connected and
     * selected.
     */
    private fun isSignTipOnPaperAndPrinterConnected(): Boolean {
        // True only when paper sign-and-tip is enabled and a printer is both online and selected;
        // businessSignatureOnPaperRequired builds on this check.
        return settingsApi.signAndTipOnPaperEnabled
                && printerDataApi.isAnyPrinterOnlineAndSelected
    }

    /**
     * Return true is the business is configured to sign on paper and no printer is connected and
     * selected.
     */
    fun isSignTipOnPaperAndNoPrinterConnected(): Boolean {
        // Same setting as isSignTipOnPaperAndPrinterConnected but with the printer check inverted,
        // so the two never both return true for one state.
        return settingsApi.signAndTipOnPaperEnabled
                && !printerDataApi.isAnyPrinterOnlineAndSelected
    }

    /**
     * Compares the processor stored by loginApi; isSupportedAccount also accepts test-drive mode
     * when this is false.
     */
    val isEPX: Boolean
        get() = loginApi.storedProcessor == Processor.EPX

    /**
     * A static value on CoreDbHelper, so every GeneralApi instance sees the same version;
     * shouldMigrateDataFromOldEncToNewEnc compares it against dbVersionWithOldEnc.
     */
    val previousDBVersion: Int
        get() = CoreDbHelper.PREVIOUS_DATABASE_VERSION

    /**
     * Each by-inject property is resolved on first access, not at construction, so the Koin
     * definitions only need to exist before a member first uses them.
     */
    val appSourceProvider: AppSourceProvider by inject()

    val printerDataApi: PrinterDataApi by inject()

    private val sharedPreferences: SharedPreferences by inject()

    private val dispatchers: CoroutineDispatchers by inject()

    private val updateCloudMessagingToken: UpdateCloudMessagingToken by inject()

    private val credentialManager: PACredentialManager by inject()

    private val itemOptionsApi: ItemOptionsApi by inject()

    private val getRegisteredKdsUseCase: GetRegisteredKdsUseCase by inject()

    private val qsrPrintersRetrofitApi: QsrPrintersRetrofitApi by inject()

    /**
     * Message representing the logout action, shown to the user
     */
    var logoutActionMessage: String = ""

    /**
     * Resolved from Koin again on every access instead of being cached.
     */
    @Deprecated("Inject directly")
    val saleService: ISaleService
        get() = get()

    /**
     * The app branding of this flavor
     */
    val appBrand: Brand = VersionUtil.appBrand

    init {
        // Runs after the property initializers above it (appBrand included) and before
        // isDebuggable below, because Kotlin runs initializers and init blocks in source order.
        NABLog.d("NAB", "GeneralApi: Initializing")
    }

    /**
     * Is app in debug mode
     */
    val isDebuggable: Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * Returns the current  app business theme mode
     *
     * @return AppBusinessTheme
     */
    val themeMode: AppBusinessTheme
        get() = settingsApi.appBusinessTheme

    private val inventoryApi: InventoryApi by inject()

    /**
     * settingsApi and loginApi are internal so other classes in the module can use the same
     * injected instances.
     */
    internal val settingsApi: SettingsApi by inject()

    private val featuresApi: FeaturesApi by inject()

    internal val loginApi: LoginApi by inject()

    private val identifierSetsApi: IdentifierSetsApi by inject()

    /**
     * Logout of the application.
     */
    suspend fun reset(forceDeleteFile: Boolean) {
        // Teardown runs in a fixed order. Inventory is emptied, then loginApi logs out
        // (forceDeleteFile is passed through), the passcode is cleared and the running-mode scope
        // is closed. After that, clearing isTestDrive resets the crypto service to the live mode,
        // and the sync flag, logout message and mapped actions are cleared.
        NABLog.d(TAG, "logOut")
        inventoryApi.emptyInventory()

        loginApi.logOut(forceDeleteFile)
        credentialManager.clearPasscode()
        // After this close, the next dbHelper read resolves from AppRunningModeScope again instead
        // of reusing a helper held here.
        AppRunningModeScope.close()
        isTestDrive = false
        setSyncPerformed(false)
        logoutActionMessage = ""
        clearMappedUserActions()
    }

    /**
     * Reset the test drive mode
     *
     * @throws IllegalStateException If the app is not in test drive mode.
     */
    fun resetTestDrive() {
        // Throws an IllegalStateException with no message when called outside test drive, before
        // any printer or table is touched.
        if (!isTestDrive) throw IllegalStateException()
        // Printer state is reset first, before the location columns are cleared.
        get<PrinterDataApi>().reset()
        try {
            // No where clause is set on these builders, so each update sets the two location
            // columns to 0.0 on every row of its table. A null builder makes the safe call skip
            // that table.
            dbHelper.cashSaleTransactionDao.updateBuilder()?.apply {
                updateColumnValue("_location_latitude", 0.0)
                updateColumnValue("_location_longitude", 0.0)
                update()
            }
            dbHelper.cashRefundTransactionDao.updateBuilder()?.apply {
                updateColumnValue("_location_latitude", 0.0)
                updateColumnValue("_location_longitude", 0.0)
                update()
            }
            dbHelper.creditCardSaleTransactionDao.updateBuilder()?.apply {
                updateColumnValue("_location_latitude", 0.0)
                updateColumnValue("_location_longitude", 0.0)
                update()
            }
            dbHelper.cashRefundTransactionDao.updateBuilder()?.apply {
                updateColumnValue("_location_latitude", 0.0)
                updateColumnValue("_location_longitude", 0.0)
                update()
            }
            dbHelper.preauthTransactionDao.updateBuilder()?.apply {
                updateColumnValue("_location_latitude", 0.0)
                updateColumnValue("_location_longitude", 0.0)
                update()
            }
            dbHelper.creditCardSaleVoidTransactionDao.updateBuilder()?.apply {
                updateColumnValue("_location_latitude", 0.0)
                updateColumnValue("_location_longitude", 0.0)
                update()
            }
            dbHelper.creditCardRefundVoidTransactionDao.updateBuilder()?.apply {
                updateColumnValue("_location_latitude", 0.0)
                updateColumnValue("_location_longitude", 0.0)
                update()
            }
            dbHelper.preauthVoidTransactionDao.updateBuilder()?.apply {
                updateColumnValue("_location_latitude", 0.0)
                updateColumnValue("_location_longitude", 0.0)
                update()
            }
        } catch (e: SQLException) {
            NABLog.e(e)
        }
        // Inventory is set up again whether or not the location updates succeeded.
        inventoryApi.setUpInventory()
    }

    val isLiveMode: Boolean
        get() = AppRunningModeScope.isLive()

    var isTestDrive: Boolean
        get() = AppRunningModeScope.isTestDrive()
        set(isTestDrive) {
            // The crypto service is reset first, receiving true for live mode (the inverse of the
            // new test-drive flag), and only then is the scope's mode switched.
            get<CryptoService>().resetEncryptionService(!isTestDrive)
            AppRunningModeScope.setTestDrive(isTestDrive)
        }

    /**
     * True for EPX accounts or whenever the app is in test drive, whatever the processor.
     */
    val isSupportedAccount: Boolean
        get() = isEPX || isTestDrive

    /**
     * Also written by setSyncPerformed, by syncEntities when a NullPointerException is caught, and
     * by every outcome of syncNonTransactionData; reset sets it back to false.
     */
    protected var _hasBeenSynced: Boolean = false

    fun hasBeenSynced(): Boolean = _hasBeenSynced

    /**
     * Set the state for whether the app has successfully sync-ed or not.
     */
    fun setSyncPerformed(hasBeenSynced: Boolean) {
        // Lets callers such as reset clear or force the flag outside of a real sync.
        _hasBeenSynced = hasBeenSynced
    }

    /**
     * PREFERENCE_KEY_TUTORIAL_PRESENTATION equals PREFERENCE_KEY_TUTORIAL_TERMINAL, so the getter
     * and setter use the same stored key, and this flag always matches
     * isTerminalTutorialFirstTime.
     */
    var isPresentationTutorialFirstTime: Boolean
        get() = this.isFirstTimeTutorial(PREFERENCE_KEY_TUTORIAL_PRESENTATION)
        set(value) {
            this.setFirstTimeTutorial(PREFERENCE_KEY_TUTORIAL_TERMINAL, value)
        }

    /**
     * Never throws. A null response gives an empty list through orEmpty, and any Throwable is
     * logged and also gives an empty list, so syncKitchenPrintersWithCategories then does nothing.
     */
    private suspend fun getRegisteredKitchenPrinters(merchantNabPk: Long, retrofitApi: QsrPrintersRetrofitApi): List<KPrinterItemDataModel> {
        return try {
            NABLog.d(TAG, "kitchenPrinter: fetching kitchen printers")
            val printersList: KitchenPrinterDataModel? = retrofitApi.getRegisteredPrinters(merchantNabPk)
            NABLog.d(TAG, "kitchenPrinter: fetched kitchen printers: $printersList")
            printersList?.printers.orEmpty()
        } catch (error: Throwable) {
            NABLog.e(TAG, "kitchenPrinter: failed to fetch kitchen printers: ", error)
            emptyList()
        }
    }

    /**
     * Verify if the tutorial is shown for the first time
     *
     * @return is tutorial first time
     */
    private fun isFirstTimeTutorial(tutorial: String): Boolean {
        // Defaults to true, so a tutorial whose key was never written counts as shown for the
        // first time.
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(tutorial, true)
    }

    /**
     * Set or disable the first time tutorial for quick service restaurants
     */
    var isQsrTutorialFirstTime: Boolean
        get() = this.isFirstTimeTutorial(PREFERENCE_KEY_TUTORIAL_QSR)
        set(value) {
            this.setFirstTimeTutorial(PREFERENCE_KEY_TUTORIAL_QSR, value)
        }

    /**
     * Set or disable the first time tutorial for retail
     */
    var isRetailTutorialFirstTime: Boolean
        get() = this.isFirstTimeTutorial(PREFERENCE_KEY_TUTORIAL_RETAIL)
        set(value) {
            this.setFirstTimeTutorial(PREFERENCE_KEY_TUTORIAL_RETAIL, value)
        }

    /**
     * Set or disable the first time tutorial for terminal
     */
    var isTerminalTutorialFirstTime: Boolean
        get() = this.isFirstTimeTutorial(PREFERENCE_KEY_TUTORIAL_TERMINAL)
        set(value) {
            this.setFirstTimeTutorial(PREFERENCE_KEY_TUTORIAL_TERMINAL, value)
        }

    /**
     * Is the device in the merchant in terminal mode
     */
    val isTerminalMode: Boolean
        get() = themeMode == AppBusinessTheme.TERMINAL

    /**
     * Is the device in the merchant in retail mode
     */
    val isRetailMode: Boolean
        get() {
            val appBusinessTheme = settingsApi.appBusinessTheme
            // Both RETAIL and QSR themes count as retail mode; isTerminalMode reads the same
            // settings value through themeMode.
            return appBusinessTheme == AppBusinessTheme.RETAIL || appBusinessTheme == AppBusinessTheme.QSR
        }

    /**
     * Store whether the given tutorial is shown for the first time
     */
    private fun setFirstTimeTutorial(tutorial: String, firstTime: Boolean) {
        // Writes to the default shared preferences that isFirstTimeTutorial reads; apply commits
        // in the background.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putBoolean(tutorial, firstTime)
        editor.apply()
    }

    /**
     * Sync entities in an IO context
     * @param syncDataModel DeltaSync data
     */
    private suspend fun syncEntities(syncDataModel: DeltaSync) {
        // The entity groups load concurrently on the IO dispatcher. joinAll waits for all of
        // them, so callers see the settings and features loaded before inventory sync runs.
        withContext(dispatchers.io) {
            // Each of the three launches is skipped when its part of the payload is null, and each
            // runs independently of the others on the IO dispatcher.
            try {
                val syncCalls = listOf(
                    launch {
                        syncDataModel.merchantSettings?.let { syncMerchantSettings(it) }
                    },
                    launch {
                        syncDataModel.userSettings?.let { syncUserSettings(it) }
                    },
                    launch {
                        syncDataModel.identifierSets?.let { identifierSetsApi.bulkSyncIdentifierSets(it) }
                    }
                )
                syncCalls.joinAll()
            } catch (e: NullPointerException) {
                NABLog.e(e)
                _hasBeenSynced = false
            } finally {
                // Clears isSyncing as soon as these groups finish or throw, before
                // syncNonTransactionData goes on to inventory.
                isSyncing = false
            }
        }
    }

    /**
     * Load merchant settings from the Sync payload
     *
     * @param settings MerchantSettings
     */
    internal suspend fun syncMerchantSettings(settings: MerchantSettings) {
        NABLog.d(TAG, "syncMerchantSettings $settings")
        // loginApi is passed along with the settings so settingsApi can use it while loading them.
        settingsApi.loadMerchantSettings(settings, loginApi)
    }

    /**
     * Load the inventory entities from the Sync payload
     *
     * @param data DeltaSync
     */
    private fun syncInventory(data: DeltaSync) {

        NABLog.d(TAG, "syncInventory")

        // Runs on the caller's coroutine in this fixed order: option data, then sales items, then
        // prices, then deletions, then categories. Each step is skipped when its field is null.
        data.itemOptions?.let { itemOptionsApi.bulkSyncItemOptions(it) }
        data.itemOptionSets?.let { itemOptionsApi.bulkSyncItemOptionSets(it) }
        data.optionSetMembers?.let { itemOptionsApi.bulkSyncItemOptionSetMembers(it) }
        data.salesItems?.let { inventoryApi.bulkSyncSalesItems(it) }
        data.prices?.let { inventoryApi.bulkSyncSalesItemsPrices(it) }
        data.entityDeletions?.let { inventoryApi.deleteEntities(it) }
        data.categories?.let { inventoryApi.bulkSyncCategories(it) }
    }

    /**
     * Load KDS Display data from the Sync payload
     *
     * @param rows List<KdsItemDataModel>
     */
    private fun syncKdsWithCategories(rows: List<KdsItemDataModel>){
        NABLog.d(TAG, "sync kds display. ${rows.size}")
        // An empty list skips inventoryApi entirely, so inventoryApi is not called for an empty
        // KDS list.
        if(rows.isEmpty()) return
        inventoryApi.syncKdsWithCategories(rows)
    }

    /**
     * Load Kitchen Printer controls from the Sync payload
     *
     * @param rows List<KPrinterItemDataModel>
     */
    private fun syncKitchenPrintersWithCategories(rows: List<KPrinterItemDataModel>){
        NABLog.d(TAG, "sync kitchen printers. ${rows.size}")
        // Same early return as for KDS rows, which also covers a failed printer fetch, because
        // getRegisteredKitchenPrinters then returns an empty list.
        if(rows.isEmpty()) return
        inventoryApi.syncKitchenPrintersWithCategories(rows)
    }

    /**
     * Load UserSettings from the Sync payload
     *
     * @param settings UserSettings
     */
    internal fun syncUserSettings(settings: UserSettings) {
        NABLog.d(TAG, "syncUserSettings $settings")
        // Runs synchronously on whatever coroutine syncEntities launched it in.
        settingsApi.loadUserSettings(settings)
    }

    /**
     * Append a user action to the mapped user actions
     */
    fun appendMappedUserAction(action: UserActions){
        // Assigning to mappedUserActions appends through its setter, so this adds the identifier
        // to the list rather than replacing it.
        mappedUserActions = action.actionIdentifier
    }

    /**
     * Return true if the business is not configured to sign on paper or no printer is connected
     * and selected.
     */
    private fun isNoSignTipOnPaperOrNoPrinterConnected(): Boolean = (
            !settingsApi.signAndTipOnPaperEnabled
                    || !printerDataApi.isAnyPrinterOnlineAndSelected
            )

    /**
     * Get the signature on paper required state
     *
     * @param cardSignatureRequired is signature required info from the notification or response
     * @return signature on paper required state
     */
    fun businessSignatureOnPaperRequired(cardSignatureRequired:Boolean): Boolean {

        // Forced PIN debit needs three things at once: the setting enabled, a PIN-capable reader
        // and a built-in keypad. When all three hold, no paper signature is asked for. Example:
        // the card needs a signature, paper sign-and-tip is on, a printer is selected and forced
        // PIN debit is off, so the result is true.
        val readerCapabilities = get<ConnectedReaderCapabilities>()

        val isSignatureRequiredEnabled = settingsApi.signatureRequiredEnabled
        val shouldForcePinDebit = settingsApi.forcePinDebitEnabled
                && readerCapabilities.isPinSupported
                && readerCapabilities.hasBuiltInKeypadPad()
        // This shares its first and third conditions with businessSignatureOnScreenRequired, while
        // the middle conditions are opposites. So for the same input and settings, at most one of
        // the two methods returns true.
        return (cardSignatureRequired || isSignatureRequiredEnabled)
                && isSignTipOnPaperAndPrinterConnected()
                && !shouldForcePinDebit
    }

    /**
     * Get the signature on screen required state
     *
     * @param cardSignatureRequired is signature required info from the notification or response
     * @return signature on screen required state
     */
    fun businessSignatureOnScreenRequired(cardSignatureRequired:Boolean): Boolean {

        // The reader capabilities are fetched from Koin on each call, so they reflect whichever
        // reader is bound when this runs.
        val readerCapabilities = get<ConnectedReaderCapabilities>()

        val isSignatureRequiredEnabled = settingsApi.signatureRequiredEnabled
        val shouldForcePinDebit = settingsApi.forcePinDebitEnabled
                && readerCapabilities.isPinSupported
                && readerCapabilities.hasBuiltInKeypadPad()
        // Screen signature is chosen whenever signatures are needed and paper capture is not
        // possible, either because the setting is off or because no printer is online and
        // selected.
        return (cardSignatureRequired || isSignatureRequiredEnabled)
                && isNoSignTipOnPaperOrNoPrinterConnected()
                && !shouldForcePinDebit
    }

    /**
     * Whether the signature is required on paper for the given card
     */
    fun isSignatureOnPaperRequired(card: CreditCard?): Boolean {
        // A null card counts as not requiring a signature, so the result then depends only on the
        // business setting and the printer and reader checks.
        return businessSignatureOnPaperRequired(card?.isSignatureRequired ?: false)
    }

    /**
     * Whether the signature is required on screen
     *
     * @return signature request value
     */
    val isSignatureOnScreenRequired: Boolean
        get() = businessSignatureOnScreenRequired(false)

    /**
     * Whether the tip is entered on screen
     */
    val isTipOnScreenRequired: Boolean
        get() = settingsApi.tipEnabled && !settingsApi.signAndTipOnPaperEnabled

    /**
     * All four conditions must hold for a migration. Example: the database was upgraded, the
     * previous version is 60 (above 0 and at most 61) and the keystore is supported, so the result
     * is true. With a previous version of 62 or 0, the result is false.
     */
    fun shouldMigrateDataFromOldEncToNewEnc(): Boolean {
        // Verify if the old enc is used and new enc is supported
        var shouldMigrate = false
        val previousDatabaseVersion = this.previousDBVersion
        val dbVersionWithOldEncryption = this.dbVersionWithOldEnc
        NABLog.d(
            TAG,
            "shouldMigrateDataFromOldEncToNewEnc mIsDBUpgraded " + isDBUpgraded + " previousDBVersion " + previousDatabaseVersion + " dbVersionWithOldEnc " + dbVersionWithOldEncryption
        )
        // Because && short-circuits, the keystore support check runs only after the three version
        // checks pass.
        if (isDBUpgraded && previousDatabaseVersion > 0
            && previousDatabaseVersion <= dbVersionWithOldEncryption
            && get<EncryptionUtil>().isKeyStoreSupported()
        ) {
            shouldMigrate = true
        }
        NABLog.d(TAG, "shouldMigrateDataFromOldEncToNewEnc $shouldMigrate")
        return shouldMigrate
    }

    /**
     * Sync the non-transaction data of the current merchant
     *
     * @return whether or not the data has been sync-ed
     */
    suspend fun syncNonTransactionData(): Boolean {
        NABLog.d(TAG, "syncNonTransactionData")
        // Set before the try, so the finally below clears it on every exit, including the early
        // return when there is no merchant.
        isSyncing = true
        val syncType = "non-transactions-only"
        var isSynced = false
        try {
            // With no current merchant, this returns false without changing _hasBeenSynced.
            val merchant = loginApi.currentMerchant ?: return false
            NABLog.breadcrumb("Synchronizing merchant settings...")
            // The delta window starts at the merchant's last sync. A merchant that has never
            // synced starts from midnight on January 1 of START_YEAR, which asks for everything
            // since then.
            val fromTime: ZonedDateTime = if (merchant.lastSync != null) {
                Instant.ofEpochMilli(merchant.lastSync).toEasternTime()
            } else {
                LocalDateTime.of(START_YEAR, 1, 1, 0, 0).toEasternTime()
            }
            // The window ends one day after now, so the request covers the whole current day and
            // beyond.
            val toTime: ZonedDateTime = LocalDateTime.now().plusDays(1L).toEasternTime()
            // Stored settings are loaded before the request, so settingsApi holds them even if the
            // network call then fails.
            settingsApi.loadSettings(loginApi)
            try {
                // ISO_LOCAL_DATE_TIME prints only the local date and time, so the zone of fromTime
                // and toTime is not sent; the server gets the wall-clock times produced by
                // toEasternTime.
                val formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME
                val syncDataModel = settingsRepo.settingsDeltaSync(
                    merchant.nabPk,
                    fromTime.format(formatter),
                    toTime.format(formatter),
                    syncType
                )
                // syncEntities finishes, including its concurrent launches, before the featuresApi
                // and settingsApi.qsrMode checks below are read.
                syncEntities(syncDataModel)
                NABLog.breadcrumb("Completed syncEntities")
                if (featuresApi.isInventorySupported) {
                    syncInventory(syncDataModel)
                    if (settingsApi.qsrMode) {
                        // KDS rows come from the use case, while kitchen printers come from the
                        // retrofit API with the merchant pk required by loginApi; both are applied
                        // only in QSR mode.
                        syncKdsWithCategories(getRegisteredKdsUseCase.run(Unit))
                        syncKitchenPrintersWithCategories(
                            getRegisteredKitchenPrinters(loginApi.requireMerchantNabPk, qsrPrintersRetrofitApi)
                        )
                    }
                    NABLog.breadcrumb("Completed syncInventory")
                    // Inventory is set up only after all inventory, KDS and printer data has been
                    // written.
                    inventoryApi.setUpInventory()
                    NABLog.breadcrumb("Completed setUpInventory")
                }
                // The new lastSync is stamped only after every step above succeeds. Any exception
                // skips it, so the next call asks again from the older time.
                merchant.lastSync = LocalDateTime.now().toEasternTime().toInstant().toEpochMilli()
                dbHelper.merchantAccountDao.update(merchant)
                _hasBeenSynced = true
                isSynced = true
            } catch (e: Exception) {
                _hasBeenSynced = false
                NABLog.breadcrumb("DeltaSync Failure: " + e.stackTraceToString())
                loginApi.incrementErrorCounterDuringLogin()
                isSynced = false
            }
            if (_hasBeenSynced) {
                // The token refresh is launched on ApplicationScope and not awaited, so this
                // method returns without waiting for it, and its failures are only logged.
                ApplicationScope.launch(dispatchers.io) {
                    try {
                        get<CloudMessagingToken>().loadToken()
                        updateCloudMessagingToken.run(UpdateCloudMessagingToken.UpdateCloudMessagingTokenParam())
                    } catch (e: Exception) {
                        NABLog.e("Cloud Messaging Token update failed: " + e.message)
                    }
                }
            }
        } catch (e: NullPointerException) {
            NABLog.e(TAG, e.message ?: "", e, true)
            _hasBeenSynced = false
            isSynced = false
        } finally {
            // isSyncing ends false on every path, including exceptions that propagate.
            isSyncing = false
        }
        return isSynced
    }

    fun sendFeedbackInfo(feedback: String, rating: Float) {
        val user = loginApi.currentUser
        // A missing user becomes pk 0, and pk 0 then stops the method before anything is sent.
        val userPK = if ((null == user)) 0L else user.nabPk
        val merchant = loginApi.currentMerchant
        // A missing merchant becomes pk 0, which is still substituted into the endpoint.
        val merchantPK = if ((null == merchant)) 0L else merchant.nabPk

        // Send user feedback only if the user is logged-in.
        if (userPK == 0L) return
        try {
            val httpHelper = HttpHelper2()
            val postData = JSONObject()
            postData.put("feedback", feedback)
            postData.put("rating", rating)
            postData.put("theme", themeMode.toString().lowercase(Locale.US))
            postData.put(
                "app_version",
                appBrand.abbreviation + "-" + VersionUtil.getAppVersion()
            )
            postData.put("user", userPK)

            val appSource = appSourceProvider.getAppSource()
            // When the app source is blank, the device's product and model names are sent instead.
            if (appSource.isBlank()) {
                postData.put("device_model", Build.PRODUCT + " " + Build.MODEL)
            } else {
                postData.put("device_model", appSource)
            }

            // The regex matches the literal text {id}, and each match becomes the merchant pk; for
            // example, a merchant pk of 42 puts 42 where {id} was.
            val endpoint = Vault.getStoreFrontUri() + Vault.getFeedbackUrl().replace(
                "\\{id\\}".toRegex(),
                merchantPK.toString()
            )
            // The test-drive flag from loginApi goes to the HTTP helper along with the JSON body.
            val response = httpHelper.send(
                endpoint, Verb.Post, postData.toString(),
                loginApi.isTestDriveUser
            )
            // Mapped user actions are cleared only when send returns without throwing.
            clearMappedUserActions()

            NABLog.wtf("Feedback Endpoint response", response)
        } catch (ex: Exception) {
            NABLog.e(ex)
        }
    }

    fun clearMappedUserActions() {
        mappedUserActions = ""
    }

    /**
     * Always returns 61; shouldMigrateDataFromOldEncToNewEnc treats previous database versions
     * from 1 up to and including this value as eligible for migration.
     */
    val dbVersionWithOldEnc: Int
        get() = 61

    /**
     * The value is stored per user under the pin_setting prefix plus the user's pk; for example,
     * pk 7 uses the key pin_setting7. The getter returns -1 when nothing is stored, in test drive,
     * or with no current user.
     */
    var pinSelection: Int
        @Throws(NabException::class)
        get() {
            if (!loginApi.isTestDriveUser) {
                val currentUser = loginApi.currentUser
                if (currentUser != null) {
                    return sharedPreferences.getInt(
                        PREFERENCE_KEY_PIN_SETTINGS_SELECTION + currentUser.pk,
                        -1
                    )
                }
            }
            return -1
        }
        set(pinSetting) {
            // The setter writes only when both a current merchant and a current user exist;
            // otherwise the value is dropped without any error.
            val currentMerchant = loginApi.currentMerchant
            if (currentMerchant != null) {
                val currentUser = loginApi.currentUser
                if (currentUser != null) {
                    sharedPreferences.edit()
                        .putInt(PREFERENCE_KEY_PIN_SETTINGS_SELECTION + currentUser.pk, pinSetting)
                        .apply()
                }
            }
        }

    companion object {

        const val EXTRA_SHOULD_LOGOUT = "shouldLogout"
        const val LOGOUT_ACTION = "com.jalrorex.ui.LOGOUT"
        const val SYNC_PROGRESS_COMPLETE = "com.jalrorex.ui.SYNC_COMPLETE"
        const val PAYMENT_REQUEST_ACTION = "com.jalrorex.ui.PAYMENT"
        const val UPDATE_APP_ACTION = "com.jalrorex.ui.UPDATE_APP"
        const val EXTRA_FORCED_UPDATE_MESSAGE = "forceUpdateMessage"
        const val EXTRA_NEW_UPDATE_VERSION = "newUpdateVersion"

        private val TAG = GeneralApi::class.java.simpleName
        /**
         * Buffer size in bytes used by copyFile for each read and write.
         */
        private const val BYTE_SIZE = 1024
        /**
         * Year used for the start of the first delta-sync window when a merchant has never synced.
         */
        private const val START_YEAR = 2012
        /**
         * Prefix that pinSelection joins with the user's pk to form a separate key for each user.
         */
        private const val PREFERENCE_KEY_PIN_SETTINGS_SELECTION = "pin_setting"
        /**
         * Public so other components can read or reset the version that isAppUpdated compares
         * against.
         */
        const val PREFERENCE_KEY_WHATS_NEW_VERSION = "PREFERENCE_KEY_WHATS_NEW_VERSION"
        private const val PREFERENCE_KEY_SKIP_PIN_SETUP = "skipPinSetup"

        const val PREFERENCE_KEY_TUTORIAL_TERMINAL = "TUTORIAL_TERMINAL"
        const val PREFERENCE_KEY_TUTORIAL_QSR = "TUTORIAL_QSR"
        const val PREFERENCE_KEY_TUTORIAL_RETAIL = "TUTORIAL_RETAIL"
        /**
         * Same key as the terminal tutorial, so the presentation and terminal tutorial flags share
         * one stored value.
         */
        const val PREFERENCE_KEY_TUTORIAL_PRESENTATION: String =
            PREFERENCE_KEY_TUTORIAL_TERMINAL
    }
}
