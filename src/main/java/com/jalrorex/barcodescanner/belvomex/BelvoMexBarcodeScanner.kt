/*
 * Drives a Bluetooth barcode scanner through broadcast intents. connect registers
 * barcodeScannerReceiver for the scan API's notify actions, and disconnect unregisters it, with an
 * atomic flag keeping the two paired and the helper's view count in step. The receiver turns each
 * incoming action into a listener callback, such as a connection change, error text or decoded
 * barcode data. On arrival it also asks for the sound configuration. doPairing sends a StartEzPair
 * broadcast and arms a timeout job that any later received broadcast cancels.
 */
package com.jalrorex.barcodescanner.belvomex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat

import com.jalrorex.api.Validator
import com.jalrorex.barcodescanner.core.BarcodeScannerCore
import com.jalrorex.barcodescanner.enums.BarcodeScannerBrand
import com.jalrorex.barcodescanner.enums.BarcodeScannerType
import com.jalrorex.barcodescanner.helper.ScanHelper
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.paymentengine.R

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.java.KoinJavaComponent

/**
 * Socket mobile barcode scanner.
 */
class BelvoMexBarcodeScanner(
    brand: BarcodeScannerBrand,
    type: BarcodeScannerType,
    val context: Context,
    private val scannerHelper: ScanHelper,
    listener: BarcodeScannerListener? = null
) : BarcodeScannerCore(brand, type, listener) {

    companion object {
        private val TAG: String = BelvoMexBarcodeScanner::class.java.simpleName

        /**
         * Pairing timeout in milliseconds, passed to delay, so 10_000 waits ten seconds before the
         * error is reported.
         */
        const val TIME_OUT = 10_000L
    }

    /**
     * Resolved from Koin when the instance is constructed; only its main dispatcher is used, to
     * finish the pairing timeout.
     */
    private val dispatchers: CoroutineDispatchers = KoinJavaComponent.get<CoroutineDispatchers>(CoroutineDispatchers::class.java)

    /**
     * Set by connect and cleared by disconnect through compareAndSet, so repeated connect calls
     * register only once, and disconnect unregisters and lowers the view count only after a
     * matching connect.
     */
    private val receiverRegistered = AtomicBoolean(false)

    /**
     * Connected only while the scanner has arrived and the helper still sees the device.
     */
    private var _connected = false
    override fun isConnected(): Boolean = _connected && scannerHelper.isDeviceConnected()

    override fun setConnected(value: Boolean) {
        _connected = value
    }

    /**
     * Timeout job started by doPairing; null when no pairing wait is pending.
     */
    private var pairingJob: Job? = null

    @VisibleForTesting
    val barcodeScannerReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contextReceived: Context, intent: Intent) {
            // Any received action counts as a response and stops the pairing timeout, including
            // actions with no branch below, such as the battery level or sound config notices.
            pairingJob?.cancel()
            pairingJob = null
            NABLog.d(TAG, "onReceive ${intent.action}")
            if (intent.action.equals("NotifyScanApiInitialized", ignoreCase = true)) {
                barcodeScannerListener?.onInitialize()
            } else if (intent.action.equals("NotifyScannerArrival", ignoreCase = true)) {
                setConnected(true)
                barcodeScannerListener?.onConnected()

                // Asks the scan API for its sound configuration once a scanner arrives; the
                // GetSoundConfigComplete reply is in the filter but has no branch here.
                val getSoundConfigIntent = Intent("GetSoundConfig")
                context.sendBroadcast(getSoundConfigIntent)
            } else if (intent.action.equals("NotifyScannerRemoval", ignoreCase = true)) {
                setConnected(false)
                barcodeScannerListener?.onDisconnected()
            } else if (intent.action!!.contains("NotifyEzPairCompleted")) {
                val stopEzPair = Intent("StopEzPair")
                context.sendBroadcast(stopEzPair)
            } else if (intent.action.equals("NotifyErrorMessage", ignoreCase = true)) {
                // Falls back to the bundled error text when the ErrorMessage extra fails
                // isNotNullAndNotEmpty.
                val errorMessage = if (intent.getStringExtra("ErrorMessage").isNotNullAndNotEmpty()) {
                    intent.getStringExtra("ErrorMessage")
                } else {
                    context.getString(R.string.barcode_scanner_error_message)
                }
                barcodeScannerListener?.onError(errorMessage)
            } else if (intent.action.equals("NotifyDecodedData", ignoreCase = true)) {
                // Decoded data arrives as a char array; an event without it is ignored and no
                // callback fires.
                val decodedData: CharArray? = intent.getCharArrayExtra("DecodedData")
                decodedData?.let {
                    barcodeScannerListener?.onBarcodeScanSuccessful(String(it), this@BelvoMexBarcodeScanner, true)
                }
            }
        }
    }

    private fun registerReceiver(receiver: BroadcastReceiver) {
        // With Bluetooth off nothing is registered and the view count is not raised, and connect
        // leaves the receiver marked as not registered.
        if (Validator.isBluetoothEnabled()) {
            val filter = IntentFilter()
            filter.addAction("NotifyScanApiInitialized")
            filter.addAction("NotifyScannerArrival")
            filter.addAction("NotifyScannerRemoval")
            filter.addAction("NotifyErrorMessage")
            filter.addAction("SetSoundConfigComplete")
            filter.addAction("GetSoundConfigComplete")
            filter.addAction("NotifyEzPairCompleted")
            filter.addAction("NotifyBatteryLevel")
            filter.addAction("NotifyDecodedData")

            try {
                // Registered as not exported; an exception thrown here is only logged.
                ContextCompat.registerReceiver(
                    context,
                    receiver,
                    filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
            } catch (e: Exception) {
                NABLog.e(TAG, e)
            }
            // Paired with decreaseViewCount in disconnect.
            scannerHelper.increaseViewCount()
        }
    }

    override fun connect() {
        NABLog.d(TAG, "connect")
        if (Validator.isBluetoothEnabled() && receiverRegistered.compareAndSet(false, true)) {
            registerReceiver(barcodeScannerReceiver)
        }
    }

    override fun disconnect() {
        NABLog.d(TAG, "disconnect")
        if (receiverRegistered.compareAndSet(true, false)) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; catching and logging it means the view count is still lowered.
                context.unregisterReceiver(barcodeScannerReceiver)
            } catch (e: IllegalArgumentException) {
                NABLog.e(TAG, e)
            }
            scannerHelper.decreaseViewCount()
        }
    }

    override fun doPairing(device: String?, hostAddress: String?) {
        NABLog.d(TAG, "doPairing")

        val ezPair = Intent("StartEzPair")
        ezPair.putExtra("EzPairDevice", device)
        ezPair.putExtra("EzPairHostAddress", hostAddress)
        context.sendBroadcast(ezPair)

        // Report an error if no scanner event arrives before the timeout
        pairingJob?.cancel()
        // Cancelling the previous job first means only the latest pairing request can time out. On
        // expiry the field is cleared and the error is reported on the main dispatcher, the same
        // thread on which onReceive clears it.
        pairingJob = ApplicationScope.launch {
            delay(TIME_OUT)
            withContext(dispatchers.main) {
                pairingJob = null
                barcodeScannerListener?.onError(context.getString(R.string.barcode_scanner_error_message))
            }
        }
    }


}
