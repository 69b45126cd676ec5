// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): what an init reply says about the terminal's protocol.
package com.pax.poslink.bridge;

/** What the terminal's init reply says: its protocol and version. */
public class ParseResult {
    public ProtocolType protocolType;
    public String version;
}
