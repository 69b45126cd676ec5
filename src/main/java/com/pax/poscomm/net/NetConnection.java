/*
 * Network connection base that copies the destination IP, port, path, timeout and JSON flag from
 * the NETCfg inside a CommCfg, filling in a type-based default when the timeout is zero.
 * updateConfig reapplies only the timeout; the address fields are final.
 */
package com.pax.poscomm.net;

import com.pax.poscomm.base.connection.ConnectionBase;
import com.pax.poscomm.config.BaseCommCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.net.config.NETCfg;
import com.pax.poscomm.utils.CommLog;

/***
 * abstract base class for net connection
 *
 */
public abstract class NetConnection extends ConnectionBase implements INetConnection {
    public final String ip;
    public final int port;
    public final String path;
    public int timeOut;
    public boolean isJson = false;

    /***
     * constructor for net connection
     * @param cfg the common configuration used to built net connection
     */
    public NetConnection(CommCfg cfg) {
        super(cfg);
        NETCfg netCfg = (NETCfg) cfg.getConnectCfg();
        this.ip = netCfg.getDestIP();
        this.port = netCfg.getDestPort();
        this.path = netCfg.getPath();
        int timeout = netCfg.getTimeOut();
        // For example, HTTPS with no timeout set gets 5000, while a configured 3000 is kept.
        this.timeOut = timeout == 0 ? this.getTimeoutByType(cfg.getType()) : timeout;
        // The JSON flag is copied once here, and updateConfig does not refresh it.
        this.isJson = netCfg.isJson();
        CommLog.d(getCommCfgStr(cfg));
    }

    /**
     * Default timeouts: 15000 for TCP and HTTP, 5000 for SSL and HTTPS, and 0 for any other type.
     */
    private int getTimeoutByType(String commCfgType) {
        switch (commCfgType) {
            case BaseCommCfg.TCP:
            case BaseCommCfg.HTTP:
                return 15000;
            case BaseCommCfg.SSL:
            case BaseCommCfg.HTTPS:
                return 5000;
            default:
                return 0;
        }
    }

    public String getCommCfgStr(CommCfg cfg) {
        return "CommSetting{" +
                "type:" + cfg.getType() +
                ", ip:" + ip +
                ", port:" + port +
                ", path:" + path +
                ", timeout:" + timeOut +
                '}';
    }

    @Override
    public void updateConfig(CommCfg cfg) {
        super.updateConfig(cfg);
        NETCfg netCfg = (NETCfg) cfg.getConnectCfg();
        int timeout = netCfg.getTimeOut();
        // Recomputed from the given cfg after super.updateConfig, with the same type defaults.
        this.timeOut = timeout == 0 ? this.getTimeoutByType(cfg.getType()) : timeout;
    }

}
