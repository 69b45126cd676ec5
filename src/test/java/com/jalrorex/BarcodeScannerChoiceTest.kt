package com.jalrorex

import android.bluetooth.BluetoothAdapter
import com.jalrorex.barcodescanner.enums.BarcodeScannerBrand
import com.jalrorex.barcodescanner.enums.BarcodeScannerType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** The barcode scanners the app sets up (BarcodeScannerFactory.initialize) follow the device. */
@RunWith(RobolectricTestRunner::class)
class BarcodeScannerChoiceTest {

    /** The Bluetooth and the camera scanner set up on this device, as brand and type. */
    private fun scanners() = KoinJavaComponent.get<BarcodeScannerFactory>(BarcodeScannerFactory::class.java).run {
        // Runs on each call, so every check sees the Build values set just before it.
        initialize(false, null, null, null)
        // Safe calls: a scanner that is not set up shows as null to null.
        listOf(barcodeScanner, cameraBarcodeScanner).map { it?.barcodeScannerBrand to it?.barcodeScannerType }
    }

    @Test
    fun aPhoneScansWithItsCamera() {
        assertEquals(listOf(null to null, BarcodeScannerBrand.CAMERA to BarcodeScannerType.CAMERA_SCANNER), scanners())
    }

    @Test
    fun paxTerminalsScanWithTheirOwnScannerAndAnESeriesAlsoWithABluetoothOne() {
        // Robolectric resets ShadowBuild between tests, so the phone test sees the default device.
        ShadowBuild.setManufacturer("PAX")
        ShadowBuild.setBrand("PAX")
        ShadowBuild.setModel("A77")
        assertEquals(BarcodeScannerBrand.PAX_A77 to BarcodeScannerType.LASER_SCANNER, scanners()[1])

        // Bluetooth is turned on first, and the E500 check expects a Bluetooth scanner alongside
        // the PAX one.
        BluetoothAdapter.getDefaultAdapter().enable()
        ShadowBuild.setModel("E500")
        assertEquals(
            listOf(BarcodeScannerBrand.SOCKET_MOBILE to BarcodeScannerType.BLUETOOTH_SCANNER, BarcodeScannerBrand.PAX_E500 to BarcodeScannerType.CAMERA_SCANNER),
            scanners(),
        )
        // An E600 has no scanner of its own: it scans with the camera screen.
        ShadowBuild.setModel("E600")
        assertEquals(BarcodeScannerBrand.CAMERA to BarcodeScannerType.CAMERA_SCANNER, scanners()[1])
    }
}
