/*
 * Records a connected D135 reader and tells the listeners. It saves the reader type and the MAC
 * address, sets the driver status, then notifies the reader listener and each device status
 * listener.
 */
package com.jalrorex.reader.paxexternal

import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.reader.CardReaderDevice
import com.jalrorex.reader.CardReaderDeviceInfo
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.enums.ReaderStatus

internal class ReaderConnectedNotifier(
    private val driver: D135Driver,
    private val device: CardReaderDevice,
    private val info: CardReaderDeviceInfo
) {
    operator fun invoke() {
        driver.readerUtil.setLiveOrTestDriveReaderType(ReaderBrand.PAX_D135, ReaderConnectionType.BLUETOOTH, "")
        driver.readerUtil.setBluetoothReaderMacAddress(device.address)
        // The status is set before any listener is called, so listeners that read
        // driver.readerStatus see SWIPER_CONNECTED.
        driver.readerStatus = ReaderStatus.SWIPER_CONNECTED
        driver.readerListener?.onReaderStatusChanged(ReaderStatus.SWIPER_CONNECTED)
        for (listener in driver.deviceStatusListeners) {
            listener.onReaderConnected(info)
        }
    }
}
