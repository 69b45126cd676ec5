/*
 * Keeps one active reader scope for the app and routes every card-reader call through the reader
 * that scope provides. Setting the scope closes the previous one, swaps the Koin modules that
 * belong to the brand, and only then stores the new scope. Reading `reader` while no scope is set
 * builds one from the stored or build-default brand and connection type, so almost every query
 * here can also create and connect a reader. `setReaderListener` and `setupReaderController` wrap
 * listeners in `CardReadInterceptor`, which puts the reader serial number on card reads. The
 * `reader` getter and `setupReaderController` lock the factory object, and card reads call back
 * into `reader` from the interceptor.
 */
package com.jalrorex.reader.core

import android.os.Build
import android.os.Handler
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.util.PermissionProvider
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.ConnectedReaderCapabilities
import com.jalrorex.data.interfaces.SecondScreenUpdateProvider
import com.jalrorex.data.interfaces.SecondScreenUpdater
import com.jalrorex.di.eSeriesModule
import com.jalrorex.di.paxModule
import com.jalrorex.di.paxPosLinkSeriesModule
import com.jalrorex.di.sunmiModule
import com.jalrorex.di.sunmiPrinterModule
import com.jalrorex.di.ReaderScope
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.Try
import com.jalrorex.reader.CardReaderRepository
import com.jalrorex.reader.enums.CardInputType
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.CheckCardMode
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.interfaces.IReaderFirmwareUpdateController
import com.jalrorex.reader.interfaces.IReaderFirmwareUpdateListener
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.model.EmvApplicationSelection
import com.jalrorex.reader.model.PinRequest
import com.jalrorex.reader.model.ReaderState
import com.jalrorex.reader.pax.poslinkseries.PaxPosLinkSeriesReader
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkInputAccountWrapper
import com.jalrorex.reader.utils.ReaderUtil
import com.jalrorex.util.DeviceUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.java.KoinJavaComponent

/**
 * Universal entrypoint for accessing readers
 */
object UniversalReaderFactory : KoinComponent
    , SecondScreenUpdateProvider
    , ConnectedReaderCapabilities {

    // Inside this setter `curScope` still returns the old scope until the last step. The old scope
    // is closed and its brand modules are unloaded. Then the modules for `value` are loaded and
    // the field is written.
    @VisibleForTesting
    var curScope: ReaderScope = ReaderScope.NotSet
        set(value) {
            NABLog.d(TAG, "setCurScope: ${value.brand} - ${value.type} old: ${curScope.brand} - ${curScope.type}")
            // Close and unload each run in their own `Try`, so a failed close does not stop the
            // unload. Neither failure stops the new scope from being installed.
            val closeResult = Try {
                curScope.close()
            }
            val unloadResult = Try {
                when (curScope) {
                    is ReaderScope.Sunmi -> {
                        // The Sunmi module is unloaded through the global context, and the printer
                        // module is unloaded through this component's Koin instance. Both are
                        // loaded again the same way below.
                        unloadKoinModules(sunmiModule)
                        getKoin().unloadModules(listOf(sunmiPrinterModule))
                    }
                    is ReaderScope.Pax.PosLinkSeries -> {
                        unloadKoinModules(listOf(paxModule, paxPosLinkSeriesModule))
                    }
                    is ReaderScope.Pax.ESeries -> {
                        unloadKoinModules(listOf(paxModule, eSeriesModule))
                    }
                    else -> {}
                }
            }
            // an unload failure is reported in preference to a close failure
            val failure = if (unloadResult is Try.Fail) unloadResult else closeResult
            if (failure is Try.Fail) {
                try {
                    NABLog.e(TAG, failure.throwable)
                } catch (logIssue: Throwable) {
                    // logging failures are ignored
                }
            }
            // Load failures are logged and ignored, so the scope is stored even if its modules did
            // not load.
            if (value is ReaderScope.Sunmi) {
                @Suppress("TooGenericExceptionCaught") try {
                    loadKoinModules(sunmiModule)
                    getKoin().loadModules(listOf(sunmiPrinterModule))
                } catch (e: Exception) {
                    NABLog.e(TAG, e)
                }
            }
            // Every Pax subtype gets `paxModule` first. The series module is added below, which
            // mirrors the unload pairs above. For example, `Pax.ESeries` loads `paxModule` and
            // `eSeriesModule`.
            if (value is ReaderScope.Pax) {
                try {
                    loadKoinModules(paxModule)
                } catch (e: Exception) {
                    e.logIt()
                }
            }
            if (value is ReaderScope.Pax.ESeries) {
                try {
                    loadKoinModules(eSeriesModule)
                } catch (e: Exception) {
                    e.logIt()
                }
            } else if (value is ReaderScope.Pax.PosLinkSeries) {
                try {
                    loadKoinModules(paxPosLinkSeriesModule)
                } catch (e: Exception) {
                    e.logIt()
                }
            }
            // The field is written only after all loading, so a failed load still leaves the new
            // scope in place.
            field = value
        }

    val currentScope: ReaderScope
        get() {
            return curScope
        }
    private val cardReaderRepository: CardReaderRepository by KoinJavaComponent.inject(CardReaderRepository::class.java)
    private val deviceUtil: DeviceUtil by inject()
    private val readerUtil: ReaderUtil by inject()
    private val settingsApi: SettingsApi by inject()
    private val permissionProvider: PermissionProvider by inject()
    // Holds the interceptor built from the last listener passed to `setReaderListener`, or null.
    // `setupReaderController` attaches it again to each newly created reader.
    private var currentReaderListener: IReaderListener? = null

    // Resolved through Koin's `get`, so a definition for this type has to be registered before
    // Java callers use it.
    @JvmStatic
    fun getInstance(): UniversalReaderFactory = get()

    // Reading this has a side effect. When no scope is set, it resolves a brand and connection
    // type and runs `setupReaderController`, which connects the new reader. The lock is reentrant,
    // so that nested `synchronized(this)` runs on the same monitor without blocking.
    val reader: IReader?
        @Synchronized get() {
            val scope = curScope
            if (scope is ReaderScope.NotSet) {
                // For Bluetooth without permission it returns null and the scope stays `NotSet`.
                // Every later read checks again until the permission is granted.
                if (resolveReaderConnectionType() == ReaderConnectionType.BLUETOOTH &&
                    !permissionProvider.isBluetoothPermissionGranted()) {
                    // no reader for a Bluetooth connection until the permission is granted
                    return null
                }
                NABLog.d(TAG, "getReader() call to setupReaderController")
                // Exceptions from `resolveReaderBrand` for an unknown PAX or Sunmi model are not
                // caught here, so they reach whoever read `reader`.
                return setupReaderController(
                    resolveReaderBrand(),
                    resolveReaderConnectionType()
                ).getReader()
            }
            return scope.getReader()
        }

    // Starts from the build-default brand until a reader type has been stored, and after that uses
    // the stored live or test-drive type. Generic PAX and SUNMI brands are narrowed to a model
    // from device checks, tested in the order written. Any other brand is returned unchanged.
    private fun resolveReaderBrand(): ReaderBrand {
        val liveTestDriveReaderBrand =
            if (!readerUtil.isReaderTypeSet()) readerUtil.preDefaultReaderBrandBasedOnBuild
            else readerUtil.liveOrTestDriveReaderType

        return when(liveTestDriveReaderBrand) {
            ReaderBrand.PAX -> {
                if (deviceUtil.isPaxA920Terminal) {
                    ReaderBrand.PAX_A920
                } else if (deviceUtil.isPaxA920ProTerminal) {
                    ReaderBrand.PAX_A920
                } else if (deviceUtil.isPaxA60Terminal) {
                    ReaderBrand.PAX_A60
                } else if (deviceUtil.isPaxA77Terminal) {
                    ReaderBrand.PAX_A77
                } else if (deviceUtil.isPaxA80Terminal) {
                    ReaderBrand.PAX_A80
                } else if(deviceUtil.isPaxE500Terminal) {
                    ReaderBrand.PAX_E500
                } else if(deviceUtil.isPaxE600Terminal) {
                    ReaderBrand.PAX_E600
                } else if (deviceUtil.isPaxE600MTerminal) {
                    ReaderBrand.PAX_E600M
                } else if(deviceUtil.isPaxE700Terminal) {
                    ReaderBrand.PAX_E700
                } else {
                    // Reached only when none of the PAX model checks matches the device.
                    throw Exception("You need to set the newly implemented reader here")
                }
            }
            ReaderBrand.SUNMI -> {
                when {
                    deviceUtil.isSunmiP2Terminal -> {
                        ReaderBrand.SUNMI_P2
                    }
                    deviceUtil.isSunmiP2LiteTerminal -> {
                        ReaderBrand.SUNMI_P2_LITE
                    }
                    deviceUtil.isSunmiP3Terminal -> {
                        ReaderBrand.SUNMI_P3
                    }
                    deviceUtil.isSunmiPaypad3 -> {
                        ReaderBrand.SUNMI_PAYPAD3
                    }
                    else -> {
                        // Reached only when none of the Sunmi model checks matches. The message
                        // includes `Build.DEVICE`.
                        throw Exception("Unkown Sunmi device: ${Build.DEVICE}")
                    }
                }
            }
            else -> liveTestDriveReaderBrand
        }
    }

    // Same pattern as the brand: the build default is used until a connection type has been
    // stored.
    private fun resolveReaderConnectionType(): ReaderConnectionType {
        return if (!readerUtil.isReaderConnectionTypeSet()) {
            readerUtil.preDefaultReaderConnectionBasedOnBuild
        } else {
            readerUtil.getLiveOrTestDriveReaderConnectionType()
        }
    }

    // Pin is enabled only when forced pin debit is on in settings and the reader has both pin and
    // keypad support. Second-screen readers take their own start path.
    fun startReader() {
        val pinSupported = settingsApi.forcePinDebitEnabled && isPinAndKeyPadSupportedReader
        if (isSecondScreenSupportedReader) {
            startSecondScreenReader(pinSupported)
        } else {
            startReader(pinSupported)
        }
    }

    // Does nothing unless the reader supports pin and keypad and can change pin CVM. Otherwise it
    // stops the reader and starts it again in pin mode.
    fun startReaderWithDebitMode() {
        if (isPinAndKeyPadSupportedReader && isPinCVMChangeSupported) {
            NABLog.d(TAG, "startReaderWithDebitMode")
            stopReader()
            startReader(true)
        }
    }

    // Same as `startReaderWithDebitMode`, but the restart waits `RESTART_DELAY_MS` after the stop.
    // `Handler()` with no arguments uses the calling thread's Looper, so this must run on a thread
    // that has one.
    fun startReaderWithDebitModeWithDelay() {
        if (isPinAndKeyPadSupportedReader && isPinCVMChangeSupported) {
            NABLog.d(TAG, "startReaderWithDebitModeWithDelay")
            stopReader()
            Handler().postDelayed({
                startReaderDelayed()
            }, RESTART_DELAY_MS)
        }
    }

    private fun startReaderDelayed() {
        startReader(true)
    }

    fun shouldDisplayDebitMode(): Boolean {
        return isPinAndKeyPadSupportedReader && isPinCVMChangeSupported
    }

    // Does nothing when no reader can be obtained or when pin CVM cannot be changed.
    fun startSecondScreenReaderWithDebitMode() {
        reader?.let { reader ->
            if (isPinAndKeyPadSupportedReader && isPinCVMChangeSupported) {
                NABLog.d(TAG, "startSecondScreenReaderWithDebitMode")
                startSecondScreenReader(true)
            }
        }
    }

    // This capability getter and the ones that follow report false when there is no reader, rather
    // than failing.
    fun isNfcCapable(): Boolean {
        return reader?.isNfcSupported ?: false
    }

    fun isEmvCapable(): Boolean {
        return reader?.isEmvSupported ?: false
    }

    override fun isPinSupported(): Boolean {
        return reader?.isPinSupported ?: false
    }

    val isSwipeNfcEmvSupportSimultaneously
        get() = reader?.isSwipeNfcEmvSimultaneously ?: false

    val isSecondScreenSupported
        get() = reader?.isSecondScreenSupported ?: false

    override fun hasBuiltInKeypadPad() = reader?.hasBuiltInKeypadPad() ?: false

    val isPinCVMSupported
        get() = reader?.isPinCVMSupported ?: false

    val isPinCVMChangeSupported
        get() = reader?.isPinCVMChangeSupported ?: false

    val isBBPOSReader: Boolean
        get() = curScope is ReaderScope.BBPOS

    val isBluetoothReader: Boolean
        get() = curScope.type == ReaderConnectionType.BLUETOOTH

    // `isPaxASeriesReader` and `isPaxPosLinkSeriesReader` test the same scope type, so they always
    // agree.
    val isPaxESeriesReader: Boolean
        get() = curScope is ReaderScope.Pax.ESeries

    val isPaxASeriesReader: Boolean
        get() = curScope is ReaderScope.Pax.PosLinkSeries

    val isPaxPosLinkSeriesReader: Boolean
        get() = curScope is ReaderScope.Pax.PosLinkSeries

    override fun getFirmwareVersion(): String {
        return reader?.firmwareVersion ?: ""
    }

    // Resolved by type from the current scope's `scope`. It is null while no scope is set or when
    // that scope has no matching definition. `getSecondScreenUpdater` resolves its type the same
    // way.
    val secondScreenService: ISecondScreenService?
        get() = if (curScope !is ReaderScope.NotSet) {
            curScope.scope.getOrNull()
        } else null

    override fun getSecondScreenUpdater(): SecondScreenUpdater? =
        if (curScope !is ReaderScope.NotSet) {
            curScope.scope.getOrNull()
        } else null

    // Resolves brand and connection type like the lazy path in `reader`, and ignores the returned
    // scope.
    fun setupReaderController() {
        NABLog.d(TAG, "Direct call to setupReaderController")
        setupReaderController(resolveReaderBrand(), resolveReaderConnectionType())
    }

    // Replaces the current reader scope with the one for the given brand and connects its reader.
    fun setupReaderController(readerBrand: ReaderBrand, readerConnectionType: ReaderConnectionType): ReaderScope {
        NABLog.d(TAG, "setupReaderController $readerBrand $readerConnectionType")
        // The lock is the factory itself, which [reader] also takes: the body closes the old scope
        // before it stores the new one, and no one may read a reader from the closed scope meanwhile.
        return synchronized(this) {
            // On `IllegalStateException` the scope returned is whatever `curScope` holds at that
            // moment. That can be the old scope, if the swap itself threw.
            try {
                // The old reader is disconnected before the setter closes its scope and unloads
                // its modules.
                curScope.getReader()?.disconnect()
                curScope = ReaderScope.scopeForBrand(readerBrand, readerConnectionType)
                // The listener is attached before `connect`, so status events raised while
                // connecting reach it.
                curScope.getReader()?.let { baseReader ->
                    currentReaderListener?.let { baseReader.readerListener = CardReadInterceptor(it) }
                    try {
                        baseReader.connect(curScope.type)
                    } catch (e: NullPointerException) {
                        NABLog.e(e, report = true)
                    }
                }
            } catch (e: IllegalStateException) {
                NABLog.e(e, report = true)
            }
            curScope
        }
    }

    // Switches only when the current reader is not already on Bluetooth. A BBPOS reader stays
    // BBPOS. Any other brand, and also no reader at all (null != BLUETOOTH), switches to
    // `PAX_D135`.
    fun setupBluetoothReader() {
        NABLog.d(TAG, "setupBluetoothReader")
        if (reader?.readerConnectionType != ReaderConnectionType.BLUETOOTH) {
            if (reader?.readerBrand == ReaderBrand.BBPOS) {
                setupReaderController(ReaderBrand.BBPOS, ReaderConnectionType.BLUETOOTH)
            } else {
                setupReaderController(ReaderBrand.PAX_D135, ReaderConnectionType.BLUETOOTH)
            }
        }
    }

    // The brand comes from the scope, while `readerSubBrand` asks the reader and falls back to
    // `NOT_SET`.
    val readerBrand: ReaderBrand
        get() = curScope.brand

    val readerSubBrand: ReaderBrand
        get() {
            return reader?.readerSubBrand ?: ReaderBrand.NOT_SET
        }

    val readerConnectionType: ReaderConnectionType
        get() {
            return reader?.readerConnectionType ?: ReaderConnectionType.NOT_SET
        }


    val checkCardMode: CheckCardMode
        get() = reader?.checkCardMode ?: CheckCardMode.NOT_SET

    val cardInputType: CardInputType
        get() = reader?.cardInputType ?: CardInputType.NOT_SET

    val readerSerialNumber: String
        get() {
            return reader?.serialNumber ?: ""
        }

    val deviceInfoString: String
        get() = deviceInfo.toString()

    val deviceInfo: Map<String, String>
        get() {
            return reader?.deviceInfo ?: mapOf()
        }

    // With no reader the status reads as disconnected, not as an unknown state.
    val readerStatus: ReaderStatus
        get() {
            return reader?.readerStatus ?: ReaderStatus.SWIPER_DISCONNECTED
        }

    // With no reader an empty flow is returned. It completes at once and will not follow a reader
    // created later.
    val readerState: Flow<ReaderState>
        get() {
            return reader?.readerStateFlow ?: emptyFlow()
        }

    val readerListener: IReaderListener?
        get() = currentReaderListener


    // Second-screen readers take the second-screen path. Other readers get their pin CVM flag set
    // before `startReader`, so the start uses the requested mode.
    fun startReader(shouldSetupPinPad: Boolean) {
        if (isSecondScreenSupportedReader) {
            startSecondScreenReader(shouldSetupPinPad)
        } else {
            reader?.let { reader ->
                setPinCVMSupported(shouldSetupPinPad)
                reader.startReader()
            }
        }
    }

    fun stopReader() {
        if (isSecondScreenSupportedReader) {
            stopSecondScreenReader()
        } else {
            reader?.stopReader()
        }
    }

    fun resetReader() {
        NABLog.d(TAG, "resetReader")
        reader?.resetReader()
    }

    // BBPOS readers skip `stopReader` and go straight to disconnect and terminate. The listener
    // hears `SWIPER_DISCONNECTED` before it is detached. Resetting to `NotSet` closes the scope
    // through the setter, and the next read of `reader` builds a new one.
    fun disconnectReader() {
        reader?.let { reader ->
            if (curScope !is ReaderScope.BBPOS) {
                reader.stopReader()
            }
            reader.disconnect()
            reader.terminate()
            reader.readerListener?.onReaderStatusChanged(ReaderStatus.SWIPER_DISCONNECTED)
            reader.readerListener = null
        }
        curScope = ReaderScope.NotSet
    }

    // Same teardown as `disconnectReader`, except the listener is detached without a final status
    // callback.
    fun releaseReader() {
        NABLog.d(TAG, "releaseReader")
        reader?.let { reader ->
            if (curScope !is ReaderScope.BBPOS) {
                reader.stopReader()
            }
            reader.disconnect()
            reader.terminate()
            reader.readerListener = null
        }
        curScope = ReaderScope.NotSet
    }

    // True only while the reader reports `SWIPER_READY`, and false when there is no reader.
    fun isReaderWaitingForCard(): Boolean {
        return reader?.readerStatus == ReaderStatus.SWIPER_READY
    }

    @JvmOverloads
    fun startSecondScreenReader(shouldSetupPinPad: Boolean = false) {
        reader?.let { reader ->
            NABLog.d(TAG, "startSecondScreenReader")

            if (shouldSetupPinPad != isPinCVMSupported) {
                // the pin mode changes, so the second screen reader is stopped before switching it
                reader.stopSecondScreenReader()
                setPinCVMSupported(shouldSetupPinPad)
            }
            reader.startSecondScreenReader()
        }
    }

    fun stopSecondScreenReader() {
        NABLog.d(TAG, "stopSecondScreenReader")
        reader?.stopSecondScreenReader()
    }

    // False unless the reader is connected and supports pin and keypad, and its sub-brand is one
    // of the two WisePad variants.
    val isWisepadReader: Boolean
        get() {
            if (isReaderConnected && isPinAndKeyPadSupportedReader) {
                val reader = reader
                if (reader != null) {
                    val subBrand = reader.readerSubBrand
                    if (subBrand != null) {
                        return subBrand == ReaderBrand.WISEPAD || subBrand == ReaderBrand.WISEPAD2PLUS
                    }
                }
            }
            return false
        }

    // Only PosLink-series scopes are checked. It returns true when the account wrapper's last read
    // flag equals "2", and false for every other scope.
    fun usingExternalPinpad(): Boolean {
        if (curScope is ReaderScope.Pax.PosLinkSeries) {
            val wrapper = curScope.scope.get<PosLinkInputAccountWrapper>()
            return wrapper.lastRequestReadFlag == "2"
        }
        return false
    }

    // Single-view mode is the same as being a second-screen reader. Multi-view is its opposite.
    val isSinglePaymentViewMode: Boolean
        get() = isSecondScreenSupportedReader

    val isMultiPaymentViewMode: Boolean
        get() = !isSinglePaymentViewMode

    fun setPinCVMSupported(setPin: Boolean) {
        NABLog.d(TAG, "setPinCVMSupported $setPin")
        reader?.isPinCVMSupported = setPin
    }

    // The raw listener is added to the repository on a coroutine in `ApplicationScope`, so that
    // step may finish after this returns. The reader and `currentReaderListener` get the
    // interceptor. The current status is then replayed, so the new listener learns the state at
    // once. Passing null detaches both without a replay.
    fun setReaderListener(readerListener: IReaderListener?) {
        NABLog.breadcrumb("Reader Listener Updated: ${readerListener.toString()}")
        ApplicationScope.launch {
            cardReaderRepository.addReaderListener(readerListener)
        }
        val interceptor = readerListener?.let { CardReadInterceptor(it) }
        currentReaderListener = interceptor
        reader?.readerListener = interceptor

        interceptor?.let {
            val currentStatus = reader?.readerStatus ?: ReaderStatus.SWIPER_DISCONNECTED
            it.onReaderStatusChanged(currentStatus)
        }
    }

    // The reader holds an interceptor, so this `==` uses `CardReadInterceptor.equals`, which
    // matches the raw listener passed in.
    fun removeReaderListener(readerListener: IReaderListener) {
        if (reader?.readerListener == readerListener) {
            setReaderListener(null)
        }
    }

    override fun setProcessorEmvCapability(flag: Boolean) {
        reader?.isProcessorEmvCapability = flag
    }

    // This delegate and the ones that follow return null or do nothing when no reader can be
    // obtained.
    fun startNFC(amount: String) = reader?.startNFC(amount)

    fun startEMV(amount: String) {
        reader?.startEMV(amount)
    }

    fun startPinEntry(pinRequest: PinRequest) = reader?.startPinEntry(pinRequest)

    fun setReaderFirmwareUpdateListener(firmwareUpdateListener: IReaderFirmwareUpdateListener?) =
        reader?.setReaderFirmwareUpdateListener(firmwareUpdateListener)

    fun getBBPOSReaderUpdateController(): IReaderFirmwareUpdateController? {
        return reader?.readerFirmwareUpdateController
    }

    fun sendOnlineProcessResult(
        serverResp: String?, responseCode: TransactionResponse.ResponseCode?,
        iccRespData: String?, invoiceNumber: String?, confirmCode: String?
    ) {
        reader?.sendOnlineProcessResult(
            serverResp,
            responseCode,
            iccRespData,
            invoiceNumber,
            confirmCode
        )
    }

    fun setAmount(amount: String) {
        reader?.setAmount(amount)
    }

    fun cancelEmvApplication() = reader?.cancelSelectApplication()

    fun selectEmvApplication(emvApplicationSelection: EmvApplicationSelection) {
        reader?.selectApplication(emvApplicationSelection)
    }

    val isReaderConnected: Boolean
        get() {
            return reader?.isReaderConnected ?: false
        }

    val isReaderReady: Boolean
        get() {
            return reader?.isReaderReady ?: false
        }

    // Any Pax scope, E-series or PosLink, counts as built in.
    val isBuiltInReader: Boolean
        get() = curScope is ReaderScope.Pax

    val isPinSupportedReaderAndPinCVMOn: Boolean
        get() {
            return isPinAndKeyPadSupportedReader && isPinCVMSupported
        }

    val isRemoveCardSoundSupported: Boolean
        get() {
            return reader?.isRemoveCardSoundSupported ?: false
        }

    fun makeRemoveCardSound() = reader?.makeRemoveCardSound()

    fun invokeGetDeviceInfo() = reader?.invokeGetDeviceInfo()

    // The capability flag is changed first, so the restart that follows runs with EMV disabled.
    fun disableEmvCapability() {
        UniversalReaderFactory.setProcessorEmvCapability(false)
        restartReader()
        NABLog.d(TAG, "Emv Capability Disabled")
    }

    fun restartReaderOnAmountChange() {
        reader?.restartReaderOnAmountChanged()
    }

    // PosLink-series readers restart asynchronously on their own. Other readers stop and then go
    // through `startReader()`, which recomputes the pin mode from settings.
    fun restartReader() {
        NABLog.d(TAG, "restartReader")
        reader?.let { reader ->
            if (reader is PaxPosLinkSeriesReader) {
                reader.restartAsync()
            } else {
                stopReader()
                startReader()
            }
        }
    }

    // Mirror of `disableEmvCapability`: the flag is set to true, then the reader is restarted.
    fun restoreEmvCapability() {
        UniversalReaderFactory.setProcessorEmvCapability(true)
        restartReader()
        NABLog.d(TAG, "Emv Capability Reset")
    }

    fun isFirmwareUpdateSupported(): Boolean {
        return reader?.isFirmwareUpdateSupported ?: false
    }

    val isManualPinEntryStartSupported: Boolean
        get() {
            return reader?.isManualPinEntryStartSupported ?: false
        }

    // Each `reader` read goes through the synchronized getter, and the keypad check runs only when
    // pin is supported.
    val isPinAndKeyPadSupportedReader: Boolean
        get() {
            val readerExists = reader?.isPinSupported == true
            return readerExists && reader?.hasBuiltInKeypadPad() == true
        }

    // Copies `reader` into a local once, so all four checks query the same reader instance.
    val isPinAndKeyPadSupportedReaderAndConnected: Boolean
        get() {
            val reader = reader
            return reader != null && reader.isPinSupported && reader.hasBuiltInKeypadPad() && reader.isReaderConnected
        }

    fun isPaxA60Reader(): Boolean {
        return curScope is ReaderScope.Pax.PosLinkSeries.A60
    }

    fun isPaxA920Reader(): Boolean {
        return curScope is ReaderScope.Pax.PosLinkSeries.A920
    }

    fun isPaxA80Reader(): Boolean {
        return curScope is ReaderScope.Pax.PosLinkSeries.A80
    }

    fun isPaxD135Reader(): Boolean {
        return curScope is ReaderScope.D135
    }

    fun isPaxE500Reader(): Boolean {
        return curScope is ReaderScope.Pax.ESeries.E500
    }

    fun isPaxE600Reader(): Boolean {
        return curScope is ReaderScope.Pax.ESeries.E600
    }

    fun isPaxE600MReader(): Boolean {
        return curScope is ReaderScope.Pax.ESeries.E600M
    }

    fun isPaxE700Reader(): Boolean {
        return curScope is ReaderScope.Pax.ESeries.E700
    }

    // True for any Pax scope, or when the reader's sub-brand is WisePad2Plus.
    val isPrinterSupportedReader: Boolean
        get() =
            curScope is ReaderScope.Pax ||
                    reader?.readerSubBrand == ReaderBrand.WISEPAD2PLUS

    // Requires that the reader reports second-screen support and that the scope is one of the four
    // E-series models. A PosLink Pax reader never counts.
    val isSecondScreenSupportedReader: Boolean
        get() =
            isSecondScreenSupported && (isPaxE500Reader() || isPaxE600Reader() || isPaxE600MReader() || isPaxE700Reader())

    // Wraps a listener so that card reads carry the serial number of the current reader.
    @VisibleForTesting
    internal class CardReadInterceptor(private val wrappedListener: IReaderListener) : IReaderListener {

        override fun onReturnPinEntryResult(
            pinEntryResult: PinEntryResult?,
            cardData: MutableMap<String, String>?
        ) {
            wrappedListener.onReturnPinEntryResult(pinEntryResult, cardData)
        }

        // The serial number is read from whatever reader the factory holds when the card arrives,
        // and becomes an empty string when there is none. The card is then forwarded. Every other
        // callback is forwarded unchanged.
        override fun onCardRead(
            cardReadResult: CardReadResult,
            creditCard: CreditCard?
        ) {
            creditCard?.setReaderSerialNumber(UniversalReaderFactory.reader?.serialNumber.orEmpty())
            wrappedListener.onCardRead(cardReadResult, creditCard)
        }

        override fun onRequestSelectApplication(emvAppList: MutableList<String>?) {
            wrappedListener.onRequestSelectApplication(emvAppList)
        }

        override fun onRequestPinEntry() {
            wrappedListener.onRequestPinEntry()
        }

        override fun onReversalData() {
            wrappedListener.onReversalData()
        }

        override fun onReaderStatusChanged(readerStatus: ReaderStatus?) {
            wrappedListener.onReaderStatusChanged(readerStatus)
        }

        override fun onReaderInfoReturned(
            readerInfo: String?, readerErrorMessage: String?, raw: MutableMap<String, String>?
        ) {
            wrappedListener.onReaderInfoReturned(readerInfo, readerErrorMessage, raw)
        }

        override fun onNoDeviceDetected() {
            wrappedListener.onNoDeviceDetected()
        }

        override fun getTransactionAmountForReader(): String? {
            return wrappedListener.getTransactionAmountForReader()
        }

        override fun onPinKeyEntered(pinLengthAsterisk: String) {
            wrappedListener.onPinKeyEntered(pinLengthAsterisk)
        }

        // Equal to another interceptor wrapping an equal listener, or to the wrapped listener
        // itself. This is what lets `removeReaderListener` match a raw listener against the
        // interceptor the reader holds.
        override fun equals(other: Any?): Boolean {
            if (other !is IReaderListener) return false
            return if (other is CardReadInterceptor) {
                this.wrappedListener == other.wrappedListener
            } else {
                this.wrappedListener == other
            }
        }

        // Matches the wrapped listener's hash, so an interceptor and the listener it wraps hash
        // alike.
        override fun hashCode(): Int {
            return wrappedListener.hashCode()
        }

    }

    private fun Exception.logIt() {
        NABLog.e(this)
    }

    private const val TAG = "UniversalReaderFactory"
    // Delay in milliseconds between the stop and the pin-mode start in
    // `startReaderWithDebitModeWithDelay`.
    private const val RESTART_DELAY_MS = 1000L

}
