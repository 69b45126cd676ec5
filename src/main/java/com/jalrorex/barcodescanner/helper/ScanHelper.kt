/*
 * Keeps one ScanAPI session alive while the view count is above zero. increaseViewCount creates
 * the session and starts its initialization on a separate thread. A successful result launches a
 * coroutine on the IO scope that polls for scan objects, and dispatch turns each message into a
 * notification callback. These callbacks update the scanner list and send a broadcast limited to
 * this app. When decreaseViewCount reaches zero, or on scannerApiDestroy or close, the polling is
 * cancelled and ScanAPI and every opened device are closed.
 */
package com.jalrorex.barcodescanner.helper

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import com.belvomex.scanapi.ISktScanApi
import com.belvomex.scanapi.ISktScanDecodedData
import com.belvomex.scanapi.ISktScanEvent
import com.belvomex.scanapi.ISktScanMsg
import com.belvomex.scanapi.ISktScanObject
import com.belvomex.scanapi.SktClassFactory
import com.belvomex.scanapi.SktScanErrors
import com.jalrorex.barcodescanner.SocketCHS7Scanner
import com.jalrorex.barcodescanner.interfaces.IScanHelperNotification
import com.jalrorex.core.log.NABLog
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs Socket Mobile's ScanAPI for the Bluetooth barcode scanners while at least one screen uses
 * them (the view count), and passes its events on as the broadcasts BelvoMexBarcodeScanner
 * listens for (NotifyScanApiInitialized, NotifyScannerArrival, NotifyScannerRemoval,
 * NotifyDecodedData, NotifyErrorMessage). Also keeps which paired scanner is the default.
 */
@SuppressLint("MissingPermission")
class ScanHelper(private val context: Context) : IScanHelperNotification {

    /**
     * This file is read and written here only under KEY_DEFAULT_SCANNER_MAC.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * Each session's polling coroutine runs in this scope. close cancels the scope for good.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The list is copy-on-write because the polling coroutine adds and removes scanners while
     * other threads read it through isDeviceConnected.
     */
    private val scanners = CopyOnWriteArrayList<SocketCHS7Scanner>()

    private var viewCount = 0
    /**
     * This stays non-null from creation until scannerApiDestroy, including while initialization is
     * still running.
     */
    private var scanApi: ISktScanApi? = null
    /**
     * Set only after initialization succeeds.
     */
    private var consumer: Job? = null

    /** The scanners paired with this device whose name says they are Socket Mobile ones. */
    val bondedBluetoothSocketScanners: List<BluetoothDevice>
        get() = BluetoothAdapter.getDefaultAdapter()?.bondedDevices.orEmpty()
            .filter { it.name?.lowercase()?.startsWith(SOCKET_NAME_PREFIX) == true }

    /**
     * True from a successful arrival until that scanner's removal, a termination or
     * scannerApiDestroy.
     */
    fun isDeviceConnected(): Boolean = scanners.isNotEmpty()

    /**
     * When no default has been saved, the address is compared with null.
     */
    fun isSelectedBluetoothScanner(device: BluetoothDevice): Boolean =
        device.address == preferences.getString(KEY_DEFAULT_SCANNER_MAC, null)

    fun setDefaultBluetoothScannerMacAddress(macAddress: String) {
        preferences.edit().putString(KEY_DEFAULT_SCANNER_MAC, macAddress).apply()
    }

    /** A screen starts listening; the first one opens ScanAPI. */
    @Synchronized
    fun increaseViewCount() {
        viewCount++
        if (viewCount == 1 && scanApi == null) {
            val api = SktClassFactory.createScanApiObject()
            scanApi = api
            ScannerCallBackThread(api) { result -> onScanApiInitializeComplete(result) }.start()
        }
    }

    /** A screen stops listening; when none is left ScanAPI is closed. */
    @Synchronized
    fun decreaseViewCount() {
        // Calls at zero are ignored. For example, increase, decrease, decrease leaves 0 and
        // destroys the session once.
        if (viewCount > 0) {
            viewCount--
            if (viewCount == 0) {
                scannerApiDestroy()
            }
        }
    }

    /** Closes ScanAPI and forgets the scanners, whatever the view count. */
    @Synchronized
    fun scannerApiDestroy() {
        // Cancelling stops the polling loop at its next isActive check, not inside a wait that is
        // already running.
        consumer?.cancel()
        consumer = null
        scanApi?.Close()
        scanApi = null
        // Each device was opened by its own Open call in dispatch, so each one is closed here.
        scanners.forEach { it.device?.Close() }
        scanners.clear()
    }

    /** Ends the helper's background work. */
    fun close() {
        scannerApiDestroy()
        scope.coroutineContext[Job]?.cancel()
    }

    /**
     * Waits for ScanAPI's messages (scanner arrival and removal, decoded data, termination) and
     * hands each to the matching notification.
     */
    private fun consumeScanObjects(api: ISktScanApi) = scope.launch {
        while (isActive) {
            // A one-slot array for WaitForScanObject to fill. An empty slot is skipped below.
            val scanObject = arrayOfNulls<ISktScanObject>(1)
            // The wait is bounded by WAIT_TIMEOUT_MS, so the isActive check runs again at least
            // that often.
            val result = api.WaitForScanObject(scanObject, WAIT_TIMEOUT_MS)
            // Any failure ends the loop for good, and polling starts again only with a new
            // session.
            if (!SktScanErrors.SKTSUCCESS(result)) {
                onErrorRetrievingScanObject(result)
                break
            }
            val received = scanObject[0] ?: continue
            val terminated = dispatch(received.getMessage())
            // Released after dispatch has read the message, and also for termination.
            api.ReleaseScanObject(received)
            if (terminated) {
                onScanApiTerminated()
                break
            }
        }
    }

    /**
     * Returns true only for termination, which also skips the result check below.
     */
    private fun dispatch(message: ISktScanMsg): Boolean {
        when (message.getID()) {
            ISktScanMsg.kSktScanMsgIdDeviceArrival -> {
                val device = SktClassFactory.createDeviceInterface()
                // Opens a new device on the GUID. onDeviceArrival keeps the scanner only if this
                // result succeeded.
                val result = device.Open(message.getDeviceGuid())
                onDeviceArrival(result, SocketCHS7Scanner(message.getDeviceName(), message.getDeviceGuid(), device))
            }
            ISktScanMsg.kSktScanMsgIdDeviceRemoval -> {
                // A removal for an unknown GUID is ignored.
                scanners.firstOrNull { it.guid == message.getDeviceGuid() }?.let { onDeviceRemoval(it) }
            }
            ISktScanMsg.kSktScanMsgIdEvent -> {
                val event = message.getEvent()
                if (event.getID() == ISktScanEvent.kSktScanEventDecodedData) {
                    // Data from a scanner that is not in the list still gets through, wrapped in a
                    // scanner that has no device.
                    val scanner = scanners.firstOrNull { it.guid == message.getDeviceGuid() }
                        ?: SocketCHS7Scanner(message.getDeviceName(), message.getDeviceGuid(), null)
                    onDecodedData(scanner, event.getDataDecodedData())
                }
            }
            ISktScanMsg.kSktScanMsgIdTerminate -> return true
        }
        // This result check runs for every message other than termination, including IDs not
        // handled above.
        if (!SktScanErrors.SKTSUCCESS(message.getResult())) {
            onError(message.getResult())
        }
        return false
    }

    private fun notify(action: String, configure: Intent.() -> Unit = {}) {
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(Intent(action).setPackage(context.packageName).apply(configure))
    }

    /**
     * This runs on the initialization thread. If the session was destroyed before it, scanApi is
     * null and even a successful result is reported as an error.
     */
    override fun onScanApiInitializeComplete(result: Long) {
        NABLog.d(TAG, "onScanApiInitializeComplete $result")
        val api = scanApi
        if (SktScanErrors.SKTSUCCESS(result) && api != null) {
            consumer = consumeScanObjects(api)
            notify(ACTION_SCAN_API_INITIALIZED)
        } else {
            onError(result)
        }
    }

    override fun onDeviceArrival(result: Long, scanner: SocketCHS7Scanner) {
        NABLog.d(TAG, "onDeviceArrival ${scanner.name} $result")
        // A failed Open is reported, and that scanner is not added.
        if (SktScanErrors.SKTSUCCESS(result)) {
            scanners.add(scanner)
            notify(ACTION_SCANNER_ARRIVAL)
        } else {
            onError(result)
        }
    }

    override fun onDeviceRemoval(scanner: SocketCHS7Scanner) {
        NABLog.d(TAG, "onDeviceRemoval ${scanner.name}")
        scanner.device?.Close()
        scanners.remove(scanner)
        notify(ACTION_SCANNER_REMOVAL)
    }

    override fun onDecodedData(scanner: SocketCHS7Scanner, decodedData: ISktScanDecodedData) {
        // The scanner is not used here. Only the decoded data is sent, under EXTRA_DECODED_DATA.
        notify(ACTION_DECODED_DATA) { putExtra(EXTRA_DECODED_DATA, decodedData.getData()) }
    }

    override fun onError(error: Long) {
        NABLog.e(TAG, "ScanAPI error $error")
        // The broadcast carries no error code, which appears only in the log.
        notify(ACTION_ERROR_MESSAGE)
    }

    override fun onScanApiTerminated() {
        NABLog.d(TAG, "onScanApiTerminated")
        // Devices are not closed here, and scanApi stays set until scannerApiDestroy.
        scanners.clear()
    }

    override fun onErrorRetrievingScanObject(result: Long) {
        onError(result)
    }

    companion object {
        private val TAG: String = ScanHelper::class.java.simpleName

        private const val PREFERENCES_NAME = "barcode_scanners"
        private const val KEY_DEFAULT_SCANNER_MAC = "default_bluetooth_scanner_mac"
        /**
         * Compared with the lower-cased device name, so it must stay lower case.
         */
        private const val SOCKET_NAME_PREFIX = "socket"
        private const val WAIT_TIMEOUT_MS = 200L

        /**
         * Receivers must use these action strings exactly.
         */
        const val ACTION_SCAN_API_INITIALIZED = "NotifyScanApiInitialized"
        const val ACTION_SCANNER_ARRIVAL = "NotifyScannerArrival"
        const val ACTION_SCANNER_REMOVAL = "NotifyScannerRemoval"
        const val ACTION_DECODED_DATA = "NotifyDecodedData"
        const val ACTION_ERROR_MESSAGE = "NotifyErrorMessage"
        const val EXTRA_DECODED_DATA = "DecodedData"
    }
}
