package com.jalrorex.reader.paxexternal

import android.bluetooth.BluetoothAdapter
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.ui.login.grantRequestedPermissions
import com.tortebex.easylink.api.EasyLinkSdkManager
import com.tortebex.easylink.device.DeviceInfo
import com.tortebex.easylink.listener.IReportStatusListener
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** A card-present sale on a D135 reader: the chip card's application choice that the reader asks the app for. */
@RunWith(RobolectricTestRunner::class)
class D135DriverTest {

    @Test
    fun cancellingTheApplicationChoiceAnswersTheWaitingReaderWithNoApplication() {
        grantRequestedPermissions()
        var reader: IReportStatusListener? = null
        // The reader's SDK: it connects, and asks through the listener the driver registers.
        val sdk = object : EasyLinkSdkManager() {
            override fun connect(deviceInfo: DeviceInfo) = 1001
            override fun registerReportStatusListener(listener: IReportStatusListener) { reader = listener }
        }
        val driver = D135Driver(ApplicationProvider.getApplicationContext(), sdk)
        driver.connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"))
        // The app shows the choice; the user cancels it a moment later.
        driver.readerListener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IReaderListener::class.java)) { _, method, _ ->
            if (method.name == "onRequestSelectApplication") thread { Thread.sleep(300); driver.cancelSelectApplication() }
            null
        } as IReaderListener
        val answer = CompletableFuture.supplyAsync { reader!!.onSelectApp("", 30, listOf("VISA CREDIT", "VISA DEBIT"), listOf()) }
        assertTrue(answer.get(5, TimeUnit.SECONDS).appList.isEmpty())
    }
}
