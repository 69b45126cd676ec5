/*
 * Handles a display on/off notice: the hex flag in tag DF8216 is answered on DISPLAY_STATE with
 * byte 0x00 when it is 0 or 1, and with 0x0c when it is missing or any other value.
 */
package com.bbpos.bbdevice;

import java.util.List;

/**
 * Handler for the display state.
 */
class DisplayStateHandler extends BaseCommandHandler {

    DisplayStateHandler(
            BbDeviceController controller,
            CommandQueue commandQueue,
            CommandContext commandContext
    ) {
        super(controller, commandQueue, commandContext);
    }

    void handle(List<TlvEntry> tlvList, boolean isBBPOS) {
        String onoff = TlvParser.findTlv(tlvList, "DF8216").value;
        if (onoff != null) {
            int onOffValue = Integer.parseInt(onoff, 16);
            // A flag of 0x00 keeps this true and leads to onDisplayOn; 0x01 clears it and leads to
            // onDisplayOff.
            boolean flag = true;
            switch (onOffValue) {
                case 0x00:
                    break;

                case 0x01:
                    flag = false;
                    break;

                default: {
                    this.commandSender.send(CommandCode.DISPLAY_STATE, (byte) 0x0c);
                    return;
                }
            }
            // The reply goes out before the callback and regardless of isBBPOS, which only
            // suppresses the controller notification.
            this.commandSender.send(CommandCode.DISPLAY_STATE, (byte) 0x00);
            if (!isBBPOS) {
                if (flag) {
                    controller.onDisplayOn();
                } else {
                    controller.onDisplayOff();
                }
            }
        } else {
            this.commandSender.send(CommandCode.DISPLAY_STATE, (byte) 0x0c);
        }
    }
}
