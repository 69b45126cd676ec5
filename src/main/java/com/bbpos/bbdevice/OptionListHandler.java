package com.bbpos.bbdevice;

import java.util.List;

/**
 * @file OptionListHandler.java
 * @brief Handles the response from the option list display request.
 *
 * Parses TLV tags DE and DF7F, manages iterative option list retrieval,
 * and sends the corresponding response byte to the card reader.
 */
class OptionListHandler extends BaseCommandHandler {

    OptionListHandler(BbDeviceController ctrl, CommandQueue queue, CommandContext ctx) {
        super(ctrl, queue, ctx);
    }

    /**
     * Parses the TLV response, extracts an option item, and continues or finishes the option list retrieval.
     * An empty item marks the end of the list.
     *
     * @param tlvList the TLV entries from the card reader
     * @param merchantUseListener if true, the listener callback is not invoked
     */
    void handleResponse(List<TlvEntry> tlvList, boolean merchantUseListener) {
        String status = TlvParser.findEntry(tlvList, "DE").value;
        String item = TlvParser.findEntry(tlvList, "DF7F").value;

        // A missing status is acknowledged as a failure without any listener callback.
        if (status == null) {
            commandSender.send(CommandCode.optionList, (byte) 12);
            return;
        }

        try {
            int code = Integer.parseInt(status, 16);
            switch (code) {
                // Statuses 0 and 1 are both acknowledged as success and go on to handle the item.
                case 0:
                case 1:
                    commandSender.send(CommandCode.optionList, (byte) 0);
                    break;
                default:
                    commandSender.send(CommandCode.optionList, (byte) 12);
                    return;
            }

            if (item == null) {
                item = "";
            }
            // An empty or absent DF7F ends the list and reports every item gathered so far; the
            // static list is not cleared here.
            if (item.equals("")) {
                String[] options = new String[CommandQueue.optionListItems.size()];
                for (int i = 0; i < CommandQueue.optionListItems.size(); ++i) {
                    options[i] = CommandQueue.optionListItems.get(i);
                }
                if (!merchantUseListener) listener.onOptionList(options);
            } else {
                // Each non-empty item is appended, so items arrive one per response in order.
                CommandQueue.optionListItems.add(item);
            }
        } catch (Exception e) {
            commandSender.send(CommandCode.optionList, (byte) 12);
        }
    }
}
