/*
 * Caches BluetoothIBridgeDevice wrappers so that each remote device maps to a single wrapper
 * object. createDevice returns the cached wrapper whose isSameDevice matches, and otherwise
 * creates, stores and returns a new one. The single factory instance is created lazily under a
 * static lock.
 */
package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

final class DeviceFactory {
    private static DeviceFactory instance = null;
    private static byte[] lock = new byte[0];
    private List<BluetoothIBridgeDevice> devices = new ArrayList<BluetoothIBridgeDevice>();

    private DeviceFactory() {
    }

    public static DeviceFactory getDefaultFactory() {
        synchronized (DeviceFactory.lock) {
            if (DeviceFactory.instance == null) DeviceFactory.instance = new DeviceFactory();
        }
        return DeviceFactory.instance;
    }

    public BluetoothIBridgeDevice createDevice(BluetoothDevice device) {
        if (device != null) {
            for (BluetoothIBridgeDevice localDevice : devices) {
                if ((localDevice != null) && localDevice.isSameDevice(device))
                    return localDevice;
            }
            // Wrappers are only ever added to this list, so a device seen once keeps the same
            // wrapper for the life of the factory.
            BluetoothIBridgeDevice newDevice = new BluetoothIBridgeDevice(device);
            devices.add(newDevice);
            return newDevice;
        }
        return null;
    }

    public BluetoothIBridgeDevice createDevice(String address) {
        // When there is no default adapter, null is returned without consulting the cache.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return createDevice(bluetoothAdapter.getRemoteDevice(address));
        }
        return null;
    }
}
