/*
 * Applies the reader's answer to an EMV start request to the command processor's EMV state. Hex
 * result 0 moves the state to START_EMV_SUCCEED without notifying anyone, while 1 returns it to
 * IDLE and reports the PAN-masked TLV data from DF822D. A missing result tag does nothing at all.
 */
package com.bbpos.bbdevice;

import java.util.List;

/**
 * Handler for the EMV start result.
 */
class EmvResultHandler extends BaseCommandHandler {

    EmvResultHandler(
            BbDeviceController controller,
            CommandQueue commandQueue,
            CommandContext commandContext
    ) {
        super(controller, commandQueue, commandContext);
    }

    void handle(List<TlvEntry> tlvList, boolean isBBPOS) {
        String result = TlvParser.findTlv(tlvList, "DE").value;
        String tlvData = TlvParser.findTlv(tlvList, "DF822D").value;
        if (result != null) {
            try {
                switch (Integer.parseInt(result, 16)) {
                    case 0: //success
                        controller.commandProcessor.setState(CommandProcessor.EmvState.START_EMV_SUCCEED);
                        break;
                    case 1: // failure
                        controller.commandProcessor.setState(CommandProcessor.EmvState.IDLE);
                        String tvlMasked = ByteUtil.maskTlvPan(tlvData);
                        // The boolean comes from checking the unmasked tlvData, while the listener
                        // receives only the masked copy.
                        controller.notifyEmvResult(ByteUtil.isValidTagBytes(tlvData), tvlMasked);
                        break;
                    // An unknown code reports an error but leaves the EMV state as it was, unlike
                    // the catch below, which resets it to IDLE.
                    default:
                        controller.notifyError(BbDeviceController.ErrorCode.UNKNOWN, "");
                        break;
                }
            } catch (Exception ex) {
                controller.commandProcessor.setState(CommandProcessor.EmvState.IDLE);
                controller.notifyError(BbDeviceController.ErrorCode.UNKNOWN, "");
            }
        }
    }
}
