/*
 * Builds and holds the app's barcode scanners in two slots, one for Bluetooth and one for the
 * camera. initializeBarcodeScanner fills each slot only when hardwareApi reports support for that
 * kind. createScannerParams picks the parameters for a scanner kind and terminal model, and
 * getBarcodeScanner turns them into a concrete scanner, with CameraBarcodeScanner as the fallback.
 * Both slots are guarded by the instance monitor, and putting a different scanner into a slot
 * disconnects the one it held. initialize must run first so the camera launcher is stored, and
 * both release paths clear each scanner's listener before releasing it.
 */
package com.jalrorex

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.jalrorex.api.Validator
import com.jalrorex.api.interfaces.IHardwareApi
import com.jalrorex.barcodescanner.OnBeforeCameraStartListener
import com.jalrorex.barcodescanner.camera.CameraBarcodeScanner
import com.jalrorex.barcodescanner.enums.BarcodeScannerBrand
import com.jalrorex.barcodescanner.enums.BarcodeScannerType
import com.jalrorex.barcodescanner.factory.BarcodeScannerFactoryParams
import com.jalrorex.barcodescanner.helper.ScanHelper
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerApi
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.barcodescanner.pax.core.POSLinkScannerWrapper
import com.jalrorex.barcodescanner.pax.core.PaxPosLinkBarcodeScanner
import com.jalrorex.barcodescanner.belvomex.BelvoMexBarcodeScanner
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.util.DeviceUtil
import com.pax.poslink.peripheries.POSLinkScanner
import kotlinx.coroutines.launch

class BarcodeScannerFactory(
    private val context: Context,
    private val hardwareApi: IHardwareApi,
    private val deviceUtil: DeviceUtil,
    private val scanHelper: ScanHelper
) : BarcodeScannerApi {

    companion object {
        val TAG: String = BarcodeScannerFactory::class.java.simpleName
        /**
         * Intent extra key that carries the authRequired flag to the camera activity.
         */
        const val EXTRA_AUTH_REQUIRED = "authRequired"
    }

    /**
     * Set only by initialize and read when building camera params, so it must be stored before any
     * camera scanner is created.
     */
    private var cameraBarcodeLauncher: ActivityResultLauncher<Intent>? = null

    var barcodeScanner: BarcodeScanner? = null
        @Synchronized set(value) {
            if (field != value) {
                // Disconnect the previous scanner before replacing it
                field?.disconnect()
                field = value
            }
        }

    var cameraBarcodeScanner: BarcodeScanner? = null
        /**
         * Same rule as barcodeScanner: a different value, including null, disconnects the current
         * camera scanner before replacing it.
         */
        @Synchronized set(value) {
            if (field != value) {
                // Disconnect the previous scanner before replacing it
                field?.disconnect()
                field = value
            }
        }

    /**
     * Provides value related to the scanner connection
     */
    var scannerReadyMsgCount = 0

    /**
     * Provides value related to the scanner connection
     */
    var scannerDiscMsgCount = 0

    override fun initialize(
        authRequired: Boolean,
        activityClass: Class<*>?,
        listener: BarcodeScannerListener?,
        cameraBarcodeLauncher: ActivityResultLauncher<Intent>?
    ) {
        // Stored before initializeBarcodeScanner because the camera branch of createScannerParams
        // reads this field; reversing the order would give new camera scanners the previous
        // launcher.
        this.cameraBarcodeLauncher = cameraBarcodeLauncher
        initializeBarcodeScanner(authRequired, activityClass, listener)
    }

    private fun createScannerParams(
        type: BarcodeScannerType,
        listener: BarcodeScannerListener?,
        authRequired: Boolean,
        activityClass: Class<*>?
    ) = if (type == BarcodeScannerType.BLUETOOTH_SCANNER) {
        BarcodeScannerFactoryParams(
            deviceUtil = deviceUtil,
            type = BarcodeScannerType.BLUETOOTH_SCANNER,
            barcodeScannerListener = listener,
            context = context,
            scanHelper = scanHelper
        )
    } else {
        // Pax terminals other than E600 and E600M get camera params without an intent or launcher.
        // Every other device, E600 and E600M included, reaches the else branch with an intent and
        // the stored launcher.
        if (deviceUtil.isPaxTerminal() && !deviceUtil.isPaxE600Terminal() && !deviceUtil.isPaxE600MTerminal()) {
            BarcodeScannerFactoryParams(
                deviceUtil = deviceUtil,
                type = BarcodeScannerType.CAMERA_SCANNER,
                barcodeScannerListener = listener,
                context = context
            )
        } else {
            BarcodeScannerFactoryParams(
                deviceUtil = deviceUtil,
                type = BarcodeScannerType.CAMERA_SCANNER,
                barcodeScannerListener = listener,
                context = context,
                intent = activityClass?.let {
                    Intent(context, it).putExtra(
                        EXTRA_AUTH_REQUIRED, authRequired
                    )
                },
                cameraBarcodeLauncher = cameraBarcodeLauncher
            )
        }
    }

    override fun cameraScanBarcode() {
        // Does nothing when no camera scanner was created, for example when camera scanning is not
        // supported.
        cameraBarcodeScanner?.scanBarcode()
    }

    override fun connectBluetoothScanner() {
        barcodeScanner?.connect()
    }

    override fun disconnectAndReleaseScanner() {
        // Runs on ApplicationScope so disconnect and release finish even after the caller's scope
        // is cancelled; disconnect happens before release. Only the scanners present at this call
        // are released, so scanners created by a later initialize stay in place.
        val (scanner, cameraScanner) = synchronized(this) { barcodeScanner to cameraBarcodeScanner }
        ApplicationScope.launch {
            scanner?.disconnect()
            releaseScanner(scanner)
            releaseScanner(cameraScanner)
            // The qualified this is needed because inside launch a bare this is the coroutine
            // scope. Assigning null goes through the setters, so each matching scanner has
            // disconnect called here, after its release.
            synchronized(this@BarcodeScannerFactory) {
                if (barcodeScanner === scanner) barcodeScanner = null
                if (cameraBarcodeScanner === cameraScanner) cameraBarcodeScanner = null
            }
        }
    }

    private suspend fun releaseScanner(scanner: BarcodeScanner?) {
        // A null slot is skipped; otherwise the listener is cleared before release is called.
        scanner ?: return
        scanner.setBarcodeScannerListener(null)
        scanner.release()
    }

    override fun disconnectBluetoothScanner() {
        barcodeScanner?.disconnect()
    }

    override fun initializeBarcodeScanner(
        authRequired: Boolean,
        activityClass: Class<*>?,
        listener: BarcodeScannerListener?
    ) {
        // Both conditions must hold for a Bluetooth scanner to be created. If either fails,
        // barcodeScanner keeps whatever it held before instead of being cleared.
        if (hardwareApi.isBluetoothScannerSupported() && Validator.isBluetoothEnabled()) {
            barcodeScanner = getBarcodeScanner(
                createScannerParams(
                    BarcodeScannerType.BLUETOOTH_SCANNER,
                    listener,
                    authRequired,
                    activityClass
                )
            )
        }
        // Checked independently of Bluetooth, so one call may fill both slots, and each assignment
        // disconnects the scanner it replaces.
        if (hardwareApi.isCameraScannerSupported()) {
            cameraBarcodeScanner = getBarcodeScanner(
                createScannerParams(
                    BarcodeScannerType.CAMERA_SCANNER,
                    listener,
                    authRequired,
                    activityClass
                )
            )
        }
    }

    override suspend fun releaseBarcodeScanner() {
        // Unlike disconnectAndReleaseScanner, this runs in the caller's coroutine and reads the
        // fields without a snapshot. The null assignment goes through the setter, so disconnect is
        // called on the scanner after its release.
        barcodeScanner?.let {
            it.setBarcodeScannerListener(null)
            it.release()
            barcodeScanner = null
        }
        cameraBarcodeScanner?.let {
            it.setBarcodeScannerListener(null)
            it.release()
            cameraBarcodeScanner = null
        }
    }

    suspend fun scanQ10BarCode(): BarcodeScanResult {
        // The service comes from AppRunningModeScope rather than the constructor. getOrNull below
        // turns a failed scan into a null barcodeScanned instead of an exception.
        val secondScreenService = AppRunningModeScope.get(ISecondScreenService::class.java)
        return BarcodeScanResult(
            cameraBarcodeScanner,
            secondScreenService.scanQ10BarCode().getOrNull(),
            false
        )
    }

    suspend fun startCameraBarcodeScanner(listener: OnBeforeCameraStartListener): BarcodeScanResult? {
        listener.onBeforeStartCamera()
        return if (deviceUtil.isPaxE600MTerminal()) {
            // Only on E600M is the barcode returned directly. Elsewhere the camera scan is started
            // and null is returned, so callers get no barcode from the return value on that path.
            scanQ10BarCode()
        } else {
            cameraBarcodeScanner?.scanBarcode()
            null
        }
    }

    fun getBarcodeScanner(params: BarcodeScannerFactoryParams): BarcodeScanner {
        // Branches are tried top to bottom and the first match wins. A Bluetooth request needs
        // scanHelper and a scanner name that is empty or starts with socket in any case, so a name
        // such as SocketScanner matches.
        return when {
            (params.type == BarcodeScannerType.BLUETOOTH_SCANNER && params.scanHelper != null && (params.scannerName.isEmpty()
                    || params.scannerName.lowercase().startsWith("socket"))) -> {
                BelvoMexBarcodeScanner(
                    BarcodeScannerBrand.SOCKET_MOBILE,
                    BarcodeScannerType.BLUETOOTH_SCANNER,
                    params.context,
                    params.scanHelper,
                    params.barcodeScannerListener
                )
            }
            // The model checks below ignore params.type. On a Pax A60, for example, camera params
            // and Bluetooth params that failed the first branch both produce the same POSLink
            // scanner.
            params.deviceUtil.isPaxA60Terminal() -> {
                PaxPosLinkBarcodeScanner(
                    BarcodeScannerBrand.PAX_A60,
                    BarcodeScannerType.CAMERA_SCANNER,
                    POSLinkScannerWrapper(
                        POSLinkScanner.getPOSLinkScanner(params.context, "REAR")
                    ),
                    params.barcodeScannerListener
                )
            }
            params.deviceUtil.isPaxA77Terminal() -> {
                // A77 and A920Pro pass LASER and are typed LASER_SCANNER, while the other Pax
                // models pass REAR or FRONT and are typed CAMERA_SCANNER.
                PaxPosLinkBarcodeScanner(
                    BarcodeScannerBrand.PAX_A77,
                    BarcodeScannerType.LASER_SCANNER,
                    POSLinkScannerWrapper(
                        POSLinkScanner.getPOSLinkScanner(params.context, "LASER")
                    ),
                    params.barcodeScannerListener
                )
            }
            params.deviceUtil.isPaxA80Terminal() -> {
                PaxPosLinkBarcodeScanner(
                    BarcodeScannerBrand.PAX_A80,
                    BarcodeScannerType.CAMERA_SCANNER,
                    POSLinkScannerWrapper(
                        POSLinkScanner.getPOSLinkScanner(params.context, "REAR")
                    ),
                    params.barcodeScannerListener
                )
            }
            params.deviceUtil.isPaxA920Terminal() -> {
                PaxPosLinkBarcodeScanner(
                    BarcodeScannerBrand.PAX_A920,
                    BarcodeScannerType.CAMERA_SCANNER,
                    POSLinkScannerWrapper(
                        POSLinkScanner.getPOSLinkScanner(params.context, "REAR")
                    ),
                    params.barcodeScannerListener
                )
            }
            params.deviceUtil.isPaxA920ProTerminal() -> {
                PaxPosLinkBarcodeScanner(
                    BarcodeScannerBrand.PAX_A920PRO,
                    BarcodeScannerType.LASER_SCANNER,
                    POSLinkScannerWrapper(
                        POSLinkScanner.getPOSLinkScanner(params.context, "LASER")
                    ),
                    params.barcodeScannerListener
                )
            }
            params.deviceUtil.isPaxE500Terminal() -> {
                PaxPosLinkBarcodeScanner(
                    BarcodeScannerBrand.PAX_E500,
                    BarcodeScannerType.CAMERA_SCANNER,
                    POSLinkScannerWrapper(
                        POSLinkScanner.getPOSLinkScanner(params.context, "FRONT")
                    ),
                    params.barcodeScannerListener
                )
            }
            params.deviceUtil.isPaxE700Terminal() -> {
                PaxPosLinkBarcodeScanner(
                    BarcodeScannerBrand.PAX_E700,
                    BarcodeScannerType.CAMERA_SCANNER,
                    POSLinkScannerWrapper(
                        POSLinkScanner.getPOSLinkScanner(params.context, "FRONT")
                    ),
                    params.barcodeScannerListener
                )
            }
            else -> {
                // Reached by every device not matched above, with the intent and launcher carried
                // by the params, which may be null.
                CameraBarcodeScanner(
                    BarcodeScannerBrand.CAMERA,
                    BarcodeScannerType.CAMERA_SCANNER,
                    params.context,
                    params.intent,
                    params.barcodeScannerListener,
                    params.cameraBarcodeLauncher
                )
            }
        }
    }
}
