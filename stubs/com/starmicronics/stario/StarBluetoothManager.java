// Stand-in for the Star StarIO SDK (a device SDK not served by any registry): the Bluetooth-setting value types.
package com.starmicronics.stario;

/** Value types of a printer's Bluetooth settings. */
public final class StarBluetoothManager {
    private StarBluetoothManager() {
    }

    public enum StarBluetoothSecurity {
        DISABLE, SSP, PINCODE
    }

    public enum StarBluetoothSettingCapability {
        SUPPORT, NOSUPPORT
    }

    public enum StarDeviceType {
        StarDeviceTypeDesktopPrinter, StarDeviceTypePortablePrinter
    }
}
