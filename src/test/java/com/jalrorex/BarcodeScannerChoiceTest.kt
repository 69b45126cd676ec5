/*
 * Robolectric tests of which scanners BarcodeScannerFactory picks for the device that ShadowBuild
 * reports, and of the barcode lookup switch in BarcodeScannersActivity. scanners() re-runs the
 * factory's setup after each change of Build values and reads back its Bluetooth and camera slots
 * as brand-type pairs. The switch test needs a signed-in owner and a backend, which OwnerSession
 * provides and the @After hook stops.
 */
package com.jalrorex

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.CompoundButton
import ban.card.payanywhere.R
import com.jalrorex.api.SettingsApi
import com.jalrorex.barcodescanner.enums.BarcodeScannerBrand
import com.jalrorex.barcodescanner.enums.BarcodeScannerType
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.settings.barcodeScanners.BarcodeScannersActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/**
 * The barcode scanners the app sets up (BarcodeScannerFactory.initialize) follow the device, and the barcode search
 * an owner turns on in the scanner settings stays on.
 */
@RunWith(RobolectricTestRunner::class)
class BarcodeScannerChoiceTest {

    /**
     * Set only by the test that needs a backend, so the other tests leave nothing to stop.
     */
    private var session: OwnerSession? = null

    @After
    fun stopBackend() {
        session?.stop()
    }

    /** The Bluetooth and the camera scanner set up on this device, as brand and type. */
    private fun scanners() = KoinJavaComponent.get<BarcodeScannerFactory>(BarcodeScannerFactory::class.java).run {
        // Runs the setup again on every call, so the choice follows the Build values set just
        // before it.
        initialize(false, null, null, null)
        // A slot with no scanner gives null to null.
        listOf(barcodeScanner, cameraBarcodeScanner).map { it?.barcodeScannerBrand to it?.barcodeScannerType }
    }

    @Test
    fun aPhoneScansWithItsCamera() {
        // On Robolectric's default device, the Bluetooth slot stays empty and the camera slot
        // holds the camera.
        assertEquals(listOf(null to null, BarcodeScannerBrand.CAMERA to BarcodeScannerType.CAMERA_SCANNER), scanners())
    }

    @Test
    fun paxTerminalsScanWithTheirOwnScannerAndAnESeriesAlsoWithABluetoothOne() {
        ShadowBuild.setManufacturer("PAX")
        ShadowBuild.setBrand("PAX")
        ShadowBuild.setModel("A77")
        // Only the second slot is checked here; on an A77 it holds the terminal's laser scanner,
        // not the camera.
        assertEquals(BarcodeScannerBrand.PAX_A77 to BarcodeScannerType.LASER_SCANNER, scanners()[1])

        // Bluetooth is turned on before the E500 check, where the first slot is expected to hold a
        // Socket Mobile Bluetooth scanner.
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

    @Test
    fun barcodeSearchTurnedOnStaysOn() {
        session = OwnerSession()
        // waitUntil's condition is never true, so each call waits out its whole limit of 10 before
        // the test goes on.
        fun open() = Robolectric.buildActivity(BarcodeScannersActivity::class.java).setup().get().also { waitUntil(10) { false } }
        fun Activity.searchSwitch() = findViewById<CompoundButton>(R.id.barcodeLookUpSwitch)
        open().run {
            searchSwitch().performClick()
            // Opening an instruction step redraws the screen from its state.
            findViewById<View>(R.id.stepOneView).performClick()
            waitUntil(10) { false }
            assertTrue(searchSwitch().isChecked)
        }
        // A newly built screen must show the switch as on, read from the stored setting.
        assertTrue(open().searchSwitch().isChecked)
        // The setting read through the SettingsApi in Koin must be on as well.
        assertTrue(KoinJavaComponent.get<SettingsApi>(SettingsApi::class.java).isBarcodeLookUpServiceEnabled)
    }
}
