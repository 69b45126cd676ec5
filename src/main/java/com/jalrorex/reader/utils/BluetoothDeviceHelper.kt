/*
 * Lists the devices bonded to the default Bluetooth adapter and narrows that list by name prefix
 * or by exact address. When there is no adapter or reading fails, the getter returns an empty
 * array, so both filters just return nothing. getBondedDeviceWithAddress reads the bonded list
 * again on each call.
 */
package com.jalrorex.reader.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.jalrorex.core.log.NABLog
import com.jalrorex.reader.bbpos.BBPOSReader
import kotlin.jvm.JvmStatic

object BluetoothDeviceHelper {
    private val TAG: String = BluetoothDeviceHelper::class.java.simpleName
    private fun logDevices(devices: Array<BluetoothDevice>) {
        NABLog
    }

    @JvmStatic
    val pairedBluetoothDevice: Array<BluetoothDevice>
        get() {
            NABLog.d("getPairedBluetoothDevice")
            try {
                // A missing adapter or a null bonded set both become null here.
                val paired = BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.toTypedArray()
                if (paired == null) {
                    return arrayOf()
                } else {
                    logDevices(paired)
                    return paired
                }
            } catch (e: Exception) {
                // Any exception while reading is caught, and an empty array is returned below.
                NABLog.e(TAG, "pairedBluetoothDevice error $e")
            }
            return arrayOf()
        }

    @JvmStatic
    fun getBBPOSDevices(pairedDevices: Array<BluetoothDevice>): Array<BluetoothDevice> {
        NABLog.d("filterOutBBPOSBluetoothReaders")
        val filteredDevices: MutableList<BluetoothDevice> = mutableListOf()
        for (pairedDevice in pairedDevices) {
            var success: String? = null
            for (name in BBPOSReader.BBPOS_BLUETOOTH_DEVICE_SEARCH_NAMES) {
                // A device with a null name never matches, because null is not equal to true.
                if (pairedDevice.name?.startsWith(name) == true) {
                    success = name
                    break
                }
            }
            if (success != null) {
                filteredDevices.add(pairedDevice)
            }
        }
        val filteredDevicesArray: Array<BluetoothDevice> = filteredDevices.toTypedArray()
        logDevices(filteredDevicesArray)
        return filteredDevicesArray
    }

    @JvmStatic
    fun getBondedDeviceWithAddress(address: String): BluetoothDevice? {
        val pairedDevices: Array<BluetoothDevice> = pairedBluetoothDevice
        for (bluetoothDevice in pairedDevices) {
            // This is exact string equality, so an address that differs only in letter case will
            // not match.
            if (bluetoothDevice.address == address) {
                return bluetoothDevice
            }
        }
        return null
    }
}
