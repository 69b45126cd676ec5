/*
 * Holds network destination settings, an IP, a port, an optional path and a timeout defaulting to
 * 60000, that BaseTerminalImpl copies into its connection config for the SSL, TCP, HTTP and HTTPS
 * types. Its constructors are restricted to subclasses, and since it carries no CommSettingType
 * annotation, init needs a subclass that declares one.
 */
package com.pax.poscore.commsetting;

import androidx.annotation.Keep;
import androidx.annotation.RestrictTo;

import j$.util.Objects;

@Keep
@RestrictTo({RestrictTo.Scope.LIBRARY})
public class NetSetting extends CommSetting {

    private String ip;
    private String path;
    private String port;
    private int timeout = 60000;

    public String getIp() {
        return this.ip;
    }

    public String getPath() {
        return this.path;
    }

    public String getPort() {
        return this.port;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @RestrictTo({RestrictTo.Scope.SUBCLASSES})
    public NetSetting(String ip, String port, int timeout) {
        // Leaves the path null, for destinations that do not use one.
        this(ip, port, null, timeout);
    }

    @RestrictTo({RestrictTo.Scope.SUBCLASSES})
    public NetSetting(String ip, String port, String path, int timeout) {
        this.ip = ip;
        this.port = port;
        this.path = path;
        this.timeout = timeout;
    }

    @RestrictTo({RestrictTo.Scope.SUBCLASSES})
    public NetSetting() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NetSetting that = (NetSetting) o;
        // The timeout is left out of equality and hashing, so settings that differ only in timeout
        // compare equal.
        return Objects.equals(this.ip, that.ip) && Objects.equals(this.port, that.port) && Objects.equals(this.path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.ip, this.port, this.path);
    }
}
