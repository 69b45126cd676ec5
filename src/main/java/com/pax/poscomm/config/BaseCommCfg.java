/*
 * Holds a communication type string and its ConnectCfg, and builds them through BaseConfigBuilder:
 * createConnectConfig picks the ConnectCfg subclass for the type, the caller fills it in through
 * the returned reference, and build wraps both in a CommCfg. Equality needs both the type and the
 * ConnectCfg to match.
 */
package com.pax.poscomm.config;

import androidx.annotation.Keep;

import com.pax.poscomm.utils.ProxyUtils;

import j$.util.Objects;

@Keep
public class BaseCommCfg {
    private String commtype;

    public static final String UART = "UART";
    public static final String TCP = "TCP";
    public static final String HTTP = "HTTP";
    public static final String HTTPS = "HTTPS";
    public static final String SSL = "SSL";
    public static final String CUSTOM = "CUSTOM";

    public BaseCommCfg(String commtype, ConnectCfg connectCfg) {
        this.commtype = commtype;
        this.connectCfg = connectCfg;
    }

    private ConnectCfg connectCfg;

    public <T extends ConnectCfg> T getConnectCfg() {
        try {
            return (T) connectCfg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getType() {
        return commtype;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseCommCfg)) return false;
        BaseCommCfg commCfg = (BaseCommCfg) o;
        // Delegates to the ConnectCfg subclass's equals, so for NETCfg this also compares address,
        // port and path.
        return commtype.equals(commCfg.commtype) &&
                connectCfg.equals(commCfg.connectCfg);
    }

    @Override
    public int hashCode() {
        return Objects.hash(commtype, connectCfg);
    }

    public static class BaseConfigBuilder {

        public String commType = "";
        public ConnectCfg connectCfg;

        public BaseConfigBuilder() {
        }

        public <T extends ConnectCfg> T createConnectConfig(String commType) {
            this.commType = commType;
            // The same object is stored and returned, so setters called on it change what build
            // later uses.
            this.connectCfg = ProxyUtils.getConnectCfg(commType);
            return (T) this.connectCfg;
        }

        public CommCfg build() {

            // Thrown when createConnectConfig was never called or the lookup gave null.
            if (connectCfg == null) {
                throw new IllegalArgumentException("Connect config has not be created");
            } else {
                CommCfg newConfig = new CommCfg(commType, connectCfg);
                return newConfig;
            }

        }
    }
}
