package com.bbpos.bbdevice;

import java.util.List;

/**
 * @file InputResultHandler.java
 * @brief Handles the response from a text input operation.
 *
 * Parses TLV tags DE and DF822D to determine input result and extract error messages.
 */
class InputResultHandler extends BaseCommandHandler {

    InputResultHandler(BbDeviceController ctrl, CommandQueue queue, CommandContext ctx) {
        super(ctrl, queue, ctx);
    }

    /**
     * Parses the TLV response and invokes the matching listener callback.
     *
     * @param tlvList the TLV entries from the card reader
     * @param merchantUseListener unused by this handler
     */
    void handleResponse(List<TlvEntry> tlvList, boolean merchantUseListener) {
        String status = TlvParser.findEntry(tlvList, "DE").value;
        // DF822D is used only when the status reports failure; on success it is ignored.
        String errorTag = TlvParser.findEntry(tlvList, "DF822D").value;

        boolean success;

        if (status == null) {
            listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
            return;
        }

        try {
            int code = Integer.parseInt(status, 16);
            switch (code) {
                case 0: // success
                    success = true;
                    break;
                case 1: // error
                    success = false;
                    break;
                default:
                    // Statuses other than 0 and 1 become an unknown error, not a failed input.
                    listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
                    return;
            }

            if (success) {
                listener.onInput(true, "");
            } else {
                if (errorTag != null) {
                    // The error text arrives hex encoded and is turned into ASCII before
                    // reporting.
                    listener.onInput(false, ByteUtil.hexToAscii(errorTag));
                } else {
                    listener.onInput(false, "");
                }
            }
        } catch (Exception e) {
            listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
        }
    }
}
