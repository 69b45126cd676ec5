// Stand-in for the BBPOS OTA SDK (a device SDK not served by any registry): remote firmware and config updates of a reader; with no reader attached an update cannot start.
package com.bbpos.bbdevice.ota;

import android.content.Context;

import com.bbpos.bbdevice.BBDeviceController;

import java.util.Hashtable;
import java.util.List;

/**
 * Runs remote firmware and config updates of a reader. No reader is attached here, so starting an
 * update throws {@link BBDeviceNotConnectedException} (after the setup checks).
 */
public class BBDeviceOTAController {
    private static BBDeviceOTAController instance;

    private BBDeviceOTAControllerListener listener;
    private BBDeviceController controller;
    private String serverUrl;

    private BBDeviceOTAController(BBDeviceOTAControllerListener listener) {
        this.listener = listener;
    }

    public static synchronized BBDeviceOTAController getInstance(Context context, BBDeviceOTAControllerListener listener) {
        if (instance == null) {
            instance = new BBDeviceOTAController(listener);
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    public void setBBDeviceController(BBDeviceController controller) throws BBDeviceControllerNotSupportOTAException {
        this.controller = controller;
    }

    public void setOTAServerURL(String url) {
        this.serverUrl = url;
    }

    public void startRemoteFirmwareUpdate(Hashtable<String, Object> params) throws BBDeviceControllerNotSetException,
            OTAServerURLNotSetException, BBDeviceNotConnectedException {
        checkReady();
    }

    public void startRemoteConfigUpdate(Hashtable<String, Object> params) throws BBDeviceControllerNotSetException,
            OTAServerURLNotSetException, BBDeviceNotConnectedException {
        checkReady();
    }

    private void checkReady() throws BBDeviceControllerNotSetException, OTAServerURLNotSetException,
            BBDeviceNotConnectedException {
        if (controller == null) {
            throw new BBDeviceControllerNotSetException();
        }
        if (serverUrl == null || serverUrl.isEmpty()) {
            throw new OTAServerURLNotSetException();
        }
        throw new BBDeviceNotConnectedException();
    }

    public void stop() {
    }

    /** Results of OTA operations. */
    public enum OTAResult {
        SUCCESS, BATTERY_LOW_ERROR, SETUP_ERROR, DEVICE_COMM_ERROR, SERVER_COMM_ERROR, FAILED, STOPPED, NO_UPDATE_REQUIRED
    }

    /** What an OTA controller reports back. */
    public interface BBDeviceOTAControllerListener {
        void onReturnRemoteFirmwareUpdateResult(OTAResult result, String message);

        void onReturnRemoteConfigUpdateResult(OTAResult result, String message);

        void onReturnRemoteKeyInjectionResult(OTAResult result, String message);

        void onReturnLocalFirmwareUpdateResult(OTAResult result, String message);

        void onReturnLocalConfigUpdateResult(OTAResult result, String message);

        void onReturnOTAProgress(double percentage);

        void onReturnTargetVersionResult(OTAResult result, Hashtable<String, String> data);

        void onReturnTargetVersionListResult(OTAResult result, List<Hashtable<String, String>> data, String message);

        void onReturnSetTargetVersionResult(OTAResult result, String message);

        void onReturnOTADebugLog(Hashtable<String, Object> data);
    }
}
