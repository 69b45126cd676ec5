/*
 * Network connect settings: destination IP, port, path and a JSON flag on top of ConnectCfg. The
 * setters check their input and return a boolean, keeping the old value when they reject it.
 */
package com.pax.poscomm.net.config;

import androidx.annotation.Keep;

import com.pax.poscomm.config.ConnectCfg;
import com.pax.poscomm.utils.StringUtils;

import j$.util.Objects;

@Keep
public class NETCfg extends ConnectCfg {
    private String destip = "";
    private int destport;
    private String path = "";

    private boolean isJson = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NETCfg)) return false;
        if (!super.equals(o)) return false;
        NETCfg netCfg = (NETCfg) o;
        // Equality covers the channel, port, IP and path; the JSON flag and the timeout are left
        // out.
        return destport == netCfg.destport &&
                destip.equals(netCfg.destip) &&
                path.equals(netCfg.path);
    }

    public String getDestIP() {
        return destip;
    }

    public int getDestPort() {
        return destport;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), destip, destport, path);
    }

    public boolean isJson() {
        return isJson;
    }

    public void setJson(boolean json) {
        isJson = json;
    }

    /**
     * Rejects empty input; the address format itself is not checked here.
     */
    public boolean setDestIP(String ip) {
        if (StringUtils.isEmpty(ip)) {
            return false;
        } else {
            this.destip = ip;
            return true;
        }
    }

    public boolean setDestPort(String port) {
        if (!StringUtils.isNumStr(port))
            return false;
        int tmpport = Integer.parseInt(port);
        // Valid ports run from 1 to 65535, so "0" and "70000" return false while "8080" is stored.
        if (tmpport < 1 || tmpport > 65535) {
            return false;
        }
        this.destport = tmpport;
        return true;
    }

    public boolean setPath(String path) {
        // Empty input returns false and keeps the previous path.
        if (StringUtils.isEmpty(path)) {
            return false;
        } else {
            this.path = path;
            return true;
        }
    }
}
