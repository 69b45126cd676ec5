// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): a comm link proxy.
package com.pax.poscomm.base;

import com.pax.poscomm.config.CommCfg;

/** A proxy over a comm link; it knows its configuration. */
public interface ICommProxy {
    CommCfg getCommCfg();
}
