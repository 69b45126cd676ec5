package com.bbpos.bbdevice;

import java.util.List;

/**
 * @file ButtonResultHandler.java
 * @brief Handles the response from the basic button display operation.
 *
 * Parses TLV tag DF8524 from the card reader and invokes the corresponding listener callback.
 */
class ButtonResultHandler extends BaseCommandHandler {

    ButtonResultHandler(BbDeviceController ctrl, CommandQueue queue, CommandContext ctx) {
        super(ctrl, queue, ctx);
    }

    /**
     * Parses the TLV response and invokes the matching listener callback.
     *
     * @param tlvList the TLV entries from the card reader
     * @param merchantUseListener if true, the result callback is not invoked
     */
    void handleResponse(List<TlvEntry> tlvList, boolean merchantUseListener) {
        // The DE status is read but never consulted; only DF8524 decides the outcome.
        String status = TlvParser.findEntry(tlvList, "DE").value;
        String raw = TlvParser.findEntry(tlvList, "DF8524").value;

        if (raw == null) {
            // Byte 12 is the failure reply and byte 0 the success reply; every path acknowledges
            // the reader before notifying the listener.
            commandSender.send(CommandCode.displayButtons, (byte) 12);
            listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
            return;
        }

        try {
            // The value is parsed as hex, so "FF" gives 255; a non-hex value throws and falls into
            // the catch below.
            int code = Integer.parseInt(raw, 16);
            switch (code) {
                case 0: // Confirm
                    commandSender.send(CommandCode.displayButtons, (byte) 0);
                    if (!merchantUseListener) {
                        listener.onDisplay(BbDeviceController.DisplayEvent.CONFIRM_BUTTON_PRESSED);
                    }
                    break;
                case 1: // Cancel
                    commandSender.send(CommandCode.displayButtons, (byte) 0);
                    if (!merchantUseListener) {
                        listener.onDisplay(BbDeviceController.DisplayEvent.CANCEL_BUTTON_PRESSED);
                    }
                    break;
                case 2: // Timeout
                    commandSender.send(CommandCode.displayButtons, (byte) 0);
                    if (!merchantUseListener) {
                        listener.onDisplay(BbDeviceController.DisplayEvent.BUTTON_CONFIRMATION_TIMEOUT);
                    }
                    break;
                case 3: // Display end
                    commandSender.send(CommandCode.displayButtons, (byte) 0);
                    if (!merchantUseListener) {
                        listener.onDisplay(BbDeviceController.DisplayEvent.DISPLAY_END);
                    }
                    break;
                // Unlike the unknown-code path, invalid input is suppressed when
                // merchantUseListener is true.
                case 255: // Invalid input
                    commandSender.send(CommandCode.displayButtons, (byte) 0);
                    if (!merchantUseListener) {
                        listener.onError(BbDeviceController.ErrorCode.INPUT_INVALID, "");
                    }
                    break;
                default:
                    // Unknown codes report an error even when merchantUseListener is true.
                    commandSender.send(CommandCode.displayButtons, (byte) 12);
                    listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
                    break;
            }
        } catch (Exception e) {
            commandSender.send(CommandCode.displayButtons, (byte) 12);
            listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
        }
    }
}
