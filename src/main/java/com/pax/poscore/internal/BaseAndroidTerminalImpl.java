/*
 * Android terminal base that supplies a Context-based config builder and handles the USB, AIDL and
 * Bluetooth setting types, which BaseTerminalImpl's init passes on to initCommCfg. The constructor
 * stores the context before calling init, because init calls createConfigBuilder, which reads that
 * context.
 */
package com.pax.poscore.internal;

import android.content.Context;

import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.bluetooth.config.BLUETOOTHCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.usb.config.USBCfg;
import com.pax.poscore.commsetting.BluetoothSetting;
import com.pax.poscore.commsetting.CommSetting;
import com.pax.poscore.commsetting.UsbSetting;

public abstract class BaseAndroidTerminalImpl extends BaseTerminalImpl {
    private final Context context;

    public BaseAndroidTerminalImpl(Context context, CommSetting commSetting) {
        super(commSetting);
        this.context = context;
        init(commSetting);
    }

    @Override
    public CommCfg.ConfigBuilder createConfigBuilder() {
        return new CommCfg.ConfigBuilder(this.context);
    }

    @Override
    public CommCfg initCommCfg(String commSettingType, CommCfg.ConfigBuilder builder) {
        switch (commSettingType) {
            case "USB":
                UsbSetting usbSetting = (UsbSetting) this.commSetting;
                USBCfg usbCfg = (USBCfg) builder.createConnectConfig(commSettingType);
                // USB takes only its timeout from the setting; the USB config is created on the
                // builder but none of its fields are set here.
                this.timeout = usbSetting.getTimeout();
                return builder.build();
            case "AIDL":
                AIDLCfg aidlCfg = (AIDLCfg) builder.createConnectConfig(commSettingType);
                // AIDL sets the timeout to -1 and takes no value from the setting.
                this.timeout = -1;
                return builder.build();
            case "BLUETOOTH":
                BluetoothSetting bluetoothSetting = (BluetoothSetting) this.commSetting;
                BLUETOOTHCfg bluetoothCfg = (BLUETOOTHCfg) builder.createConnectConfig(commSettingType);
                bluetoothCfg.setMacAddr(bluetoothSetting.getMacAddr());
                this.timeout = bluetoothSetting.getTimeout();
                return builder.build();
            default:
                // A null result makes init log the type as unsupported and then build the builder
                // as it stands.
                return null;
        }
    }
}
