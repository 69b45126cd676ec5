/*
 * Callback for a broadcast search: either nothing answered, or a parsed response arrived.
 */
package com.jalrorex.printer.star;

import org.jetbrains.annotations.NotNull;

public interface StarPrinterBroadcastListener {

    void handleNoResponse();

    void handleBroadcastResponse(@NotNull StarDatagramPacket data);

}
