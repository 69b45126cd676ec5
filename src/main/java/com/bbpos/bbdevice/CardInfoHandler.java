/*
 * Turns a card-information reply, given as a parsed TLV list, into one callback on the controller.
 * The hex result in tag DE picks the outcome: 0 reports success with the card serial from DF8659,
 * and 1 reports failure with the PAN-masked TLV data from DF822D when it is present. A missing,
 * unknown or unparsable code reports an UNKNOWN error instead.
 */
package com.bbpos.bbdevice;

import java.util.Hashtable;
import java.util.List;

/**
 * Handler for the card information result.
 */
class CardInfoHandler extends BaseCommandHandler {

    CardInfoHandler(
            BbDeviceController controller,
            CommandQueue commandQueue,
            CommandContext commandContext
    ) {
        super(controller, commandQueue, commandContext);
    }

    void handle(List<TlvEntry> tlvList, boolean isBBPOS) {
        String result = TlvParser.findTlv(tlvList, "DE").value;
        // Value is read but not used
        TlvHexUtils.nullToEmpty(TlvParser.findTlv(tlvList, "DF74").value);
        String cardSn = TlvHexUtils.nullToEmpty(TlvParser.findTlv(tlvList, "DF8659").value);
        String tlvData = TlvParser.findTlv(tlvList, "DF822D").value;

        if (result != null) {
            try {
                boolean success;
                // Parsed as hex, so "00" gives 0 and "01" gives 1; a non-hex string throws and is
                // reported as an UNKNOWN error by the catch below.
                int code = Integer.parseInt(result, 16);
                switch (code) {
                    case 0:
                        success = true;
                        break;
                    case 1:
                        success = false;
                        break;
                    default:
                        controller.notifyError(BbDeviceController.ErrorCode.UNKNOWN, "");
                        return;
                }

                // Hashtable throws on a null value, so the failure branch adds the message only
                // when tlvData exists and otherwise sends an empty table.
                Hashtable<String, String> decodeData = new Hashtable<String, String>();
                if (success) {
                    decodeData.put("CC", cardSn);
                } else {
                    if (tlvData != null) {
                        String errorMessage = ByteUtil.maskTlvPan(tlvData);
                        decodeData.put("errorMessage", errorMessage);
                    }
                }
                controller.notifyCardInfo(success, decodeData);
            } catch (Exception ex) {
                controller.notifyError(BbDeviceController.ErrorCode.UNKNOWN, "");
            }
        } else {
            controller.notifyError(BbDeviceController.ErrorCode.UNKNOWN, "");
        }
    }
}
