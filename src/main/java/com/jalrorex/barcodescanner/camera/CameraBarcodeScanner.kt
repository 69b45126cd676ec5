/*
 * Treats the camera as a barcode scanner. Connecting and disconnecting only flip the connected
 * flag. scanBarcode launches the supplied intent through the activity-result launcher.
 * handleOnActivityResult turns the returned result into a success or error callback on the
 * listener. Results are examined only for the barcode-capture request code.
 */
package com.jalrorex.barcodescanner.camera

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import com.google.android.gms.common.api.CommonStatusCodes
import com.jalrorex.api.Consts
import com.jalrorex.barcodescanner.core.BarcodeScannerCore
import com.jalrorex.barcodescanner.enums.BarcodeScannerBrand
import com.jalrorex.barcodescanner.enums.BarcodeScannerType
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.log.NABLog
import com.jalrorex.paymentengine.R

class CameraBarcodeScanner(
    brand: BarcodeScannerBrand,
    type: BarcodeScannerType,
    private val context: Context,
    private val intent: Intent?,
    barcodeScannerListener: BarcodeScannerListener? = null,
    private val launcher: ActivityResultLauncher<Intent>?
) : BarcodeScannerCore(brand, type, barcodeScannerListener) {

    companion object {
        private val logTag = CameraBarcodeScanner::class.java.simpleName
    }

    override fun connect() {
        setConnected(true)
    }

    override fun disconnect() {
        setConnected(false)
    }

    override fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        NABLog.d(logTag, "handleOnActivityResult requestCode $requestCode resultCode $resultCode")
        // request code of the barcode capture
        if (requestCode == Consts.RESULT_BARCODE_CAPTURE) {
            // A non-success result code is reported as an error whose message includes the status
            // code's string name.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // handled records whether a listener callback fired. It stays false when there
                    // is no barcode extra or no listener, and control then falls through to the
                    // no-barcode error below, which also does nothing without a listener.
                    var handled = false
                    data.getStringExtra("Barcode")?.let {
                        barcodeScannerListener?.let { listener ->
                            listener.onBarcodeScanSuccessful(it, this@CameraBarcodeScanner, false)
                            handled = true
                        }
                    }
                    if (!handled) {
                        barcodeScannerListener?.let {
                            it.onError(context.getString(R.string.no_barcode))
                            handled = true
                        }
                    }
                    if (handled) {
                        return
                    }
                }
                // Reached when data is null or nothing above was handled, so the listener hears
                // that no barcode was read.
                barcodeScannerListener?.onError(context.getString(R.string.no_barcode))
            } else  {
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
        NABLog.d(logTag, "scanBarcode")
        // With no intent or no launcher, scanning does nothing.
        intent?.let {
            launcher?.launch(it)
        }
    }
}
