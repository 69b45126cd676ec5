package com.belvomex.bluetooth;

/*
* BluetoothHelperClassFactory is a common class for API to create new object of bt helper or bt data
* CreateBluetoothData - create data buffer
* CreateBluetoothHelper - create BT helper
*
 */

public class BluetoothHelperClassFactory {
    /**
     * Factory method to create a BT data object.
     *
     * @return new instance of a Bluetooth data object
     */
    public static BluetoothData CreateBluetoothData() {
        // Each call returns a new empty buffer with capacity 0, so allocate or a write must size
        // it before a read.
        return new BluetoothDataCore();
    }

    /**
     * Factory method to create a Bluetooth Helper object.
     *
     * @return new instance of the Bluetooth helper object
     */
    static public BluetoothHelper CreateBluetoothHelper() {
       // Each call builds a separate helper; no instance is shared between callers.
       return new BluetoothHelperCore();
    }
}
