package com.bbpos.bbdevice;

import java.util.List;

/**
 * @file PatternCheckHandler.java
 * @brief Handles the response carrying a test byte pattern.
 *
 * Parses TLV tag DF45 and either checks that its bytes form the sequence 0, 1, 2, ...
 * or reports the raw pattern.
 */
class PatternCheckHandler extends BaseCommandHandler {

    PatternCheckHandler(BbDeviceController ctrl, CommandQueue queue, CommandContext ctx) {
        super(ctrl, queue, ctx);
    }

    /**
     * Parses the TLV response and either checks a pattern or reports the raw result.
     *
     * @param tlvList the TLV entries from the card reader
     * @param merchantUseListener unused by this handler
     */
    void handleResponse(List<TlvEntry> tlvList, boolean merchantUseListener) {
        String patternStr = TlvParser.findEntry(tlvList, "DF45").value;
        // After this line patternStr can no longer be null, so the null branch below is only
        // reached if nullToEmpty returns null.
        patternStr = TlvHexUtils.nullToEmpty(patternStr);
        // The flag is static and cleared before reporting, so raw reporting applies to one
        // response only.
        if (CommandQueue.reportRawPattern) {
            CommandQueue.reportRawPattern = false;
            listener.onPattern(patternStr);
        } else {
            if (patternStr == null) {
                AudioSettings.reportResult(false);
            } else {
                boolean match = true;
                byte[] patternBytes = ByteUtil.hexToBytes(patternStr);
                // Byte i must equal i modulo 256, e.g. "000102" matches and "0002" fails at index
                // 1; an empty pattern counts as a match.
                for (int i = 0; i < patternBytes.length; ++i) {
                    if (((patternBytes[i]) & 0xFF) != (i & 0xFF)) {
                        match = false;
                        break;
                    }
                }
                AudioSettings.reportResult(match);
            }
        }
    }
}
