/*
 * Holds one Bluetooth device with its display name and a changeable selection flag.
 */
package com.jalrorex.ui.settings.barcodeScanners

import android.bluetooth.BluetoothDevice

data class BarcodeScannerUiState(
    var selected: Boolean = false,
    val name: String = "",
    val bluetoothDevice: BluetoothDevice,
)
