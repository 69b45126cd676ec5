package com.pax.poscomm.base;

import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.utils.CommLog;

/**
 * Abstract Class: CommProxyBase, define a proxy template, also record current commCfg information.
 */
public abstract class CommProxyBase implements ICommProxy {
    public CommCfg commCfg;

    /**
     * The config is stored as given and is not copied, so later changes to the same object are
     * seen here.
     */
    public CommProxyBase(CommCfg cfg) {
        this.commCfg = cfg;
        CommLog.print("Create " + this.getClass().getSimpleName());
    }

    @Override
    public final CommCfg getCommCfg() {
        return commCfg;
    }

    public void updateConfig(CommCfg cfg) {
        // The stored config is only replaced when the new one targets the same channel
        if (this.commCfg.equals(cfg)) {
            this.commCfg = cfg;
            CommLog.print("Update " + this.getClass().getSimpleName() + " config");
        }
    }
}
