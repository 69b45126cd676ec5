/*
 * Checks which reader UniversalReaderFactory hands out for the Build model and permissions
 * Robolectric reports. A phone gets a Bluetooth BBPOS reader only after its permissions are
 * granted. PAX and Sunmi models get their built-in readers, and on an A920Pro a Bluetooth request
 * switches to a D135.
 */
package com.jalrorex.reader.core

import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.reader.bbpos.BBPOSReader
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.pax.a920.PaxA920Reader
import com.jalrorex.reader.pax.e600m.PaxE600MReader
import com.jalrorex.reader.paxexternal.D135Driver
import com.jalrorex.reader.sunmi.SunmiP2Reader
import com.jalrorex.ui.login.grantRequestedPermissions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** The card reader the app gets (UniversalReaderFactory.reader) follows the device, and a Bluetooth reader can be asked for. */
@RunWith(RobolectricTestRunner::class)
class ReaderChoiceTest {

    /**
     * A getter rather than a stored value, so each access reads the factory singleton afresh.
     */
    private val factory get() = UniversalReaderFactory.getInstance()

    @Test
    fun aPhoneGetsABluetoothBbposReaderOnceBluetoothIsAllowed() {
        // Before the requested permissions are granted, a phone has no reader.
        assertNull(factory.reader)
        grantRequestedPermissions()
        assertTrue(factory.reader is BBPOSReader)
        assertEquals(ReaderConnectionType.BLUETOOTH, factory.currentScope.type)
        // Asking for a Bluetooth reader keeps the BBPOS one.
        factory.setupBluetoothReader()
        assertTrue(factory.reader is BBPOSReader)
    }

    @Test
    fun aTerminalGetsItsOwnBuiltInReaderAndAD135WhenABluetoothReaderIsAskedFor() {
        // The model string alone selects the built-in PAX A920 reader.
        ShadowBuild.setModel("A920Pro")
        assertTrue(factory.reader is PaxA920Reader)
        assertEquals(ReaderConnectionType.BUILT_IN, factory.currentScope.type)
        factory.setupBluetoothReader()
        assertTrue(factory.reader is D135Driver)
        assertEquals(ReaderConnectionType.BLUETOOTH, factory.currentScope.type)

        // After the model changes, the test calls setupReaderController so the factory picks a
        // reader again.
        ShadowBuild.setModel("E600M")
        factory.setupReaderController()
        assertTrue(factory.reader is PaxE600MReader)

        // Model, manufacturer and device are all set before the reader is picked again, and
        // together they decide the Sunmi sub-brand, P2 Lite here.
        ShadowBuild.setModel("P2")
        ShadowBuild.setManufacturer("SUNMI")
        ShadowBuild.setDevice("P2_LITE_SE")
        factory.setupReaderController()
        assertEquals(ReaderBrand.SUNMI_P2_LITE, (factory.reader as SunmiP2Reader).readerSubBrand)
    }
}
