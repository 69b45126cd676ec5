/*
 * Empty final class with no members, state or behaviour.
 */
package com.jalrorex.reader.pax.poslinkseries;

public final class PaxPosLinkSeriesReaderKt {
}
