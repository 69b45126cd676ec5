package com.bbpos.bbdevice;

import java.util.List;

/**
 * @file FunctionKeyHandler.java
 * @brief Handles the response from a function key input operation.
 *
 * Parses TLV tag DF853F and maps it to a {@link BbDeviceController.FunctionKey} value.
 */
class FunctionKeyHandler extends BaseCommandHandler {

    FunctionKeyHandler(BbDeviceController ctrl, CommandQueue queue, CommandContext ctx) {
        super(ctrl, queue, ctx);
    }

    /**
     * Parses the TLV response and maps it to a {@link BbDeviceController.FunctionKey} value.
     *
     * @param tlvList the TLV entries from the card reader
     * @param merchantUseListener if true, the result callback is not invoked
     */
    void handleResponse(List<TlvEntry> tlvList, boolean merchantUseListener) {
        String raw = TlvParser.findEntry(tlvList, "DF853F").value;

        if (raw == null) {
            commandSender.send(CommandCode.functionKey, (byte) 12);
            listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
            return;
        }

        try {
            // The value is parsed as hex; only 1 to 4 map to keys.
            int code = Integer.parseInt(raw, 16);
            BbDeviceController.FunctionKey key;
            switch (code) {
                case 1:
                    key = BbDeviceController.FunctionKey.F1;
                    break;
                case 2:
                    key = BbDeviceController.FunctionKey.F2;
                    break;
                case 3:
                    key = BbDeviceController.FunctionKey.F3;
                    break;
                case 4:
                    key = BbDeviceController.FunctionKey.F4;
                    break;
                default:
                    // Unmapped codes report an error even when merchantUseListener is true.
                    commandSender.send(CommandCode.functionKey, (byte) 12);
                    listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
                    return;
            }

            // The success acknowledgement is sent only after a key has been mapped.
            commandSender.send(CommandCode.functionKey, (byte) 0);
            if (!merchantUseListener) listener.onFunctionKey(key);
        } catch (Exception e) {
            commandSender.send(CommandCode.functionKey, (byte) 12);
            listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
        }
    }
}
