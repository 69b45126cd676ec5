// Stand-in for the Epson ePOS2 SDK (a device SDK not served by any registry): printer discovery; with no printers it finds none.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

/** Looks for printers. There are none here, so the listener is never called. */
public final class Discovery {
    private static DiscoveryListener running;

    private Discovery() {
    }

    public static synchronized void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
        running = listener;
    }

    public static synchronized void stop() throws Epos2Exception {
        running = null;
    }
}
