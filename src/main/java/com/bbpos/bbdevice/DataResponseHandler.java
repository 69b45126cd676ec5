package com.bbpos.bbdevice;

import java.util.Hashtable;
import java.util.List;

/**
 * @file DataResponseHandler.java
 * @brief Handles the response from a data send/receive operation.
 *
 * Parses TLV tags DE, DF8747, DF8522, and DF822D to extract response data and status.
 */
class DataResponseHandler extends BaseCommandHandler {

    DataResponseHandler(BbDeviceController ctrl, CommandQueue queue, CommandContext ctx) {
        super(ctrl, queue, ctx);
    }

    /**
     * Parses the TLV response and invokes the success or error listener callback.
     *
     * @param tlvList the TLV entries from the card reader
     * @param merchantUseListener unused by this handler
     */
    void handleResponse(List<TlvEntry> tlvList, boolean merchantUseListener) {
        String status = TlvParser.findEntry(tlvList, "DE").value;
        String responseData = TlvParser.findEntry(tlvList, "DF8747").value;
        String statusData = TlvParser.findEntry(tlvList, "DF8522").value;
        // DF8522 is read but not placed in the result table.
        String errorMessage = TlvParser.findEntry(tlvList, "DF822D").value;

        // Success therefore always carries a non-null "data" entry, empty if DF8747 is absent.
        responseData = TlvHexUtils.nullToEmpty(responseData);

        if (status == null) {
            listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
            return;
        }

        try {
            boolean isSuccess;

            int code = Integer.parseInt(status, 16);
            switch (code) {
                case 0:
                    isSuccess = true;
                    break;
                case 1:
                    isSuccess = false;
                    break;
                default:
                    // Statuses other than 0 and 1 are reported as errors rather than as a failed
                    // data result.
                    listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
                    return;
            }

            Hashtable<String, String> dataTable = new Hashtable<String, String>();

            if (isSuccess) {
                dataTable.put("data", responseData);
                listener.onData(true, dataTable);
            } else {
                // On failure the table holds "errorMessage" only when DF822D is present, otherwise
                // it is empty.
                if (errorMessage != null) {
                    dataTable.put("errorMessage", ByteUtil.hexToAscii(errorMessage));
                    listener.onData(false, dataTable);
                } else {
                    listener.onData(false, dataTable);
                }
            }
        } catch (Exception e) {
            listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
        }
    }
}
