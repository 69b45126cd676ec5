/*
 * Hosts the item search screen by reading an optional SearchMode from the launching intent and
 * installing an ItemSearchFragment built from it. Barcode scanning is set up again on every resume
 * with a listener that passes scanner events to inherited handlers, and sends scanned values to
 * the fragment's barcode search. Activity results go first to an open AddItemDialogFragment for
 * tablet camera requests, and otherwise to the base class and then the camera barcode scanner. The
 * scanner is released in onDestroy.
 */
package com.jalrorex.ui.inventory.search

import android.content.Intent
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.databinding.ActivityItemSearchBinding
import com.jalrorex.BarcodeScannerFactory
import com.jalrorex.api.Consts
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.releaseBarcodeScanner
import com.jalrorex.enums.SearchMode
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.inventory.AddItemDialogFragment
import com.jalrorex.ui.sale.CameraBarcodeCaptureActivity
import com.jalrorex.util.image.ImageHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class ItemSearchActivity : BaseReaderActivity() {
    /**
     * Assigned in onCreateActions, which must run before handleBarcodeScan reads it.
     */
    private lateinit var itemSearchFragment: ItemSearchFragment

    private val binding by viewBinding { ActivityItemSearchBinding.inflate(layoutInflater) }
    private val barcodeScannerApi by inject<BarcodeScannerFactory>()

    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)
        val bundle = intent.extras
        var searchMode: SearchMode? = null
        // When the extras or the key are absent, searchMode stays null and the fragment is created
        // with null.
        if (bundle != null && bundle.containsKey("searchMode")) {
            searchMode =
                BundleCompat.getSerializable(bundle, "searchMode", SearchMode::class.java)
        }
        itemSearchFragment = ItemSearchFragment.newInstance(searchMode)
        supportFragmentManager
            .beginTransaction()
            .replace(binding.searchContainer.id, itemSearchFragment)
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        NABLog.d(TAG, "onActivityResult requestCode $requestCode resultCode $resultCode")

        // When a dialog takes the result, the return skips the shared flag, the base handling and
        // the barcode scanner forwarding below.
        if (mDeviceUtil.isTablet() && ImageHandler.isRequestFromCamera(requestCode)) {
            // An open AddItemDialogFragment handles camera results itself
            val addItemDialogFragment =
                supportFragmentManager.findFragmentByTag(
                    AddItemDialogFragment.DIALOG_FRAGMENT_TAG,
                ) as AddItemDialogFragment?
            if (addItemDialogFragment != null) {
                addItemDialogFragment.onActivityResult(requestCode, resultCode, data)
                return
            }
        }
        // This static flag lives on BaseActivity and is set for every result the dialog does not
        // take.
        BaseActivity.mHideDialogWarning = true
        super.onActivityResult(requestCode, resultCode, data)

        // Result of the camera barcode scanner
        if (requestCode == Consts.RESULT_BARCODE_CAPTURE) {
            barcodeScannerApi.cameraBarcodeScanner?.handleOnActivityResult(
                requestCode,
                resultCode,
                data,
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseBarcodeScanner(barcodeScannerApi)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume rather than once, so the listener is registered each time the
        // screen returns to the foreground.
        barcodeScannerApi.initializeBarcodeScanner(
            false,
            CameraBarcodeCaptureActivity::class.java,
            barcodeScannerListener,
        )
    }

    /**
     * Property initializers run during construction, so this listener exists before onResume
     * passes it to the factory.
     */
    private val barcodeScannerListener =
        object : BarcodeScannerListener {
            override fun onInitialize() {
                NABLog.d(TAG, "onInitialize")
            }

            override fun onConnected() {
                NABLog.d(TAG, "onConnected")
                handleBarcodeConnected()
            }

            override fun onDisconnected() {
                NABLog.d(TAG, "onDisconnected")
                handleBarcodeDisconnected()
            }

            override fun onError(error: String?) {
                NABLog.d(TAG, "barcodeScannerListener onError $error")
                handleScanError(error)
            }

            override fun onBarcodeScanSuccessful(value: String?, scanner: BarcodeScanner?, isBTScan: Boolean) {
                NABLog.d(TAG, "onBarcodeScanSuccessful $value from BTScan $isBTScan")
                // The handler runs in lifecycleScope, so work still pending when the activity is
                // destroyed is cancelled.
                lifecycleScope.launch { handleBarcodeScan(scanner, value, isBTScan) }
            }

            override fun onBarcodeScanCancelled() {
                NABLog.d(TAG, "onBarcodeScanCancelled")
                handleBarcodeScanCancelled()
            }
        }

    /**
     * The scanner type and isBTScan are not used here. Null or blank values such as "  " are
     * ignored, as is any scan while isActivityValid returns false.
     */
    fun handleBarcodeScan(type: BarcodeScanner?, barcode: String?, isBTScan: Boolean) {
        NABLog.d(TAG, "Barcode scanned $barcode")
        if (!barcode.isNullOrBlank() && isActivityValid()) {
            itemSearchFragment.searchByBarcode(barcode)
        }
    }

    companion object {
        /**
         * Log tag holding the fully qualified class name.
         */
        val TAG: String? = ItemSearchActivity::class.java.name
    }
}
