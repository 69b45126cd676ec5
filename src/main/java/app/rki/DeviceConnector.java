package app.rki;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.gson.reflect.TypeToken;
import com.pax.gl.commhelper.IBtScanner;
import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.ICommSerialPort;
import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.exception.CommException;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.gl.utils.impl.Convert;
import com.pax.smartlanding.ISmartLandingCallback;
import com.pax.smartlanding.SmartLandingApi;
import com.tortebex.easylink.api.ResponseCode;
import com.tortebex.easylink.device.DeviceInfo;
import com.tortebex.easylink.listener.FileDownloadListener;
import com.tortebex.easylink.listener.IDeviceStateChangeListener;
import com.tortebex.easylink.listener.IRKIStatusListener;
import com.tortebex.easylink.listener.IReportListener;
import com.tortebex.easylink.listener.IReportStatusListener;
import com.tortebex.easylink.listener.ISyncAndProcessListener;
import com.tortebex.easylink.listener.SearchDeviceListener;
import com.tortebex.easylink.model.DataModel;
import com.tortebex.easylink.model.EncryptedSessionKey;
import com.tortebex.easylink.model.KcvInfo;
import com.tortebex.easylink.model.KeyInfo;
import com.tortebex.easylink.model.ShowPageInfo;
import com.tortebex.easylink.model.SmartLandingDownloadInfo;
import com.tortebex.easylink.model.SmartLandingResponseCode;
import com.tortebex.easylink.model.TLVDataObject;
import com.tortebex.easylink.model.UIRespInfo;
import com.tortebex.easylink.model.icc.ApduReq;
import com.tortebex.easylink.model.icc.ApduResp;
import com.tortebex.easylink.model.mag.TrackData;
import com.tortebex.easylink.model.picc.EDetectMode;
import com.tortebex.easylink.model.picc.ELedStatus;
import com.tortebex.easylink.model.picc.EM1KeyType;
import com.tortebex.easylink.model.picc.EM1OperateType;
import com.tortebex.easylink.model.picc.EPiccRemoveMode;
import com.tortebex.easylink.model.picc.PiccApduRecv;
import com.tortebex.easylink.model.picc.PiccApduSend;
import com.tortebex.easylink.model.picc.PiccCardInfo;
import com.tortebex.easylink.util.ByteUtils;
import com.tortebex.easylink.util.HexUtils;
import com.tortebex.easylink.util.JsonUtils;
import com.tortebex.easylink.util.LogUtils;
import com.tortebex.easylink.util.PacketUtils;
import com.tortebex.easylink.util.ReportMessageHandler;
import com.tortebex.easylink.util.ZipUtils;
import com.tortebex.easylink.util.tlv.TLVUtils;

import app.ecr.protocol.EcrProtocolHost;
import app.ecr.protocol.ReportHandler;
import app.packet.CommandFrame;
import app.packet.CommandRegistry;
import app.protocol.error.ProtocolException;
import app.protocol.transport.Transport;
import app.transport.EasyLinkClient;
import app.transport.TimeoutSender;

import j$.util.Objects;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Low level interface of device interaction
 */
public class DeviceConnector {
    /**
     * Used to register the broadcast receiver, open content URIs, find the app files directory and
     * obtain the library singletons; it is final and set once by the constructor.
     */
    private final Context context;

    /**
     * Describes the live link; assigned only after a connect attempt returns 0 or 1001 and nulled
     * by resetConnectionFully, so isConnected, sendCommand and the IPC checks all key off this
     * field.
     */
    private DeviceInfo device;
    /**
     * Physical channel for every non-IPC link; the Transport built in initCommandHandlers reads
     * this field at call time, so replacing it redirects all later traffic without rebuilding the
     * transport.
     */
    private IComm comm;
    /**
     * RSA pair whose public half is packed into the encrypted connect command and whose private
     * half decrypts the session key returned by the device; it must be set before connecting while
     * encryption is on.
     */
    private KeyPair keyPair;
    /**
     * 24-byte DESede key recovered by receiveSessionKey during the handshake; encryptSendData uses
     * it to protect the writeTik and writeKey payloads.
     */
    private byte[] sessionKey;
    /**
     * Obtained in syncAndProcess and used only by its worker thread to run sync and process tasks.
     */
    private SmartLandingApi smartLanding;
    /**
     * Notified with onDisconnect when the broadcast receiver sees the connected Bluetooth device
     * drop or the connected USB device detach.
     */
    private IDeviceStateChangeListener stateListener;
    /**
     * Only one of reportListener and reportStatusListener is non-null at a time, because each
     * setter clears the other.
     */
    private IReportListener reportListener;
    private IReportStatusListener reportStatusListener;
    /**
     * Kept so stopBtScan can stop a running scan before searchDevices starts a new one.
     */
    private IBtScanner btScanner;
    /**
     * Replaced on every handshake; its pack size also sets the chunk sizes in setParamList and
     * downloadFromUri.
     */
    private EcrProtocolHost protocolHost;
    /**
     * Receives every status, download and install message produced by smartLandingCallback;
     * syncAndProcess sets it before installing the callback, so the callback must not run before
     * that.
     */
    private ISyncAndProcessListener syncListener;

    /**
     * One-shot retry flags: a physical connect failure clears the flag and calls connect once
     * more, and the second failure sets it back to true and returns 9002, so the next call again
     * gets one retry.
     */
    private boolean btRetry = true;
    private boolean usbRetry = true;
    /**
     * When true, the connect command carries the RSA public key block and the writeTik and
     * writeKey payloads are 3DES-encrypted with the session key.
     */
    private boolean encryptEnabled = false;

    /**
     * The registry and response-code tables are filled before any command is framed, because every
     * command method reads CommandRegistry.getTable(); initCommandHandlers runs here so
     * protocolHost is never null, even before the first connect.
     */
    public DeviceConnector(Context context) {
        this.context = context;
        CommandRegistry.init();
        ResponseCode.initRespCodeTable();
        initCommandHandlers();
        SmartLandingResponseCode.initSmartLandingResponseTable();
    }

    /**
     * Builds the 514-byte key block for the encrypted connect command. For a 2048-bit key the
     * modulus from toByteArray is 257 bytes with a leading zero sign byte, which is dropped to
     * give 256 bytes; the bit length 2048 becomes the big-endian bytes 0x08 0x00 at offsets 0 and
     * 1.
     */
    @NonNull
    private byte[] buildRsaPublicKeyBlock() {
        byte[] keyBlock = new byte[514]; // 2-byte bit length, 256-byte modulus, 256-byte exponent

        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        byte[] mod = publicKey.getModulus().toByteArray();
        byte[] exp = publicKey.getPublicExponent().toByteArray();
        int bits = publicKey.getModulus().bitLength();
        if (mod.length % 8 != 0 && mod[0] == 0)// drop the leading sign byte of the modulus
        {
            mod = Arrays.copyOfRange(mod, 1, mod.length);
        }
        byte[] bitBytes = new byte[2];
        Convert.shortToByteArray(
                (short) bits, bitBytes, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(bitBytes, 0, keyBlock, 0, 2);
        // The modulus is right-aligned so that it ends at offset 258; with bits equal to 2048 it
        // starts at 258 - 256 = 2 and fills offsets 2 to 257.
        System.arraycopy(mod, 0, keyBlock, 258 - bits / 8, bits / 8);
        // The exponent is right-aligned against the end of the block, so a 3-byte exponent lands
        // at offsets 511 to 513 and the bytes before it stay zero.
        System.arraycopy(exp, 0, keyBlock, 514 - exp.length, exp.length);
        return keyBlock;
    }

    /**
     * Wires EcrProtocolHost to the current comm field through an anonymous Transport and to the
     * report listeners through an anonymous ReportHandler. handshake calls this again, so every
     * connect gets a new host.
     */
    private void initCommandHandlers() {
        // Each method dereferences comm when it is called, so the adapter follows whatever channel
        // is assigned later; calling these while comm is null throws.
        Transport transport = new Transport() {
            @Override
            public boolean isReady() {
                return comm.getConnectStatus() == IComm.EConnectStatus.CONNECTED;
            }

            @Override
            public void cancel() {
                // Reset failures are only logged, so a cancel never throws into the protocol
                // layer.
                try {
                    comm.reset();
                } catch (Exception e) {
                    LogUtils.e("reset error:" + e);
                }
            }

            @Override
            public void send(byte[] data) {
                try {
                    comm.send(data);
                } catch (CommException e) {
                    LogUtils.e("onSend error:" + e);
                }
            }

            @Override
            public byte[] receive(int timeout) {
                try {
                    // A receive failure becomes an empty array instead of an exception, so the
                    // protocol host sees no data rather than a thrown CommException.
                    return comm.recv(timeout);
                } catch (CommException e) {
                    LogUtils.e("onRecv error:" + e);
                    return new byte[0];
                }
            }
        };

        // Handles reports the device sends on its own; the returned bytes are handed back to the
        // protocol host as the reply.
        ReportHandler reportHandler = new ReportHandler() {
            @Override
            public byte[] process(byte[] data) {
                if (null != data) {
                    LogUtils.i("handleReport pos reported:" + new String(data));
                }

                // reportListener is asked first and its bytes returned directly;
                // reportStatusListener output goes through ReportMessageHandler; with neither set
                // the reply is an empty array.
                if (reportListener != null) {
                    return reportListener.onReport(data);
                }

                if (reportStatusListener != null) {
                    return ReportMessageHandler.handleReport(reportStatusListener, data);
                }
                return new byte[0];
            }
        };

        // A new host per call discards whatever the previous host held, which is why handshake
        // rebuilds it before sending the connect command.
        protocolHost = new EcrProtocolHost(transport, reportHandler);
    }

    /**
     * Listens only for Bluetooth ACL disconnects; it reads device, so it must run after connect
     * has stored the device.
     */
    private void registerBtReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        if (context != null) {
            LogUtils.i("start register:" + device.getIdentifier());
            context.registerReceiver(connectionReceiver, filter);
        }
    }

    /**
     * Only Bluetooth and USB links get a receiver; TCP, serial, IPC and custom links are noticed
     * as dropped only through isConnected.
     */
    private void registerConnectionReceiver() {
        if (device != null) {
            switch (device.getCommType()) {
                case BLUETOOTH:
                    registerBtReceiver();
                    break;
                case USB:
                    registerUsbReceiver();
                    break;
            }
        }
    }

    /**
     * Listens only for USB detach events; the receiver compares the detached device's name, vendor
     * id and product id with the stored device.
     */
    private void registerUsbReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (context != null) {
            LogUtils.i("start usb register,name:" + device.getDeviceName() + ",pid:" + device.getProductId() + ",vid:" + device.getVendorId());
            context.registerReceiver(connectionReceiver, filter);
        }
    }

    /**
     * Tears the link down completely: after it device is null, so isConnected is false and every
     * command returns 9004 until connect succeeds again. Errors from the comm calls are logged and
     * the fields are cleared anyway.
     */
    private void resetConnectionFully() {
        LogUtils.i("finally reset connection");
        if (comm != null) {
            try {
                comm.reset();
                comm.cancelRecv();
                comm.disconnect();
            } catch (CommException e) {
                LogUtils.e("", e);
            }
        }
        this.comm = null;
        this.device = null;
        // Called after the channel is closed and both fields are null.
        TimeoutSender.abort();
    }

    /**
     * Closes and drops only the channel and keeps device; connectTcp calls it so a new socket
     * never shares the field with an old one.
     */
    private void resetConnection() {
        LogUtils.i("resetConnection");
        if (comm != null) {
            try {
                comm.disconnect();
                comm.cancelRecv();
                comm.reset();
            } catch (CommException e) {
                LogUtils.e("resetConnection error:" + e);
            }
        }
        this.comm = null;
    }

    /**
     * Handles the disconnect broadcasts registered by registerConnectionReceiver and tears down
     * the link only when the event concerns the device currently stored.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        //method to handle incoming broadcast
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.i(" state changed,action:" + action);

            // The ACL connected action does nothing here, and the registered filters never include
            // it.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice btdev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtils.w("device:" + btdev.getName() + "addr:" + btdev.getAddress() + " has disconnected");

                // The stored identifier for Bluetooth is the device address, so disconnects of
                // other paired devices are ignored.
                if (device != null && device.getIdentifier() != null && device.getIdentifier().equals(btdev.getAddress())) {
                    resetConnectionFully();

                    if (stateListener != null) {
                        stateListener.onDisconnect();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra("device");
                if (usbDevice != null)
                    LogUtils.w("vid=" + usbDevice.getVendorId() + ", pid=" + usbDevice.getProductId());
                // The name falls back to the device node name when the product name is empty, the
                // same rule listUsbDevices uses to fill DeviceInfo, so both sides compare equal.
                String productName;
                if (usbDevice != null) {
                    if (!TextUtils.isEmpty(usbDevice.getProductName())) {
                        productName = usbDevice.getProductName();
                    } else {
                        productName = usbDevice.getDeviceName();
                    }

                    if (device != null)
                        LogUtils.w("connectedDevice, name=" + productName + ",vid:" + device.getVendorId() + ", pid:" + device.getProductId());
                    // Name, vendor id and product id must all match before the link is reset.
                    if (null != device && productName.equals(device.getDeviceName()) && usbDevice.getVendorId() == device.getVendorId() && usbDevice.getProductId() == device.getProductId()) {
                        LogUtils.w(">>>usb disconnect");
                        resetConnectionFully();
                        // Restores the USB retry so the next connectUsb again gets one automatic
                        // retry.
                        usbRetry = true;
                        if (stateListener != null) {
                            stateListener.onDisconnect();
                        }
                    }
                }

            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // Attach events are only logged; nothing reconnects automatically.
                UsbDevice usbDevice = intent.getParcelableExtra("device");
                if (usbDevice != null)
                    LogUtils.w("vid=" + usbDevice.getVendorId() + ", pid=" + usbDevice.getProductId());
            }
        }
    };

    /**
     * Cleared by connectAndHandshake and set again only by handshake; while it is false,
     * connectAndHandshake refuses with 9002.
     */
    boolean commandReady = true;

    /**
     * One-shot retry flag for connectTcp, with the same rule as btRetry and usbRetry.
     */
    boolean tcpRetry = true;

    /**
     * Callback that SmartLandingApi drives during syncAndProcess: it reports progress to
     * syncListener, answers device parameter queries from a cached set, unpacks downloaded
     * packages and pushes each file to the device through downloadFileNamed, reconnecting after
     * each install.
     */
    private final ISmartLandingCallback smartLandingCallback = new ISmartLandingCallback() {
        // Both listeners are created in onInit and bridge to syncListener, so onInit must run
        // before onInstall or onProcessRKI uses them.
        FileDownloadListener downloadListener;
        IRKIStatusListener rkiListener;
        // download file name -> {original file name, version}, read from FileInfo.json
        final HashMap<String, String[]> fileInfoMap = new HashMap<>();
        // Device parameters cached by key; filled by the first onGetDevParm call and emptied by
        // the "clear" key.
        final HashMap<String, String> devParams = new HashMap<>();
        // Name of the downloaded package that holds FileInfo.json; stays set until "clear".
        String packageFileName = null;
        // True until the first in-progress report of a file, so the "Download" heading is shown
        // once per file.
        Boolean firstProgress = Boolean.TRUE;

        @Override
        public void onDownloadProcess(String fileName, String fileId, int code, int totalLength, int downloadLength, String errorMsg) {
            LogUtils.d("SmartLanding Callback: onDownloadProcess. fileName: " + fileName + " fileId: " + fileId + " code: " + code
                    + " totalLength: " + totalLength + " downloadLength: " + downloadLength + " errorMsg: " + errorMsg);
            // The heading is shown only for the first code 0 report; code 1 resets the flag so the
            // next file gets its own heading.
            if (firstProgress && code == 0) {
                syncListener.onDisplayStatus("Download " + fileName);
                firstProgress = Boolean.FALSE;
            }
            syncListener.onDownloadStatus(downloadLength, totalLength);
            if (code == 1) {
                syncListener.onDisplayStatus("Download success");
                firstProgress = Boolean.TRUE;
            }
            // A non-blank error message from the library is forwarded as a JSON status for any
            // code.
            if (errorMsg != null && !errorMsg.trim().isEmpty()) {
                syncListener.onDisplayStatus(PacketUtils.buildStatusJson(errorMsg));
            }
            // The package is the first file reported with code 0 whose name contains neither
            // "monitor" nor "bin"; later files never replace it.
            if (code == 0 && packageFileName == null && !fileName.contains("monitor") && !fileName.contains("bin")) {
                packageFileName = fileName;
                LogUtils.d("SmartLanding onDownload: " + packageFileName);
            }
            if (packageFileName != null) {
                // On code 2 the package is read from <downloadDir>/download/<package> and unzipped
                // into download/temp; downloadDir exists only after onGetDevParm has filled
                // devParams.
                if (code == 2 && devParams.get("downloadDir") != null) {
                    String downloadDir = devParams.get("downloadDir");
                    String separator = File.separator;
                    File tempDir = new File(downloadDir + separator + "download" + separator + "temp");
                    try {
                        LogUtils.d("SmartLanding onDownload zip:" + downloadDir + separator + "download" + separator + packageFileName);
                        InputStream stream = new FileInputStream(downloadDir + separator + "download" + separator + packageFileName);
                        if (ZipUtils.unzip(stream, tempDir)) {
                            String fileInfoPath = tempDir + separator + "FileInfo.json";
                            // FileInfo.json from the package fills fileInfoMap, which onInstall
                            // needs; without it every install returns 1656.
                            DeviceConnector.this.parseFileInfo(fileInfoPath, fileInfoMap);
                            stream.close();
                            // The temporary directory is removed after parsing, so the next
                            // package unzips into an empty directory.
                            if (!HexUtils.deleteRecursively(tempDir)) {
                                LogUtils.e("SmartLanding on Download: unable to delete dir");
                            }
                        } else {
                            LogUtils.e("SmartLanding on Download: unable to unzip package");
                        }
                    } catch (Exception e) {
                        LogUtils.e("SmartLanding on Download: unable to open zip");
                    }
                }
                // Code 2 with an empty map only logs; onInstall later rejects files because the
                // map is empty.
                if (code == 2 && fileInfoMap.isEmpty()) {
                    LogUtils.e("SmartLanding on Download: cannot get FileInfo ");
                }
            }
        }

        @Override
        public int onFinish() {
            LogUtils.d("SmartLanding Callback: onFinish");
            return 0;
        }

        @Override
        public String onGetDevParm(String key) {
            LogUtils.d("SmartLanding Callback: onGetDevParm( " + key + " )");
            if (devParams.isEmpty()) {
                // Ten two-byte configuration tags sent in one getParamData request; each is
                // matched again below to pick its devParams key.
                byte[] tags = {1, 1, 1, 2, 1, 24, 1, 25, 1, 38, 1, 39, 1, 16, 1, 17, 1, 18, 1, 43};
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataModel.DataType type = DataModel.DataType.CONFIGURATION_DATA;
                DeviceConnector.this.getParamData(type, tags, stream);
                // The first two bytes of the response are skipped before TLV unpacking; a response
                // of two bytes or fewer leaves the device-derived entries unset.
                if (stream.size() > 2) {
                    ArrayList<TLVDataObject> list = TLVUtils.unpackTLVs(type,
                            Arrays.copyOfRange(stream.toByteArray(), 2, stream.size()));
                    if (list.size() > 0) {
                        for (TLVDataObject object : list) {
                            if (Arrays.equals(new byte[]{1, 1}, object.getTag())) {
                                devParams.put("sn", new String(object.getValue()));
                            } else if (Arrays.equals(new byte[]{1, 2}, object.getTag())) {
                                // The first value byte is a model code mapped to one of three
                                // fixed model strings; any other code stores "unrecognized model".
                                byte modelCode = object.getValue()[0];
                                if (modelCode == 35) {
                                    devParams.put("model", "D180");
                                } else if (modelCode == 58) {
                                    devParams.put("model", "D135");
                                } else if (modelCode == 70) {
                                    devParams.put("model", "R20");
                                } else {
                                    devParams.put("model", "unrecognized model");
                                }
                            } else if (Arrays.equals(new byte[]{1, 39}, object.getTag())) {
                                devParams.put("osVer", new String(object.getValue()));
                            } else if (Arrays.equals(new byte[]{1, 38}, object.getTag())) {
                                devParams.put("osType", new String(object.getValue()));
                            } else if (Arrays.equals(new byte[]{1, 16}, object.getTag())) {
                                // The rf, ic and mag entries store "yes" when the first value byte
                                // is non-zero and "no" otherwise.
                                devParams.put("rfInfo", object.getValue()[0] != 0 ? "rf=yes" : "rf=no");
                            } else if (Arrays.equals(new byte[]{1, 17}, object.getTag())) {
                                devParams.put("icInfo", object.getValue()[0] != 0 ? "ic=yes" : "ic=no");
                            } else if (Arrays.equals(new byte[]{1, 18}, object.getTag())) {
                                devParams.put("magInfo", object.getValue()[0] != 0 ? "mag=yes" : "mag=no");
                            } else if (Arrays.equals(new byte[]{1, 24}, object.getTag())) {
                                devParams.put("appName", new String(object.getValue()));
                            } else if (Arrays.equals(new byte[]{1, 25}, object.getTag())) {
                                devParams.put("appVersion", new String(object.getValue()));
                            } else if (Arrays.equals(new byte[]{1, 43}, object.getTag())) {
                                devParams.put("paramVer", new String(object.getValue()));
                            }
                        }
                    }
                }
                // downloadDir is added even when the device query failed, so devParams is
                // non-empty afterwards and later calls do not query the device again until
                // "clear".
                devParams.put("downloadDir", context.getFilesDir().getPath());
            }
            switch (key) {
                case "downloadDir":
                case "osType":
                case "sn":
                case "model":
                case "osVer":
                    return devParams.get(key);
                case "appInfo":
                    // Joins two cached values, giving for example "appName=Pay,appVersion=1.2"
                    // when the device reported those strings.
                    return "appName=" + devParams.get("appName") + ",appVersion=" + devParams.get("appVersion");
                // Resets all per-run state: parameters, file metadata and the package name;
                // syncAndProcess sends this key before every run.
                case "clear":
                    devParams.clear();
                    fileInfoMap.clear();
                    packageFileName = null;
                    return "";
                case "hardwareInfo":
                    // Entries that were never fetched appear as the text "null", because string
                    // concatenation converts a null value that way.
                    return devParams.get("rfInfo") + "|" + devParams.get("icInfo") + "|" + devParams.get("magInfo");
                // Unknown keys get an empty string rather than null.
                default:
                    return "";
            }
        }

        @Override
        public int onInit() {
            LogUtils.d("SmartLanding Callback: onInit");
            downloadListener = new FileDownloadListener() {
                @Override
                public boolean cancelDownload() {
                    // downloadFromUri polls this between chunks, so an abort from the sync
                    // listener stops a transfer at the next chunk boundary.
                    return syncListener.abort();
                }

                @Override
                public void onDisplayStatus(int current, int total) {
                    syncListener.onInstallStatus(current, total);
                }
            };
            rkiListener = new IRKIStatusListener() {
                @Override
                public void onDisplayStatus(String status) {
                    syncListener.onDisplayStatus(status);
                }

                @Override
                public boolean isNetworkEnable() {
                    // Always reports the network as usable to the key-injection controller.
                    return true;
                }
            };
            return 0;
        }

        @Override
        public int onInstall(String installFilePath, int installType, String reserve) {
            LogUtils.d("SmartLanding Callback: onInstall. installFilePath: " + installFilePath + "; installType:" + installType + "; reserve:"
                    + reserve);
            if (!DeviceConnector.this.isConnected()) {
                syncListener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(9004)));
                return 9004;
            }
            DeviceInfo connectedDevice = DeviceConnector.this.getConnectedDevice();
            String fileName = Uri.fromFile(new File(installFilePath)).getLastPathSegment();
            // Without metadata from the package no file can be checked, so every install fails
            // with 1656.
            if (fileInfoMap.isEmpty()) {
                LogUtils.e("SmartLanding onInstall: no FileInfo.json");
                return 1656;
            }
            if (fileName.equalsIgnoreCase("FileInfo.json")) {
                return 0;
            }
            if (!fileInfoMap.containsKey(fileName) && !fileName.toLowerCase().contains(".emv")
                    && !fileName.toLowerCase().contains(".clss")
                    && !fileName.toLowerCase().contains(".capk")) {
                return 0;
            }
            String version;
            // Listed files are sent under their original name, and that name is also used for the
            // version check.
            if (fileInfoMap.containsKey(fileName)) {
                String originalName = Objects.requireNonNull(fileInfoMap.get(fileName))[0];
                version = Objects.requireNonNull(fileInfoMap.get(fileName))[1];
                fileName = originalName;
            } else {
                // Unlisted parameter files take their version from the name: "kernel_v1.0.2.emv"
                // gives the base "kernel_v1.0.2" and then the version "1.0.2". split takes a
                // regex, so the dot in ".emv" matches any character.
                String baseName;
                if (fileName.toLowerCase().contains(".emv")) {
                    baseName = fileName.split(".emv")[0];
                } else if (fileName.toLowerCase().contains(".clss")) {
                    baseName = fileName.split(".clss")[0];
                } else if (fileName.toLowerCase().contains(".capk")) {
                    baseName = fileName.split(".capk")[0];
                } else {
                    baseName = null;
                }
                if (baseName == null) {
                    syncListener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(1654)));
                    return 1654;
                }
                // A name without "_v" leaves version null, and needsUpdate then returns true, so
                // the file is always sent.
                if (baseName.split("_v").length > 1) {
                    version = baseName.split("_v")[1];
                } else {
                    version = null;
                }
            }
            LogUtils.d("SmartLanding onInstall: version check. OriginalName:" + fileName + "; version: " + version
                    + "\n return: " + DeviceConnector.this.needsUpdate(fileName, version, devParams));
            // A file that is not newer counts as installed: the status says so and 0 is returned.
            if (!DeviceConnector.this.needsUpdate(fileName, version, devParams)) {
                syncListener.onDisplayStatus(PacketUtils.buildStatusJson("No need to update " + fileName));
                return 0;
            }
            syncListener.onDisplayStatus(PacketUtils.buildStatusJson("Install " + fileName));
            int ret;
            try {
                // downloadFileNamed cuts the destination name to its last 32 characters and sends
                // the file in chunks.
                ret = DeviceConnector.this.downloadFileNamed(installFilePath, downloadListener, fileName);
            } catch (Exception e) {
                LogUtils.e("SmartLanding onInstall " + e);
                syncListener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(1654)));
                return -1;
            }
            LogUtils.d("SmartLanding onInstall: filePath:" + installFilePath + "; download ret: " + ret);
            if (ret != 0) {
                LogUtils.e("SmartLanding onInstall: " + ResponseCode.getRespCodeMsg(ret));
                syncListener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(1654)));
                return ret;
            }
            // The wait is 15 s only when installType is 0 or 6 and the cached model is the string
            // mapped from model code 58; every other case waits 500 ms.
            if (installType != 0 && installType != 6 || !devParams.get("model").equals("D135")) {
                SystemClock.sleep(500L);
            } else {
                SystemClock.sleep(15000L);
            }
            // Reconnects on a separate thread with a 20 s timeout, using the device captured
            // before the transfer, while this thread polls isConnected below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.d("SmartLanding onInstall: reconnect ret: " + DeviceConnector.this.connect(connectedDevice, 20000));
                    } catch (Exception e) {
                        LogUtils.d("SmartLanding onInstall: reconnect error", e);
                    }
                }
            }).start();
            // Polls up to three times, 5 s apart, so the install gives up with 9004 about 15 s
            // after the reconnect starts.
            for (int retry = 0; !DeviceConnector.this.isConnected() && retry < 3; retry++) {
                SystemClock.sleep(5000L);
                LogUtils.d("SmartLanding onInstall: retry connect times: " + retry + "; isConnected: " + DeviceConnector.this.isConnected());
                DeviceConnector.this.isConnected();
            }
            if (!DeviceConnector.this.isConnected()) {
                syncListener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(9004)));
                return 9004;
            }
            syncListener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(0)));
            return 0;
        }

        @Override
        public int onProcessRKI(String rkiServer, int token) {
            LogUtils.d("SmartLanding Callback: onProcessRKI");
            syncListener.onDisplayStatus(PacketUtils.buildStatusJson("ProcessRKI"));
            if (!DeviceConnector.this.isConnected()) {
                syncListener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(9004)));
                return 9004;
            }
            int ret;
            try {
                ret = DeviceConnector.this.initRki(rkiServer, String.valueOf(token), rkiListener);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("SmartLanding onProcessRKI: rkiDownload error", e);
                syncListener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(1655)));
                ret = -1;
            }
            if (ret != 0) {
                LogUtils.d("SmartLanding onProcessRKI: " + ResponseCode.getRespCodeMsg(ret));
                syncListener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(1655)));
                return ret;
            }
            return 0;
        }

        @Override
        public void onReboot() {
            LogUtils.d("SmartLanding Callback: onReboot");
        }

        @Override
        public int onUninstall(int uninstallType, String reserve) {
            LogUtils.d("SmartLanding Callback: onUninstall");
            return 0;
        }
    };

    /**
     * Second-chance connect used by connectBluetooth after handshake fails. Unlike handshake it
     * keeps the existing protocolHost and leaves commandReady false, so a second call before
     * another handshake returns 9002 without sending anything.
     */
    private int connectAndHandshake(int timeout) {
        if (!commandReady) {
            return 9002;
        }

        commandReady = false;
        CommandFrame frame = buildConnectCommand();
        CommandFrame resp = TimeoutSender.sendCommand(this.comm, this.protocolHost, frame, timeout);
        // The session key step runs before the result code is read, so a decryption failure
        // replaces the device's code with 9010.
        receiveSessionKey(resp);
        return resp.getResultCode();
    }

    /**
     * Recovers the 3DES session key from the connect response when encryption is on and does
     * nothing otherwise. The first two response bytes are skipped and the rest is
     * RSA/PKCS#1-decrypted with the private key.
     */
    private void receiveSessionKey(CommandFrame resp) {
        if (!encryptEnabled) {
            return;
        }

        byte[] data = resp.getResponseData();
        byte[] encryptedSessionKey = Arrays.copyOfRange(data, 2, data.length);

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            PrivateKey privateKey = keyPair.getPrivate();
            cipher.init(Cipher.DECRYPT_MODE, (RSAPrivateKey) privateKey);
            byte[] sessionKeyTemp = cipher.doFinal(encryptedSessionKey);
            // Only the last 24 bytes are kept, the length of a three-key DESede key.
            sessionKey = Arrays.copyOfRange(sessionKeyTemp, sessionKeyTemp.length - 24, sessionKeyTemp.length);
        } catch (Exception e) {
            LogUtils.e("get getSessionKey Exception", e);
            // A failure is reported through the response's result code, which handshake and
            // connectAndHandshake return to the caller.
            resp.setResultCode(9010);
        }
    }

    /**
     * Returns data unchanged when encryption is off; otherwise encrypts it with
     * DESede/ECB/PKCS5Padding under the session key. PKCS5 always pads, so 16 bytes of input
     * become 24 and 20 bytes become 24. A failure yields an empty array, which is then sent as the
     * payload.
     */
    private byte[] encryptSendData(byte[] data) {
        if (!encryptEnabled) {
            return data;
        }

        byte[] resultData;
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "DESede"));
            resultData = cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.e("encSendData Exception", e);
            resultData = new byte[0];
        }

        return resultData;
    }

    /**
     * Read by the handshake and by encryptSendData, so it should be set before connect; changing
     * it after connecting affects only encryptSendData.
     */
    public void setEncryptEnabled(boolean encryptEnabled) {
        this.encryptEnabled = encryptEnabled;
    }

    /**
     * Required before an encrypted connect: buildRsaPublicKeyBlock and receiveSessionKey both read
     * it.
     */
    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    /**
     * Fixed values reported to callers; nothing else in the class reads them.
     */
    public int getBuildNumber() {
        return 47;
    }

    public String getSdkVersion() {
        return "EasyLinkSdk_V2.02.07_20240202";
    }

    public void stopBtScan() {
        if (btScanner != null) {
            btScanner.stop();
        }
    }

    /**
     * Called from the broadcast receiver when the stored Bluetooth or USB device goes away.
     */
    public void setStateListener(IDeviceStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Setting this listener clears the status listener, so the ReportHandler and the IPC
     * transaction calls see exactly one target.
     */
    public void setReportListener(IReportListener reportlistener) {
        this.reportListener = reportlistener;
        this.reportStatusListener = null;
    }

    /**
     * Mirror of setReportListener: clears the raw listener so reports go through
     * ReportMessageHandler.
     */
    public void setReportStatusListener(IReportStatusListener reportStatusListener) {
        this.reportListener = null;
        this.reportStatusListener = reportStatusListener;
    }

    /**
     * With no device stored this logs and returns false without touching comm; otherwise the link
     * type stored with the device picks the check.
     */
    public boolean isConnected() {
        if (this.device != null) {
            return isConnectedTo(this.device.getCommType());
        } else {
            LogUtils.e("no connected Device");
            return false;
        }
    }

    /**
     * Releases an IPC link before a physical link is opened; it does nothing when no link is up or
     * the stored link is not IPC.
     */
    private void disconnectIpc() {
        if (!isConnected()) {
            LogUtils.d("disconnectIPC, not connect");
            return;
        }

        if (device != null && device.getCommType() == DeviceInfo.CommType.IPC) {
            EasyLinkClient.getInstance(context).disconnect();
        }
    }

    /**
     * The encrypted variant carries the 514-byte RSA key block; the plain variant has no payload.
     */
    private CommandFrame buildConnectCommand() {
        if (encryptEnabled) {
            CommandRegistry connectCommand = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_COMM_ENC_CONNECT);
            return new CommandFrame(connectCommand.getCmdClass(), connectCommand.getCmdCode(), buildRsaPublicKeyBlock());
        } else {
            CommandRegistry connectCommand = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_COMM_CONNECT);
            return new CommandFrame(connectCommand.getCmdClass(), connectCommand.getCmdCode());
        }
    }

    /**
     * Connects the protocol layer on an already opened comm: the host is rebuilt first so it is
     * bound to the current channel, then the connect command is sent. commandReady is set back to
     * true whatever the result, and the session key step may turn the result into 9010.
     */
    private int handshake(int timeout) {
        initCommandHandlers();
        CommandFrame connectCommand = buildConnectCommand();

        CommandFrame connectResp = TimeoutSender.sendCommand(this.comm, this.protocolHost, connectCommand, timeout);
        this.commandReady = true;
        receiveSessionKey(connectResp);

        return connectResp.getResultCode();
    }

    /**
     * Stops the running device operation: IPC links ask the client to abort and other links cancel
     * through the protocol host. A ProtocolException is returned as its own code; 1003 means no
     * link.
     */
    public int cancelOperation() {
        if (!isConnected()) {
            return 1003;
        }

        if (device != null && device.getCommType() == DeviceInfo.CommType.IPC) {
            EasyLinkClient.getInstance(context).abortOperation();
        } else {
            if (this.protocolHost != null) {
                try {
                    this.protocolHost.cancel();
                    LogUtils.w("send cancel cmd");
                } catch (ProtocolException e) {
                    LogUtils.e("EasyLinkSdk", e);
                    return e.getExceptionCode();
                }
            }
        }

        return 0;
    }

    // Sends the disconnect command, then always resets the underlying connection
    public synchronized int disconnectWithTimeout(int timeout) {
        if (!isConnected()) {
            LogUtils.d("disconnect, not connect");
            return 9004;
        }

        // The IPC branch returns before the try block, so the finally reset below does not run and
        // device stays set.
        if (device != null && device.getCommType() == DeviceInfo.CommType.IPC) {
            int result = EasyLinkClient.getInstance(context).disconnect();
            return result;
        }

        // A stored device with no channel returns 0 without sending anything or resetting.
        if (this.comm == null) {
            return 0;
        }

        try {
            CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_COMM_DISCONNECT);
            CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode());
            CommandFrame resp = TimeoutSender.sendCommand(this.comm, this.protocolHost, frame, timeout);
            return resp.getResultCode();
        } catch (Exception e) {
            LogUtils.e("", e);
            return -1;
        } finally {
            LogUtils.i("finally reset connection");

            resetConnectionFully();
            usbRetry = true;
        }
    }

    /**
     * Uses a 10 s timeout for the disconnect command.
     */
    public synchronized int disconnect() {
        return disconnectWithTimeout(10000);
    }

    /**
     * Starts a transaction on the device and waits up to 132 s. On IPC links the current report
     * listener is handed to the client before sending, and registerCallback is called after the
     * response.
     */
    public synchronized int startTransaction() {
        if (!isConnected()) {
            return 9004;
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_TRANS_START);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), null);
        DeviceInfo.CommType commType = device.getCommType();
        if (commType == DeviceInfo.CommType.IPC) {
            if (reportStatusListener != null) {
                EasyLinkClient.getInstance(context).setReportStatusListener(reportStatusListener);
            } else if (reportListener != null) {
                EasyLinkClient.getInstance(context).setReportListener(reportListener);
            }
        }

        CommandFrame resp = sendCommand(frame, 132000);
        if (commType == DeviceInfo.CommType.IPC) {
            EasyLinkClient.getInstance(context).registerCallback();
        }
        return resp.getResultCode();
    }

    /**
     * Same sequence as startTransaction with the complete-transaction command and a 130 s wait.
     */
    public synchronized int completeTransaction() {
        if (!isConnected()) {
            return 9004;
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_TRANS_COMPLETE);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), null);
        DeviceInfo.CommType commType = device.getCommType();
        if (commType == DeviceInfo.CommType.IPC) {
            if (reportStatusListener != null) {
                EasyLinkClient.getInstance(context).setReportStatusListener(reportStatusListener);
            } else if (reportListener != null) {
                EasyLinkClient.getInstance(context).setReportListener(reportListener);
            }
        }

        CommandFrame resp = sendCommand(frame, 130000);
        if (commType == DeviceInfo.CommType.IPC) {
            EasyLinkClient.getInstance(context).registerCallback();
        }
        return resp.getResultCode();
    }

    /**
     * Sends the clear command with no payload and a 20 s wait.
     */
    public synchronized int clearTransactionData() {
        if (!isConnected()) {
            return 9004;
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_TRANS_CLEAR_DATA);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), null);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    /**
     * Reader types above 7 are rejected with 9001 before anything is sent; the single payload byte
     * is the reader type.
     */
    public int openIcc(byte icReaderType) {
        if (!isConnected()) {
            return 9004;
        }

        if (icReaderType > 7) {
            return 9001;
        }

        CommandRegistry iccOpen = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_ICC_OPEN);
        byte[] openTxData = {icReaderType};
        CommandFrame openReq = new CommandFrame(iccOpen.getCmdClass(), iccOpen.getCmdCode(), openTxData);
        CommandFrame openRes = sendCommand(openReq, 20000);
        return openRes.getResultCode();
    }

    /**
     * Same validation and one-byte payload as openIcc, with the detect command.
     */
    public int detectIcc(byte icReaderType) {
        if (!isConnected()) {
            return 9004;
        }

        if (icReaderType > 7) {
            return 9001;
        }

        CommandRegistry iccDetect = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_ICC_DETECT);
        byte[] txData = {icReaderType};
        CommandFrame txFrame = new CommandFrame(iccDetect.getCmdClass(), iccDetect.getCmdCode(), txData);
        CommandFrame rxFrame = sendCommand(txFrame, 20000);
        return rxFrame.getResultCode();
    }

    /**
     * Connects through a channel supplied by the caller. comm is assigned before connect so the
     * handshake's transport uses it. device becomes a CUSTOM_COMM entry only on 0 or 1001, no
     * broadcast receiver is registered, and isConnectedTo then checks only the channel status.
     */
    public synchronized int connectCustomComm(IComm _comm) {
        if (_comm == null) {
            return 9001;
        }

        comm = _comm;

        try {
            LogUtils.d("connect serial port: connect start ");
            comm.connect();
            int ret = handshake(20000);
            if (ret == 0 || ret == 1001) {
                device = new DeviceInfo(DeviceInfo.CommType.CUSTOM_COMM);
            }
            return ret;
        } catch (CommException e) {
            LogUtils.e("connect serial port error:" + e.getErrMsg());
            return 9002;
        }
    }

    /**
     * Opens a Bluetooth link to the address in the identifier. If that same address is already
     * connected it only repeats the handshake on the existing comm; otherwise it creates a new
     * channel, connects and runs handshake, then connectAndHandshake if the first result is
     * non-zero.
     */
    private int connectBluetooth(DeviceInfo info, int timeout) {
        if (TextUtils.isEmpty(info.getIdentifier())) {
            return 9001;
        }

        LogUtils.i("BT sdk isConnected =" + this.isConnected() + ",connectedDevice=" + device + ",getIdentifier=" + info.getIdentifier());
        // Reuse applies only when the link type and the address both match the stored device.
        if (this.isConnected() && device != null && info.getCommType() == device.getCommType() && TextUtils.equals(info.getIdentifier(), device.getIdentifier())) {
            LogUtils.i("BT sdk isConnected but pos may not connect, so send connect cmd as well,use the original mIComm");
            int result = this.handshake(20000);
            return result;
        }

        // The connect timeout is the caller's, while both handshake attempts wait 20 s.
        this.comm = PaxGLComm.getInstance(context).createBt(info.getIdentifier());
        comm.setConnectTimeout(timeout);
        try {
            comm.connect();
            int ret = handshake(20000);
            if (ret != 0) {
                ret = connectAndHandshake(20000);
            }
            return ret;
        } catch (CommException e) {
            LogUtils.e("bt physical connect error:" + e.getErrMsg());
            LogUtils.i(" physical bt connection failed,retry");
            // The retry calls the public connect, which releases IPC again and reaches this method
            // with btRetry false; if that nested attempt succeeds, btRetry stays false until a
            // later failure sets it back.
            if (this.btRetry) {
                this.btRetry = false;
                return connect(info, timeout);
            } else {
                btRetry = true;
                return 9002;
            }
        }
    }

    /**
     * Opens a TCP link to the IP and port stored in the DeviceInfo; the identifier must also be
     * non-empty or 9001 is returned.
     */
    private int connectTcp(DeviceInfo info, int timeout) {
        if (TextUtils.isEmpty(info.getIdentifier())) {
            return 9001;
        }

        String ip = info.getIp();
        int port = info.getPort();

        // Only ports 1024 to 65535 are accepted; 80 or 0 return 9001.
        if (port < 1024 || port > 65535) {
            return 9001;
        }

        // Any earlier channel is closed first while device is kept, so a failure here still leaves
        // device pointing at the old link.
        resetConnection();
        comm = PaxGLComm.getInstance(context).createTcpClient(ip, port);
        comm.setConnectTimeout(timeout);
        try {
            this.comm.connect();

            LogUtils.d("tcp physical connect success");
            int connectionResult = handshake(20000);
            return connectionResult;
        } catch (CommException e) {
            LogUtils.e("wifi physical connect error:" + e.getErrMsg());

            // Same one-retry rule as Bluetooth, through tcpRetry.
            if (this.tcpRetry) {
                this.tcpRetry = false;
                return connect(info, timeout);
            } else {
                this.tcpRetry = true;
                return 9002;
            }
        }
    }

    /**
     * Lists attached USB peers that isPaxDevice() accepts or whose product id equals 12216, as USB
     * DeviceInfo entries. The identifier is the Android device id as text, which connectUsb
     * matches in host mode.
     */
    @SuppressLint("NewApi")
    public List<DeviceInfo> listUsbDevices() {
        List<ICommUsbHost.IUsbDeviceInfo> deviceList = PaxGLComm.getInstance(context.getApplicationContext()).createUsbHost().getPeerDevice();
        List<DeviceInfo> resultList = new ArrayList<>();
        if (deviceList != null) {
            for (ICommUsbHost.IUsbDeviceInfo d : deviceList) {
                UsbDevice usbDevice = d.getDevice();

                if (usbDevice == null) {
                    continue;
                }

                if (d.isPaxDevice() || usbDevice.getProductId() == 12216) {
                    DeviceInfo deviceInfo = new DeviceInfo(DeviceInfo.CommType.USB);
                    deviceInfo.setProductId(usbDevice.getProductId());
                    deviceInfo.setVendorId(usbDevice.getVendorId());

                    LogUtils.i("productName:" + usbDevice.getProductName());
                    // The same name rule as the detach receiver, so a detach event compares
                    // against the name stored here.
                    if (!TextUtils.isEmpty(usbDevice.getProductName())) {
                        deviceInfo.setDeviceName(usbDevice.getProductName());
                    } else {
                        deviceInfo.setDeviceName(usbDevice.getDeviceName());
                    }

                    deviceInfo.setIdentifier(String.valueOf(usbDevice.getDeviceId()));
                    LogUtils.i("Device Name:" + deviceInfo.getDeviceName() + ", PID:" + deviceInfo.getProductId()
                            + ", VID:" + deviceInfo.getVendorId());
                    resultList.add(deviceInfo);
                }
            }
        }
        return resultList;
    }

    /**
     * Starts an asynchronous Bluetooth scan and returns 0 at once; each found device and the end
     * of the scan are reported through the listener. A null listener or a non-positive timeout
     * returns 9001.
     */
    public int searchDevices(SearchDeviceListener listener, long timeout) {
        if (listener == null || timeout <= 0) {
            return 9001;
        }

        stopBtScan();

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Keeps calling enable until the adapter reports enabled, so the call blocks for as long
        // as that takes.
        while (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }

        IBtScanner.IBtScannerListener aListener = new IBtScanner.IBtScannerListener() {

            @Override
            public void onDiscovered(IBtScanner.IBtDevice iBtDevice) {
                DeviceInfo newDeviceInfo = new DeviceInfo(DeviceInfo.CommType.BLUETOOTH, iBtDevice.getName(), iBtDevice.getIdentifier());
                listener.discoverOneDevice(newDeviceInfo);
            }

            @Override
            public void onFinished() {
                listener.discoverComplete();
            }
        };

        btScanner = PaxGLComm.getInstance(context).getBtScanner();
        // The millisecond timeout is cut to whole seconds: 12500 gives 12, and 900 gives 0.
        btScanner.start(aListener, (int) (timeout / 1000));

        return 0;
    }

    /**
     * Opens a serial link from a device path and an attribute string taken from the DeviceInfo. An
     * empty path or attribute returns 9001, a missing path returns 9007, and a connect failure
     * returns 9002 without retry.
     */
    private int connectSerial(DeviceInfo info, int timeout) {
        String serialPort = info.getFileDescriptor();
        String attr = info.getAttr();

        LogUtils.d("connectSerialPort, fileDescriptor:" + serialPort + ",attr:" + attr);

        if (TextUtils.isEmpty(serialPort) || TextUtils.isEmpty(attr)) {
            return 9001;
        }

        File serialFile = new File(serialPort);
        if (!serialFile.exists()) {
            return 9007;
        }

        comm = PaxGLComm.getInstance(context).createSerialPort(serialPort, attr);
        comm.setConnectTimeout(timeout);
        try {
            LogUtils.d("connect serial port: connect start ");
            comm.connect();
            // Unlike Bluetooth and TCP, the handshake here uses the caller's timeout rather than
            // 20 s.
            return handshake(timeout);
        } catch (CommException e) {
            LogUtils.e("connect serial port error:" + e.getErrMsg());
            return 9002;
        }
    }

    /**
     * Picks the channel by device nodes: without /dev/ttyUSB_A0 it uses USB host mode and looks up
     * the peer whose device id equals the identifier; otherwise it opens a serial port on
     * /dev/ttyUSB_A1 when present, else on /dev/ttyUSB_A0.
     */
    private int connectUsb(DeviceInfo info, int timeout) {
        if (TextUtils.isEmpty(info.getIdentifier())) {
            return 9001;
        }

        LogUtils.d("type:" + info.getCommType() + ", id:" + info.getIdentifier() + ",name:" + info.getDeviceName());

        File sysFile = new File("/dev/ttyUSB_A0");
        File appFile = new File("/dev/ttyUSB_A1");

        LogUtils.d("is sysfile:" + sysFile.getName() + ", isExist :" + sysFile.exists());
        LogUtils.d("is appfile:" + appFile.getName() + ", isExist :" + appFile.exists());
        if (!sysFile.exists()) {
            LogUtils.d("usb host");

            ICommUsbHost usbHost = PaxGLComm.getInstance(context.getApplicationContext()).createUsbHost();
            ArrayList<ICommUsbHost.IUsbDeviceInfo> usbDevList = usbHost.getPeerDevice();

            if (usbDevList == null || usbDevList.isEmpty()) {
                LogUtils.d("usbDevList is null");
                return 9002;
            }

            UsbDevice paxDevice = null;
            for (ICommUsbHost.IUsbDeviceInfo usbDevice : usbDevList) {
                UsbDevice device = usbDevice.getDevice();
                if (device == null) {
                    continue;
                }
                // Only peers accepted by isPaxDevice() can match here, while listUsbDevices also
                // lists the product id 12216 case, so such a device is reported as not found with
                // 9002.
                if (usbDevice.isPaxDevice() && TextUtils.equals(info.getIdentifier(), String.valueOf(device.getDeviceId()))) {
                    paxDevice = device;
                    break;
                }
            }

            if (paxDevice == null) {
                LogUtils.d("paxDevice not found");
                return 9002;
            }

            usbHost.setUsbDevice(paxDevice, null, 0);
            LogUtils.d("connectUSB: start paxDevice = ");

            comm = usbHost;
        } else {
            LogUtils.d("is Serial Port, Build.Model:" + Build.MODEL);

            ICommSerialPort commSerialPort;
            if (appFile.exists()) {
                // The attribute string uses the common serial notation: 115200 baud, 8 data bits,
                // even parity, 1 stop bit.
                commSerialPort = PaxGLComm.getInstance(context).createSerialPort("/dev/ttyUSB_A1", "115200,8,e,1");
                LogUtils.d("is multi channel");
            } else {
                LogUtils.d("not multi channel");
                commSerialPort = PaxGLComm.getInstance(context).createSerialPort("/dev/ttyUSB_A0", "115200,8,e,1");
            }
            comm = commSerialPort;
            LogUtils.d("serial Port");
        }

        comm.setConnectTimeout(timeout);

        try {
            LogUtils.d("connectUSB: connect = ");

            comm.connect();
            return handshake(timeout);
        } catch (CommException e) {
            LogUtils.e("usb physical connect error:" + e.getErrMsg());

            // Same one-retry rule as Bluetooth, through usbRetry; the detach receiver and
            // disconnect also set it back to true.
            if (this.usbRetry) {
                this.usbRetry = false;
                return connect(info, timeout);
            } else {
                usbRetry = true;
                return 9002;
            }
        }
    }

    /**
     * Returns null rather than a stale device when the link is down.
     */
    public DeviceInfo getConnectedDevice() {
        if (isConnected()) {
            return device;
        } else {
            return null;
        }
    }

    /**
     * The magnetic-reader commands below share one pattern: no payload, a 20 s wait and the
     * device's result code, or 9004 without a link.
     */
    public int waitMagSwipe() {
        if (!isConnected()) {
            return 9004;
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_MAG_SWIPED);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), null);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    public int openMagReader() {
        if (!isConnected()) {
            return 9004;
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_MAG_OPEN);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), null);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    public int closeMagReader() {
        if (!isConnected()) {
            return 9004;
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_MAG_CLOSE);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), null);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    public int resetMagReader() {
        if (!isConnected()) {
            return 9004;
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_MAG_RESET);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), null);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    /**
     * The contactless open and close commands follow the same no-payload, 20 s pattern.
     */
    public int openPicc() {
        if (!isConnected()) {
            return 9004;
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PICC_OPEN);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), null);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    public int closePicc() {
        if (!isConnected()) {
            return 9004;
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PICC_CLOSE);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), null);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    /**
     * Decides whether a file with the given version should be sent. It returns false when fileName
     * is null or devParams is empty, true when newVersion is null, and false for a version with
     * more than three "_" parts. Otherwise the current version comes from devParams: osVer for
     * names containing ".monitor", appVersion for ".bin", the matching paramVer entry for
     * parameter files; with none found it returns true.
     */
    private boolean needsUpdate(String fileName, String newVersion, HashMap<String, String> devParams) {
        if (fileName != null && !devParams.isEmpty()) {
            if (newVersion == null) {
                return true;
            }
            boolean isMonitor = fileName.toLowerCase().contains(".monitor");
            String newTag = null;
            String currVersion;
            if (isMonitor) {
                currVersion = devParams.get("osVer");
            } else if (fileName.toLowerCase().contains(".bin")) {
                currVersion = devParams.get("appVersion");
            } else if (fileName.toLowerCase().contains(".emv") || fileName.toLowerCase().contains(".clss")
                    || fileName.toLowerCase().contains(".capk")) {
                // paramVer is a ";"-separated list of name=version entries. For
                // "kernelA_v1.0.3.emv" the prefix is "kernelA", so the entry "kernelA=1.0.2" gives
                // the current version "1.0.2". No matching entry returns true.
                String[] paramVersions = devParams.get("paramVer").split(";");
                String prefix = fileName.split("_v")[0];
                String matched = null;
                for (String paramVersion : paramVersions) {
                    if (paramVersion.contains(prefix)) {
                        matched = paramVersion;
                        break;
                    }
                }
                if (matched == null) {
                    return true;
                }
                if (matched.split("=").length > 1) {
                    currVersion = matched.split("=")[1];
                    // For .capk files "_sign" is removed from both versions, so "1.0.2_sign" and
                    // "1.0.2" compare as equal.
                    if (fileName.toLowerCase().contains(".capk")) {
                        currVersion = currVersion.replace("_sign", "");
                        newVersion = newVersion.replace("_sign", "");
                        LogUtils.d("SmartLanding on Install: capk file currVersion=" + currVersion + ";newVersion=" + newVersion);
                    }
                } else {
                    currVersion = null;
                }
            } else {
                currVersion = null;
            }
            if (currVersion == null) {
                return true;
            }
            // versions look like "x.y.z", "x.y.z_tag" or "x.y.z_number_tag"
            String[] currParts = currVersion.split("_");
            String[] newParts = newVersion.split("_");
            if (currParts.length <= 3 && newParts.length <= 3) {
                if (currParts.length != newParts.length) {
                    return true;
                }
                String newBase = newParts[0];
                String currBase = currParts[0];
                String newNumber;
                String currTag;
                String currNumber;
                // With two parts the suffix counts as a tag when it is alphanumeric and as a
                // number when it is all digits, so a digit suffix is both. "1.2.3_5" against
                // "1.2.3_7" therefore differ in tag and return true at the tag check.
                if (currParts.length == 2) {
                    String newTagCandidate = newParts[1].matches("^[A-Za-z0-9]+$") ? newParts[1] : null;
                    if (newParts[1].matches("^[0-9]+$")) {
                        newNumber = newParts[1];
                    } else {
                        newNumber = null;
                    }
                    if (currParts[1].matches("^[A-Za-z0-9]+$")) {
                        currTag = currParts[1];
                    } else {
                        currTag = null;
                    }
                    if (currParts[1].matches("^[0-9]+$")) {
                        newTag = currParts[1];
                    }
                    currNumber = newTag;
                    newTag = newTagCandidate;
                } else if (currParts.length == 3) {
                    newNumber = newParts[1];
                    newTag = newParts[2];
                    currNumber = currParts[1];
                    currTag = currParts[2];
                } else {
                    newNumber = null;
                    currNumber = null;
                    currTag = null;
                }
                // Different tags, or a tag on only one side, return true without comparing
                // versions.
                if (newTag == null && currTag == null || newTag != null && newTag.equals(currTag)) {
                    String[] newDigits = newBase.split("\\.");
                    String[] currDigits = currBase.split("\\.");
                    int min = Math.min(currDigits.length, newDigits.length);
                    int diff = 0;
                    for (int i = 0; i < min; i++) {
                        // Each dot segment compares by length first and then by text, so "10"
                        // beats "9". For "1.10.0" against "1.2.3", segment 1 has length 2 against
                        // 1, diff is 1, and the file is sent.
                        diff = newDigits[i].length() - currDigits[i].length();
                        if (diff != 0) {
                            break;
                        }
                        diff = newDigits[i].compareTo(currDigits[i]);
                        if (diff != 0) {
                            break;
                        }
                    }
                    if (diff == 0) {
                        diff = newDigits.length - currDigits.length;
                    }
                    // Equal bases send the file only when a number exists and is missing on one
                    // side or compares larger as text: "3" against "2" is true, "5" against "5" is
                    // false.
                    if (diff == 0) {
                        return (currNumber != null || newNumber != null) && (newNumber == null || currNumber == null || newNumber.compareTo(currNumber) > 0);
                    }
                    // A higher new base returns true; a lower one returns true only when exactly
                    // one side has a number.
                    return diff >= 0 || (currNumber != null || newNumber != null) && (currNumber == null || newNumber == null);
                }
                return true;
            }
            LogUtils.e("SmartLanding on Install: version format is wrong in Version Check");
        }
        return false;
    }

    /**
     * Reads a FileInfo.json array into fileInfoMap, keyed by download file name with the value
     * {original name, version}. Before adding a parameter file it may remove one existing key of
     * the same extension. A missing file is logged at info level and leaves the map as it was;
     * other read errors are logged as errors.
     */
    private void parseFileInfo(String path, HashMap<String, String[]> fileInfoMap) {
        try {
            FileInputStream stream = new FileInputStream(path);
            InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            StringBuffer buffer = new StringBuffer();
            // Reads one character at a time through a UTF-8 reader until end of stream.
            while (true) {
                int read = reader.read();
                if (read == -1) {
                    break;
                }
                buffer.append((char) read);
            }
            reader.close();
            stream.close();
            // Records whether the map had entries before this file; the .emv branch uses this
            // snapshot, while the .clss and .capk branches test the map as it is at that moment.
            Boolean hadEntries = Boolean.TRUE;
            if (fileInfoMap.isEmpty()) {
                hadEntries = Boolean.FALSE;
            }
            Type listType = new TypeToken<Collection<SmartLandingDownloadInfo>>() {}.getType();
            Collection<SmartLandingDownloadInfo> infos = (Collection<SmartLandingDownloadInfo>) JsonUtils.fromJson(buffer.toString(), listType);
            for (SmartLandingDownloadInfo info : infos) {
                String[] entry = new String[2];
                LogUtils.d("SmartLanding File Info: " + info.toString());
                entry[0] = info.getOriginalFileName();
                entry[1] = info.getVersion();
                // a new parameter file replaces the previous one of the same kind
                if (hadEntries && info.getDownloadFileName().contains(".emv")) {
                    // Only the first matching key is removed, and the loop stops right after
                    // remove, so the key set is not iterated after it changes.
                    for (String key : fileInfoMap.keySet()) {
                        if (key.contains(".emv")) {
                            fileInfoMap.remove(key);
                            break;
                        }
                    }
                } else if (!fileInfoMap.isEmpty() && info.getDownloadFileName().contains(".clss")) {
                    for (String key : fileInfoMap.keySet()) {
                        if (key.contains(".clss")) {
                            fileInfoMap.remove(key);
                            break;
                        }
                    }
                } else if (!fileInfoMap.isEmpty() && info.getDownloadFileName().contains(".capk")) {
                    for (String key : fileInfoMap.keySet()) {
                        if (key.contains(".capk")) {
                            fileInfoMap.remove(key);
                            break;
                        }
                    }
                }
                // A key that is already present is overwritten with the new name and version.
                fileInfoMap.put(info.getDownloadFileName(), entry);
            }
            LogUtils.d("SmartLanding onDownload: success parse FileInfo.json");
        } catch (IOException e) {
            if (e instanceof FileNotFoundException) {
                LogUtils.i("SmartLanding on Download: NO " + path);
            } else {
                LogUtils.e("SmartLanding on Download: parse FileInfo", e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Connects to the described device and stores it on success. A null info or a non-positive
     * timeout returns 9001. CUSTOM_COMM falls to the default branch and returns 9001; such links
     * go through connectCustomComm.
     */
    public synchronized int connect(DeviceInfo info, int timeout) {
        if (info == null || timeout <= 0) {
            return 9001;
        }

        int result;
        DeviceInfo.CommType type = info.getCommType();
        switch (type) {
            case IPC:
                // An existing IPC link short-circuits with 1001, which the check below still
                // treats as success.
                if (this.isConnected()) {
                    if (this.device != null && info.getCommType() == device.getCommType()) {
                        return 1001;
                    }
                }
                // Any physical link is torn down first; when nothing is connected this returns
                // 9004 and has no other effect.
                this.disconnect();
                result = EasyLinkClient.getInstance(context).connect(timeout);
                break;
            case BLUETOOTH:
                // Every physical link type first releases an IPC link so the two kinds are never
                // up at once.
                this.disconnectIpc();
                result = connectBluetooth(info, timeout);
                break;
            case USB:
                this.disconnectIpc();
                result = connectUsb(info, timeout);
                break;
            case TCP:
                this.disconnectIpc();
                result = connectTcp(info, timeout);
                break;
            case SERIAL_PORT:
                this.disconnectIpc();
                result = connectSerial(info, timeout);
                break;
            default:
                result = 9001;
                break;
        }

        // Only 0 and 1001 store the device and register its disconnect receiver; on failure the
        // previous device value stays.
        if (result == 0 || result == 1001) {
            device = info;
            registerConnectionReceiver();
        }
        return result;
    }

    /**
     * Reports whether the stored link is of the given type and still up; a null type or no stored
     * device gives false.
     */
    public boolean isConnectedTo(DeviceInfo.CommType commType) {
        if (commType == null || this.device == null) {
            return false;
        }

        if (this.device.getCommType() != commType) {
            return false;
        }

        switch (commType) {
            case BLUETOOTH:
            case USB:
            case TCP:
            case SERIAL_PORT:
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Physical links need a non-null channel in the CONNECTED state; Bluetooth also
                // needs the adapter enabled, so turning Bluetooth off reads as disconnected before
                // any broadcast arrives.
                return comm != null && (commType != DeviceInfo.CommType.BLUETOOTH || mBluetoothAdapter.isEnabled()) && comm.getConnectStatus() == IComm.EConnectStatus.CONNECTED;

            case IPC:
                return EasyLinkClient.getInstance(context).isConnected();

            case CUSTOM_COMM:
                // Custom links depend only on the channel's own status.
                return comm == null ? false : (comm.getConnectStatus() == IComm.EConnectStatus.CONNECTED);
        }

        return false;
    }

    /**
     * Requests parameter values for a block of tag bytes. The payload is the data type byte, a
     * 2-byte big-endian tag length and the tags: tags {1,1,1,2} give {type, 0x00, 0x04, 1, 1, 1,
     * 2}. The raw response, including its leading two bytes, is appended to paramData.
     */
    public synchronized int getParamData(DataModel.DataType dataTypeID, byte[] tagsCodes, ByteArrayOutputStream paramData) {
        if (!isConnected()) {
            return 9004;
        }

        // An empty tag array, a null type or a null output stream returns 9001 before sending.
        if (dataTypeID == null || tagsCodes == null || tagsCodes.length == 0 || paramData == null) {
            return 9001;
        }

        byte[] cmdData = new byte[3 + tagsCodes.length];
        cmdData[0] = (byte) dataTypeID.toValue();
        byte tagsCodesLenByte[] = new byte[2];
        Convert.shortToByteArray((short) tagsCodes.length, tagsCodesLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(tagsCodesLenByte, 0, cmdData, 1, 2);
        System.arraycopy(tagsCodes, 0, cmdData, 3, tagsCodes.length);

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PARAM_GET_DATA);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), cmdData);
        CommandFrame resp = sendCommand(frame, 20000);

        // Bytes are written only when the response has data, and a write failure is logged; the
        // device's result code is returned either way.
        byte[] resData = resp.getResponseData();
        if (resData != null && resData.length > 0)
            try {
                paramData.write(resData);
            } catch (IOException e) {
                LogUtils.e("", e);
            }

        return resp.getResultCode();
    }

    /**
     * Writes a TIK to the device. It is refused with 6007 on IPC links; the station must be 0 or
     * 1, the key code 1 to 40 and the KSN exactly 10 bytes. The timeout is in seconds.
     */
    public synchronized int writeTik(byte keyCode, byte stationID, byte[] key, byte[] ksn, KcvInfo kcvInfo, int timeout) {
        if (!isConnected()) {
            return 9004;
        }

        if (device != null && device.getCommType() == DeviceInfo.CommType.IPC) {
            return 6007;
        }

        if ((stationID != 0 && stationID != 1) || key == null || ksn == null || ksn.length != 10 || keyCode < 1 || keyCode > 40 || timeout < 0) {
            return 9001;
        }

        byte[] kcv = PacketUtils.kcvInfoToBytes(kcvInfo);
        // Layout: key code, station, key length, key, 10-byte KSN, KCV bytes; a 16-byte key with a
        // 4-byte KCV gives 3 + 16 + 10 + 4 = 33 bytes before encryption.
        byte[] data = new byte[3 + key.length + 10 + kcv.length];
        data[0] = keyCode;
        data[1] = stationID;
        data[2] = (byte) (key.length);
        System.arraycopy(key, 0, data, 3, key.length);
        System.arraycopy(ksn, 0, data, 3 + key.length, 10);
        System.arraycopy(kcv, 0, data, 3 + key.length + 10, kcv.length);

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_WRITE_TIK);
        // With encryption on, the whole payload is 3DES-encrypted under the session key, so 33
        // bytes become 40.
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), encryptSendData(data));
        CommandFrame resp = sendCommand(frame, timeout * 1000);

        return resp.getResultCode();
    }

    /**
     * Sends the station id as a one-byte payload; no range check is made here.
     */
    public synchronized int increaseKsn(byte stationID) {
        if (!isConnected()) {
            return 9004;
        }

        byte[] data = new byte[1];
        data[0] = stationID;

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_INCREASE_KSN);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    /**
     * Writes one block of a contactless M1 card: the block number must be 0 to 63 and the data at
     * least 16 bytes. Layout is block number, data length, data.
     */
    public int writeM1Block(byte blockNo, byte[] blockData) {
        if (!isConnected()) {
            return 9004;
        }

        if (blockNo < 0 || blockNo > 0x3F || blockData == null || blockData.length < 16) {
            return 9001;
        }

        byte[] data = new byte[2 + blockData.length];
        data[0] = blockNo;
        data[1] = (byte) blockData.length;
        System.arraycopy(blockData, 0, data, 2, blockData.length);

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PICC_M1_WRITEBLOCK);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    /**
     * The external reader connect and disconnect commands carry no payload and wait 20 s.
     */
    public synchronized int connectExtReader() {
        if (!isConnected()) {
            return 9004;
        }

        CommandRegistry extReaderConnectData = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_COMM_EX_READER_CONNECT);
        CommandFrame frame = new CommandFrame(extReaderConnectData.getCmdClass(), extReaderConnectData.getCmdCode());
        return sendCommand(frame, 20000).getResultCode();
    }

    public synchronized int disconnectExtReader() {
        if (!isConnected()) {
            return 9004;
        }

        CommandRegistry extReaderDisconnectData = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_COMM_EX_READER_DISCONNECT);
        CommandFrame frame = new CommandFrame(extReaderDisconnectData.getCmdClass(), extReaderDisconnectData.getCmdCode());
        return sendCommand(frame, 20000).getResultCode();
    }

    /**
     * Sends plaintext behind a 2-byte big-endian length, so 5 bytes go out as {0x00, 0x05, ...};
     * the response bytes are appended to cipherText.
     */
    public synchronized int encryptData(byte[] plainText, ByteArrayOutputStream cipherText) {
        if (!isConnected()) {
            return 9004;
        }
        if (plainText == null || cipherText == null) {
            return 9001;
        }

        byte[] data = new byte[2 + plainText.length];
        byte[] plainTextLenByte = new byte[2];
        Convert.shortToByteArray((short) plainText.length, plainTextLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(plainTextLenByte, 0, data, 0, 2);
        System.arraycopy(plainText, 0, data, 2, plainText.length);
        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_ENCRYPT_DATA);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);

        byte[] resData = resp.getResponseData();
        if (resData != null && resData.length > 0)
            try {
                cipherText.write(resData);
            } catch (IOException e) {
                LogUtils.e("", e);
            }

        return resp.getResultCode();
    }

    /**
     * Same length-prefixed layout as encryptData with the MAC command; the response is appended to
     * mac.
     */
    public synchronized int calculateMac(byte[] data, ByteArrayOutputStream mac) {
        if (!isConnected()) {
            return 9004;
        }

        if (data == null || mac == null) {
            return 9001;
        }

        byte[] cmdData = new byte[2 + data.length];
        byte[] plainTextLenByte = new byte[2];
        Convert.shortToByteArray((short) data.length, plainTextLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(plainTextLenByte, 0, cmdData, 0, 2);
        System.arraycopy(data, 0, cmdData, 2, data.length);
        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_CALCULATE_MAC);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), cmdData);
        CommandFrame resp = sendCommand(frame, 20000);

        byte[] resData = resp.getResponseData();
        if (resData != null && resData.length > 0)
            try {
                mac.write(resData);
            } catch (IOException e) {
                LogUtils.e("", e);
            }

        return resp.getResultCode();
    }

    /**
     * Asks the device for a PIN block, waiting up to 260 s. The response must hold at least 8
     * bytes or 9006 is returned. The first 8 bytes go to pinBlock, and ksn always receives 10
     * bytes: the response bytes 8 to 17 when it is exactly 18 bytes long, zeros otherwise.
     */
    public synchronized int getPinBlock(byte[] pan, ByteArrayOutputStream pinBlock, ByteArrayOutputStream ksn) {
        if (!isConnected()) {
            return 9004;
        }

        byte[] data = null;
        // A missing or empty PAN is sent as a single zero length byte; otherwise the PAN follows
        // its one-byte length.
        if (pan == null || pan.length == 0) {
            data = new byte[1];
        } else {
            data = new byte[1 + pan.length];
            data[0] = (byte) pan.length;
            System.arraycopy(pan, 0, data, 1, pan.length);
        }
        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_GET_PIN_BLOCK);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 260000);
        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        byte[] resData = resp.getResponseData();
        int len = 8;
        if (resData == null || resData.length < len) {
            return 9006;
        }

        // 8-byte pin block, optionally followed by a 10-byte KSN
        byte[] pinBlockData = new byte[8];
        byte[] ksnData = new byte[10];
        System.arraycopy(resData, 0, pinBlockData, 0, 8);
        if (resData.length == 18) {
            System.arraycopy(resData, 8, ksnData, 0, 10);
        }

        try {
            pinBlock.write(pinBlockData);
        } catch (Exception e) {
            LogUtils.e("", e);
        }

        try {
            ksn.write(ksnData);
        } catch (Exception e) {
            LogUtils.e("", e);
        }

        return 0;
    }

    /**
     * Sets parameter TLVs with the same type and length header as getParamData; whatever the
     * device returns, listing the items not set, is appended to dataNotSet.
     */
    public synchronized int setParamData(DataModel.DataType dataTypeID, byte[] dataItem, ByteArrayOutputStream dataNotSet) {
        if (!isConnected()) {
            return 9004;
        }

        if (dataTypeID == null || dataItem == null || dataItem.length == 0 || dataNotSet == null) {
            return 9001;
        }

        byte[] cmdData = new byte[3 + dataItem.length];
        cmdData[0] = (byte) dataTypeID.toValue();
        byte dataTLVLenByte[] = new byte[2];
        Convert.shortToByteArray((short) dataItem.length, dataTLVLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(dataTLVLenByte, 0, cmdData, 1, 2);
        System.arraycopy(dataItem, 0, cmdData, 3, dataItem.length);

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PARAM_SET_DATA);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), cmdData);
        CommandFrame resp = sendCommand(frame, 20000);

        byte[] resData = resp.getResponseData();
        if (resData != null && resData.length > 0) {
            try {
                dataNotSet.write(resData);
            } catch (IOException e) {
                LogUtils.e("", e);
            }
        }

        resp.getResultCode();

        return resp.getResultCode();
    }

    /**
     * Sends key type and index as a two-byte payload and appends the response to keyInfo.
     */
    public synchronized int getKeyInfo(byte keyType, byte keyIndex, ByteArrayOutputStream keyInfo) {
        if (!isConnected()) {
            return 9004;
        }

        byte[] data = new byte[2];
        data[0] = keyType;
        data[1] = keyIndex;

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_GET_KEY_INFO);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);

        byte[] resData = resp.getResponseData();
        if (resData != null && resData.length > 0)
            try {
                keyInfo.write(resData);
            } catch (IOException e) {
                LogUtils.e("", e);
            }

        return resp.getResultCode();
    }

    /**
     * Same framing and output as setParamData, sent with the replace command.
     */
    public synchronized int replaceParamData(DataModel.DataType dataTypeID, byte[] dataItem, ByteArrayOutputStream dataNotSet) {
        if (!isConnected()) {
            return 9004;
        }

        if (dataTypeID == null || dataItem == null || dataItem.length == 0 || dataNotSet == null) {
            return 9001;
        }

        byte[] cmdData = new byte[3 + dataItem.length];
        cmdData[0] = (byte) dataTypeID.toValue();
        byte dataTLVLenByte[] = new byte[2];
        Convert.shortToByteArray((short) dataItem.length, dataTLVLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(dataTLVLenByte, 0, cmdData, 1, 2);
        System.arraycopy(dataItem, 0, cmdData, 3, dataItem.length);

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PARAM_REPLACE_DATA);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), cmdData);
        CommandFrame resp = sendCommand(frame, 20000);

        byte[] resData = resp.getResponseData();
        if (resData != null && resData.length > 0) {
            try {
                dataNotSet.write(resData);
            } catch (IOException e) {
                LogUtils.e("", e);
            }
        }

        return resp.getResultCode();
    }

    /**
     * Writes a key described by KeyInfo plus its KCV, encrypted like writeTik when encryption is
     * on. It returns 6007 both when no link exists and on IPC links; the timeout is in seconds.
     */
    public synchronized int writeKey(KeyInfo keyInfo, KcvInfo kcvInfo, int timeout) {
        if (!isConnected()) {
            return 6007;
        }

        if (device != null && device.getCommType() == DeviceInfo.CommType.IPC) {
            return 6007;
        }

        if (keyInfo == null || kcvInfo == null || timeout < 0) {
            return 9001;
        }

        byte[] tmpKeyInfo = PacketUtils.keyInfoToBytes(keyInfo);
        byte[] tmpKcvInfo = PacketUtils.kcvInfoToBytes(kcvInfo);
        byte[] data = new byte[tmpKeyInfo.length + tmpKcvInfo.length];
        System.arraycopy(tmpKeyInfo, 0, data, 0, tmpKeyInfo.length);
        System.arraycopy(tmpKcvInfo, 0, data, tmpKeyInfo.length, tmpKcvInfo.length);

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_WRITE_KEY);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), encryptSendData(data));
        CommandFrame resp = sendCommand(frame, timeout * 1000);

        return resp.getResultCode();
    }

    /**
     * Looks up a PAN with a 2-byte length prefix; cardBinIndex receives the response only when the
     * result code is 0.
     */
    public int getCardBinIndex(byte[] pan, ByteArrayOutputStream cardBinIndex) {
        if (!isConnected()) {
            return 9004;
        }

        if (pan == null) {
            return 9001;
        }

        byte[] data = new byte[2 + pan.length];
        byte[] panLenByte = new byte[2];
        Convert.shortToByteArray((short) pan.length, panLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(panLenByte, 0, data, 0, 2);
        System.arraycopy(pan, 0, data, 2, pan.length);
        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PARAM_GET_CARD_BIN_INDEX);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);

        if (resp.getResponseData() != null && resp.getResultCode() == 0) {
            try {
                cardBinIndex.write(resp.getResponseData());
            } catch (IOException e) {
                LogUtils.e("", e);
            }
        }

        return resp.getResultCode();
    }

    /**
     * Reads parameters for a list of tags and appends the decoded TLVs to params without clearing
     * it. The tags are joined into a 1024-byte staging buffer, so their total size must stay
     * within 1024 bytes; a null or empty tag returns 9001.
     */
    public synchronized int getParamTlvs(DataModel.DataType dataTypeID, List<byte[]> tags, List<TLVDataObject> params) {
        if (!isConnected()) {
            return 9004;
        }

        if (dataTypeID == null || tags == null || tags.isEmpty() || params == null) {
            return 9001;
        }

        int totalTagLen = 0;
        byte[] format1 = new byte[1024];
        for (byte[] tag : tags) {
            if (tag == null || tag.length == 0) {
                return 9001;
            }
            System.arraycopy(tag, 0, format1, totalTagLen, tag.length);
            totalTagLen += tag.length;
        }

        byte[] format4 = new byte[totalTagLen];
        System.arraycopy(format1, 0, format4, 0, totalTagLen);
        byte[] cmdData = new byte[3 + totalTagLen];
        cmdData[0] = (byte) dataTypeID.toValue();
        byte tagsCodesLenByte[] = new byte[2];
        Convert.shortToByteArray((short) totalTagLen, tagsCodesLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(tagsCodesLenByte, 0, cmdData, 1, 2);
        System.arraycopy(format4, 0, cmdData, 3, totalTagLen);

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PARAM_GET_DATA);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), cmdData);
        CommandFrame resp = sendCommand(frame, 20000);
        byte[] resData = resp.getResponseData();
        // An empty response returns the result code and leaves params untouched.
        if (resData == null || resData.length == 0) {
            return resp.getResultCode();
        }

        LogUtils.i("getData rsp:" + Convert.bcdToStr(resData));
        // The first two response bytes are skipped, as in onGetDevParm, before the TLVs are
        // unpacked.
        byte[] format5 = new byte[resData.length - 2];
        System.arraycopy(resData, 2, format5, 0, resData.length - 2);
        params.addAll(TLVUtils.unpackTLVs(dataTypeID, format5));

        return resp.getResultCode();
    }

    /**
     * Encodes a list of TLVs as tag, length field from TLVUtils.calcLengthLen and value, then
     * sends them with the set-data command. Entries with no tag are skipped, while a tagged entry
     * with a null value aborts with 9001.
     */
    public synchronized int setParamList(DataModel.DataType dataTypeID, List<TLVDataObject> params, ByteArrayOutputStream dataNotSet) {
        if (!isConnected()) {
            return 9004;
        }
        if (dataTypeID == null || params == null || dataNotSet == null) {
            return 9001;
        }

        int paramCount = params.size();
        if (paramCount == 0) {
            return 9001;
        }

        int packSize = protocolHost.getPackSize();
        LogUtils.d("ecrProtocolHost.getPackSize()=" + packSize);
        // The buffer follows the host's pack size: a negative size gives 4096, up to 2048 gives
        // 1024, larger sizes give min(size, 4096); 1500 gives 1024, 3000 gives 3000 and 8000 gives
        // 4096.
        int buffLen = packSize < 0 ? 4096 : (packSize <= 2048 ? 1024 : Math.min(packSize, 4096));
        LogUtils.i("packSize:" + buffLen);
        byte[] buff = new byte[buffLen];

        int dateLen = 0;
        try {
            for (int i = 0; i < paramCount; i++) {
                TLVDataObject tlvData = params.get(i);
                if (tlvData == null || tlvData.getTag() == null || tlvData.getTag().length == 0) {
                    continue;
                }
                byte[] tag = tlvData.getTag();
                System.arraycopy(tag, 0, buff, dateLen, tag.length);
                dateLen += tag.length;
                LogUtils.d("tag.length=" + tag.length);

                byte[] value = tlvData.getValue();

                if (value == null) {
                    return 9001;
                }
                byte[] len = TLVUtils.calcLengthLen(value.length);
                LogUtils.d("len.length=" + len.length);
                System.arraycopy(len, 0, buff, dateLen, len.length);
                dateLen += len.length;

                System.arraycopy(value, 0, buff, dateLen, value.length);
                dateLen += value.length;
                LogUtils.d("value.length=" + value.length);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            return 9001;
        }

        LogUtils.d("dateLen=" + dateLen);
        byte[] data = new byte[dateLen];
        System.arraycopy(buff, 0, data, 0, dateLen);

        byte[] cmdData = new byte[3 + dateLen];
        cmdData[0] = (byte) dataTypeID.toValue();
        byte dataTLVLenByte[] = new byte[2];
        Convert.shortToByteArray((short) dateLen, dataTLVLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(dataTLVLenByte, 0, cmdData, 1, 2);
        System.arraycopy(data, 0, cmdData, 3, dateLen);

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PARAM_SET_DATA);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), cmdData);
        CommandFrame resp = sendCommand(frame, 20000);

        byte[] resData = resp.getResponseData();
        if (resData != null && resData.length > 0) {
            try {
                dataNotSet.write(resData);
            } catch (IOException e) {
                LogUtils.e("", e);
            }
        }

        return resp.getResultCode();
    }

    /**
     * Checks the arguments and then sends the file under fileName through downloadFileNamed.
     */
    @Deprecated
    public synchronized int downloadFileDeprecated(String filePath, String fileName, FileDownloadListener listener) {
        if (!isConnected()) {
            return 9004;
        }

        if (TextUtils.isEmpty(filePath) ||
                TextUtils.isEmpty(fileName) ||
                listener == null) {
            return 9001;
        }
        return downloadFileNamed(filePath, listener, fileName);
    }

    /**
     * The destination name is the last segment of the path.
     */
    public synchronized int downloadFile(String filePath, FileDownloadListener listener) {
        return downloadFromUri(Uri.fromFile(new File(filePath)), null, listener);
    }

    public synchronized int downloadFileNamed(String filePath, FileDownloadListener listener, String destinationFileName) {
        return downloadFromUri(Uri.fromFile(new File(filePath)), destinationFileName, listener);
    }

    /**
     * Sends a file or content URI to the device in chunks. The whole file is first read into
     * memory, so an empty or unreadable file returns 9007 before any packet is sent; only file and
     * content schemes are accepted.
     */
    public synchronized int downloadFromUri(Uri uri, String destinationFileName, FileDownloadListener listener) {
        if (!isConnected()) {
            return 9004;
        }

        if (uri == null || listener == null) {
            return 9001;
        }
        String scheme = uri.getScheme();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) && !ContentResolver.SCHEME_FILE.equals(scheme)) {
            LogUtils.d("Unsupported scheme " + scheme);
            return 9001;
        }
        if (destinationFileName == null) {
            destinationFileName = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(destinationFileName)) {
            return 9001;
        }
        // Names over 32 characters keep their last 32: a 40-character name keeps characters 8 to
        // 39, so the extension survives.
        if (destinationFileName.length() > 32) {
            destinationFileName = destinationFileName.substring(destinationFileName.length() - 32);
        }

        InputStream in = null;
        int fileLen = 0;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return 9007;
            }
            byte[] content = ByteUtils.readAllBytes(in);
            in.close();
            in = new ByteArrayInputStream(content);
            fileLen = content.length;
        } catch (FileNotFoundException e) {
            return 9007;
        } catch (SecurityException e) {
            LogUtils.d("Please grant permission of " + uri);
            return 9007;
        } catch (IOException e) {
            try {
                in.close();
            } catch (IOException ex) {
                LogUtils.d(ex.getMessage());
            }
        }

        if (fileLen == 0) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.d(e.getMessage());
                }
            }
            return 9007;
        }

        int packSize = protocolHost.getPackSize();
        LogUtils.d("ecrProtocolHost.getPackSize()=" + packSize);
        // Chunk size follows the pack size: up to 2048 gives 1024, up to 8192 gives min(size,
        // 4096), above that min(size, 16384) minus 16 header bytes minus the name length. A pack
        // size of 20000 with a 10-character name gives 16384 - 4 - 10 - 12 = 16358.
        int splitSize = packSize <= 2048 ? 1024
                : packSize <= 8192 ? Math.min(packSize, 4096)
                : Math.min(packSize, 16384) - 4 - destinationFileName.length() - 12;
        int sentLen = 0;
        while (true) {
            // Decided before sending: a 2500-byte file with 1024-byte chunks goes out at offsets
            // 0, 1024 and 2048, with lengths 1024, 1024 and 452, and only the third is last
            // because 2048 + 1024 >= 2500.
            boolean lastPacket = sentLen + splitSize >= fileLen;
            int contentLen = Math.min(splitSize, fileLen - sentLen);

            // Each packet is name length (2), name, total file length (4), offset (4), chunk
            // length (4) and the chunk, with all numbers big-endian.
            byte[] data = new byte[2 + (destinationFileName.length()) + 4 + 4 + 4 + contentLen];
            byte[] bNameLen = new byte[2];
            Convert.shortToByteArray((short) (destinationFileName.length()), bNameLen, 0, Convert.EEndian.BIG_ENDIAN);
            System.arraycopy(bNameLen, 0, data, 0, 2);
            System.arraycopy(destinationFileName.getBytes(), 0, data, 2, destinationFileName.length());
            // The cursor is a byte, which works because the name is at most 32 characters, so
            // header offsets stay below 2 + 32 + 12 = 46.
            byte next = (byte) (2 + (destinationFileName.length()));

            byte[] bFileLen = new byte[4];
            Convert.intToByteArray(fileLen, bFileLen, 0, Convert.EEndian.BIG_ENDIAN);
            System.arraycopy(bFileLen, 0, data, next, 4);
            next += 4;

            byte[] bSentLen = new byte[4];
            Convert.intToByteArray(sentLen, bSentLen, 0, Convert.EEndian.BIG_ENDIAN);
            System.arraycopy(bSentLen, 0, data, next, 4);
            next += 4;

            byte[] bContentLen = new byte[4];
            Convert.intToByteArray(contentLen, bContentLen, 0, Convert.EEndian.BIG_ENDIAN);
            System.arraycopy(bContentLen, 0, data, next, 4);
            next += 4;

            try {
                in.read(data, next, contentLen);
            } catch (IOException e) {
                try {
                    in.close();
                } catch (IOException ex) {
                    LogUtils.d(ex.getMessage());
                }
                return 7002;
            }

            CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_TMS_DOWNLOAD_FILE);
            CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
            // Each chunk waits up to 65 s; a non-zero result stops the transfer and is returned as
            // is.
            CommandFrame resp = sendCommand(frame, 1000 * 65);

            if (resp.getResultCode() != 0) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.d(e.getMessage());
                }
                return resp.getResultCode();
            }

            sentLen += contentLen;

            // Progress is reported after each accepted chunk with the bytes sent so far and the
            // total.
            listener.onDisplayStatus(sentLen, fileLen);
            if (lastPacket) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.d(e.getMessage());
                }
                return 0;
            }

            // Cancellation is checked only between chunks and never after the last one; a cancel
            // returns 0x7d8.
            boolean cancelled = listener.cancelDownload();
            if (cancelled) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.d(e.getMessage());
                }
                return 0x7d8;
            }
        }
    }

    /**
     * Runs the remote key-injection flow through an RkiController on the current link: connect to
     * the server, read the bind status, bind if needed, then download keys. IPC links are refused
     * with 6007, and every outcome is also posted to the listener.
     */
    public synchronized int initRki(String strRKIServerIP, String strSecurityToken, IRKIStatusListener listener) {
        if (!isConnected()) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(9004)));
            return 9004;
        }

        if (device != null && device.getCommType() == DeviceInfo.CommType.IPC) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(6007)));
            return 6007;
        }

        listener.onDisplayStatus(PacketUtils.buildStatusJson("RKI Init"));

        RkiController controller = new RkiController(context, listener).init(device, comm, protocolHost);
        // The two PEM names are passed to the controller along with the server address and token.
        int result = controller.connect(strRKIServerIP, strSecurityToken, new String[]{"rki_cfca.pem", "rki_paxca.pem"});
        if (result != 0) {
            return result;
        }

        ByteArrayOutputStream bindStatus = new ByteArrayOutputStream();
        result = controller.getBindStatus(bindStatus);
        if (result != 0) {
            return result;
        }

        // The bind status is read from the EF0001 TLV; an empty value returns 1414 after closing
        // the controller's connection.
        byte[] data = RkiController.extractTlv("EF0001", bindStatus);
        if (data == null || data.length == 0) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(1414) + "\n" +
                    ResponseCode.getRespCodeMsg(1408) +
                    " : 1414"));

            controller.disconnect();
            return 1414;
        }

        // A first status byte other than 3 makes the controller bind before keys are downloaded.
        if (data[0] != 3) {
            result = controller.bind();
            if (result != 0) {
                return result;
            }
        }

        // A 1417 result rebinds and downloads again, repeating until the download returns
        // something else or a rebind fails.
        while (true) {
            result = controller.downloadKey();
            if (result == 1417) {
                result = controller.rebind();
                if (result != 0) {
                    return result;
                }
            } else {
                break;
            }
        }

        if (result != 0) {
            return result;
        }
        // The controller's connection is closed here only on success; the early returns above do
        // not close it, except in the 1414 case.
        controller.disconnect();

        listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(0)));

        return 0;
    }

    /**
     * Same connect and bind-status steps as initRki, but instead of downloading it verifies the
     * keys. A first status byte of 0 returns 0 without verification; otherwise verifyKeys decides
     * the result and the connection is closed in both cases.
     */
    public synchronized int initRkiAndVerify(String strRKIServerIP, String strSecurityToken, IRKIStatusListener listener) {
        if (!isConnected()) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(9004)));
            return 9004;
        }

        if (device != null && device.getCommType() == DeviceInfo.CommType.IPC) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(6007)));
            return 6007;
        }

        listener.onDisplayStatus(PacketUtils.buildStatusJson("RKI Init"));

        RkiController controller = new RkiController(context, listener);
        controller.init(device, comm, protocolHost);
        int result = controller.connect(strRKIServerIP, strSecurityToken, new String[]{"rki_cfca.pem", "rki_paxca.pem"});
        if (result != 0) {
            return result;
        }

        ByteArrayOutputStream bindStatus = new ByteArrayOutputStream();
        result = controller.getBindStatus(bindStatus);
        if (result != 0) {
            return result;
        }

        byte[] data = RkiController.extractTlv("EF0001", bindStatus);
        if (data == null || data.length == 0) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(1414) + "\n" +
                    ResponseCode.getRespCodeMsg(1408) +
                    " : 1414"));

            controller.disconnect();
            return 1414;
        }

        if (data[0] == 0) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(0)));
            controller.disconnect();
            return 0;
        }

        result = controller.verifyKeys();
        if (result == 0) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(0)));
        }
        controller.disconnect();

        return result;
    }

    /**
     * Wraps the path as a file URI and delegates.
     */
    public synchronized int injectOfflineKeyFile(String offLineKeyPath, IRKIStatusListener listener) {
        return injectOfflineKey(Uri.fromFile(new File(offLineKeyPath)), listener);
    }

    /**
     * Injects a key file from a URI through RkiController. The file must be between 1 and 5000
     * bytes: empty gives 1433 and larger gives 1434, each with a status message, and IPC links are
     * refused with 6007.
     */
    public synchronized int injectOfflineKey(Uri uri, IRKIStatusListener listener) {
        if (!isConnected()) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(9004)));
            return 9004;
        }

        if (device != null && device.getCommType() == DeviceInfo.CommType.IPC) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(6007)));
            return 6007;
        }

        listener.onDisplayStatus(PacketUtils.buildStatusJson("Inject offline key file"));
        InputStream in = null;
        int fileLen = 0;

        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(9007)));
                return 9007;
            }
            byte[] content = ByteUtils.readAllBytes(in);
            in.close();
            in = new ByteArrayInputStream(content);
            fileLen = content.length;
        } catch (FileNotFoundException e) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(9007) + "\n" +
                    ResponseCode.getRespCodeMsg(1432) + " : 9007"));
            return 9007;
        } catch (SecurityException e) {
            LogUtils.d("Please grant permission of " + uri.toString());
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(9007)));
            return 9007;
        } catch (IOException e) {
            try {
                in.close();
            } catch (IOException ex) {
                LogUtils.d(ex.getMessage());
            }
        }

        if (fileLen == 0) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(1433) + "\n" +
                    ResponseCode.getRespCodeMsg(1432) + " : 1433"));
            return 1433;
        }

        if (fileLen > 5000) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(1434) + "\n" +
                    ResponseCode.getRespCodeMsg(1432) + " : 1434"));
            return 1434;
        }

        byte[] keyData;
        try {
            // The content was already buffered above, so this reads it back from the in-memory
            // stream.
            keyData = ByteUtils.readAllBytes(in);
        } catch (IOException e) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(1433)));
            return 1433;
        }

        RkiController controller = new RkiController(context, listener);
        controller.init(device, comm, protocolHost);
        int result = controller.injectOfflineKey(keyData);
        if (result == 0) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(0)));
        }

        return result;
    }

    /**
     * Reads the device's current RKI identity into the given buffer through RkiController; IPC
     * links are refused with 6007.
     */
    public synchronized int getRkiCert(StringBuffer strCurRKIID, IRKIStatusListener listener) {
        if (!isConnected()) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(9004)));
            return 9004;
        }

        if (device != null && device.getCommType() == DeviceInfo.CommType.IPC) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(6007)));
            return 6007;
        }

        listener.onDisplayStatus(PacketUtils.buildStatusJson("get RKI cert"));
        RkiController controller = new RkiController(context, listener);
        controller.init(device, comm, protocolHost);
        int result = controller.getCertList(strCurRKIID);

        if (result != 0) {
            return result;
        }

        listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(0)));

        return 0;
    }

    /**
     * Asks the device to run an app class with a request string and writes the response data into
     * responseString, whatever the result code. The timeout is in seconds.
     */
    public synchronized int runThirdPartyApp(String appClass, String requestString, int timeoutSec, ByteArrayOutputStream responseString) {
        if (!isConnected()) {
            return 9004;
        }

        if (TextUtils.isEmpty(appClass)) {
            return 9001;
        }

        if (TextUtils.isEmpty(requestString)) {
            return 9001;
        }

        // Layout: class name length (2), class name, request length (4) and request, with lengths
        // big-endian; "App" with "x=1" gives {0,3,'A','p','p',0,0,0,3,'x','=','1'}.
        byte[] requestStringLenByte = new byte[2];
        Convert.shortToByteArray((short) appClass.length(), requestStringLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        byte[] appClassByte = appClass.getBytes();
        byte[] tempRequestStringLenByte = new byte[4];
        Convert.intToByteArray(requestString.length(), tempRequestStringLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        byte[] tempRequestStringByte = requestString.getBytes();
        byte[] data = new byte[appClassByte.length + 2 + 4 + tempRequestStringByte.length];
        System.arraycopy(requestStringLenByte, 0, data, 0, 2);
        System.arraycopy(appClassByte, 0, data, 2, appClassByte.length);
        System.arraycopy(tempRequestStringLenByte, 0, data, appClassByte.length + 2, 4);
        System.arraycopy(tempRequestStringByte, 0, data, appClassByte.length + 4 + 2, tempRequestStringByte.length);

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_RUN_THIRD_PARTY_APP_EVENT);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, timeoutSec * 1000);

        try {
            responseString.write(resp.getResponseData());
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return resp.getResultCode();
    }


    /**
     * Sends the protocol type as a one-byte payload with a 20 s wait.
     */
    public synchronized int switchCommMode(DataModel.ProtocolType commMode) {
        if (!isConnected()) {
            return 9004;
        }

        if (commMode == null) {
            return 9001;
        }

        byte[] data = new byte[1];
        data[0] = (byte) commMode.toValue();
        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_SWITCH_COMM_MODE);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    /**
     * Routes a frame over the IPC client or through TimeoutSender on comm; it reads device without
     * a null check, so every caller tests isConnected first.
     */
    private CommandFrame sendCommand(CommandFrame request, int timeout) {
        if (device.getCommType() == DeviceInfo.CommType.IPC) {
            return EasyLinkClient.getInstance(context).sendFrame(request, timeout);
        } else {
            return TimeoutSender.sendCommand(this.comm, this.protocolHost, request, timeout);
        }
    }

    /**
     * Shows a UI page on the device. The packet is a 4-byte length of everything after it, then
     * the type length, the type, a 2-byte timeout, and then for each item a name length, the name,
     * a text length and the text. The result code is returned; no response data is read.
     */
    public synchronized int showPage(String packetType, int timeout, List<ShowPageInfo> items) {
        if (!isConnected()) {
            return 9004;
        }

        if ((TextUtils.isEmpty(packetType)) || timeout < 0) {
            return 9001;
        }

        int packetLen = 4 + 1 + packetType.getBytes().length + 2;
        int dataNum = items.size();
        // With no items a single empty item is sent as two zero length bytes, and the length
        // pre-count includes those two bytes.
        packetLen += dataNum == 0 ? 2 : 0;

        for (int i = 0; i < dataNum; i++) {
            ShowPageInfo item = items.get(i);
            packetLen += TextUtils.isEmpty(item.getWidgetName()) ? 1 : (1 + item.getWidgetName().getBytes().length);
            packetLen += TextUtils.isEmpty(item.getText()) ? 1 : (1 + item.getText().getBytes().length);
        }

        byte[] data = new byte[packetLen];
        int index = 0;
        byte[] packetLenByte = new byte[4];
        // The header excludes its own 4 bytes: type "A" with no items gives packetLen 4 + 1 + 1 +
        // 2 + 2 = 10 and a header value of 6.
        Convert.intToByteArray(packetLen - 4, packetLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(packetLenByte, 0, data, index, 4);
        index += 4;
        byte packetTypeLen = (byte) packetType.getBytes().length;
        data[index] = packetTypeLen;
        index += 1;
        System.arraycopy(packetType.getBytes(), 0, data, index, packetType.getBytes().length);
        index += packetType.getBytes().length;

        byte[] timeoutByte = new byte[4];
        Convert.intToByteArray(timeout, timeoutByte, 0, Convert.EEndian.BIG_ENDIAN);
        // Only the low two bytes of the big-endian timeout are sent, so 30 becomes 0x00 0x1E and
        // values above 65535 wrap.
        System.arraycopy(timeoutByte, 2, data, index, 2);
        index += 2;

        if (dataNum == 0) {
            data[index] = 0;
            index += 1;
            data[index] = 0;
            index += 1;
        }

        for (int i = 0; i < dataNum; i++) {
            ShowPageInfo item = items.get(i);
            int widthNameLen = TextUtils.isEmpty(item.getWidgetName()) ? 0 : item.getWidgetName().getBytes().length;
            int textLen = TextUtils.isEmpty(item.getText()) ? 0 : item.getText().getBytes().length;

            data[index] = (byte) widthNameLen;
            index += 1;
            if (widthNameLen > 0) {
                System.arraycopy(item.getWidgetName().getBytes(), 0, data, index, widthNameLen);
                index += widthNameLen;
            }

            data[index] = (byte) textLen;
            index += 1;
            if (textLen > 0) {
                System.arraycopy(item.getText().getBytes(), 0, data, index, textLen);
                index += textLen;
            }
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_UI_SHOW_PAGE);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        // The device gets 5 extra seconds to answer, so a 30 s page waits 35 s.
        CommandFrame resp = sendCommand(frame, (timeout + 5) * 1000);

        return resp.getResultCode();
    }

    /**
     * Same page layout as showPage plus a flags byte and a heading background colour byte after
     * the timeout, sent with the newer show-page command. On success the response fills result.
     */
    public synchronized int showPageNew(String packetType, int timeout, int flags, int backColOfHeading, List<ShowPageInfo> items, UIRespInfo result) {
        LogUtils.d("showPage: isConnected:" + isConnected());
        if (!isConnected()) {
            return 9004;
        }

        if ((TextUtils.isEmpty(packetType)) || timeout < 0 || result == null) {
            return 9001;
        }

        int packetLen = 4 + 1 + packetType.getBytes().length + 2 + 1 + 1;
        int dataNum = items.size();
        packetLen += dataNum == 0 ? 2 : 0;

        for (int i = 0; i < dataNum; i++) {
            ShowPageInfo item = items.get(i);
            packetLen += TextUtils.isEmpty(item.getWidgetName()) ? 1 : (1 + item.getWidgetName().getBytes().length);
            packetLen += TextUtils.isEmpty(item.getText()) ? 1 : (1 + item.getText().getBytes().length);
        }

        byte[] data = new byte[packetLen];
        int index = 0;
        byte[] packetLenByte = new byte[4];
        Convert.intToByteArray(packetLen - 4, packetLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(packetLenByte, 0, data, index, 4);
        index += 4;
        byte packetTypeLen = (byte) packetType.getBytes().length;
        data[index] = packetTypeLen;
        index += 1;
        System.arraycopy(packetType.getBytes(), 0, data, index, packetType.getBytes().length);
        index += packetType.getBytes().length;

        byte[] timeoutByte = new byte[4];
        Convert.intToByteArray(timeout, timeoutByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(timeoutByte, 2, data, index, 2);
        index += 2;
        data[index] = (byte) flags;

        index += 1;
        data[index] = (byte) backColOfHeading;

        index += 1;

        if (dataNum == 0) {
            data[index] = 0;
            index += 1;
            data[index] = 0;
            index += 1;
        }

        for (int i = 0; i < dataNum; i++) {
            ShowPageInfo item = items.get(i);
            int widthNameLen = TextUtils.isEmpty(item.getWidgetName()) ? 0 : item.getWidgetName().getBytes().length;
            int textLen = TextUtils.isEmpty(item.getText()) ? 0 : item.getText().getBytes().length;

            data[index] = (byte) widthNameLen;
            index += 1;
            if (widthNameLen > 0) {
                System.arraycopy(item.getWidgetName().getBytes(), 0, data, index, widthNameLen);
                index += widthNameLen;
            }

            data[index] = (byte) textLen;
            index += 1;
            if (textLen > 0) {
                System.arraycopy(item.getText().getBytes(), 0, data, index, textLen);
                index += textLen;
            }
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_UI_SHOW_PAGE_NEW);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, (timeout + 5) * 1000);

        LogUtils.d("showPage: dataRecv:" + resp.getResultCode());

        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        byte[] dataRecv = resp.getResponseData();
        // Response byte 0 becomes the action type and everything from byte 3 on becomes the action
        // data; bytes 1 and 2 are skipped, and fewer than 3 bytes leaves result unchanged.
        if (dataRecv != null && dataRecv.length >= 3) {
            result.setType(ByteUtils.toUiActionType(dataRecv[0]));
            byte[] userData = new byte[dataRecv.length - 3];
            System.arraycopy(dataRecv, 3, userData, 0, dataRecv.length - 3);
            result.setActionData(userData);
        }

        return 0;
    }

    /**
     * Same packet as showPage, but on result 0 it fills result from the response as showPageNew
     * does.
     */
    public synchronized int showPageWithResponse(String packetType, int timeout, List<ShowPageInfo> items, UIRespInfo result) {
        LogUtils.d("showPage: isConnected:" + isConnected());
        if (!isConnected()) {
            return 9004;
        }

        if ((TextUtils.isEmpty(packetType)) || timeout < 0 || result == null) {
            return 9001;
        }

        int packetLen = 4 + 1 + packetType.getBytes().length + 2;
        int dataNum = items.size();
        packetLen += dataNum == 0 ? 2 : 0;

        for (int i = 0; i < dataNum; i++) {
            ShowPageInfo item = items.get(i);
            packetLen += TextUtils.isEmpty(item.getWidgetName()) ? 1 : (1 + item.getWidgetName().getBytes().length);
            packetLen += TextUtils.isEmpty(item.getText()) ? 1 : (1 + item.getText().getBytes().length);
        }

        byte[] data = new byte[packetLen];
        int index = 0;
        byte[] packetLenByte = new byte[4];
        Convert.intToByteArray(packetLen - 4, packetLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(packetLenByte, 0, data, index, 4);
        index += 4;
        byte packetTypeLen = (byte) packetType.getBytes().length;
        data[index] = packetTypeLen;
        index += 1;
        System.arraycopy(packetType.getBytes(), 0, data, index, packetType.getBytes().length);
        index += packetType.getBytes().length;

        byte[] timeoutByte = new byte[4];
        Convert.intToByteArray(timeout, timeoutByte, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(timeoutByte, 2, data, index, 2);
        index += 2;

        if (dataNum == 0) {
            data[index] = 0;
            index += 1;
            data[index] = 0;
            index += 1;
        }

        for (int i = 0; i < dataNum; i++) {
            ShowPageInfo item = items.get(i);
            int widthNameLen = TextUtils.isEmpty(item.getWidgetName()) ? 0 : item.getWidgetName().getBytes().length;
            int textLen = TextUtils.isEmpty(item.getText()) ? 0 : item.getText().getBytes().length;

            data[index] = (byte) widthNameLen;
            index += 1;
            if (widthNameLen > 0) {
                System.arraycopy(item.getWidgetName().getBytes(), 0, data, index, widthNameLen);
                index += widthNameLen;
            }

            data[index] = (byte) textLen;
            index += 1;
            if (textLen > 0) {
                System.arraycopy(item.getText().getBytes(), 0, data, index, textLen);
                index += textLen;
            }
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_UI_SHOW_PAGE);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, (timeout + 5) * 1000);

        LogUtils.d("showPage: dataRecv:" + resp.getResultCode());

        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        byte[] dataRecv = resp.getResponseData();
        if (dataRecv != null && dataRecv.length >= 3) {
            result.setType(ByteUtils.toUiActionType(dataRecv[0]));
            byte[] userData = new byte[dataRecv.length - 3];
            System.arraycopy(dataRecv, 3, userData, 0, dataRecv.length - 3);
            result.setActionData(userData);
        }

        return 0;
    }

    /**
     * Requests a random session key under a key-encryption key. Types above 4, and type 3, are
     * rejected, as are non-positive lengths or timeouts; the timeout is in seconds.
     */
    public synchronized int getSessionKey(int sessionKeyType, byte kekCode, byte encSessionKeyLen, byte kcvLen, int sessionKeyMode, int timeout, EncryptedSessionKey encryptedSessionKey) {
        if (!isConnected()) {
            return 9004;
        }

        if (sessionKeyType > 4 || sessionKeyType == 3 || encSessionKeyLen <= 0 || kcvLen <= 0 || timeout <= 0 || encryptedSessionKey == null) {
            return 9001;
        }

        // Payload: type, KEK code, encrypted key length, KCV length, mode, one byte each.
        byte[] data = new byte[5];
        int index = 0;
        data[index] = (byte) sessionKeyType;
        index += 1;
        data[index] = kekCode;
        index += 1;
        data[index] = encSessionKeyLen;
        index += 1;
        data[index] = kcvLen;
        index += 1;
        data[index] = (byte) sessionKeyMode;

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_GET_RANDOM_SESSION_KEY);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        LogUtils.d("get session key:" + Convert.bcdToStr(data));
        CommandFrame resp = sendCommand(frame, timeout * 1000);

        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        byte[] dataRecv = resp.getResponseData();
        // A successful response shorter than 2 bytes returns 0 and leaves encryptedSessionKey
        // unset.
        if (dataRecv == null || dataRecv.length < 2) {
            return 0;
        }

        index = 0;
        byte[] encKeyLenByte = new byte[2];
        System.arraycopy(dataRecv, 0, encKeyLenByte, 0, 2);
        // Response: key length (2, big-endian) and key, then an optional KCV length byte and KCV,
        // then an optional KSN length byte and KSN; each optional part is read only when bytes
        // remain.
        short encKeyLen = Convert.shortFromByteArray(encKeyLenByte, 0, Convert.EEndian.BIG_ENDIAN);
        byte[] encKey = new byte[encKeyLen];
        System.arraycopy(dataRecv, 2, encKey, 0, encKeyLen);
        encryptedSessionKey.setSessionKey(encKey);
        index += 2 + encKeyLen;

        dataRecv = resp.getResponseData();
        if (dataRecv.length > index) {
            byte kcvLenRes = dataRecv[index];
            index += 1;
            byte[] kcv = new byte[kcvLenRes];
            System.arraycopy(dataRecv, index, kcv, 0, kcvLenRes);
            index += kcvLenRes;
            encryptedSessionKey.setKcv(kcv);

            dataRecv = resp.getResponseData();
            if (dataRecv.length > index) {
                byte ksnLen = dataRecv[index];
                index += 1;
                byte[] ksn = new byte[ksnLen];
                System.arraycopy(dataRecv, index, ksn, 0, ksnLen);
                encryptedSessionKey.setKsn(ksn);
            }
        }

        return 0;
    }

    /**
     * Same validation and layout as writeTik, but the key is sent as given with the encrypted-TIK
     * command, with no session-key encryption and no IPC refusal.
     */
    public synchronized int writeEncryptedTik(byte keyCode, byte stationID, byte[] key, byte[] ksn, KcvInfo kcvInfo, int timeout) {
        if (!isConnected()) {
            return 9004;
        }

        if ((stationID != 0 && stationID != 1) || key == null || ksn == null || ksn.length != 10 || keyCode < 1 || keyCode > 40 || timeout < 0) {
            return 9001;
        }

        byte[] kcv = PacketUtils.kcvInfoToBytes(kcvInfo);
        byte[] data = new byte[3 + key.length + 10 + kcv.length];
        data[0] = keyCode;
        data[1] = stationID;
        data[2] = (byte) (key.length);
        System.arraycopy(key, 0, data, 3, key.length);
        System.arraycopy(ksn, 0, data, 3 + key.length, 10);
        System.arraycopy(kcv, 0, data, 3 + key.length + 10, kcv.length);

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_WRITE_ENCRYPTED_TIK);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        LogUtils.d("write enc tik:" + Convert.bcdToStr(data));
        CommandFrame resp = sendCommand(frame, timeout * 1000);

        return resp.getResultCode();
    }

    /**
     * Sends the detect mode byte and parses card details into cardInfo only when the response has
     * more than 3 bytes.
     */
    public int detectPicc(EDetectMode detectMode, PiccCardInfo cardInfo) {
        if (!isConnected()) {
            return 9004;
        }

        if (detectMode == null || cardInfo == null) {
            return 9001;
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PICC_DETECT);
        byte[] data = {detectMode.getDetectMode()};
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);
        if (resp.getResponseData() != null && resp.getResponseData().length > 3) {
            PacketUtils.parsePiccResponse(resp.getResponseData(), cardInfo);
        }

        return resp.getResultCode();
    }

    /**
     * Sends the remove mode byte and its parameter byte.
     */
    public int removePicc(EPiccRemoveMode removeMode, byte removeParam) {
        if (!isConnected()) {
            return 9004;
        }

        if (removeMode == null) {
            return 9001;
        }

        byte[] data = {removeMode.getRemoveMode(), removeParam};
        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PICC_REMOVE);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    /**
     * Layout: key type, block number, key length, key, serial length, serial; a 6-byte key and a
     * 4-byte serial give 14 bytes.
     */
    public int authorizeM1(EM1KeyType keyType, byte blockNo, byte[] keyData, byte[] cardSerial) {
        if (!isConnected()) {
            return 9004;
        }

        if (keyType == null || keyData == null || keyData.length == 0 || cardSerial == null || cardSerial.length == 0) {
            return 9001;
        }

        byte[] data = new byte[4 + keyData.length + cardSerial.length];
        data[0] = keyType.getM1KeyType();
        data[1] = blockNo;
        data[2] = (byte) keyData.length;
        System.arraycopy(keyData, 0, data, 3, keyData.length);
        data[3 + keyData.length] = (byte) cardSerial.length;
        System.arraycopy(cardSerial, 0, data, 4 + keyData.length, cardSerial.length);

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PICC_M1_AUTHORITY);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    /**
     * Reads one M1 block into blockData, which needs room for at least 16 bytes. The response
     * begins with a length byte followed by the data.
     */
    public int readM1Block(byte blockNo, byte[] blockData) {
        if (!isConnected()) {
            return 9004;
        }

        if (blockData == null || blockData.length < 16) {
            return 9001;
        }

        byte[] data = {blockNo};
        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PICC_M1_READBLOCK);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);
        if (resp.getResponseData() != null && resp.getResponseData().length >= 16) {
            // A response longer than the buffer plus its length byte returns 9505 and copies
            // nothing.
            if (resp.getResponseData().length - 1 > blockData.length) {
                return 9505;
            }
            LogUtils.i("piccM1ReadBlock, recv len:" + (int) resp.getResponseData()[0]);
            System.arraycopy(resp.getResponseData(), 1, blockData, 0, resp.getResponseData()[0]);
        }

        return resp.getResultCode();
    }

    /**
     * Layout: operation type, block number, value length, value, target block number.
     */
    public int operateM1(EM1OperateType operateType, byte blockNo, byte[] value, byte targetBlockNo) {
        if (!isConnected()) {
            return 9004;
        }

        if (operateType == null || value == null || value.length == 0) {
            return 9001;
        }

        byte[] data = new byte[4 + value.length];
        data[0] = operateType.getOperateType();
        data[1] = blockNo;
        data[2] = (byte) value.length;
        System.arraycopy(value, 0, data, 3, value.length);
        data[3 + value.length] = targetBlockNo;

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PICC_M1_OPERATE);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    /**
     * Sends the LED index and its status byte.
     */
    public int setPiccLed(byte ledIndex, ELedStatus ledStatus) {
        if (!isConnected()) {
            return 9004;
        }

        if (ledStatus == null) {
            return 9001;
        }

        byte[] data = {ledIndex, ledStatus.getLedStatus()};
        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PICC_LIGHT);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    /**
     * Exchanges a contactless APDU: the request and the response both carry a 4-byte big-endian
     * length before the data. A reply longer than apduRecv's buffer returns 9505 without copying.
     */
    public int piccCmdExchange(PiccApduSend apduSend, PiccApduRecv apduRecv) {
        if (!isConnected()) {
            return 9004;
        }

        if (apduSend == null || apduSend.getSendLen() == 0 || apduRecv == null) {
            return 9001;
        }

        byte[] data = new byte[4 + apduSend.getSendLen()];
        System.arraycopy(Convert.intToByteArray(apduSend.getSendLen(), Convert.EEndian.BIG_ENDIAN), 0, data, 0, 4);
        System.arraycopy(apduSend.getSendData(), 0, data, 4, apduSend.getSendLen());

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PICC_CMD_EXCHANGE);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);
        if (resp.getResponseData() != null && resp.getResponseData().length >= 4) {
            byte[] recvLenByte = new byte[4];
            System.arraycopy(resp.getResponseData(), 0, recvLenByte, 0, 4);
            int recvLen = Convert.intFromByteArray(recvLenByte, 0, Convert.EEndian.BIG_ENDIAN);
            LogUtils.i("recvDataLen:" + recvLen);
            if (recvLen > apduRecv.getRecvData().length) {
                return 9505;
            }
            apduRecv.setRecvLen(recvLen);
            System.arraycopy(resp.getResponseData(), 4, apduRecv.getRecvData(), 0, recvLen);
        }

        return resp.getResultCode();
    }

    /**
     * Reads all three tracks from one response and fills them only when the result is 0.
     */
    public int readMagTrack(TrackData track1, TrackData track2, TrackData track3) {
        if (!isConnected()) {
            return 9004;
        }

        if (track1 == null || track2 == null || track3 == null) {
            return 9001;
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_MAG_READ);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), null);
        CommandFrame resp = sendCommand(frame, 20000);
        if (resp.getResponseData() != null && resp.getResultCode() == 0) {
            // each track: status byte, length byte, track data
            track1.setStatus(resp.getResponseData()[0]);
            byte track1Len = resp.getResponseData()[1];
            byte[] track1Data = new byte[track1Len];
            System.arraycopy(resp.getResponseData(), 2, track1Data, 0, track1Len);
            track1.setTrackData(track1Data);

            // Offsets follow the first track's length: with 10 bytes on track 1, track 2's status
            // is at 12, its length at 13 and its data from 14, and track 3 starts right after
            // track 2's data.
            track2.setStatus(resp.getResponseData()[track1Len + 2]);
            int index = track1Len + 4;
            byte track2Len = resp.getResponseData()[track1Len + 3];
            LogUtils.i("track2Len:" + (int) track2Len);
            byte[] track2Data = new byte[track2Len];
            System.arraycopy(resp.getResponseData(), index, track2Data, 0, track2Len);
            index += track2Len;
            track2.setTrackData(track2Data);

            track3.setStatus(resp.getResponseData()[index]);
            byte track3Len = resp.getResponseData()[index + 1];
            byte[] track3Data = new byte[track3Len];
            System.arraycopy(resp.getResponseData(), index + 2, track3Data, 0, track3Len);
            track3.setTrackData(track3Data);
        }

        return resp.getResultCode();
    }

    /**
     * Same reader type check and one-byte payload as openIcc, with the close command.
     */
    public int closeIcc(byte icReaderType) {
        if (!isConnected()) {
            return 9004;
        }

        if (icReaderType > 7) {
            return 9001;
        }

        byte[] data = {icReaderType};
        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_ICC_CLOSE);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }

    /**
     * Powers up a contact card. Voltage mode must be 0 to 2 and the three flags 0 or 1, and the
     * ATR buffer must hold at least 34 bytes. On result 0 the first response byte is the ATR
     * length and that many bytes are copied into atr.
     */
    public int initIcc(byte icReaderType, byte voltageMode, byte ppsFlag, byte speedFlag, byte specFlag, byte[] atr) {
        if (!isConnected()) {
            return 9004;
        }

        if (icReaderType > 7) {
            return 9001;
        }

        if (voltageMode < 0 || voltageMode > 2 || ppsFlag < 0 || ppsFlag > 1 || speedFlag < 0 || speedFlag > 1
                || specFlag < 0 || specFlag > 1 || atr == null || atr.length < 34) {
            return 9001;
        }

        byte[] data = {icReaderType, voltageMode, ppsFlag, speedFlag, specFlag};
        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_ICC_INIT);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);
        if (resp.getResponseData() != null && resp.getResultCode() == 0) {
            byte atrLen = resp.getResponseData()[0];
            System.arraycopy(resp.getResponseData(), 1, atr, 0, atrLen);
        }

        return resp.getResultCode();
    }

    /**
     * Sends a contact APDU and fills apduResp on result 0.
     */
    public int iccCmdExchange(byte icReaderType, byte exchangeMode, ApduReq apduReq, ApduResp apduResp) {
        if (!isConnected()) {
            return 9004;
        }

        if (icReaderType > 7) {
            return 9001;
        }

        // Request layout: reader type, mode, 4 command bytes, Lc (4, big-endian), data, Le (4,
        // big-endian), for 14 bytes plus the data; 5 data bytes give 19.
        byte[] data = new byte[14 + apduReq.getData().length];
        data[0] = icReaderType;
        data[1] = exchangeMode;
        System.arraycopy(apduReq.getCmd(), 0, data, 2, 4);
        Convert.intToByteArray(apduReq.getLc(), data, 6, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(apduReq.getData(), 0, data, 10, apduReq.getData().length);
        int index = 10 + apduReq.getData().length;
        Convert.intToByteArray(apduReq.getLe(), data, index, Convert.EEndian.BIG_ENDIAN);

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_ICC_EXCHANGE);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), data);
        CommandFrame resp = sendCommand(frame, 20000);
        if (resp.getResponseData() != null && resp.getResultCode() == 0) {
            LogUtils.d("iccCmdExchange resp data:" + Convert.bcdToStr(resp.getResponseData()));
            LogUtils.d("iccCmdExchange resp data len :" + resp.getResponseData().length);
            byte[] recvLenByte = new byte[4];
            // Response layout: 4-byte big-endian data length, data, then the two status bytes read
            // as SWA and SWB.
            System.arraycopy(resp.getResponseData(), 0, recvLenByte, 0, 4);
            int recvLen = Convert.intFromByteArray(recvLenByte, 0, Convert.EEndian.BIG_ENDIAN);
            LogUtils.i("recvDataLen:" + recvLen);
            apduResp.setLen(recvLen);
            byte[] recvData = new byte[recvLen];
            System.arraycopy(resp.getResponseData(), 4, recvData, 0, recvLen);
            apduResp.setData(recvData);
            apduResp.setSwa(resp.getResponseData()[recvLen + 4]);
            apduResp.setSwb(resp.getResponseData()[recvLen + 5]);
        }

        return resp.getResultCode();
    }

    /**
     * Installs the callback, clears its caches and, when a link exists, runs the sync loop on a
     * new thread and returns 0 at once; results arrive only as listener statuses. Without a link
     * it returns 9004 after the callback has been installed and cleared.
     */
    public int syncAndProcess(String taskParam, int taskFlag, ISyncAndProcessListener listener) {
        syncListener = listener;
        smartLanding = SmartLandingApi.getInstance(context);
        smartLanding.setCallback(smartLandingCallback);
        // Clearing first makes onGetDevParm fetch fresh device parameters for this run.
        smartLandingCallback.onGetDevParm("clear");
        if (!isConnected()) {
            listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(9004)));
            return 9004;
        }

        new Thread(new Runnable() {
            @Override
            @RequiresApi(api = 24)
            public void run() {
                listener.onDisplayStatus(PacketUtils.buildStatusJson("Sync Task"));
                int syncTask = smartLanding.syncTask(taskParam, taskFlag, "");
                // A sync result of 5 ends the run with the 1657 message and processes nothing.
                if (syncTask == 5) {
                    listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(1657)));
                    return;
                }
                LogUtils.d("SmartLanding Sync&Process. Sync result: " + syncTask);
                // Each positive sync result is processed, then sync runs again; the loop ends on a
                // result of 0 or less or when the listener asks to abort.
                for (; syncTask > 0 && !listener.abort(); syncTask = smartLanding.syncTask(taskParam, taskFlag, "")) {
                    // A negative process result maps the library error code to a response code
                    // message and ends the thread.
                    if (smartLanding.processTask(taskParam, taskFlag, "") < 0) {
                        int errorCode = smartLanding.getErrorCode();
                        LogUtils.e("SmartLanding Sync&Process. Process task error: "
                                + SmartLandingResponseCode.getResponseCode(errorCode));
                        listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(SmartLandingResponseCode.getResponseCode(errorCode))));
                        return;
                    }
                    LogUtils.d("SmartLanding Sync&Process. Process task: " + syncTask + "; Success");
                    listener.onDisplayStatus(PacketUtils.buildStatusJson("Process Finish"));
                }
                if (listener.abort()) {
                    LogUtils.d("SmartLanding Sync&Process. User Cancel");
                    listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(1699)));
                    return;
                }
                // A final sync result of 0 means complete; any other non-positive result is
                // reported through the library's error code.
                if (syncTask == 0) {
                    listener.onDisplayStatus(PacketUtils.buildStatusJson("Sync&Process Complete"));
                    return;
                }
                int errorCode = smartLanding.getErrorCode();
                LogUtils.e("SmartLanding Sync&Process. Sync task error: "
                        + SmartLandingResponseCode.getResponseCode(errorCode));
                listener.onDisplayStatus(PacketUtils.buildStatusJson(ResponseCode.getRespCodeMsg(SmartLandingResponseCode.getResponseCode(errorCode))));
            }
        }).start();

        return 0;
    }

    /**
     * Sends the Luhn check command with no payload and a 20 s wait.
     */
    public synchronized int checkCardLuhn() {
        if (!isConnected()) {
            return 9004;
        }

        CommandRegistry d = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_PARAM_CHECK_CARD_LUHN);
        CommandFrame frame = new CommandFrame(d.getCmdClass(), d.getCmdCode(), null);
        CommandFrame resp = sendCommand(frame, 20000);

        return resp.getResultCode();
    }
}
