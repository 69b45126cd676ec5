/*
 * Reads barcodes through the PAX POSLink scanner. scanBarcode launches a coroutine on the IO
 * dispatcher that opens the scanner, marks it connected and starts a scan with
 * posLinkScannerListener. That listener forwards the read content to the barcode listener and
 * closes the scanner on a read or on finish, so each scan opens and closes it. Separately,
 * handleOnActivityResult maps an activity result for the barcode capture request into a success or
 * error callback.
 */
package com.jalrorex.barcodescanner.pax.core

import android.content.Context
import android.content.Intent

import androidx.annotation.VisibleForTesting

import com.google.android.gms.common.api.CommonStatusCodes
import com.jalrorex.api.Consts
import com.jalrorex.barcodescanner.core.BarcodeScannerCore
import com.jalrorex.barcodescanner.enums.BarcodeScannerBrand
import com.jalrorex.barcodescanner.enums.BarcodeScannerType
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.paymentengine.R
import com.pax.poslink.entity.ScanResult
import com.pax.poslink.peripheries.POSLinkScanner

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

/**
 * PAX POSLink barcode scanner.
 */
class PaxPosLinkBarcodeScanner(
    brand: BarcodeScannerBrand,
    type: BarcodeScannerType,
    private val scanner: POSLinkScannerWrapper,
    listener: BarcodeScannerListener? = null
) : BarcodeScannerCore(brand, type, listener) {

    companion object {
        private val TAG: String = PaxPosLinkBarcodeScanner::class.java.simpleName
    }

    /**
     * Both values are lazily injected from Koin, so each is first resolved when scanBarcode or a
     * result callback reads it.
     */
    private val dispatchers: CoroutineDispatchers by KoinJavaComponent.inject(CoroutineDispatchers::class.java)

    private val context: Context by KoinJavaComponent.inject(Context::class.java)

    @VisibleForTesting
    val posLinkScannerListener: POSLinkScanner.IScanListener =
        object : POSLinkScanner.IScanListener {
            override fun onRead(result: ScanResult?) {
                // A null result passes null content on rather than reporting an error.
                barcodeScannerListener?.onBarcodeScanSuccessful(result?.content, this@PaxPosLinkBarcodeScanner, false)
                disconnect()
            }

            override fun onFinish() {
                // Closes the scanner even when the scan ends without a read, so the next
                // scanBarcode must open it again.
                disconnect()
            }
        }

    override fun connect() {
        scanner.open()
        setConnected(true)
    }

    override fun disconnect() {
        scanner.close()
        setConnected(false)
    }

    override fun handleOnActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        NABLog.d(TAG, "handleOnActivityResult requestCode $requestCode resultCode $resultCode")
        // Other request codes are ignored. For example, SUCCESS with a Barcode extra gives a
        // success callback, and SUCCESS without it gives the no_barcode error. Any other result
        // code is reported with its status code name.
        if (requestCode == Consts.RESULT_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                val barcodeString = intent?.getStringExtra("Barcode")
                if (barcodeString != null) {
                    barcodeScannerListener?.onBarcodeScanSuccessful(barcodeString, this, false)
                } else {
                    barcodeScannerListener?.onError(context.getString(R.string.no_barcode))
                }
            } else {
                barcodeScannerListener?.onError(
                    context.getString(
                        R.string.error_reading_barcode,
                        CommonStatusCodes.getStatusCodeString(resultCode)
                    )
                )
            }
        }
    }

    override fun scanBarcode() {
        scanBarcode(dispatchers.io)
    }

    fun scanBarcode(dispatcher: CoroutineDispatcher) {
        // Each call builds a new scope on the given dispatcher; open and start run inside it, off
        // the caller's thread when the IO dispatcher is used.
        CoroutineScope(dispatcher).launch {
            connect()
            scanner.start(posLinkScannerListener)
        }
    }


}
