/*
 * Adapts a Bluetooth card reader from UniversalReaderFactory to CardReaderDriver. connectDevice
 * sets up the factory controller, attaches readerListener and connects through the BBPOSReader it
 * returns; reader status events then become connect, disconnect or failure callbacks for every
 * registered CardReaderStatusListener. deviceInfo reads battery, serial and version data and pairs
 * the firmware and configuration versions with saved server versions. startFirmwareUpdate queues
 * each entry whose versions differ, and processNextUpdate runs them one at a time.
 * firmwareUpdateListener.onResult then either clears the queue on failure or, after an optional
 * delayed reconnect, starts the next file.
 */
package com.jalrorex.reader.bbpos

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.firmware.interfaces.ReaderFirmwareApi
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.CardReaderCode
import com.jalrorex.reader.CardReaderDevice
import com.jalrorex.reader.CardReaderDeviceInfo
import com.jalrorex.reader.CardReaderDeviceVersion
import com.jalrorex.reader.CardReaderDriver
import com.jalrorex.reader.CardReaderResponse
import com.jalrorex.reader.CardReaderStatusListener
import com.jalrorex.reader.CardReaderUpdateFirmwareListener
import com.jalrorex.reader.UpdateFile
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.enums.ReaderFirmwareUpdateStatus
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderFirmwareUpdateListener
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.utils.ReaderHelper
import com.jalrorex.reader.utils.ReaderUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.get

/**
 * Silences the lint check for missing Bluetooth permissions across the whole class, so nothing
 * here checks permissions before reading bonded devices or device names.
 */
@SuppressLint("MissingPermission")
class BBPOSDriver(val context: Context) : CardReaderDriver {
    /**
     * Refreshed from readerFactory.reader in isDeviceConnected, connectDevice and deviceInfo, and
     * set to null by disconnectDevice and by every connection-failure status.
     */
    internal var reader: BBPOSReader? = null
    // Remember which device we tried to connect to.
    private var lastDevice: CardReaderDevice? = null
    /**
     * Owns controller setup, listener registration, stopping and disconnecting the reader.
     */
    private var readerFactory: UniversalReaderFactory = UniversalReaderFactory.getInstance()
    /**
     * True only while connectDevice runs its setup; a second call during that time returns Success
     * without connecting.
     */
    private var connecting: Boolean = false
    /**
     * Receives progress and result callbacks for one update run; it is set to null when the queue
     * finishes or fails, so later callbacks are dropped.
     */
    internal var updateListener: CardReaderUpdateFirmwareListener? = null
    /**
     * Set true when a queued file starts, and false on failure, at the end of the queue, or just
     * before the delayed reconnect.
     */
    private var updateInProgress: Boolean = false
    /**
     * Once true, processNextUpdate clears the queue instead of starting the next file;
     * startFirmwareUpdate resets it.
     */
    private var updateAborted: Boolean = false
    /**
     * Selects the name that onProgressUpdate reports: the configuration name when true, the
     * firmware name otherwise.
     */
    private var configUpdate : Boolean = false
    /**
     * The file most recently started by processNextUpdate; onResult reads its reconnect settings
     * and file name.
     */
    private var currentUpdateFile: UpdateFile? = null
    /**
     * Captured before an update that needs a reconnect, and used by the delayed reconnect in
     * onResult.
     */
    private var reconnectDevice: CardReaderDevice? = null
    /**
     * Resolved through Koin when the driver is built; it supplies saved firmware and config
     * versions for a reader sub brand.
     */
    private val firmwareApi: ReaderFirmwareApi = get(ReaderFirmwareApi::class.java)



    companion object {
        private val TAG: String = BBPOSDriver::class.java.simpleName
        // Waited before reading device info after a connect, and used as the reconnect delay when
        // an UpdateFile gives none.
        const val TIMEOUT_DELAY_SHORT: Long = 1000  // Shorter time for simple disconnect / reconnect after a firmware update.
        // Five seconds.
        private const val CONFIG_TIMEOUT_DELAY: Long = 5000  //  Reconnect delay after a config update
        // Eighty seconds.
        private const val FIRMWARE_TIMEOUT_DELAY: Long = 80000  //  Reconnect delay after a firmware update
        // These names go into CardReaderDeviceVersion.fileExt and come back as
        // UpdateFile.fileName; updateFileOnDevice runs a config update only for
        // CONFIGURATION_FILE_NAME and a firmware update for any other name.
        private const val CONFIGURATION_FILE_NAME: String =  "Configuration"
        private const val FIRMWARE_FILE_NAME: String = "Firmware"
    }

    // The list of files that need to be updated individually.
    private val pendingUpdates: MutableList<UpdateFile> = mutableListOf()
    /**
     * Its readerFactory supplies the update controller used by updateFileOnDevice.
     */
    private val readerHelper: ReaderHelper = get(ReaderHelper::class.java)

    // Listen to the single reader observer and just pass it to our list of interested listeners.
    internal val statusListeners: MutableList<CardReaderStatusListener> = mutableListOf()
    /**
     * Holds the reader's Bluetooth MAC address: connectDevice sets it, disconnectDevice clears it
     * to an empty string, and getConnectedDevice uses it to find the bonded device.
     */
    private val readerUtil : ReaderUtil = get(ReaderUtil::class.java)
    /**
     * Status handling runs on the main thread; delays, device info queries and updates run on
     * ioScope.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)
    internal val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * Returns null when the Bluetooth service or adapter is absent or no bonded device has exactly
     * this address string.
     */
    private fun findBondedDevice(macAddress: String): android.bluetooth.BluetoothDevice? {
        val bluetoothAdapter: BluetoothAdapter? = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        return bluetoothAdapter?.bondedDevices?.firstOrNull { it.address == macAddress }
    }

    /**
     * Only onReaderInfoReturned and onReaderStatusChanged act; the card, PIN and reversal
     * callbacks do nothing and no transaction amount is supplied.
     */
    val readerListener: IReaderListener = object : IReaderListener {
        override fun onReaderInfoReturned(message: String?, detail: String?, info: Map<String, String>?) {
            // Lets the update screen refresh after the reader reports new info.
            updateListener?.onReaderInfoUpdated()
        }

        override fun onReaderStatusChanged(readerStatus: ReaderStatus?) {
            NABLog.d(TAG, "reader status change of $readerStatus")
            // Moves handling to the main thread so reader resets and failure callbacks happen
            // there.
            mainScope.launch {
                when (readerStatus) {
                    ReaderStatus.SWIPER_CONNECTED -> {
                        // Waits TIMEOUT_DELAY_SHORT (1000 ms) on IO before building the device and
                        // its info, so onReaderConnected is called from the IO thread; nothing is
                        // sent if there is no reader or deviceInfo returns null.
                        ioScope.launch {
                            delay(TIMEOUT_DELAY_SHORT)
                            val device = getConnectedDevice() ?: return@launch
                            deviceInfo(device)?.let { deviceInfo ->
                                statusListeners.forEach { it.onReaderConnected(deviceInfo) }
                            }
                        }
                    }

                    ReaderStatus.SWIPER_DISCONNECTED -> {
                        // Reports the device built from the current reader; if reader is already
                        // null, no disconnect callback is sent.
                        getConnectedDevice()?.let { disconnected ->
                            statusListeners.forEach { it.onReaderDisconnected(disconnected) }
                        }
                    }

                    // Each failure branch drops the reader and sends a Failure response with code
                    // -1 and a status-specific message; statuses not listed are ignored.
                    ReaderStatus.READER_CONNECTION_LINK_IS_NOT_OPENED_YET -> {
                        reader = null
                        val failReason = context.getString(R.string.card_reader_connection_is_not_opened)
                        val failResponse = CardReaderResponse(CardReaderCode.Failure, -1, failReason)
                        statusListeners.forEach { it.onReaderConnectionFailed(failResponse) }
                    }

                    // These two statuses share the same reconnect message.
                    ReaderStatus.SWIPER_NOT_RESPONSIVE, ReaderStatus.READER_FAILED_TO_OPEN_BLUETOOTH -> {
                        reader = null
                        val failReason = context.getString(R.string.card_reader_reconnect)
                        val failResponse = CardReaderResponse(CardReaderCode.Failure, -1, failReason)
                        statusListeners.forEach { it.onReaderConnectionFailed(failResponse) }
                    }

                    ReaderStatus.SWIPER_BATTERY_LOW-> {
                        reader = null
                        val failReason = context.getString(R.string.card_reader_battery_low)
                        val failResponse = CardReaderResponse(CardReaderCode.Failure, -1, failReason)
                        statusListeners.forEach { it.onReaderConnectionFailed(failResponse) }
                    }

                    ReaderStatus.READER_SESSION_ESTABLISH_ERROR-> {
                        reader = null
                        val failReason = context.getString(R.string.card_reader_session_established_error)
                        val failResponse = CardReaderResponse(CardReaderCode.Failure, -1, failReason)
                        statusListeners.forEach { it.onReaderConnectionFailed(failResponse) }
                    }
                    else -> {
                    }
                }
            }
        }

        override fun getTransactionAmountForReader(): String? {
            return null
        }

        override fun onCardRead(resultCode: CardReadResult, card: CreditCard?) {

        }

        override fun onNoDeviceDetected() {

        }

        override fun onPinKeyEntered(pinAsterisk: String) {

        }

        override fun onRequestPinEntry() {

        }

        override fun onRequestSelectApplication(applications: MutableList<String>?) {

        }

        override fun onReturnPinEntryResult(result: PinEntryResult?, data: Map<String, String>?) {

        }

        override fun onReversalData() {

        }

    }
    private val firmwareUpdateListener = object : IReaderFirmwareUpdateListener {
        override fun onProgressUpdate(progress: Double) {
            NABLog.d(TAG, "onProgressUpdate $progress")
            updateListener?.let {
                // Progress is truncated by toInt, so 42.9 is reported as 42.
                val configNameId = if(configUpdate) R.string.card_reader_config_config_name else R.string.card_reader_config_firmware_name
                updateListener?.onFirmwareUpdateProgress(context.getString(configNameId), progress.toInt())
            }
        }

        override fun onResult(updateStatus: ReaderFirmwareUpdateStatus) {
            NABLog.d(TAG, "onResult $updateStatus")
            updateAborted = false
            // -1 stands for success; every other status maps to a message, so NO_UPDATE_REQUIRED
            // also stops the queue, and several errors share the communication message.
            val failMessageId  : Int = when (updateStatus) {
                ReaderFirmwareUpdateStatus.SUCCESS -> -1  // Success
                ReaderFirmwareUpdateStatus.BATTERY_LOW_ERROR -> R.string.card_reader_error_firmware_battery
                ReaderFirmwareUpdateStatus.DEVICE_COMM_ERROR -> R.string.card_reader_message_communication
                ReaderFirmwareUpdateStatus.SERVER_COMM_ERROR -> R.string.card_reader_message_server_communication
                ReaderFirmwareUpdateStatus.SETUP_ERROR -> R.string.card_reader_message_communication
                ReaderFirmwareUpdateStatus.FAILED -> R.string.card_reader_message_communication
                ReaderFirmwareUpdateStatus.NO_UPDATE_REQUIRED -> R.string.card_reader_error_firmware_no_updates
                ReaderFirmwareUpdateStatus.STOPPED -> R.string.card_reader_message_communication
            }
            // On failure the queue is emptied, the run is marked aborted, the listener hears once
            // and is dropped.
            if (failMessageId != -1) {
                updateInProgress = false
                updateAborted = true
                pendingUpdates.clear()     // Remove all pending
                updateListener?.let {
                    updateListener?.onFirmwareUpdateFailed(context.getString(failMessageId))
                }
                updateListener = null
            } else {
                // Some updates require we reconnect the reader if we wait a bit
                if (currentUpdateFile?.reconnectRequired == true && !updateAborted) {
                    NABLog.d(TAG, "We need to delay for device to finish update for ${currentUpdateFile?.fileName}")
                    // Tells the listener how long the wait will be before it starts.
                    updateListener?.onReconnectStart(currentUpdateFile?.reconnectDelayMs ?: TIMEOUT_DELAY_SHORT)
                    Handler(Looper.getMainLooper()).postDelayed({
                        // If reconnectDevice is null when the delay ends, neither the completion
                        // callback nor processNextUpdate runs.
                        reconnectDevice?.let {
                            updateListener?.onReconnectCompleted()
                            NABLog.d(TAG, "Reconnect after delay to ${it.name } - ${it.address}")
                            // Both flags are cleared first so the connecting guard in
                            // connectDevice does not return early.
                            updateInProgress = false
                            connecting = false
                            connectDevice(it)
                            // currentUpdateFile is read here before processNextUpdate replaces it
                            // with the next entry.
                            updateListener?.onFirmwareFileProgressCompleted(currentUpdateFile?.fileName ?: "")
                            processNextUpdate()
                        }
                    }, currentUpdateFile?.reconnectDelayMs ?: TIMEOUT_DELAY_SHORT)
                } else {
                    // Without a reconnect, the file is reported done and the next one starts
                    // inside this same callback.
                    NABLog.d(TAG, "No delay or reconnect needed for ${currentUpdateFile?.fileName}")
                    updateListener?.onFirmwareFileProgressCompleted(currentUpdateFile?.fileName ?: "")

                    processNextUpdate()
                }
            }
        }
    }

    override fun canHandleDevice(device: BluetoothDevice): Boolean {
        // Delegates to the name check, so a device with a null name is rejected.
        return canHandleDevice(device.name)
    }

    override fun isExternal(): Boolean {
        return true
    }

    override fun canHandleDevice(name: String?): Boolean {
        // Case-sensitive prefix check; a null name gives false.
        return name?.startsWith("CHB") ?: false
    }

    override fun blueToothDeviceToCardReaderDevice(device: BluetoothDevice): CardReaderDevice {
        // Keeps the BluetoothDevice as driverObject because connectDevice only connects when it
        // gets one.
        return CardReaderDevice(device.name, device.address, true, "BBPOS", device)
    }

    override fun isDeviceConnected(): Boolean {
        // Re-reads the reader from the factory and stamps its serial number with the stored MAC;
        // gives false when the factory's reader is not a BBPOSReader.
        reader = readerFactory.reader as? BBPOSReader
        reader?.serialNumber = readerUtil.bluetoothReaderMacAddress
        return reader?.isReaderConnected ?: false
    }

    override fun connectDevice(cardReaderDevice: CardReaderDevice): CardReaderResponse {
        // Guard against overlapping connection attempts.
        if (connecting) {
            // Already connecting, wait for result of other call
            NABLog.e(TAG, "Already attempting connection")
            return CardReaderResponse(CardReaderCode.Success, -1)
        }
        // Names rejected by canHandleDevice get a Communication response without touching the
        // factory.
        if (!canHandleDevice(cardReaderDevice.name)) {
            NABLog.e(TAG, "Trying to connect to a non-BBPOS Device")
            return CardReaderResponse(CardReaderCode.Communication, -1, "Not Implemented")
        }
        NABLog.e(TAG, "Attempting to connect to ${cardReaderDevice.address}")
        connecting = true
        // Order matters: the controller and Bluetooth reader must exist before reader is read from
        // the factory, and the listener is attached before connect so status events reach
        // readerListener.
        readerFactory.setupReaderController(ReaderBrand.BBPOS, ReaderConnectionType.BLUETOOTH)
        readerFactory.setupBluetoothReader()
        reader = readerFactory.reader as? BBPOSReader
        readerFactory.setReaderListener(readerListener)
        // Only a BluetoothDevice driver object leads to connect and a saved MAC; with any other
        // object no connect happens, yet Success is still returned if a reader exists.
        when (val obj = cardReaderDevice.driverObject) {
            is android.bluetooth.BluetoothDevice -> {
                reader?.connect(obj)
                readerUtil.setBluetoothReaderMacAddress(obj.address)
            }
        }
        connecting = false
        // A null reader means the factory did not produce a BBPOSReader.
        if (reader == null) {
            lastDevice = null
            return CardReaderResponse(CardReaderCode.Communication, -1, "Not Implemented")
        }
        lastDevice = cardReaderDevice
        // The reader IP is empty because this connection uses Bluetooth.
        readerUtil.setLiveOrTestDriveReaderType(
            ReaderBrand.BBPOS, ReaderConnectionType.BLUETOOTH,
            readerIp = ""
        )
        return CardReaderResponse(CardReaderCode.Success, -1)
    }

    override fun addDeviceStatusListener(listener: CardReaderStatusListener) {
        // Duplicates are ignored, so each listener gets each event once.
        if (!statusListeners.contains(listener)) statusListeners.add(listener)
    }

    /**
     * Reader listeners are not tracked; events reach callers only through statusListeners.
     */
    override fun addReaderListener(listener : IReaderListener?) {

    }

    override fun removeDeviceStatusListener(listener: CardReaderStatusListener) {
        statusListeners.remove(listener)
    }

    override fun removeReaderListener(listener : IReaderListener) {

    }

    override fun startLiveListening() {

    }

    override fun stopLiveListening() {

    }

    /**
     * Returns null with no reader; otherwise the name comes from the bonded device, falling back
     * to the reader serial number when blank, and the address is the stored MAC or empty.
     */
    override fun getConnectedDevice(): CardReaderDevice? {
        reader?.let {
            val fullBrand = it.readerBrand
            val subBrand = it.readerSubBrand
            NABLog.d(TAG, "The connected device brand = $fullBrand  subbrand = $subBrand")
            // The CHIPPERBT sub brand is labelled 2-in-1; every other sub brand is labelled
            // 3-in-1.
            val is2in1 = it.readerSubBrand == ReaderBrand.CHIPPERBT

            val btDevice = findBondedDevice(readerUtil.bluetoothReaderMacAddress ?: "")
            var name = btDevice?.name.orEmpty()
            if (name.isBlank()) name = it.serialNumber.orEmpty()
            val serialNumber = readerUtil.bluetoothReaderMacAddress.orEmpty()
            val deviceType = if (is2in1) context.getString(R.string.card_reader_type_2in1) else context.getString(R.string.card_reader_type_3in1)
            // Falls back to an empty string when the MAC has no bonded device, and connectDevice
            // will not connect with such an object.
            val driverReaderObject = btDevice ?: ""
            return CardReaderDevice(name = name, address = serialNumber, isExternal = true, deviceType = deviceType, driverObject = driverReaderObject)
        }
        return null
    }

    /**
     * Always false, so attemptKsnFix only logs.
     */
    override fun canFixKsn(): Boolean {
        return false
    }

    override fun attemptKsnFix() {
        // Not needed for BBPOS
        NABLog.e(TAG, "Call to attemptKsnFix() when canFixKsn() is false")
        return
    }

    override fun disconnectDevice(): CardReaderResponse {
        // The factory disconnect and MAC reset run even when reader is already null; only that
        // case returns Communication.
        readerFactory.disconnectReader()
        readerUtil.setBluetoothReaderMacAddress("")
        if (reader == null) {
            return CardReaderResponse(CardReaderCode.Communication, -1, "Not Implemented")
        }
        reader = null
        return CardReaderResponse(CardReaderCode.Success, -1)
    }

    override suspend fun deviceInfo(device: CardReaderDevice): CardReaderDeviceInfo? {
        reader = readerFactory.reader as? BBPOSReader
        reader?.let {
            // Device info is requested before the battery, serial and version properties are read.
            it.invokeGetDeviceInfo()

            // Firmware versions stored when completed update
            val info = firmwareApi.getSavedFirmwareUpgradeInfoForReader(it.readerSubBrand)

            // Reader battery attributes
            val battery = try { it.batteryPercentage.toFloat() } catch (e: Exception) { 0f }
            val charging = it.isBatteryCharging
            val name = it.firmwareVersion.orEmpty()
            // Serial and KSN both come from serialNumber, each with its own fallback text.
            val serial = it.serialNumber ?: "CHB"
            val ksn = it.serialNumber ?: "KSN"
            val address = device.address

            // version strings from the SDK or saved earlier versions
            val unknown = context.getString(R.string.card_reeader_config_unknown)
            val fwName = context.getString(R.string.card_reader_config_firmware_name)
            // If both current and server versions fall back to the unknown text, they match and
            // startFirmwareUpdate skips this entry.
            val fwCur = reader?.firmwareVersion ?: unknown
            val fwServerVersion = info?.firmwareVersion ?: unknown
            val fw = CardReaderDeviceVersion(name = fwName, currentVersion = fwCur, serverVersion = fwServerVersion, isUpdatable = true, fileExt = FIRMWARE_FILE_NAME, requiresReconnect = true, reconnectDelayMs = FIRMWARE_TIMEOUT_DELAY)

            val cfgName = context.getString(R.string.card_reader_config_config_name)
            val cfgCur = reader?.configVersion ?: unknown
            val cfgServerVersion = info?.configVersion ?: unknown
            val cfg = CardReaderDeviceVersion(name = cfgName, currentVersion = cfgCur, serverVersion = cfgServerVersion, isUpdatable = true, fileExt = CONFIGURATION_FILE_NAME, requiresReconnect = true, reconnectDelayMs = CONFIG_TIMEOUT_DELAY)

            // Firmware comes before config in updateVersions, so it is updated first.
            return CardReaderDeviceInfo(batteryLevelPercent = battery, isCharging = charging, serialNumber = serial, ksn = ksn, version = name, macAddress = address, updateVersions = listOf(fw, cfg))
        } ?: return null
        // reader is null
    }

     override fun startFirmwareUpdate(cardReaderDeviceInfo: CardReaderDeviceInfo, listener: CardReaderUpdateFirmwareListener) {
        // Stop the reader if it was running
        readerFactory.stopReader()
        updateAborted = false             // Reset in case this has been aborted after a failure
        updateListener = listener
        for (update in cardReaderDeviceInfo.updateVersions) {
            // An entry is queued only if it is updatable and its versions differ, so current
            // "1.00" against server "1.01" is queued while equal strings are skipped.
            if (update.isUpdatable && update.currentVersion != update.serverVersion) {
                pendingUpdates.add(
                    UpdateFile(
                        displayName = update.name,
                        fileName = update.fileExt ?: "",
                        reconnectRequired = update.requiresReconnect,
                        reconnectDelayMs = update.reconnectDelayMs

                    )
                )
            }
        }
        // With nothing queued, the listener gets a failure with the no-updates message and no
        // update starts.
        if (pendingUpdates.isEmpty()) {
            val message = context.getString(R.string.card_reader_error_firmware_no_updates)
            listener.onFirmwareUpdateFailed(message)
            return
        }
        updateListener = listener
        processNextUpdate()
    }

    private fun processNextUpdate() {
        // Stops the run after a failure even if a delayed reconnect still calls in.
        if (updateAborted) {
            pendingUpdates.clear()     // Remove all pending
            return
        }
        if (pendingUpdates.isNotEmpty()) {
            // Nothing in progress and a file to start an update on, do that one
            updateInProgress = true
            currentUpdateFile = pendingUpdates[0]
            updateFileOnDevice(pendingUpdates[0])
            pendingUpdates.removeAt(0)
        } else {
            // At the end of the queue, device info is refreshed, completion is reported and the
            // listener is released.
            updateInProgress = false
            reader?.invokeGetDeviceInfo()
            updateListener?.onFirmwareUpdateComplete()
            updateListener = null
        }
    }

    private fun updateFileOnDevice(update: UpdateFile) {
        // Catch an exceptions that get thrown during the firmware update so we do not crash.

        val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
            // Handle the exception and communicate the error to appropriate channels
            throwable.message?.also { message ->
                NABLog.e(message)
                updateListener?.onFirmwareUpdateFailed(message)
                updateListener = null
            }
        }
        if (update.reconnectRequired) {
            // Save the device so we can reconnect to it after the update.
            reconnectDevice = getConnectedDevice()
        }

        // Without an update controller the run fails at once.
        val bbPosReader = readerHelper.readerFactory.getBBPOSReaderUpdateController()
        if (bbPosReader != null) {
            // Registered for each file so that its result reaches onResult.
            readerFactory.setReaderFirmwareUpdateListener(firmwareUpdateListener)
            ioScope.launch(coroutineExceptionHandler) {
                 // Configuration files use the config update and every other file uses the
                 // firmware update.
                 if (update.fileName == CONFIGURATION_FILE_NAME) {
                    val configFile = readerHelper.readerFactory.getBBPOSReaderUpdateController()
                    configFile?.startConfigUpdate()
                } else {
                     val firmware = readerHelper.readerFactory.getBBPOSReaderUpdateController()
                     firmware?.startFirmwareUpdate()
                }
            }
        } else {
            // This really should not happen if we have gotten to a state that it can be started.
            updateListener?.onFirmwareUpdateFailed("Not configured properly to do firmware update")
            updateListener = null
        }
    }
}
