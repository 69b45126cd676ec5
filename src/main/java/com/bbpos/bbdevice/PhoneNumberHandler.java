package com.bbpos.bbdevice;

import java.util.List;

/**
 * @file PhoneNumberHandler.java
 * @brief Handles the response from a phone number entry operation.
 *
 * Parses TLV tags DE (status), DF35, DF56, and DF2D to determine the entry result and reported phone number.
 */
class PhoneNumberHandler extends BaseCommandHandler {

    PhoneNumberHandler(BbDeviceController ctrl, CommandQueue queue, CommandContext ctx) {
        super(ctrl, queue, ctx);
    }

    /**
     * Parses the TLV response of the phone number request and reports cancellation or errors.
     *
     * @param tlvList the TLV entries from the card reader
     * @param merchantUseListener unused by this handler
     */
    void handleResponse(List<TlvEntry> tlvList, boolean merchantUseListener) {
        String status = TlvParser.findEntry(tlvList, "DE").value;
        String config = TlvParser.findEntry(tlvList, "DF35").value;

        try {
            // When DF35 is present it overrides the DE status entirely and the method returns
            // after reporting.
            if (config != null) {
                int code = Integer.parseInt(config, 16);
                switch (code) {
                    case 0: // Cancelled
                        // Code 0 of DF35 is reported as a cancelled PIN entry with an empty value.
                        listener.onPinEntry(BbDeviceController.PinEntryResult2.CANCEL, "");
                        break;

                    case 1: // Command not available
                        listener.onError(BbDeviceController.ErrorCode.CMD_NOT_AVAILABLE,
                                "The connected reader or the loaded firmware version does not support this command startGetPhoneNumber");
                        break;

                    default:
                        listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
                        break;
                }
                return;
            }

            if (status == null) {
                listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
                return;
            }

            int code = Integer.parseInt(status, 16);
            switch (code) {
                case 0:
                    // Status 0 does nothing here; the entered number arrives through
                    // handleDataResponse.
                    break;

                case 1: // Command not available
                    listener.onError(BbDeviceController.ErrorCode.CMD_NOT_AVAILABLE,
                            "The connected reader or the loaded firmware version does not support this command startGetPhoneNumber");
                    break;

                default:
                    listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
                    break;
            }
        } catch (Exception e) {
            listener.onError(BbDeviceController.ErrorCode.UNKNOWN, "");
        }
    }

    /**
     * Parses phone number entry data TLV values and determines the entry result based on the status and data content.
     *
     * @param tlvList the TLV entries from the card reader
     * @param merchantUseListener if true, the result callback is not invoked
     */
    void handleDataResponse(List<TlvEntry> tlvList, boolean merchantUseListener) {
        String status = TlvParser.findEntry(tlvList, "DF35").value;
        String phoneNumberStatus = TlvParser.findEntry(tlvList, "DF56").value;
        String encryptedData = TlvParser.findEntry(tlvList, "DF2D").value;

        String phoneNumber = "";
        try {
            // DF35, when present, takes precedence over DF56 and DF2D.
            if (status != null) {
                int code = Integer.parseInt(status, 16);
                switch (code) {
                    case 0: // Cancelled
                        commandSender.send(CommandCode.phoneNumber, (byte) 0);
                        if (!merchantUseListener) {
                            listener.onPinEntry(BbDeviceController.PinEntryResult2.CANCEL, "");
                        }
                        break;

                    case 1: // Command not available
                        commandSender.send(CommandCode.phoneNumber, (byte) 0);
                        // The missing-command error is reported even when merchantUseListener is
                        // true.
                        listener.onError(BbDeviceController.ErrorCode.CMD_NOT_AVAILABLE,
                                "The connected reader or the loaded firmware version does not support this command startGetPhoneNumber");
                        break;

                    default:
                        // Other DF35 codes are acknowledged as failures with no listener callback.
                        commandSender.send(CommandCode.phoneNumber, (byte) 12);
                        break;
                }
            } else {
                // Without either DF35 or DF56 the reader gets a failure reply and the listener is
                // not told.
                if (phoneNumberStatus == null) {
                    commandSender.send(CommandCode.phoneNumber, (byte) 12);
                    return;
                }

                BbDeviceController.PinEntryResult2 result;
                int code = Integer.parseInt(phoneNumberStatus, 16);
                switch (code) {
                    case 0: // number entered
                        result = BbDeviceController.PinEntryResult2.ENTERED;
                        if (encryptedData == null) {
                            commandSender.send(CommandCode.phoneNumber, (byte) 12);
                            return;
                        }

                        // Each byte holds one digit of the number
                        byte[] phoneNumberBytes = ByteUtil.hexToBytes(encryptedData);
                        encryptedData = "";
                        for (int i = 0; i < phoneNumberBytes.length; ++i) {
                            encryptedData += phoneNumberBytes[i];
                        }
                        break;

                    case 1: // timeout
                        // Non-entered results keep DF2D as it arrived if present, otherwise the
                        // number is empty.
                        result = BbDeviceController.PinEntryResult2.TIMEOUT;
                        break;

                    case 2: // wrong length
                        result = BbDeviceController.PinEntryResult2.WRONG_LENGTH;
                        break;

                    case 3: // cancel
                        result = BbDeviceController.PinEntryResult2.CANCEL;
                        break;

                    case 4: // bypass
                        result = BbDeviceController.PinEntryResult2.BYPASS;
                        break;

                    default:
                        commandSender.send(CommandCode.phoneNumber, (byte) 12);
                        return;
                }

                if (encryptedData != null) {
                    phoneNumber = encryptedData;
                }
                // The success reply is sent for every mapped result, including timeout and cancel.
                commandSender.send(CommandCode.phoneNumber, (byte) 0);
                if (!merchantUseListener) {
                    listener.onPinEntry(result, phoneNumber);
                }
            }
        } catch (Exception e) {
            commandSender.send(CommandCode.phoneNumber, (byte) 12);
        }
    }
}
