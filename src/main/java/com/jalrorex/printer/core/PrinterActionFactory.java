/*
 * Looks up the printer action for a printer brand or a specific printer; either lookup may return
 * null.
 */
package com.jalrorex.printer.core;

import com.jalrorex.api.model.Printer;
import com.jalrorex.domain.device.PrinterBrand;
import com.jalrorex.printer.interfaces.IPrinterAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PrinterActionFactory {

	@Nullable
	IPrinterAction getPrinterAction(@NotNull PrinterBrand printerBrand);

	@Nullable
	IPrinterAction getPrinterAction(@NotNull Printer printer);
}
