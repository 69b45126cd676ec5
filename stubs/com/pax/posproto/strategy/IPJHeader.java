// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the layout of a "PJ" protocol message header.
package com.pax.posproto.strategy;

/** The layout of a "PJ" message header: the lengths of its fields, and how to pack one. */
public interface IPJHeader {
    int headerSize();

    int tagLength();

    int headerLength();

    int bodyLength();

    int packageNumLength();

    int packageStatusLength();

    int protocolTypeLength();

    String packBasePJHead(String headerInfo, String type, int packNum, String body, String status, boolean withChecksum);
}
