package com.bbpos.bbdevice;

import java.util.List;

/**
 * @file PrinterStatusHandler.java
 * @brief Handles the response from the printer status query.
 *
 * Parses TLV tag DF52 and maps the printer state to a {@link BbDeviceController.PrinterStatus} value.
 * Also provides a {@link #checkPrinterStatus(List, boolean)} method that reports only non-success states.
 */
class PrinterStatusHandler extends BaseCommandHandler {

    PrinterStatusHandler(BbDeviceController ctrl, CommandQueue queue, CommandContext ctx) {
        super(ctrl, queue, ctx);
    }

    /**
     * Parses the TLV response and maps it to a {@link BbDeviceController.PrinterStatus} value.
     *
     * @param tlvList the TLV entries from the card reader
     * @param merchantUseListener if true, the listener callbacks are not invoked
     */
    void handleResponse(List<TlvEntry> tlvList, boolean merchantUseListener) {
        String printerStatus = TlvParser.findEntry(tlvList, "DF52").value;

        if (printerStatus == null) {
            commandSender.send(CommandCode.printer, (byte) 12);
            return;
        }

        // Unlike checkPrinterStatus's caller path, a non-hex value here throws out of the method
        // without replying to the reader.
        int code = Integer.parseInt(printerStatus, 16);
        BbDeviceController.PrinterStatus status;
        switch (code) {
            case 0:
                status = BbDeviceController.PrinterStatus.SUCCESS;
                break;
            case 1:
                status = BbDeviceController.PrinterStatus.NO_PAPER_OR_COVER_OPENED;
                break;
            case 2:
                status = BbDeviceController.PrinterStatus.WRONG_PRINTER_COMMAND;
                break;
            case 3:
                status = BbDeviceController.PrinterStatus.OVERHEAT;
                break;
            case 4:
                status = BbDeviceController.PrinterStatus.PRINTER_ERROR;
                break;
            default:
                commandSender.send(CommandCode.printer, (byte) 12);
                return;
        }

        // Both callbacks fire for every mapped status, SUCCESS included, after the success reply.
        commandSender.send(CommandCode.printer, (byte) 0);
        if (!merchantUseListener) {
            listener.onPrinterStatus(status);
            listener.onPrinterFinished();
        }
    }

    /**
     * Checks printer status TLV notifications and delivers them to the listener
     * if they indicate a non-success condition. Does nothing if the printer succeeded or entry is absent.
     *
     * @param tlvList the TLV entries from the card reader
     * @param merchantUseListener if true, the listener callbacks are not invoked
     */
    void checkPrinterStatus(List<TlvEntry> tlvList, boolean merchantUseListener) {
        // This variant never replies to the reader; it only notifies.
        String printerStatus = TlvParser.findEntry(tlvList, "DF52").value;

        if (printerStatus == null) {
            return;
        }

        // A non-hex value throws to the caller, as there is no catch here.
        int code = Integer.parseInt(printerStatus, 16);
        BbDeviceController.PrinterStatus status;
        switch (code) {
            case 0:
                status = BbDeviceController.PrinterStatus.SUCCESS;
                break;
            case 1:
                status = BbDeviceController.PrinterStatus.NO_PAPER_OR_COVER_OPENED;
                break;
            case 2:
                status = BbDeviceController.PrinterStatus.WRONG_PRINTER_COMMAND;
                break;
            case 3:
                status = BbDeviceController.PrinterStatus.OVERHEAT;
                break;
            case 4:
                status = BbDeviceController.PrinterStatus.PRINTER_ERROR;
                break;
            // Unknown codes are ignored silently.
            default:
                return;
        }

        // SUCCESS is filtered out so that only problem states reach the listener.
        if (!merchantUseListener && status != BbDeviceController.PrinterStatus.SUCCESS) {
            listener.onPrinterStatus(status);
            listener.onPrinterFinished();
        }
    }
}
