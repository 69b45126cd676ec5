package com.jalrorex.ui.sale

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.Size
import android.view.View
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.presentation.views.LoyaltyDiscountCodeEntryBottomSheet
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.terminal.sale.TerminalHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

/** The camera barcode screen, opened by the terminal home's scan action, opens the back camera and stays open while no code is read. */
@RunWith(RobolectricTestRunner::class)
class CameraBarcodeCaptureActivityTest {

    @Test
    fun theScanActionOpensTheBarcodeScreenAndItStaysOpen() {
        // The camera is added before anything starts, since CameraX reads the camera list when it
        // starts up.
        addBackCamera()
        val session = OwnerSession()
        try {
            // Clears whatever cart an earlier state left behind.
            CartApi.destroyCart()
            val home = Robolectric.buildActivity(TerminalHomeActivity::class.java).setup().get()
            // The sell screen's reward code item shows the code sheet; its scan button is the scan action.
            home.showLoyaltyCodeEntry()
            // Idling commits the sheet fragment, so its dialog exists.
            shadowOf(Looper.getMainLooper()).idle()
            // single() fails if the sheet was not shown, or was shown twice.
            val sheet = home.supportFragmentManager.fragments.filterIsInstance<LoyaltyDiscountCodeEntryBottomSheet>().single()
            sheet.requireDialog().findViewById<View>(R.id.scan_loyalty_qr_code).performClick()
            val next = home.waitForNextScreen(50)
            assertEquals(CameraBarcodeCaptureActivity::class.java.name, next?.component?.className)

            val scanner = Robolectric.buildActivity(CameraBarcodeCaptureActivity::class.java, next).setup().get()
            val provider = ProcessCameraProvider.getInstance(scanner)
            // get() is called only once the provider future is done, so it never blocks; single()
            // expects just the camera added below.
            fun cameraOpen() = provider.isDone && provider.get().availableCameraInfos.single().cameraState.value?.type == CameraState.Type.OPEN
            // Stops early if the scanner finishes, so a close shows up as a failed assert rather
            // than as 100 wasted rounds.
            waitUntil(100) { cameraOpen() || scanner.isFinishing }
            assertTrue(cameraOpen())
            assertFalse(scanner.isFinishing)
        } finally {
            // The session is not a field with @After, so it is stopped here even when an assert
            // fails.
            session.stop()
        }
    }

    /** The device's back camera, as Robolectric's camera service stands in for it: the keys CameraX reads when it starts. */
    private fun addBackCamera() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).run {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            // Preview and analysis streams; a size within the stand-in display's, which CameraX takes as the preview size.
            val sizes = StreamConfigurationMapBuilder.newBuilder()
            // Both formats offer the same single 320×240 size.
            for (format in listOf(ImageFormat.PRIVATE, ImageFormat.YUV_420_888)) sizes.addOutputSize(format, Size(320, 240))
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
        }
        val cameras = ApplicationProvider.getApplicationContext<Context>().getSystemService(CameraManager::class.java)
        // Registered under id "0" with the characteristics set above.
        shadowOf(cameras).addCamera("0", characteristics)
    }
}
