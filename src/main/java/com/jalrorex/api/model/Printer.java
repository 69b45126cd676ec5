/*
 * Models one receipt printer: a persisted record of names and addresses from DbPrinter, plus
 * runtime state for status, connection type, brand, USB device and an IPrinterAction that talks to
 * the hardware. Receipt content is rendered by the lazily injected PrinterFunctions, either as a
 * Bitmap or, for native-command kitchen devices, as command bytes. The result is handed to the
 * action, and each bitmap is recycled once the action returns. Most print entry points clear
 * PrinterFunctions.isPrinterFree before the work and set it again afterwards. Settings from
 * SettingsApi decide whether a merchant copy and separate customer copies are printed, with a
 * pause between copies on some devices. Printers are identified by MAC and IP address alone.
 */
package com.jalrorex.api.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.v2.GiftCardResponseData;
import com.jalrorex.domain.device.PrinterBrand;
import com.jalrorex.domain.device.PrinterConnectionType;
import com.jalrorex.domain.device.PrinterStatusCode;
import com.jalrorex.domain.device.PrinterType;
import com.jalrorex.domain.ext.StringExtKt;
import com.jalrorex.paymentengine.R;
import com.jalrorex.printer.PrintRequest;
import com.jalrorex.printer.PrinterFunctions;
import com.jalrorex.printer.core.PrinterInstance;
import com.jalrorex.printer.interfaces.IPrinterAction;
import com.jalrorex.printer.model.ReceiptOptionInfo;

import java.util.Objects;

import java.util.List;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * ORMLite maps this class to the "printers" table; the m-prefixed fields below carry no column
 * annotation here and are filled through the constructors and setters.
 */
@DatabaseTable(tableName = "printers")
public class Printer extends DbPrinter {

    public static final String TAG = Printer.class.getSimpleName();
    /**
     * Widths returned by getReceiptWidth; at 192 pixels per inch, 384 is exactly 2 inches and 576
     * exactly 3 inches, while 499 / 192 is about 2.6 inches.
     */
    public static final int RECEIPT_WIDTH_PIXELS_2_INCH = 384;
    public static final int RECEIPT_WIDTH_PIXELS_2_6_INCH = 499;
    public static final int RECEIPT_WIDTH_PIXELS_3_INCH = 576;
    public static final int RECEIPT_WIDTH_PIXEL_PER_INCH = 192;

    /**
     * Milliseconds the calling thread sleeps between two copies when isPrinterCopyRequiredDelay()
     * holds; the longer value is the default and the shorter one replaces it for any
     * isPaxPrinter() device.
     */
    public static final long DELAY_PRINT_COPY_TEAR_SUNMI = 3000L;
    public static final long DELAY_PRINT_COPY_TEAR_PAX = 1000L;
    /**
     * When null, every print method returns false or prints nothing, and openCashDrawer and
     * refreshStatus do nothing.
     */
    @Nullable
    private IPrinterAction mPrinterAction;
    /**
     * Starts as UNKNOWN, so isOnline() is false and openCashDrawer() does nothing until
     * setStatus(ONLINE) is called.
     */
    private PrinterStatusCode mStatus = PrinterStatusCode.UNKNOWN;
    private PrinterConnectionType mConnectionType = PrinterConnectionType.UNKNOWN;
    private PrinterBrand mPrinterBrand = PrinterBrand.UNKNOWN;
    /**
     * Resolved from Koin on the first getValue(); it renders every receipt bitmap and holds the
     * isPrinterFree flag that the print methods toggle.
     */
    private final Lazy<PrinterFunctions> mPrinterFunctions = KoinJavaComponent.inject(PrinterFunctions.class);
    private UsbDevice mUsbDevice;
    /**
     * Static and resolved when the class is initialised, so Koin must already be started when
     * Printer is first loaded; isTransactionCashReceiptException takes its SettingsApi as a
     * parameter instead of using this one.
     */
    private static final SettingsApi settingsApi = KoinJavaComponent.get(SettingsApi.class);
    private PrinterInstance mPrinterInstance;
    /**
     * Defaults to MAIN, so a printer counts as a main printer until setPrinterType says otherwise.
     */
    private PrinterType mPrinterType = PrinterType.MAIN;

    /**
     * ORMLite builds rows read from the table through a no-argument constructor, leaving brand,
     * status and connection type UNKNOWN.
     */
    public Printer() {
    }

    /**
     * Builds a new ReceiptOptionInfo that carries over the decline, offline, source, merchant and
     * split flags but replaces copies: 1 for the customer copy, otherwise the original count minus
     * one. For example, copies 3 gives 1 for the customer pass and 2 for the other; the input
     * object is not modified.
     */
    @NonNull
    @SuppressWarnings({"BooleanParameter"})
    private static ReceiptOptionInfo getReceiptInfoForPrinting(boolean isCustomerCopy,
                                                              ReceiptOptionInfo receiptOptionInfo) {
        @NonNull ReceiptOptionInfo receiptOptionsInfo;
        if (isCustomerCopy) {
            receiptOptionsInfo = new ReceiptOptionInfo(1, receiptOptionInfo.isDeclineReceipt, receiptOptionInfo.isOfflineReceipt,
                    receiptOptionInfo.isFromReceiptOptions, receiptOptionInfo.isFromTransDetails, receiptOptionInfo.isMerchantCopy, receiptOptionInfo.shouldSplitCustomerVsMerchantCopy);
        } else {
            receiptOptionsInfo = new ReceiptOptionInfo(receiptOptionInfo.copies - 1, receiptOptionInfo.isDeclineReceipt, receiptOptionInfo.isOfflineReceipt,
                    receiptOptionInfo.isFromReceiptOptions, receiptOptionInfo.isFromTransDetails, receiptOptionInfo.isMerchantCopy, receiptOptionInfo.shouldSplitCustomerVsMerchantCopy);
        }
        return receiptOptionsInfo;
    }

    /**
     * True in two cases: the transaction is a credit-card sale or card pre-auth with signature
     * image id -1, or the receipt is split-tender, has credit-card transactions, and none of them
     * has a signature image. A null receipt falls back to the transaction's own receipt.
     */
    private static boolean isCreditCardTransactionOrReceiptContainsCreditCardTransaction(
            @Nullable ReceiptTransaction receiptTransaction,
            @Nullable Receipt receipt) {
        // A pre-auth qualifies only when isCardSale() is true; a null transaction fails every
        // instanceof test and goes to the receipt check.
        if ((receiptTransaction instanceof ReceiptCreditCardTransaction
                || (receiptTransaction instanceof ReceiptPreAuthTransaction
                && ((ReceiptPreAuthTransaction) receiptTransaction).isCardSale()))
                && ((ReceiptCCSaleAndPreAuthTransactionBase) receiptTransaction).getSignatureImageId() == -1L) {
            //if receipt transaction is credit card sale without signature then return true.
            return true;
        } else {//else check receipt items if if have any credit card
            // Fallback so callers that pass only the transaction still get the receipt-level
            // check.
            if (receipt == null) {
                if (receiptTransaction != null && receiptTransaction.getReceipt() != null) {
                    receipt = receiptTransaction.getReceipt();
                }
            }

            // A receipt that is not split-tender never qualifies here even if it holds card
            // transactions, and an empty transaction list gives false.
            boolean receiptContainsCreditTransactions = (receipt != null) && (receipt.isSplitTender())
                    && !receipt.getCreditCardTransactions().isEmpty();

            boolean hasESignature = false;

            // One signed card transaction is enough to disqualify the whole receipt, so the loop
            // stops at the first one found.
            if (receiptContainsCreditTransactions) {
                for (ReceiptCreditCardTransaction transaction :
                        receipt.getCreditCardTransactions()) {
                    if (transaction.getSignatureImageId() != -1L) {
                        hasESignature = true;
                        break;
                    }
                }
            }

            NABLog.d(TAG, "receiptContainsCreditTransaction: " + receiptContainsCreditTransactions
                    + "\nhasESignature" + hasESignature);

            if (receiptContainsCreditTransactions && !hasESignature) {
                return true;
            }
        }
        return false;
    }


    /**
     * True only when paper signing is off and two or more copies are requested: copies 2 with the
     * setting off gives true, copies 1 gives false, and any count gives false when the setting is
     * on.
     */
    private static boolean isMultipleCustomerReceiptCopiesNeeded(int numberOfPrints) {

        return !settingsApi.getSignAndTipOnPaperEnabled() && (numberOfPrints >= 2);
    }

    /**
     * True for a cash sale outside any ticket tab when the customer-copy setting is neither
     * "always print" nor "ask each transaction"; a null transaction gives false.
     */
    @VisibleForTesting
    public static boolean isTransactionCashReceiptException(final ReceiptTransaction transaction, @Nullable final TicketTab ticketTab, final SettingsApi settingsApi) {
        return (transaction != null && (ticketTab == null) && transaction.isCashSale() &&
                ((!settingsApi.isCustomerCopyReceiptAlwaysPrint() && !settingsApi.isCustomerCopyReceiptAskEachTransaction())));
    }

    /*
     * Handle "Sign &amp; tip on paper"  setting
     */
    public static boolean isTransactionEligibleForMerchantCopy(@Nullable ReceiptTransaction transaction, @Nullable TicketTab ticketTab, @Nullable Receipt receipt) {
        // The setting is checked first, so when it is off the card check and its debug log are
        // skipped by short-circuit; a non-null ticket tab always makes the result false.
        final boolean signAndTipOnPaperSettings = settingsApi.getSignAndTipOnPaperEnabled();
        return signAndTipOnPaperSettings &&
                isCreditCardTransactionOrReceiptContainsCreditCardTransaction(transaction, receipt) && ticketTab == null;
    }

    /**
     * A null transaction gives false because instanceof fails on null.
     */
    public static boolean isVoidOrRefundedTransaction(ReceiptTransaction receiptTransaction) {
        return receiptTransaction instanceof ReceiptVoidTransaction || receiptTransaction instanceof ReceiptRefundTransaction;
    }

    /**
     * Unlike printMerchantCopy, the ticket tab is passed through to the rendered receipt.
     */
    private boolean printCustomerCopy(final Context context, final ReceiptTransaction receiptTransaction, final TicketTab ticketTab,
                                      ReceiptOptionInfo receiptOptionInfo, Receipt receipt) {
        return printReceiptCopy(context, receiptTransaction, receipt, receiptOptionInfo, ticketTab);
    }

    /**
     * Used only in split mode, where each call prints one kind of copy; the merchant path prints
     * nothing and returns false when the transaction is not eligible.
     */
    private boolean printCustomerVsMerchantCopy(Context context, @Nullable
            ReceiptTransaction transaction, TicketTab ticketTab, ReceiptOptionInfo
                                                        receiptOptionInfo, Receipt receipt) {
        if (receiptOptionInfo.isMerchantCopy)
            return printMerchantCopy(context, transaction, ticketTab, receiptOptionInfo, receipt);
        else
            return printCustomerCopy(context, transaction, ticketTab, receiptOptionInfo, receipt);
    }

    /**
     * Native-command devices that match isStarLANKitchenPrinter get command bytes holding the
     * station name, id and reprint flag, sent through a PrintRequest. Every other device gets a
     * station bitmap from PrinterFunctions, and a null bitmap ends with false and nothing printed.
     */
    private boolean printItemsAtStation(Context context, Receipt receipt, ReceiptOptionInfo
            receiptOptionInfo, @Nullable TicketTab ticketTab, String stationName,
                                        @Nullable String station_id, boolean isReprint) {
        if (mPrinterAction != null) {
            if (mPrinterAction.useNativeCommands() && isStarLANKitchenPrinter()) {
                byte[] receiptCommands = mPrinterAction.printCommandBuilder().createStationReceiptCommands(receipt, ticketTab, stationName, station_id, isReprint);
                mPrinterAction.print(new PrintRequest(null, receiptOptionInfo.copies, this, receiptOptionInfo.openCashDrawer, receiptOptionInfo.isDeclineReceipt, receiptOptionInfo.isOfflineReceipt, null, receiptCommands));
                return false;
            }
            @Nullable Bitmap receiptBitmap = mPrinterFunctions.getValue().getStationReceiptAsBitmap(this, receipt, ticketTab, stationName, station_id, isReprint);
            if (receiptBitmap != null) {
                boolean isPrintingSuccess = mPrinterAction.printReceipt(this, receiptBitmap, false, receiptOptionInfo.copies);
                // Recycling frees the pixel memory at once, so the action must be done with the
                // bitmap by the time printReceipt returns.
                receiptBitmap.recycle();
                return isPrintingSuccess;
            }
        }
        return false;
    }

    /**
     * The merchant copy is rendered with a null ticket tab even when one is passed in, although
     * eligibility already requires the tab to be null.
     */
    private boolean printMerchantCopy(Context context, @Nullable ReceiptTransaction
            transaction, TicketTab ticketTab, ReceiptOptionInfo receiptOptionInfo,
                                      Receipt receipt) {
        if (isTransactionEligibleForMerchantCopy(transaction, ticketTab, receipt)) {
            return printReceiptCopy(context, transaction, receipt, receiptOptionInfo, null);
        }

        return false;
    }

    /**
     * The bitmap is rendered even when no action is set and is recycled on every path, so nothing
     * leaks when printing is skipped.
     */
    private boolean printQrCodeReceipt(Context context, Bitmap qrCodeBitmap,
                                       @NonNull Receipt receipt, ReceiptOptionInfo receiptOptionInfo, TicketTab ticketTab) {
        Bitmap receiptBitmap = mPrinterFunctions.getValue().getQrReceipt(qrCodeBitmap, this, receipt, receiptOptionInfo, ticketTab);
        boolean isPrintingSuccess = false;
        if (mPrinterAction != null)
            isPrintingSuccess = mPrinterAction.printReceipt(this, receiptBitmap, false, receiptOptionInfo.copies);
        if (receiptBitmap != null) {
            receiptBitmap.recycle();
        }
        return isPrintingSuccess;
    }

    /**
     * Renders the bitmap first in every case, then sends either native station commands (no
     * station name, no id, not a reprint) for kitchen devices using native commands, or the bitmap
     * with the requested copy count; the bitmap is recycled on both paths.
     */
    private boolean printReceiptCopy(Context context, ReceiptTransaction
            transaction, Receipt receipt, ReceiptOptionInfo receiptOptionInfo, TicketTab ticketTab) {
        Bitmap receiptBitmap = mPrinterFunctions.getValue().getReceiptAsBitmap(this, transaction, receipt, receiptOptionInfo, ticketTab);
        boolean isPrintingSuccess = false;
        if (mPrinterAction != null) {
            if (mPrinterAction.useNativeCommands() && isStarLANKitchenPrinter()) {
                byte[] receiptCommands = mPrinterAction.printCommandBuilder().createStationReceiptCommands(receipt, ticketTab, null, null, false);

                isPrintingSuccess = mPrinterAction.print(new PrintRequest(null, receiptOptionInfo.copies, this, receiptOptionInfo.openCashDrawer, receiptOptionInfo.isDeclineReceipt, receiptOptionInfo.isOfflineReceipt, null, receiptCommands));
            } else
                isPrintingSuccess = mPrinterAction.printReceipt(this, receiptBitmap, false, receiptOptionInfo.copies);
        }
        if (receiptBitmap != null) {
            receiptBitmap.recycle();
        }
        return isPrintingSuccess;
    }

    /**
     * Identity rests on MAC and IP address only, compared with Objects.equals so two nulls match;
     * brand, status, connection type and USB device are ignored. The method is final, so
     * subclasses keep the same rule that hashCode relies on.
     */
    @Override
    public final boolean equals(Object printerObj) {
        if (printerObj instanceof Printer) {
            DbPrinter printer = (DbPrinter) printerObj;
            return Objects.equals(this._mac_address, printer._mac_address) && Objects.equals(this._ip_address, printer._ip_address);
        }
        return false;
    }

    /**
     * Network and Bluetooth printers both report the MAC address; USB printers report the device
     * name only when a UsbDevice is set. Built-in, unknown or device-less USB printers give an
     * empty string.
     */
    public String getAddress() {
        String address = "";
        if (mConnectionType == PrinterConnectionType.NETWORK || mConnectionType == PrinterConnectionType.BLUETOOTH) {
            address = getMacAddress();
        } else if (mConnectionType == PrinterConnectionType.USB && mUsbDevice != null)
            address = mUsbDevice.getDeviceName();
        return address;
    }

    public PrinterBrand getBrand() {
        return mPrinterBrand;
    }

    public PrinterConnectionType getConnectionType() {
        return mConnectionType;
    }

    public PrinterInstance getPrinterInstance() {
        return mPrinterInstance;
    }

    public PrinterType getPrinterType() {
        return mPrinterType;
    }

    /**
     * Built-in printers get 1 and every other connection type gets 0.
     */
    public int getPriority() {
        if (isBuiltInPrinter())
            return 1;
        return 0;
    }

    public int getReceiptCreditRowLayout() {
        return R.layout.receipt_credit_card_payment_row;
    }

    /**
     * Item rows switch to the narrow layout under the same rule as getReceiptLayout and
     * getReceiptWidth, so all three stay in step.
     */
    public int getReceiptItemLayout() {
        if (is2InchReceiptRequired()) {
            return R.layout.receipt_2_inch_item_row;
        } else
            return R.layout.receipt_item_row;
    }

    public int getReceiptLayout() {
        if (is2InchReceiptRequired()) {
            return R.layout.receipt_2_inch;
        } else
            return R.layout.receipt;
    }

    public int getReceiptRefundRowLayout() {
        return R.layout.receipt_refund_payment_row;
    }

    public int getReceiptVoidRowLayout() {
        return R.layout.receipt_void_payment_row;
    }

    /**
     * The 2-inch check comes first: a printer that passes both is2InchReceiptRequired and
     * isEPSONPrinter gets 384, one that passes only the name check gets 499, and any other printer
     * gets 576.
     */
    public int getReceiptWidth() {
        if (is2InchReceiptRequired()) {
            return RECEIPT_WIDTH_PIXELS_2_INCH;
        } else if (isEPSONPrinter()) {
            return RECEIPT_WIDTH_PIXELS_2_6_INCH;
        } else
            return RECEIPT_WIDTH_PIXELS_3_INCH;
    }

    public PrinterStatusCode getStatus() {
        return mStatus;
    }

    @Nullable
    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    /**
     * Uses the same two fields as equals with the usual 31 multiplier, so printers that are equal
     * always hash equally.
     */
    @Override
    public int hashCode() {
        int result = Objects.hashCode(_mac_address);
        result = 31 * result + Objects.hashCode(_ip_address);
        return result;
    }

    /**
     * Mixes brand-enum checks with name-based checks; passing any one of them selects the 2-inch
     * width and layouts.
     */
    public boolean is2InchReceiptRequired() {
        return isStarLANKitchenPrinter() || isStarMPopPrinter() || isPaxA80Printer()
                || isPaxA920Printer() || isPaxE600Printer() || isPaxE600MPrinter() || isBBPOSPrinter() || isSunmiPrinter();
    }

    public boolean isBBPOSPrinter() {
        return mPrinterBrand != null && mPrinterBrand == PrinterBrand.BBPOS;
    }

    /**
     * Name-based detection, like the other alias checks below: a case-insensitive substring test
     * on the alias or the provided name, where a null or empty field simply doesn't match.
     */
    public boolean isBixolonPrinter() {
        return ((StringExtKt.isNotNullAndNotEmpty(this._printer_alias))
                && this._printer_alias.toLowerCase().contains("srp-"))
                || ((StringExtKt.isNotNullAndNotEmpty(this._printer_provided_name))
                && this._printer_provided_name.toLowerCase().contains("srp"));
    }

    public boolean isBluetoothPrinter() {
        return mConnectionType == PrinterConnectionType.BLUETOOTH;
    }

    public boolean isBuiltInPrinter() {
        return mConnectionType == PrinterConnectionType.BUILT_IN;
    }

    /**
     * Decided by the brand enum only: every brand except the three listed, including UNKNOWN,
     * counts as supported.
     */
    public boolean isCashDrawerSupported() {
        return mPrinterBrand != PrinterBrand.BBPOS && mPrinterBrand != PrinterBrand.PAX_A920 && mPrinterBrand != PrinterBrand.EPSON;
    }

    public boolean isEPSONPrinter() {
        return ((StringExtKt.isNotNullAndNotEmpty(this._printer_alias))
                && this._printer_alias.toLowerCase().contains("tm-"))
                || ((StringExtKt.isNotNullAndNotEmpty(this._printer_provided_name))
                && this._printer_provided_name.toLowerCase().contains("tm-"));
    }

    public boolean isNetworkPrinter() {
        return mConnectionType == PrinterConnectionType.NETWORK;
    }

    /**
     * Only ONLINE counts; NO_PAPER and UNKNOWN are both offline here.
     */
    public boolean isOnline() {
        return mStatus == PrinterStatusCode.ONLINE;
    }

    public boolean isOutOfPaper() {
        return mStatus == PrinterStatusCode.NO_PAPER;
    }

    public boolean isPOS80Printer() {
        return ((StringExtKt.isNotNullAndNotEmpty(this._printer_alias))
                && this._printer_alias.toLowerCase().contains("pos80"))
                || ((StringExtKt.isNotNullAndNotEmpty(this._printer_provided_name))
                && this._printer_provided_name.toLowerCase().contains("pos80"));
    }

    public boolean isPaxA80Printer() {
        return mPrinterBrand == PrinterBrand.PAX_A80;
    }

    public boolean isPaxA920Printer() {
        return mPrinterBrand == PrinterBrand.PAX_A920;
    }

    public boolean isPaxE500Printer() {
        return mPrinterBrand == PrinterBrand.PAX_E500;
    }

    public boolean isPaxE600MPrinter() {
        return mPrinterBrand == PrinterBrand.PAX_E600M;
    }

    public boolean isPaxE600Printer() {
        return mPrinterBrand == PrinterBrand.PAX_E600;
    }

    public boolean isPaxE700Printer() {
        return mPrinterBrand == PrinterBrand.PAX_E700;
    }

    public boolean isPaxPrinter() {
        return isPaxA920Printer() || isPaxA80Printer() || isPaxE500Printer()
                || isPaxE600Printer() || isPaxE600MPrinter() || isPaxE700Printer();
    }

    /**
     * Any printer without a cutter needs the pause, plus the isStarBluetoothPrinter name match, so
     * each copy can be torn off before the next one starts.
     */
    public boolean isPrinterCopyRequiredDelay() {
        return isPrinterWOCutter() || isStarBluetoothPrinter() || isSunmiPrinter();
    }

    /**
     * Three brands, all matched by enum; every other printer counts as having a cutter.
     */
    public boolean isPrinterWOCutter() {
        return isPaxA920Printer() || isPaxE600MPrinter() || isSunmiPrinter();
    }

    public boolean isPrinterWithCutter() {
        return !isPrinterWOCutter();
    }

    /**
     * isSelected comes from the persisted DbPrinter state, and the status must also be ONLINE.
     */
    public boolean isSelectedAndOnline() {
        return isSelected() && isOnline();
    }

    public boolean isStarBluetoothPrinter() {
        return ((StringExtKt.isNotNullAndNotEmpty(this._printer_alias))
                && this._printer_alias.toLowerCase().contains("star micronics"))
                || ((StringExtKt.isNotNullAndNotEmpty(this._printer_provided_name))
                && this._printer_provided_name.toLowerCase().contains("star micronics"));
    }

    /**
     * Matched either by the stored model field or by the provided name, not by the alias as the
     * other name checks are.
     */
    public boolean isStarLANKitchenPrinter() {
        return ((StringExtKt.isNotNullAndNotEmpty(this._star_model))
                && this._star_model.toLowerCase().contains("sp747"))
                || ((StringExtKt.isNotNullAndNotEmpty(this._printer_provided_name))
                && this._printer_provided_name.toLowerCase().contains("ifbd"));
    }

    public boolean isStarMPopPrinter() {
        return ((StringExtKt.isNotNullAndNotEmpty(this._printer_alias))
                && this._printer_alias.toLowerCase().contains("star mpop"))
                || ((StringExtKt.isNotNullAndNotEmpty(this._printer_provided_name))
                && this._printer_provided_name.toLowerCase().contains("star mpop"));
    }

    /**
     * True when any of the four name-based checks passes; brand enums play no part.
     */
    public boolean isStarPrinter() {
        return isStarBluetoothPrinter() || isStarMPopPrinter() || isStarTSPLANPrinter() || isStarLANKitchenPrinter();
    }

    public boolean isStarTSPLANPrinter() {
        return ((StringExtKt.isNotNullAndNotEmpty(this._printer_alias))
                && this._printer_alias.toLowerCase().contains("tsp"))
                || ((StringExtKt.isNotNullAndNotEmpty(this._printer_provided_name))
                && this._printer_provided_name.toLowerCase().contains("tsp"));
    }

    public boolean isSunmiPrinter() {
        return mPrinterBrand == PrinterBrand.SUNMI;
    }

    public boolean isTypeKitchen() {
        return getPrinterType() == PrinterType.KITCHEN;
    }

    public boolean isTypeMain() {
        return getPrinterType() == PrinterType.MAIN;
    }

    public boolean isUsbPrinter() {
        return mConnectionType == PrinterConnectionType.USB;
    }


    /**
     * Requires status ONLINE and an action, and returns false otherwise; isCashDrawerSupported is
     * not consulted here.
     */
    public boolean openCashDrawer() {
        NABLog.d(TAG, "openCashDrawer " + this);
        boolean isSuccess = false;
        if (isOnline()) {
            if (mPrinterAction != null) {
                isSuccess = mPrinterAction.openCashDrawer(this);
            }
        }
        return isSuccess;
    }

    /**
     * Only the request's bitmap and copy count reach printReceipt; the bitmap is recycled after
     * the call, so the request cannot be reused.
     */
    public boolean print(PrintRequest printRequest) {
        boolean isPrintingSuccess = false;
        if (mPrinterAction != null) {
            isPrintingSuccess = mPrinterAction.printReceipt(this, printRequest.receiptBitmap, false, printRequest.copies);
        }
        if (printRequest != null && printRequest.receiptBitmap != null) {
            printRequest.receiptBitmap.recycle();
        }
        return isPrintingSuccess;
    }

    /**
     * Prints one single-copy authorization receipt per gift card response, ignoring each print
     * result; a null or empty list prints nothing.
     */
    public void printGiftCardAuth(final Context context, final Receipt receipt, List<GiftCardResponseData> giftCardResponseData) {
        if (giftCardResponseData != null && !giftCardResponseData.isEmpty()) {
            for (GiftCardResponseData itemResponseData : giftCardResponseData) {
                Bitmap receiptBitmap = mPrinterFunctions.getValue().getGiftCardAuthorizationReceiptBitmap(this, receipt, itemResponseData);
                if (mPrinterAction != null)
                    mPrinterAction.printReceipt(this, receiptBitmap, false, 1);
                if (receiptBitmap != null)
                    receiptBitmap.recycle();
            }
        }
    }

    /**
     * Test print with one copy; the bitmap comes from the printer's own settings, such as its
     * width.
     */
    public boolean printSampleReceipt(final Context context) {
        Bitmap receiptBitmap = mPrinterFunctions.getValue().getSampleReceiptAsBitmap(this);
        boolean isPrintingSuccess = false;
        if (mPrinterAction != null)
            isPrintingSuccess = mPrinterAction.printReceipt(this, receiptBitmap, false, 1);
        if (receiptBitmap != null) {
            receiptBitmap.recycle();
        }
        return isPrintingSuccess;
    }

    /**
     * Hands this printer to the action for a status check; nothing happens without an action.
     */
    public void refreshStatus() {
        if (mPrinterAction != null) {
            mPrinterAction.refreshStatus(this);
        }
    }

    /**
     * Normal station print, with the reprint flag false.
     */
    public boolean sendItemsToPrintAtStation(final Context context, final Receipt receipt, ReceiptOptionInfo receiptOptionInfo, @Nullable TicketTab ticketTab, final String stationName, @Nullable final String station_id) {
        return sendItemsToPrintAtStation(context, receipt, receiptOptionInfo, ticketTab, stationName, station_id, false);
    }

    public void setBrand(PrinterBrand printerBrand) {
        mPrinterBrand = printerBrand;
    }


    public void setConnectionType(PrinterConnectionType connectionType) {
        mConnectionType = connectionType;
    }

    public void setPrinterAction(IPrinterAction printerAction) {
        mPrinterAction = printerAction;
    }

    public void setPrinterInstance(PrinterInstance printerInstance) {
        this.mPrinterInstance = printerInstance;
    }

    public void setPrinterType(PrinterType mPrinterType) {
        this.mPrinterType = mPrinterType;
    }

    public void setStatus(PrinterStatusCode status) {
        mStatus = status;
    }

    @NonNull
    @Override
    public String toString() {
        // Shows name, connection, status and brand, adding IP and USB device name only when
        // present; the print methods log this text.
        String printerString = "Printer " + this._printer_provided_name + " " + mConnectionType + " " + mStatus + " " + mPrinterBrand;
        if (!TextUtils.isEmpty(this._ip_address))
            printerString += " " + this._ip_address;
        if (mUsbDevice != null)
            printerString += " " + this.mUsbDevice.getDeviceName();
        return printerString;
    }

    /**
     * Marks the shared PrinterFunctions busy for the duration and always sends one copy, via
     * getReceiptInfoForPrinting(true, ...). Any Exception is logged and turns into a false result,
     * and the flag is set back to free after the catch.
     */
    public boolean sendItemsToPrintAtStation(final Context context, final Receipt receipt, ReceiptOptionInfo
            receiptOptionInfo, @Nullable final TicketTab ticketTab, final String stationName, @Nullable final String station_id, boolean isReprint) {
        NABLog.d(TAG, "print " + this);
        boolean isPrintingSuccess = false;
        mPrinterFunctions.getValue().isPrinterFree = false;
        try {
            isPrintingSuccess = printItemsAtStation(context, receipt, getReceiptInfoForPrinting(true, receiptOptionInfo), ticketTab, stationName, station_id, isReprint);
        } catch (Exception e) {
            NABLog.e(TAG, "Unable to print receipt", e);
        }
        NABLog.d(TAG, "print isPrintingSuccess " + isPrintingSuccess);
        mPrinterFunctions.getValue().isPrinterFree = true;
        return isPrintingSuccess;
    }

    public boolean print(final Context context, final ReceiptTransaction
            transaction, final Receipt receipt, int copies, boolean isDeclineReceipt, boolean
                                 isOfflineReceipt, boolean isFromReceiptOptions, TicketTab ticketTab, boolean isMerchantCopy, boolean shouldSplitCustomerVsMerchantCopy) {
        // Marks the options as not coming from transaction details.
        return print(context, transaction, receipt, new ReceiptOptionInfo(copies, isDeclineReceipt, isOfflineReceipt, isFromReceiptOptions, false, isMerchantCopy, shouldSplitCustomerVsMerchantCopy), ticketTab);
    }

    public boolean print(final Context context, final ReceiptTransaction
            transaction, final Receipt receipt, int copies, boolean isDeclineReceipt, boolean
                                 isOfflineReceipt, boolean isFromReceiptOptions, TicketTab ticketTab) {
        // Uses the six-argument ReceiptOptionInfo constructor, passing false for both trailing
        // flags.
        return print(context, transaction, receipt, new ReceiptOptionInfo(copies, isDeclineReceipt, isOfflineReceipt, isFromReceiptOptions, false, false), ticketTab);
    }

    /**
     * Connection type stays UNKNOWN and the persisted fields stay at their defaults.
     */
    public Printer(PrinterBrand printerBrand, PrinterStatusCode statusCode) {
        mPrinterBrand = printerBrand;
        mStatus = statusCode;
    }

    public boolean print(final Context context, Bitmap qrCodeBitmap, Receipt receipt, int copies, boolean isDeclineReceipt, boolean isOfflineReceipt, boolean isFromReceiptOptions, TicketTab ticketTab) {
        // Wraps the flags into a ReceiptOptionInfo and goes to the QR-code print method.
        return print(context, qrCodeBitmap, receipt, new ReceiptOptionInfo(copies, isDeclineReceipt, isOfflineReceipt, isFromReceiptOptions, false, false), ticketTab);
    }

    /**
     * Has two modes. In split mode each call prints either the merchant or the customer copy, as
     * isMerchantCopy says. Otherwise one call may print a merchant or first copy and then the
     * customer copies, driven by the paper-sign setting and the copy count.
     */
    public boolean print(
            final Context context,
            @Nullable final ReceiptTransaction receiptTransaction,
            final Receipt receipt,
            ReceiptOptionInfo receiptOptionInfo,
            TicketTab ticketTab) {
        NABLog.d(TAG, "print:  " + this);
        boolean isPrintingSuccess = false;
        //override handling for multiple copies: if setting is signAndTip on paper and need to split customer vs merchant copy then need to send different param to getReceipt
        if (receiptOptionInfo != null && receiptOptionInfo.shouldSplitCustomerVsMerchantCopy) {
            if (receiptOptionInfo.isMerchantCopy) {
                isPrintingSuccess = printCustomerVsMerchantCopy(context, receiptTransaction, ticketTab, receiptOptionInfo, receipt);

                // Sleep blocks the calling thread for 3000 ms, or 1000 ms on PAX brands, after the
                // merchant copy so it can be torn off before the caller's next call prints the
                // customer copy.
                if (isPrinterCopyRequiredDelay()) {
                    long delayTime = DELAY_PRINT_COPY_TEAR_SUNMI;
                    if (isPaxPrinter())
                        delayTime = DELAY_PRINT_COPY_TEAR_PAX;
                    try {
                        NABLog.d(TAG, "Will delay customer copy by " + delayTime + "ms copies of " + receiptOptionInfo.copies);
                        //wait till customer copy print is complete, otherwise printing is done successively without tearing.
                        Thread.sleep(delayTime);
                    } catch (InterruptedException e) {
                        NABLog.e(TAG, e);
                    }

                }
                // This branch returns before the isPrinterFree reset below, which is consistent
                // because it never cleared the flag.
                return isPrintingSuccess;

            } else
                return printCustomerVsMerchantCopy(context, receiptTransaction, ticketTab, receiptOptionInfo, receipt);
        } else {//non customer vs merchant receipt printing
            // Cleared here and set again after the try/catch, so callers can tell the printer is
            // busy during both copies.
            mPrinterFunctions.getValue().isPrinterFree = false;
            try {

                // Worked case: paper signing off and copies 3 gives a first print of 1 copy, a
                // pause, then 3 - 1 = 2 more, for 3 in total. Paper signing on with an unsigned
                // card sale and copies 1 gives a merchant copy of 1 and then a customer copy of 1.
                if (isTransactionEligibleForMerchantCopy(receiptTransaction, ticketTab, receipt) || isMultipleCustomerReceiptCopiesNeeded(receiptOptionInfo.copies)) {
                    // Set before getReceiptInfoForPrinting copies the flags, so the one-copy
                    // options it builds also render as a merchant copy; this mutates the caller's
                    // object.
                    receiptOptionInfo.isMerchantCopy = true;
                    if (isMultipleCustomerReceiptCopiesNeeded(receiptOptionInfo.copies))
                        printReceiptCopy(context, receiptTransaction, receipt, getReceiptInfoForPrinting(true, receiptOptionInfo), ticketTab);
                    else
                        printReceiptCopy(context, receiptTransaction, receipt, receiptOptionInfo, ticketTab);

                    // Same tear-off pause as in split mode, placed between the first copy and the
                    // remaining customer copies.
                    if (isPrinterCopyRequiredDelay()) {
                        long delayTime = DELAY_PRINT_COPY_TEAR_SUNMI;
                        if (isPaxPrinter())
                            delayTime = DELAY_PRINT_COPY_TEAR_PAX;
                        try {
                            NABLog.d(TAG, "Will delay second copy by " + delayTime + "ms");
                            Thread.sleep(delayTime);
                        } catch (InterruptedException e) {
                            NABLog.e(TAG, e);
                        }
                    }
                }

                // Reset so the following copies render as customer copies; the caller's object
                // keeps false afterwards.
                receiptOptionInfo.isMerchantCopy = false;

                // The first copy already printed one, so only copies - 1 remain; the first print's
                // result is ignored and this call alone sets the return value.
                if (isMultipleCustomerReceiptCopiesNeeded(receiptOptionInfo.copies))
                    isPrintingSuccess = printReceiptCopy(context, receiptTransaction, receipt, getReceiptInfoForPrinting(false, receiptOptionInfo), ticketTab);
                else
                    isPrintingSuccess = printReceiptCopy(context, receiptTransaction, receipt, receiptOptionInfo, ticketTab);
            } catch (Exception e) {
                // A failure in either copy lands here, leaving the result false unless the final
                // print had already returned.
                NABLog.e(TAG, "Unable to print receipt", e);
            }
        }
        NABLog.d(TAG, "print isPrintingSuccess " + isPrintingSuccess);
        // Reached by the non-split branch after the catch; the split branch returned earlier.
        mPrinterFunctions.getValue().isPrinterFree = true;
        return isPrintingSuccess;
    }


    public Printer(boolean hasEnabledUserRights, String printerType, String macAddress, String communicationString, String alias, PrinterBrand _printer_brand, PrinterConnectionType communication) {
        // Arguments map by position onto DbPrinter: printerType becomes the name, alias becomes
        // the provided name, the printer alias is "", the selected, enabled and
        // user-rights-support flags are false, and the Epson, model, version and Star fields are
        // null. So the name-based checks only see the provided name.
        super(hasEnabledUserRights, false, false, false, printerType, "", macAddress, communicationString, alias, null, null, null, null, null, null, null, null, null, null);
        mPrinterBrand = _printer_brand;
        mConnectionType = communication;
    }

    public Printer(boolean hasEnabledUserRights, String printerType, String macAddress, String communicationString, String alias, PrinterBrand _printer_brand, PrinterConnectionType communication, UsbDevice usbDevice) {
        this(hasEnabledUserRights, printerType, macAddress, communicationString, alias, _printer_brand, communication);
        // With connection type USB, getAddress and toString then report this device's name.
        mUsbDevice = usbDevice;
    }


    public Printer(boolean hasEnabledUserRights, boolean selected, boolean enabled, boolean supportsUserRights,
                   String name, String printerAlias, String macAddress, String ipAddress, String printerProvidedName, String physicalAddress,
                   String printerEpsonType, String posEpsonAlias, String posThermalAlias,
                   String printerModel, String osVersion, String printerMac, String serialNumber, String androidVersion, String starModel,
                   PrinterBrand printerBrand, PrinterConnectionType connectionType) {
        // Every persisted field goes to DbPrinter in declared order; only brand and connection
        // type are kept here, and status stays UNKNOWN.
        super(hasEnabledUserRights, selected, enabled, supportsUserRights, name, printerAlias, macAddress, ipAddress, printerProvidedName, physicalAddress,
                printerEpsonType, posEpsonAlias, posThermalAlias, printerModel, osVersion, printerMac, serialNumber, androidVersion, starModel);
        mPrinterBrand = printerBrand;
        mConnectionType = connectionType;
    }


    /**
     * Called when printing QR code mobile sale receipt.
     */

    public boolean print(Context context, Bitmap qrCodeImage, Receipt receipt, ReceiptOptionInfo receiptOptionInfo, TicketTab ticketTab) {
        NABLog.d(TAG, "print " + this);
        boolean isPrintingSuccess = false;
        mPrinterFunctions.getValue().isPrinterFree = false;
        try {
            // Forced false on the caller's options so the QR receipt always renders as a customer
            // receipt; exceptions are logged and reported as false, and the busy flag is set back
            // afterwards.
            receiptOptionInfo.isMerchantCopy = false;
            isPrintingSuccess = printQrCodeReceipt(context, qrCodeImage, receipt, receiptOptionInfo, ticketTab);
        } catch (Exception e) {
            NABLog.e(TAG, "Unable to print", e);
        }
        NABLog.d(TAG, "print isPrintingSuccess " + isPrintingSuccess);
        mPrinterFunctions.getValue().isPrinterFree = true;
        return isPrintingSuccess;
    }
}
