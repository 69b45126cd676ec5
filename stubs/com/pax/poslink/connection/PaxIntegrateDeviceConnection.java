// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the link to an integrated terminal; with none present there is no link.
package com.pax.poslink.connection;

import android.content.Context;

/** The link to an integrated terminal. None is present here. */
public class PaxIntegrateDeviceConnection {
    private static PaxIntegrateDeviceConnection instance;

    public static synchronized PaxIntegrateDeviceConnection getInstance(Context context) {
        if (instance == null) {
            instance = new PaxIntegrateDeviceConnection();
        }
        return instance;
    }

    /** Drops the link so the next exchange opens a new one. */
    public void reset() {
    }
}
