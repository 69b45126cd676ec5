package com.bbpos.bbdevice;

import android.media.AudioManager;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
final class EmvSwipeController {
    static EmvSwipeController2.EmvListener listener;
    static byte[] pendingData;
    private static byte[] pendingData2;
    static double amount;
    private static CommandGate commandQueue;
    private static byte[] dataBuffer;
    static List<byte[]> apduQueue;
    static Hashtable<Integer, String[]> aidTable;

    private ClassLoader classLoader;
    private static AudioReceiver audioController;
    private static AudioCommandSender commLink;
    private static DeviceEventReceiver audioReceiver;
    static BbDeviceController deviceController;
    private static EmvSwipeController2.TransactionType2 transactionType;
    static boolean isExternalMode = false;
    static boolean audioRouted;
    static boolean audioKeepAlive = false;
    // Shared lock object for the static state, which is shared by every instance.
    static final Object lock = new Object();
    static boolean aidLoaded = false;
    static byte[] encodedLabel = { 0x43, 0x42, 0x2F, 0x4E, 0x6F, 0x50, 0x61 };
    static boolean awaitingReply = false;
    private static boolean audioBusy;
    private static boolean cardPending;
    private static boolean amountPending;
    private static int commandCursor;
    // Holds -1 until an APDU count has been assigned.
    private static int apduCount = -1;
    private static String amountText = "0", cashbackAmount = "0", currencyCode = "";
    private static Hashtable<Integer, String> batchResults;
    private static Handler handler;
    // Starts at NONE, which makes every guarded start method report COMM_LINK_UNINITIALIZED until
    // a connection is set.
    private EmvSwipeController2.ConnectionType connectionState = EmvSwipeController2.ConnectionType.NONE;

    private CommandProcessor commandProcessor;

    // These callbacks are posted to the handler, so listener methods run on the handler's thread
    // and not on the thread that delivered the result.
    void notifyIntegrityCheckResult(boolean isSuccess) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnIntegrityCheckResult] isSuccess : " + isSuccess);
        handler.post(() -> notifyCardReadStatus(isSuccess));
    }

    void notifyInjectMasterKeyResult(boolean isSuccess, Hashtable<String, String> data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnInjectMasterKeyResult] isSuccess : " + isSuccess + ", data : " + data);
        handler.post(() -> notifyEncryptResult2(isSuccess, data));
    }

    void notifyRequestOnlineProcess(final String tlv) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestOnlineProcess] tlv : " + tlv);
        handler.post(() -> notifyOnlineProcess(tlv));
    }

    void notifyApduResult(boolean isSuccess, String apdu) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnApduResultWithPkcs7Padding] isSuccess : " + isSuccess + ", apdu : " + apdu);

        handler.post(() -> notifyListener(isSuccess, apdu));
    }

    // Only logs. No listener callback is posted for this result.
    void notifyPowerOffNfcResult(boolean isSuccess) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnPowerOffNfcResult] isSuccess : " + isSuccess);

    }

    void notifyCancelCheckCardResult2(boolean isSuccess) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnCancelCheckCardResult] isSuccess : " + isSuccess);
        handler.post(() -> notifyCancelCheckCardResult(isSuccess));
    }

    void notifyUpdateAidResult2(Hashtable<String, Object> data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnUpdateAIDResult] data : " + data);
        handler.post(() -> notifyUpdateAidResult(data));
    }

    // Every start method uses the same guards. It needs a connection mode. On the audio path it
    // also needs the reader to be detected on the microphone input and the device not to be busy.
    // The work then runs on a new thread, so the caller returns at once.
    void startLoadConfig(final Hashtable<String, Object> configData) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

        if (!isExternalMode) {
            checkNotDeleted();

            if (!audioReceiver.getMicrophonePlugged()) {
                notifyNoDeviceDetected();
                return;
            }

            if (DeviceConfig.deviceBusy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        new Thread(() -> sendVasRequest(configData)).start();
    }

    void startEmvCommand(final Hashtable<String, Object> data) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

        if (!isExternalMode) {
            checkNotDeleted();

            if (!audioReceiver.getMicrophonePlugged()) {
                notifyNoDeviceDetected();
                return;
            }

            if (DeviceConfig.deviceBusy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        new Thread(() -> sendDataCommand(data)).start();
    }

    void startOnlineCommand(final String data) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

        if (!isExternalMode) {
            checkNotDeleted();

            if (!audioReceiver.getMicrophonePlugged()) {
                notifyNoDeviceDetected();
                return;
            }

            if (DeviceConfig.deviceBusy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        new Thread(() -> sendDataCommand2(data)).start();
    }

    void startReadTags() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

        if (!isExternalMode) {
            checkNotDeleted();

            if (!audioReceiver.getMicrophonePlugged()) {
                notifyNoDeviceDetected();
                return;
            }

            if (DeviceConfig.deviceBusy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        new Thread(() -> startSwipeOrInsertCheck()).start();
    }

    // Clears the consecutive error count and the reply and busy flags before queuing, so each new
    // command starts from a fresh link state. A false return means the link did not accept the
    // command, and callers report that as DEVICE_BUSY.
    boolean sendCommand(DeviceCommand cmd) {
        audioController.consecutiveErrors = 0;
        awaitingReply = false;
        audioBusy = false;
        return commLink.enqueue(cmd);
    }

    void startInjectKey(Hashtable<String, String> encryptedData) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

        if (!isExternalMode) {
            checkNotDeleted();

            if (!audioReceiver.getMicrophonePlugged()) {
                notifyNoDeviceDetected();
                return;
            }

            if (DeviceConfig.deviceBusy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        new Thread(() -> sendEmvData(encryptedData)).start();
    }

    // Unlike the other start methods, this one runs without checking the connection mode first.
    void startSetParam(String value) {
        if (!isExternalMode) {
            checkNotDeleted();

            if (!audioReceiver.getMicrophonePlugged()) {
                notifyNoDeviceDetected();
                return;
            }

            if (DeviceConfig.deviceBusy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        new Thread(() -> sendParamCommand(value)).start();
    }

    // In external mode the reset goes straight to the delegate. On the audio path the pending
    // amount, cashback, currency and transaction type are cleared before the reset command is
    // sent.
    void resetTransaction() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

        if (isExternalMode) {
            deviceController.resetDevice();
            return;
        }

        checkNotDeleted();

        if (!audioReceiver.getMicrophonePlugged()) {
            notifyNoDeviceDetected();
            return;
        }

        if (DeviceConfig.deviceBusy) {
            onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            return;
        }

        // These are cleared before the command is sent, so they stay cleared even when the link
        // rejects the command.
        amountPending = false;
        amountText = cashbackAmount = "0";
        currencyCode = "";
        transactionType = null;

        if (!sendCommand(new DeviceCommand((byte) 0x04, new byte[] { (byte) 0xF4 }))) {
            onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
        }
    }

    void startReadCard() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

        if (!isExternalMode) {
            checkNotDeleted();

            if (!audioReceiver.getMicrophonePlugged()) {
                notifyNoDeviceDetected();
                return;
            }

            if (DeviceConfig.deviceBusy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        new Thread(() -> sendResetCommand()).start();
    }

    // In external mode this becomes a cancel-check-card request on the delegate instead of
    // starting the card wait.
    void startCheckCard() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

        if (isExternalMode) {
            deviceController.cancelCheckCard();
            return;
        }

        checkNotDeleted();

        if (!audioReceiver.getMicrophonePlugged()) {
            notifyNoDeviceDetected();
            return;
        }

        if (DeviceConfig.deviceBusy) {
            onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            return;
        }

        new Thread(() -> waitForCardData()).start();
    }

    // These helpers call the listener directly, so they must run on a thread where listener calls
    // are expected. The listener must be set before any of them runs.
    private static void notifyEnterStandby() {
        listener.onEnterStandbyMode();
    }

    private static void notifyRawData(byte[] data) {
        listener.onBytesReceived(data);
    }

    private static void notifyResponse(String data) {
        listener.onTokenReceived(data);
    }

    private static void notifyHashtableResult(Hashtable emvModelConfig) {
        listener.onDataMapReceived(emvModelConfig);
    }

    private static void notifyEmvError(String emvTagData) {
        listener.onDataReceived(emvTagData);
    }

    private static void notifyEmvReportList(Hashtable emvList) {
        listener.onReturnEmvReportList(emvList);
    }

    private static void notifyEmvInfo(String message) {
        listener.onMessageReceived(message);
    }

    private static void notifyEmvTagData(String message) {
        listener.onErrorMessage(message);
    }

    private static void notifyAmountConfirm(Hashtable message){
        listener.onRequestAmountConfirm(message);
    }

    private static void notifyReadAidResult(Hashtable message){
        listener.onReturnReadAIDResult(message);
    }

    // Always false outside external mode. Only the delegate reports readiness.
    public boolean isDelegateReady() {
        if (isExternalMode) {
            return deviceController.isReady();
        } else {
            return false;
        }
    }

    // The target volume is the music stream maximum minus the configured offset. For example, a
    // maximum of 15 with an offset of 2 gives 13.
    private void adjustVolume(AudioManager mgr) {
        int vol = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - DeviceConfig.volumeOffset;
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

        logMessage2("[adjustVolume] setStreamVolume : " + vol + " (2)");
        DebugLog.logToBbdevice("[BBDeviceController] [Audio] setStreamVolume: " + vol + " (2)");

        int currentVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

        // If the stream did not take the requested level, a retry is posted through the handler
        // instead of being repeated inline.
        if (currentVolume != vol)
            handler.post(() -> adjustVolume(mgr, vol));
    }

    private void sendTlvCommand(final String tlv) {
        // Stops without any further callback when no response data is available.
        if (!waitForResponseData()) {
            return;
        }

        if (isExternalMode) {
            deviceController.sendTlv(tlv);
            return;
        }

        // Checks for hex only on the audio path. In external mode the raw string goes to the
        // delegate unchecked.
        if (!TlvHexUtils.isHexString(tlv)) {
            listener.onErrorReturned(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            return;
        }

        String data = tlv;
        // Each byte needs two hex digits, so an odd-length string gets a leading zero. For
        // example, "ABC" becomes "0ABC", which is two bytes.
        if (data.length() % 2 != 0) {
            data = "0" + data;
        }

        // the hex value is sent wrapped in a DF24 tag after the command header
        String tlvToSend = "DF24" + TlvParser.toLengthHex(data.length() / 2) + data;

        ByteArrayOutputStream cmdBuffer = new ByteArrayOutputStream();
        cmdBuffer.write(DeviceConfig.commandHeader);
        // The byte count is half the hex length. With "0ABC" the tag string is "DF24" + length +
        // "0ABC", so all of it converts to whole bytes.
        cmdBuffer.write(TlvHexUtils.hexToBytes(tlvToSend), 0, tlvToSend.length() / 2);

        // Takes the command gate before sending, so that this command does not overlap with
        // another command in flight.
        commandQueue.acquire();

        if (!sendCommand(new DeviceCommand((byte) 0x6C, cmdBuffer.toByteArray()))) {
            onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
        }
    }

    // Transaction data is only supported through the external delegate. The audio path always
    // reports CMD_NOT_AVAILABLE.
    private void sendDataCommand(final Hashtable data) {
        if (!waitForResponseData()) {
            return;
        }

        if (isExternalMode) {
            deviceController.sendTransactionData(data);
            return;
        }

        onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
    }

}
