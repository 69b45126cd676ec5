// Stand-in for the Star StarIO SDK (a device SDK not served by any registry): the contract of a printer's Bluetooth-settings manager.
package com.starmicronics.stario;

import com.starmicronics.stario.StarBluetoothManager.StarBluetoothSecurity;
import com.starmicronics.stario.StarBluetoothManager.StarBluetoothSettingCapability;
import com.starmicronics.stario.StarBluetoothManager.StarDeviceType;

/** Reads and writes a printer's Bluetooth settings; the project's managers implement it. */
public interface IStarBluetoothManager {
    void apply() throws StarIOPortException;

    void close() throws StarIOPortException;

    boolean getAutoConnect();

    StarBluetoothSettingCapability getAutoConnectCapability();

    String getBluetoothDeviceName();

    StarBluetoothSettingCapability getBluetoothDeviceNameCapability();

    boolean getBluetoothDiagnosticMode();

    StarBluetoothSettingCapability getBluetoothDiagnosticModeCapability();

    StarDeviceType getDeviceType();

    boolean getDiscoveryPermission();

    StarBluetoothSettingCapability getDiscoveryPermissionCapability();

    boolean getPairingPermission();

    StarBluetoothSettingCapability getPairingPermissionCapability();

    String getPinCode();

    StarBluetoothSettingCapability getPinCodeCapability();

    String getPortName();

    String getPortSettings();

    StarBluetoothSecurity getSecurityType();

    StarBluetoothSettingCapability getSecurityTypeCapability();

    int getTimeoutMillis();

    String getiOSPortName();

    StarBluetoothSettingCapability getiOSPortNameCapability();

    boolean isOpened();

    void loadSetting() throws StarIOPortException;

    void open() throws StarIOPortException;

    void setAutoConnect(boolean autoConnect);

    void setBluetoothDeviceName(String bluetoothDeviceName) throws StarIOPortException;

    void setBluetoothDiagnosticMode(boolean bluetoothDiagnosticMode);

    void setDiscoveryPermission(boolean discoveryPermission);

    void setPairingPermission(boolean pairingPermission);

    void setPinCode(String pinCode) throws StarIOPortException;

    void setSecurityType(StarBluetoothSecurity securityType);

    void setiOSPortName(String iOSPortName) throws StarIOPortException;
}
