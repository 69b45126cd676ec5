package scanner

import android.content.Intent
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner

/**
 * The bodies BarcodeScannerCore gives the BarcodeScanner members a scanner does not override: a
 * scanner with no pairing, no scan to trigger, no activity result and nothing to release ignores
 * the call.
 */
object BarcodeScannerActions {
    /**
     * Every body is empty. The arguments are not read, so null ids and any request or result codes
     * are ignored.
     */
    fun doPairing(scanner: BarcodeScanner, serialNumber: String?, profileId: String?) {}

    fun scanBarcode(scanner: BarcodeScanner) {}

    fun release(scanner: BarcodeScanner) {}

    fun handleOnActivityResult(scanner: BarcodeScanner, requestCode: Int, resultCode: Int, data: Intent?) {}
}
