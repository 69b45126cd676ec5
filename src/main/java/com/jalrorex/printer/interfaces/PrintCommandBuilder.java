/*
 * Turns a receipt, with an optional ticket tab, title and subtitle, into raw station printer
 * command bytes, declared non-null.
 */
package com.jalrorex.printer.interfaces;

import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.ticketstabs.TicketTab;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PrintCommandBuilder {
	@NotNull
	byte[] createStationReceiptCommands(@NotNull Receipt receipt, @Nullable TicketTab ticketTab, @Nullable String title, @Nullable String subTitle, boolean printOnlyCustomerAction);
}
