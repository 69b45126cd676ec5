/*
 * Mirrors the result of a BBDeviceOTAController over-the-air update in an enum of its own. One
 * static method translates the SDK result.
 */
package com.jalrorex.reader.enums;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

public enum ReaderFirmwareUpdateStatus {
    SUCCESS,
    BATTERY_LOW_ERROR,
    SETUP_ERROR,
    DEVICE_COMM_ERROR,
    SERVER_COMM_ERROR,
    FAILED,
    STOPPED,
    NO_UPDATE_REQUIRED;

    /**
     * Seven OTA results map one-to-one by name. A null result throws NullPointerException at the
     * switch.
     */
    public static ReaderFirmwareUpdateStatus convertToFirmwareUpdateStatus(BBDeviceOTAController.OTAResult otaResult) {
        ReaderFirmwareUpdateStatus updateStatus;
        switch (otaResult) {
            case SUCCESS:
                updateStatus = SUCCESS;
                break;
            case BATTERY_LOW_ERROR:
                updateStatus = BATTERY_LOW_ERROR;
                break;
            case SETUP_ERROR:
                updateStatus = SETUP_ERROR;
                break;
            case DEVICE_COMM_ERROR:
                updateStatus = DEVICE_COMM_ERROR;
                break;
            case SERVER_COMM_ERROR:
                updateStatus = SERVER_COMM_ERROR;
                break;
            case FAILED:
                updateStatus = FAILED;
                break;
            case STOPPED:
                updateStatus = STOPPED;
                break;
            // Any OTA result not named above is reported as NO_UPDATE_REQUIRED, not as a failure,
            // so callers cannot tell an unmapped result from a real no-op.
            default:
                updateStatus = NO_UPDATE_REQUIRED;
                break;
        }
        return updateStatus;
    }
}
