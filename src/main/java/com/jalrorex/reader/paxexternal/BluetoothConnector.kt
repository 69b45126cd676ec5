/*
 * Connects the saved Bluetooth card reader through the driver when the connection type is
 * BLUETOOTH; any other type does nothing. ReaderUtil is fetched from Koin on every call. Nothing
 * is connected when no reader MAC address is stored.
 */
package com.jalrorex.reader.paxexternal

import com.jalrorex.reader.CardReaderDevice
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.utils.ReaderUtil
import com.tortebex.easylink.device.DeviceInfo
import org.koin.java.KoinJavaComponent

internal class BluetoothConnector(
    private val type: ReaderConnectionType,
    private val driver: D135Driver
) {
    operator fun invoke() {
        val readerUtil = KoinJavaComponent.get<ReaderUtil>(ReaderUtil::class.java)
        when (type) {
            ReaderConnectionType.BLUETOOTH -> {
                // The name is looked up with the stored address before that address is checked for
                // null.
                val name = driver.getBluetoothDeviceName(readerUtil.bluetoothReaderMacAddress)
                // With no stored address this returns before connectDevice is called.
                val address = readerUtil.bluetoothReaderMacAddress ?: return
                driver.connectDevice(
                    CardReaderDevice(
                        name, address, true, "D135",
                        DeviceInfo(
                            DeviceInfo.CommType.BLUETOOTH, "D135",
                            readerUtil.bluetoothReaderMacAddress ?: return
                        )
                    )
                )
            }
            else -> {}
        }
    }
}
