/*
 * Base connect settings shared by all link types: a channel name and a timeout, with equality
 * resting on the channel alone.
 */
package com.pax.poscomm.config;

import androidx.annotation.Keep;

import com.pax.poscomm.utils.StringUtils;

import j$.util.Objects;

@Keep
public class ConnectCfg {

    private String connectChannel = "";
    private int timeout;

    public String getConnectChannel() {
        return connectChannel;
    }

    public int getTimeOut() {
        return timeout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectCfg)) return false;
        ConnectCfg that = (ConnectCfg) o;
        // Timeout is left out, so configs that differ only in timeout are equal, which lets
        // CommProxyBase.updateConfig accept them.
        return connectChannel.equals(that.connectChannel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectChannel);
    }

    public void setConnectChannel(String link) {
        if (StringUtils.isEmpty(link)) {
            return;
        }
        this.connectChannel = link;
    }

    public void setTimeOut(String timeOut) {
        if (!StringUtils.isNumStr(timeOut)) return;
        int tmp = Integer.parseInt(timeOut);
        // A parsed negative is stored as Integer.MAX_VALUE; zero is kept, and the connections read
        // zero as "use the default".
        this.timeout = tmp < 0 ? Integer.MAX_VALUE : tmp;
    }
}
