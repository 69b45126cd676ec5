/*
 * Turns a CommSetting into a protocol instance: init reads the CommSettingType annotation on the
 * setting's class, fills the matching connection config on a builder from the subclass, and hands
 * the built CommCfg to updateProtocol. The UART, network and custom types are handled here, and
 * any other type goes to the subclass's initCommCfg. Each handled branch also copies the setting's
 * timeout into the timeout field. updateProtocol records a hash of the config, wraps it in a
 * ProtoCfg whose protocol type follows isEnableJson, and obtains the protocol, whose progress
 * callbacks are forwarded to callbackProgress.
 */
package com.pax.poscore.internal;

import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.custom.config.CUSTOMCfg;
import com.pax.poscomm.net.config.NETCfg;
import com.pax.poscomm.uart.config.UARTCfg;
import com.pax.poscomm.utils.CommLog;
import com.pax.poscore.commsetting.CommSetting;
import com.pax.poscore.commsetting.CustomSetting;
import com.pax.poscore.commsetting.NetSetting;
import com.pax.poscore.commsetting.UartSetting;
import com.pax.poscore.internal.annotation.CommSettingType;
import com.pax.posproto.POSProtocol;
import com.pax.posproto.base.IProtocol;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;

public abstract class BaseTerminalImpl implements ITerminal {
    private ProtoCfg protoCfg;
    public IProtocol proto;
    public final CommSetting commSetting;
    public int timeout;

    /**
     * Stays 0 when the built config has no connection part; otherwise it holds the CommCfg hash.
     */
    public int commHash = 0;

    public abstract CommCfg.ConfigBuilder createConfigBuilder();

    public abstract CommCfg initCommCfg(String str, CommCfg.ConfigBuilder configBuilder);

    public abstract boolean isEnableJson();

    public BaseTerminalImpl(CommSetting commSetting) {
        this.commSetting = commSetting;
    }

    public final void init(CommSetting commSetting) {
        // A settings class without the annotation makes annotation null, and the next line then
        // throws NullPointerException.
        CommSettingType annotation = (CommSettingType) commSetting.getClass().getAnnotation(CommSettingType.class);
        String commSettingType = annotation.value();
        CommCfg.ConfigBuilder builder = createConfigBuilder();
        CommCfg commCfg;
        switch (commSettingType) {
            case "UART":
                UartSetting uartSetting = (UartSetting) commSetting;
                UARTCfg uartCfg = (UARTCfg) builder.createConnectConfig(commSettingType);
                uartCfg.setBaudRate(uartSetting.getBaudRate());
                uartCfg.setSerialPort(uartSetting.getSerialPort());
                // The config takes the timeout as text, so 60000 becomes "60000", while the int
                // value goes into this.timeout.
                uartCfg.setTimeOut(uartSetting.getTimeout() + "");
                this.timeout = uartSetting.getTimeout();
                uartCfg.setConnectChannel("common");
                commCfg = builder.build();
                break;
            case "SSL":
            case "TCP":
            case "HTTP":
            case "HTTPS":
                // All four network types share one NetSetting branch; the type string passed to
                // the builder selects which config it creates.
                NetSetting netSetting = (NetSetting) commSetting;
                NETCfg netCfg = (NETCfg) builder.createConnectConfig(commSettingType);
                netCfg.setDestIP(netSetting.getIp());
                netCfg.setDestPort(netSetting.getPort());
                netCfg.setPath(netSetting.getPath());
                netCfg.setTimeOut(netSetting.getTimeout() + "");
                this.timeout = netSetting.getTimeout();
                // JSON mode follows the subclass, which is the same flag that picks the protocol
                // type in updateProtocol.
                netCfg.setJson(isEnableJson());
                commCfg = builder.build();
                break;
            case "CUSTOM":
                CustomSetting customSetting = (CustomSetting) commSetting;
                CUSTOMCfg customCfg = (CUSTOMCfg) builder.createConnectConfig(commSettingType);
                customCfg.setTimeOut(customSetting.getTimeout() + "");
                this.timeout = customSetting.getTimeout();
                customCfg.setServerCommType(customSetting.getServerCommType());
                customCfg.setListener(customSetting.getListener());
                commCfg = builder.build();
                break;
            default:
                commCfg = initCommCfg(commSettingType, builder);
                // A null result is logged and then replaced by a plain build of the builder, so
                // updateProtocol always gets a config; if that config has no connection part,
                // commHash becomes 0.
                if (commCfg == null) {
                    CommLog.e("Unsupported CommSettingType:" + commSettingType);
                }
                if (commCfg == null) {
                    commCfg = builder.build();
                }
                break;
        }
        updateProtocol(commCfg);
    }

    @Override
    public void cancel() {
        // A local copy keeps the null check and the cancel on the same object even if
        // updateProtocol swaps proto in between.
        IProtocol proto = this.proto;
        if (proto != null) {
            proto.cancel();
        }
    }

    public final ProtoCfg getProtoCfg() {
        return this.protoCfg;
    }

    public final void updateProtocol(CommCfg commCfg) {
        this.commHash = commCfg.getConnectCfg() != null ? commCfg.hashCode() : 0;
        // isEnableJson returning true selects PJ, and false selects CLASSIC.
        this.protoCfg = new ProtoCfg(commCfg, isEnableJson() ? ProtoCfg.ProtocolType.PJ : ProtoCfg.ProtocolType.CLASSIC);
        this.proto = POSProtocol.getProtocol(this.protoCfg, new ProtoCallback() {
            @Override
            public void onProgress(String progress) {
                BaseTerminalImpl.this.callbackProgress(progress);
            }
        });
    }
}
