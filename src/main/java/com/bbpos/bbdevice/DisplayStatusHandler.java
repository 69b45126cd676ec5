/*
 * Decodes a combined reader-status and LED-alert code from tag DF837D and forwards each part to
 * the controller. The value is read as two hex bytes: the first picks a ReaderStatus2, the second
 * an AlertType, and 0 in either means that part is left unreported. Only on a serial connection to
 * the WisePOS SEVEN, TOUCH or GO models is the reader answered on DISPLAY_STATUS, with 0x00 for a
 * valid pair or 0x0c for an out-of-range byte. Any exception is answered with 0x0c on every
 * connection.
 */
package com.bbpos.bbdevice;

import java.util.List;

/**
 * Handler for the display status (reader status and alert).
 */
class DisplayStatusHandler extends BaseCommandHandler {

    DisplayStatusHandler(
            BbDeviceController controller,
            CommandQueue commandQueue,
            CommandContext commandContext
    ) {
        super(controller, commandQueue, commandContext);
    }

    void handle(List<TlvEntry> tlvList, boolean isBBPOS) {
        try {
            String cmd = TlvParser.findTlv(tlvList, "DF837D").value;
            // Characters 0-1 and 2-3 of the hex string; for example "0301" gives status 3
            // (READY_TO_READ) and alert 1 (SUCCESS). A null value or one shorter than four
            // characters throws and ends in the catch block.
            int readerStatusCode = Integer.parseInt(cmd.substring(0, 2), 16);
            int ledCmd = Integer.parseInt(cmd.substring(2, 4), 16);

            BbDeviceController.ReaderStatus2 readerStatus = null;
            BbDeviceController.AlertType alert = null;

            switch (readerStatusCode) {
                case 0: // no update reader state
                    break;
                case 1:
                    readerStatus = BbDeviceController.ReaderStatus2.NOT_READY;
                    break;
                case 2:
                    readerStatus = BbDeviceController.ReaderStatus2.IDLE;
                    break;
                case 3:
                    readerStatus = BbDeviceController.ReaderStatus2.READY_TO_READ;
                    break;
                case 4:
                    readerStatus = BbDeviceController.ReaderStatus2.PROCESSING;
                    break;
                case 5:
                    readerStatus = BbDeviceController.ReaderStatus2.CARD_READ_SUCCESS;
                    break;
                case 6:
                    readerStatus = BbDeviceController.ReaderStatus2.PROCESSING_ERROR_OR_CARD_NOT_REMOVED;
                    break;
                // A status byte outside 0-6 stops the whole message: neither status nor alert is
                // reported, even if the alert byte would be valid.
                default: {
                    if (controller.getConnectionType() == BbDeviceController.ConnectionType.SERIAL) {
                        if (BBDeviceController.isModel(BBDeviceController.DeviceModel.WisePOS_SEVEN)
                                || BBDeviceController.isModel(BBDeviceController.DeviceModel.WisePOS_TOUCH)
                                || BBDeviceController.isModel(BBDeviceController.DeviceModel.WisePOS_GO)) {
                            commandSender.send(CommandCode.DISPLAY_STATUS, (byte) 0x0c);
                        }
                    }
                    return;
                }
            }

            switch (ledCmd) {
                case 0: // no update alert
                    break;
                case 1:
                    alert = BbDeviceController.AlertType.SUCCESS;
                    break;
                case 2:
                    alert = BbDeviceController.AlertType.ALERT;
                    break;
                // An alert byte outside 0-2 likewise drops the whole message, including a valid
                // reader status decoded just above.
                default: {
                    if (controller.getConnectionType() == BbDeviceController.ConnectionType.SERIAL) {
                        if (BBDeviceController.isModel(BBDeviceController.DeviceModel.WisePOS_SEVEN)
                                || BBDeviceController.isModel(BBDeviceController.DeviceModel.WisePOS_TOUCH)
                                || BBDeviceController.isModel(BBDeviceController.DeviceModel.WisePOS_GO)) {
                            commandSender.send(CommandCode.DISPLAY_STATUS, (byte) 0x0c);
                        }
                    }
                    return;
                }
            }

            // The acknowledgement is sent only after both bytes are known to be valid, and before
            // any callback.
            if (controller.getConnectionType() == BbDeviceController.ConnectionType.SERIAL) {
                if (BBDeviceController.isModel(BBDeviceController.DeviceModel.WisePOS_SEVEN)
                        || BBDeviceController.isModel(BBDeviceController.DeviceModel.WisePOS_TOUCH)
                        || BBDeviceController.isModel(BBDeviceController.DeviceModel.WisePOS_GO)) {
                    commandSender.send(CommandCode.DISPLAY_STATUS, (byte) 0x00);
                }
            }

            // Each part is notified only when its byte was non-zero, and nothing is notified when
            // isBBPOS is true.
            if (!isBBPOS) {
                if (readerStatus != null) {
                    controller.notifyReaderStatus(readerStatus);
                }
                if (alert != null) {
                    controller.notifyAlert(alert);
                }
            }
        } catch (Exception ex) {
            // Whichever branch runs, the reply is 0x0c, so any parsing failure is answered on
            // DISPLAY_STATUS regardless of connection type or model.
            if (controller.getConnectionType() == BbDeviceController.ConnectionType.SERIAL
                    && BBDeviceController.currentModel() == BBDeviceController.DeviceModel.WisePOS_SEVEN) {
                commandSender.send(CommandCode.DISPLAY_STATUS, (byte) 0x0c);
            } else {
                commandSender.send(CommandCode.DISPLAY_STATUS, (byte) 0x0c);
            }
        }
    }
}
