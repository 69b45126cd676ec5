// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the peripheral core library that NeptuneBase writes out; no core library ships with this build, so it has no chunks.
package com.pax.poscomm.posapi.peripheries;

/**
 * The peripheral core library, as chunks named poslinkCore0 .. poslinkCore(count-1) that
 * NeptuneBase reads by reflection. No core library ships with this build: it has no chunks.
 */
public final class POSLinkCore {
    public final int count = 0;
}
