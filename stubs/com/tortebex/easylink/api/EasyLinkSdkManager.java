// Stand-in for the EasyLink SDK (a device SDK not served by any registry): the SDK's entry point; with no device in reach a connect fails and every device call reports 9004.
package com.tortebex.easylink.api;

import android.content.Context;

import com.tortebex.easylink.device.DeviceInfo;
import com.tortebex.easylink.listener.FileDownloadListener;
import com.tortebex.easylink.listener.IDeviceStateChangeListener;
import com.tortebex.easylink.listener.IReportStatusListener;
import com.tortebex.easylink.model.DataModel;
import com.tortebex.easylink.model.TLVDataObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Entry point of the SDK: connects to a card reader and reads and writes its data. No reader is
 * in reach here: {@link #connect} answers {@link #DEVICE_NOT_FOUND}, and every call that needs a
 * connected reader answers {@link #NOT_CONNECTED}.
 */
public class EasyLinkSdkManager {
    /** Result: no device answered. */
    public static final int DEVICE_NOT_FOUND = 9002;
    /** Result: no device is connected. */
    public static final int NOT_CONNECTED = 9004;
    /** Version of this stand-in. */
    private static final int VERSION_CODE = 1;
    private static final String VERSION_NAME = "1.0.0";

    private static EasyLinkSdkManager instance;

    private IReportStatusListener reportStatusListener;
    private IDeviceStateChangeListener disconnectStateListener;
    private boolean debugMode;

    protected EasyLinkSdkManager() {
    }

    public static synchronized EasyLinkSdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new EasyLinkSdkManager();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public int getVersionCode() {
        return VERSION_CODE;
    }

    public String getVersionName() {
        return VERSION_NAME;
    }

    public boolean isConnected() {
        return false;
    }

    /** The connected device, or null when none is. */
    public DeviceInfo getConnectedDevice() {
        return null;
    }

    public int connect(DeviceInfo deviceInfo) {
        return DEVICE_NOT_FOUND;
    }

    public int connect(DeviceInfo deviceInfo, int timeoutMs) {
        return DEVICE_NOT_FOUND;
    }

    public int disconnect() {
        return NOT_CONNECTED;
    }

    public void registerReportStatusListener(IReportStatusListener listener) {
        this.reportStatusListener = listener;
    }

    public void registerDisconnectStateListener(IDeviceStateChangeListener listener) {
        this.disconnectStateListener = listener;
    }

    public int getData(DataModel.DataType type, byte[] tags, ByteArrayOutputStream out) {
        return NOT_CONNECTED;
    }

    public int getData(DataModel.DataType type, ArrayList<byte[]> tags, ArrayList<TLVDataObject> out) {
        return NOT_CONNECTED;
    }

    public int setData(DataModel.DataType type, byte[] data, ByteArrayOutputStream failedTags) {
        return NOT_CONNECTED;
    }

    public int setData(DataModel.DataType type, ArrayList<TLVDataObject> data, ByteArrayOutputStream failedTags) {
        return NOT_CONNECTED;
    }

    public int startTransaction() {
        return NOT_CONNECTED;
    }

    public int completeTransaction() {
        return NOT_CONNECTED;
    }

    public int sendCancel() {
        return NOT_CONNECTED;
    }

    public int fileDownLoad(String filePath, FileDownloadListener listener) {
        return NOT_CONNECTED;
    }
}
