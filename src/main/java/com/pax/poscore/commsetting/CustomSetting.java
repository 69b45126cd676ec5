/*
 * Describes a caller-supplied connection: a server comm type and a listener, plus a timeout
 * defaulting to 60000, that BaseTerminalImpl copies into its CUSTOM connection config. The
 * constructor routes the enum through setServerCommType, so the stored field is the converted
 * protocol type string and not the enum, and that string is what getServerCommType hands back.
 */
package com.pax.poscore.commsetting;

import androidx.annotation.Keep;

import com.pax.poscomm.custom.config.CUSTOMCfg;
import com.pax.poscore.internal.annotation.CommSettingType;
import com.pax.posproto.utils.ProtoUtils;

import j$.util.Objects;

@Keep
@CommSettingType("CUSTOM")
public class CustomSetting extends CommSetting {
    private CUSTOMCfg.CustomConnectionListener listener;
    private String serverCommType;
    private int timeout = 60000;

    @Keep
    public enum ServerCommType {
        USB,
        UART,
        TCP,
        SSL,
        HTTP,
        HTTPS,
        BLUETOOTH
    }

    public CustomSetting(ServerCommType serverCommType, CUSTOMCfg.CustomConnectionListener listener) {
        setServerCommType(serverCommType);
        this.listener = listener;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CustomSetting that = (CustomSetting) o;
        // The timeout plays no part in equality or hashing; only the converted type string and the
        // listener's own equals decide.
        return Objects.equals(this.serverCommType, that.serverCommType) && Objects.equals(this.listener, that.listener);
    }

    public CUSTOMCfg.CustomConnectionListener getListener() {
        return this.listener;
    }

    public String getServerCommType() {
        return this.serverCommType;
    }

    public int getTimeout() {
        return this.timeout;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.serverCommType, this.listener);
    }

    public void setListener(CUSTOMCfg.CustomConnectionListener listener) {
        this.listener = listener;
    }

    public void setServerCommType(ServerCommType serverCommType) {
        String commType = "";
        // A null argument throws NullPointerException here, because a switch on a null enum fails
        // before any case is tried.
        switch (serverCommType) {
            case USB:
                commType = "USB";
                break;
            case UART:
                commType = "UART";
                break;
            case TCP:
                commType = "TCP";
                break;
            case SSL:
                commType = "SSL";
                break;
            case HTTP:
                commType = "HTTP";
                break;
            case HTTPS:
                commType = "HTTPS";
                break;
            case BLUETOOTH:
                commType = "BLUETOOTH";
                break;
        }
        // Each constant is first turned into its own name, and only the result of
        // ProtoUtils.convertProtoType is kept.
        this.serverCommType = ProtoUtils.convertProtoType(commType);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
