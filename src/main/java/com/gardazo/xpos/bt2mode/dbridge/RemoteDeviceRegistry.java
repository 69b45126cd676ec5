/*
 * Keeps one process-wide list of RemoteDevice objects so that each Bluetooth device maps to a
 * single shared instance. getDeviceByAddress resolves an address through the default adapter and
 * then calls obtainDevice. obtainDevice returns the first stored device that matches, or creates
 * and stores a new one.
 */
package com.gardazo.xpos.bt2mode.dbridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理类，用来管理所有远程设备。
 * 使用getDeviceByAddress方法获得一个RemoteDevice对象，
 * 如果单例中没有这个对象，就会创建一个并存起来，下次再调用时返回此对象。
 */
final class RemoteDeviceRegistry {

    private static RemoteDeviceRegistry instance = null;
    /**
     * A zero-length array used only as the monitor for lazy creation of the instance.
     */
    private static byte[] lock = new byte[0];

    private List<RemoteDevice> devices = new ArrayList<>();

    private RemoteDeviceRegistry() {
    }

    public static RemoteDeviceRegistry getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new RemoteDeviceRegistry();
            }
        }
        return instance;
    }

    public RemoteDevice getDeviceByAddress(String address) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            final BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(address);
            return obtainDevice(bluetoothDevice);
        }
        // Returns null when the system has no Bluetooth adapter.
        return null;
    }

    public RemoteDevice obtainDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            // Linear scan in insertion order. The shown code only adds entries and never removes
            // them.
            for (RemoteDevice dev : devices) {
                if (dev != null && dev.matches(bluetoothDevice)) {
                    return dev;
                }
            }
            final RemoteDevice newDev = new RemoteDevice(bluetoothDevice);
            devices.add(newDev);
            return newDev;
        }
        return null;
    }
}
