// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the terminal's message protocol.
package com.pax.poslink.bridge;

/** The message protocol a terminal speaks. */
public enum ProtocolType {
    PROTOCOL_TYPE_OLD, PROTOCOL_TYPE_PJ
}
