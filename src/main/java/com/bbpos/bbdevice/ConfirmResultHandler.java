package com.bbpos.bbdevice;

import java.util.List;

/**
 * @file ConfirmResultHandler.java
 * @brief Handles the response from a confirmation dialog operation.
 *
 * Parses TLV tags DE and DF822D to determine confirm or cancel action.
 */
class ConfirmResultHandler extends BaseCommandHandler {

    ConfirmResultHandler(BbDeviceController ctrl, CommandQueue queue, CommandContext ctx) {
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
        String errorTag = TlvParser.findEntry(tlvList, "DF822D").value;

        boolean confirmed = false;

        // DF822D takes precedence over the status: its presence is an input error whatever DE
        // says.
        if (errorTag != null) {
            listener.onError(BbDeviceController.ErrorCode.INPUT_INVALID, ByteUtil.hexToAscii(errorTag));
            return;
        }

        if (status == null) {
            listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
            return;
        }

        try {
            // The status is parsed as hex; 0 confirms and 1 declines.
            int code = Integer.parseInt(status, 16);
            switch (code) {
                case 0: // confirmed
                    confirmed = true;
                    break;
                case 1: // not confirmed
                    confirmed = false;
                    break;
                default:
                    // Any other status is reported as an unknown error, not as a decline.
                    listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
                    return;
            }

            if (confirmed) {
                listener.onConfirm(true);
            } else {
                listener.onConfirm(false);
            }
        } catch (Exception e) {
            // A non-hex status lands here as an unknown error.
            listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
        }
    }
}
