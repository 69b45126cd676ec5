/*
 * Reports the reader's power source and charging state to the controller from tags DB, DA and
 * DF8570. USB and NOT_CHARGING are defaults that only a hex value of exactly 1 overrides, and the
 * reader is acknowledged on POWER_STATUS with 0x00 before any notification.
 */
package com.bbpos.bbdevice;

import java.util.List;

/**
 * Handler for the power status.
 */
class PowerStatusHandler extends BaseCommandHandler {

    PowerStatusHandler(
            BbDeviceController controller,
            CommandQueue commandQueue,
            CommandContext commandContext
    ) {
        super(controller, commandQueue, commandContext);
    }

    void handle(List<TlvEntry> tlvList, boolean isBBPOS) {
        String status = TlvParser.findTlv(tlvList, "DB").value;
        String chargeStatus = TlvParser.findTlv(tlvList, "DA").value;
        // chargeType=1 -> WIRELESS, chargeStatus=1 -> IS_CHARGING
        String chargeType = TlvParser.findTlv(tlvList, "DF8570").value;
        BBDeviceController.PowerSource ps = BBDeviceController.PowerSource.USB;
        if (TlvHexUtils.parseHexOrDefault(chargeType, 0) == 1) ps = BBDeviceController.PowerSource.WIRELESS;
        BBDeviceController.BatteryStatus bs = BBDeviceController.BatteryStatus.NOT_CHARGING;
        if (TlvHexUtils.parseHexOrDefault(chargeStatus, 0) == 1) bs = BBDeviceController.BatteryStatus.IS_CHARGING;
        commandSender.send(CommandCode.POWER_STATUS, (byte) 0x00);
        if (!isBBPOS) {
            // Status 1 means the battery state is reported along with the power source; any other
            // value reports only the source. Neither call is made when isBBPOS is true.
            if (TlvHexUtils.parseHexOrDefault(status, 0) == 1) {
                controller.notifyPowerStatus(ps, bs);
            } else {
                controller.notifyPowerStatus(ps);
            }
        }
    }
}
