/*
 * Completes the controller's handling of a transaction-result reply using the hex code in tag DE.
 * Code 0 ends the flow in one of two ways depending on the display mode, and a missing, non-zero
 * or unparsable code reports an UNKNOWN error with an empty message.
 */
package com.bbpos.bbdevice;

import java.util.List;

/**
 * Handler for the transaction result.
 */
class TransactionResultHandler extends BaseCommandHandler {

    TransactionResultHandler(
            BbDeviceController controller,
            CommandQueue commandQueue,
            CommandContext commandContext
    ) {
        super(controller, commandQueue, commandContext);
    }

    void handle(List<TlvEntry> tlvList, boolean isBBPOS) {
        TlvEntry resultEntry = TlvParser.findTlv(tlvList, "DE");
        String result = resultEntry.value;
        try {
            if (result != null) {
                int resultCode = Integer.parseInt(result, 16);
                switch (resultCode) {
                    case 0x00: // success
                        // In DISPLAY_ONLY and DISPLAY_ONLY_WITHOUT_TIMEOUT the transaction is
                        // finished outright; every other mode goes back to idle instead.
                        if (controller.displayMode == BbDeviceController.DisplayMode.DISPLAY_ONLY
                                || controller.displayMode == BbDeviceController.DisplayMode.DISPLAY_ONLY_WITHOUT_TIMEOUT) {
                            controller.finishTransaction();
                        } else {
                            controller.returnToIdle();
                        }
                        break;
                    // Code 1 and every other non-zero code lead to the same UNKNOWN error with an
                    // empty message.
                    case 0x01: // error
                        controller.notifyError(BbDeviceController.ErrorCode.UNKNOWN, "");
                        break;
                    default: // unknown error
                        controller.notifyError(BbDeviceController.ErrorCode.UNKNOWN, "");
                        break;
                }
            } else {
                controller.notifyError(BbDeviceController.ErrorCode.UNKNOWN, "");
            }
        } catch (Exception ex) {
            controller.notifyError(BbDeviceController.ErrorCode.UNKNOWN, "");
        }
    }
}
