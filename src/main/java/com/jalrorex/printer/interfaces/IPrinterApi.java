/*
 * Contract for managing printers. It covers loading and discovering printers, filtering them by
 * selection, availability and role (main, kitchen, QSR), and keeping default network, Bluetooth,
 * built-in and cash-drawer settings keyed by MAC address. It also covers persisting changes and
 * sending receipts or cash-drawer opens to the default printers. It extends PrinterDataApi and
 * redeclares two of its members. Changed printers are recorded with addChangedPrinter and cleared
 * with clearChangedPrinters.
 */
package com.jalrorex.printer.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.model.Printer;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.data.interfaces.PrinterDataApi;
import com.jalrorex.printer.PrintRequest;
import com.jalrorex.printer.listeners.OnPrinterChangedListener;
import com.jalrorex.printer.model.ReceiptOptionInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IPrinterApi extends PrinterDataApi {

		/**
		 * Writes the given printer record back to storage and reports the result as a boolean.
		 */
		boolean updatePrinterIntoDatabase(@NotNull Printer printer);
		
		@Nullable
		Printer getConnectedAndSelectedUsbPrinter();

		/**
		 * The listener is optional, so the status check can run without one.
		 */
		void checkConnectionStatus(@NotNull Printer printer, @Nullable OnPrinterChangedListener listener);

		@Nullable
		Printer getConnectedAndSelectedBuiltInPrinter();

		/**
		 * Each list-returning method is declared non-null, so an empty list, not null, stands for
		 * no match.
		 */
		@NotNull
		List<Printer> getAvailableQsrPrinters();

		@NotNull
		List<Printer> getSelectedAndAvailablePrinters();

		@NotNull
		List<Printer> getAvailablePrinters();

		@NotNull
		List<Printer> getSelectedAndAvailableMainPrinters();

		@NotNull
		List<Printer> getSelectedAndAvailableKitchenPrinters();

		/**
		 * The context is declared nullable, so callers may load printers without one.
		 */
		void loadPrinters(@Nullable Context context);

		@Nullable
		OnPrinterChangedListener getOnPrinterChangedListener();

		void setOnPrinterChangedListener(@Nullable OnPrinterChangedListener printerChangedListener);

		void clearDefaultNetworkPrinter();

		@Nullable
		String getDefaultNetworkPrinterMacAddress();

		/**
		 * Checks by MAC address whether the printer is already present in the list.
		 */
		boolean isPrinterAlreadyInTheList(@Nullable String macAddress);

		void loadDefaultNetworkPrinterSettings(@Nullable Printer printer);

		void loadDefaultBluetoothPrinterSettings(@Nullable Printer printer);

		void loadDefaultBuiltInPrinterSettings(@Nullable Printer printer);

		void setDefaultBluetoothPrinter(@Nullable Printer printer);

		void setDefaultBuiltInPrinter(@Nullable Printer printer);

		void setIsBuiltInPrinterAdded(boolean isBuiltInPrinterAdded);

		void clearDefaultBluetoothPrinter();

		void clearDefaultBuiltInPrinter();

		/**
		 * Builds the built-in printer entries, while the setDefault/clearDefault pairs above keep
		 * one default per connection type.
		 */
		void loadBuiltInPrinters();

		@Nullable
		String getDefaultBluetoothPrinterMacAddress();

		boolean isBluetoothPrinterPaired(@Nullable Printer printer);


		//================================================================================
		// DEFAULT PRINTER
		//================================================================================

		@Nullable
		Printer getDefaultBluetoothPrinter();

		@Nullable
		Printer getDefaultPrinter();

	/**
	 * The overloads accept a prepared PrintRequest, a ready bitmap, or a ReceiptTransaction; the
	 * last form also lets the caller choose runtime commands, cash-drawer opening and duplicate
	 * removal.
	 */
	boolean printToDefaultPrinters(@Nullable PrintRequest printRequest);

	boolean printToDefaultPrinters(@Nullable Context mainContext, @Nullable Bitmap bitmap, @Nullable Receipt receipt, @Nullable ReceiptOptionInfo receiptOption, @Nullable TicketTab ticketTab);
	boolean printToDefaultPrinters(@Nullable Context mainContext, @Nullable ReceiptTransaction receiptTransaction, @Nullable Receipt receipt, @Nullable ReceiptOptionInfo receiptOption, @Nullable TicketTab ticketTab);
	boolean printToDefaultPrinters(@Nullable Context mainContext, @Nullable ReceiptTransaction receiptTransaction, @Nullable Receipt receipt, boolean useRuntimeCommands, boolean openCashDrawer, boolean removeDuplications, @Nullable TicketTab ticketTab);

	@Override
	boolean isAnyPrinterOnlineAndSelected();

	/**
	 * Copy count, paired with setNumberCopies.
	 */
	int getNumberCopies();

	void setNumberCopies(int numberCopies);

	@NotNull
	List<Printer> getAllSelectedAndConnectedPrinters();

	void stopPrinterSearch();

	@Nullable
	Printer getSelectedAndConnectedPrinter();

	@Nullable
	String getDefaultBluetoothCashDrawerMac();

	/**
	 * Two lookups of a known printer, one by MAC address and one by USB device; either may return
	 * null.
	 */
	@Nullable
	Printer getPrinter(@Nullable String macAddress);

	@Nullable
	Printer getPrinter(@Nullable UsbDevice usbDevice);

	boolean isUsbPrinterConnected(@Nullable Printer selectedPrinter);

	boolean isAnyPrinterSelected();

	boolean isDefaultPrinterOfTypeKitchen();

	/**
	 * Reports whether the printers are currently free to take a print.
	 */
	boolean getArePrintersFree();

	boolean isCashDrawerReady();

	boolean openDefaultCashDrawers();

	void setDefaultBluetoothCashDrawerMac(@Nullable String macAddress);

	void clearDefaultBluetoothCashDrawerMac();

	/**
	 * The MAC address is declared non-null and records that this printer has changed.
	 */
	void addChangedPrinter(@NotNull String macAddress);

	@Override
	void clearChangedPrinters();

	@NotNull
	List<Printer> getPrinters();

	boolean isUsbPrinterExists();

	boolean isPrinterExists();

	boolean isAnyPrinterOnline();
}
