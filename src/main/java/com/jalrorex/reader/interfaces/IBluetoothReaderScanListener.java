/*
 * Callbacks for a Bluetooth reader scan: paired devices arrive as an array, discovered ones as a
 * list.
 */
package com.jalrorex.reader.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface IBluetoothReaderScanListener {
    void onPairedDevicesFound(BluetoothDevice[] list );
    void onDiscoveredDevicesFound(List<BluetoothDevice> list );
    void onScanStarted();
    void onScanCompleted();
}
