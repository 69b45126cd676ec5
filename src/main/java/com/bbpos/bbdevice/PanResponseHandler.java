package com.bbpos.bbdevice;

import java.util.Hashtable;
import java.util.List;

/**
 * @file PanResponseHandler.java
 * @brief Handles the response from a PAN request.
 *
 * Parses TLV tag DF46 and either extracts the PAN from the embedded TLV data
 * or reports the raw value, depending on the PAN configuration.
 */
class PanResponseHandler extends BaseCommandHandler {

    PanResponseHandler(BbDeviceController ctrl, CommandQueue queue, CommandContext ctx) {
        super(ctrl, queue, ctx);
    }

    /**
     * Parses the TLV response and extracts either the PAN or the raw value.
     *
     * @param tlvList the TLV entries from the card reader
     * @param merchantUseListener if true, the listener callback is not invoked
     */
    void handleResponse(List<TlvEntry> tlvList, boolean merchantUseListener) {
        String panRaw = TlvParser.findEntry(tlvList, "DF46").value;
        // The reader is acknowledged with success before the value is checked, even when DF46 is
        // empty or unparsable.
        commandSender.send(CommandCode.readPan, (byte) 0);

        if (panRaw == null || panRaw.length() <= 0) {
            // panFromTlvData decides which callback is used on both the failure and the success
            // paths, so the two branches stay paired.
            if (CommandQueue.panFromTlvData) {
                if (!merchantUseListener) listener.onPan(false, "");
            } else {
                if (!merchantUseListener) listener.onMaskedPan(false, null);
            }
            return;
        }

        if (CommandQueue.panFromTlvData) {
            try {
                Hashtable<String, String> tags = BbDeviceController.parseTlv(panRaw);
                String pan = tags.get("5A");
                // Tag 5A is preferred; C4 is used only when 5A is absent.
                if (pan == null) pan = tags.get("C4");
                if (pan == null) pan = "";
                // Mask padding digits and strip trailing ones
                pan = pan.replaceAll("f", "X").replaceAll("F", "X");
                while (pan.endsWith("X")) {
                    pan = pan.substring(0, pan.length() - 1);
                }
                if (!merchantUseListener) listener.onPan(true, pan);
            } catch (Exception e) {
                if (!merchantUseListener) listener.onPan(false, "");
            }
        } else {
            if (!merchantUseListener) listener.onMaskedPan(true, panRaw);
        }
    }
}
