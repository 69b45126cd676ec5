/*
 * Network proxy that loads a NetConnection implementation by name for the configured type and
 * forwards reads, writes and readiness checks to it. read can wait for the connection to become
 * ready, and TCP or SSL writes reset the proxy before sending.
 */
package com.pax.poscomm.net;

import androidx.annotation.Keep;

import com.pax.poscomm.base.proxy.ProxyBase;
import com.pax.poscomm.config.BaseCommCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.utils.ClassUtils;
import com.pax.poscomm.utils.CommLog;
import com.pax.poscomm.utils.TimeUtils;

@Keep
public class NETProxy extends ProxyBase<NetConnection> implements INETProxy {

    /***
     * constructor for net proxy
     * @param commCfg the common configuration used to built net proxy
     */
    public NETProxy(CommCfg commCfg) {
        super(commCfg);
    }

    @Override
    public int read(CommResponse resp) {
        // With a positive timeout, ready is polled every 200 ms until TimeUtils reports the time
        // has passed; a 1000 ms timeout gives about five checks before -201.
        if (resp.getTimeout() > 0) {
            long tick = System.currentTimeMillis();
            while (!TimeUtils.isTimeout(tick, resp.getTimeout())) {
                if (ready()) return connectImpl.read(resp);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt is logged and polling carries on.
                    CommLog.exceptionLog(e);
                }
            }
            return -201;
        } else {
            // A zero or negative timeout checks readiness once, without waiting.
            return ready() ? connectImpl.read(resp) :
                    -201;
        }

    }

    @Override
    public boolean ready() {
        return connectImpl.ready();
    }

    @Override
    public int write(CommRequest commRequest) {
        String commType = commCfg.getType();
        if (BaseCommCfg.TCP.equals(commType) || BaseCommCfg.SSL.equals(commType)) {
            this.reset();
        }
        return connectImpl.write(commRequest);
    }

    @Override
    public NetConnection createProxyImpl() {
        String commType = commCfg.getType();
        // For type "TCP" this loads com.pax.poscomm.net.tcp.NET_tcp, constructed with the CommCfg.
        String impPackageName = "com.pax.poscomm.net." + commType.toLowerCase() + ".";
        String impClassName = "NET_" + commType.toLowerCase();
        return (NetConnection) ClassUtils.getClassInstance(
                impPackageName + impClassName,
                new Class[]{CommCfg.class},
                commCfg);
    }
}
