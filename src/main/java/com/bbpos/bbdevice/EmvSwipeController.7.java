package com.bbpos.bbdevice;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// Callbacks that relay device status and results to the listener, along with helpers that start
// operations, adjust audio and send data. Members called here but not declared here belong to the
// rest of this class.
final class EmvSwipeController {
    /**
     * Upper bound for selectable indexes. A value of -1 rejects every index.
     */
    private static int apduCount = -1;
    private static String currencyCode = "";

    private EmvSwipeController2.ConnectionType connectionState = EmvSwipeController2.ConnectionType.NONE;

    private static byte[] dataBuffer;
    private static Context appContext;

    static EmvSwipeController2.EmvListener listener;
    private static Handler handler;

    private static boolean audioBusy;
    private static int blockIndex;
    private static byte[] blockData;

    private CommandProcessor emvConfig;

    static boolean audioRouted;
    static boolean isExternalMode;
    private static boolean initialized;

    static double amount;
    static byte[] pendingData;
    static boolean awaitingReply = false;

    /**
     * Threads that wait for a device reply are woken through this monitor by the reply and error
     * paths.
     */
    static final Object lock = new Object();
    private static DeviceEventReceiver audioReceiver;
    private static AudioCommandSender commLink;
    private static CommandGate commandQueue;
    private static AudioReceiver audioController;
    private ClassLoader classLoader;

    static byte[] encodedLabel = {67, 66, 47, 78, 111, 80, 97};
    static BbDeviceController deviceController;

    /**
     * Routes a device reply by status code and then by command code. The -13 to -10 branches and
     * the default branch are only reached when the status is not -15. While DeviceConfig.isBusy is
     * set, only -12 is acted on, and it triggers a resend.
     */
    void handleResponse(final CommandResponse response) {
        // Cleared on every reply, so only a -16 reply below leaves awaitingReply set when this
        // returns.
        awaitingReply = false;
        // While audioBusy is set, replies are dropped entirely, after awaitingReply has already
        // been cleared.
        if (audioBusy == true) {
            return;
        }
        if (DeviceConfig.isBusy == false) {
            if (response.getStatusCode() == -16) {
                awaitingReply = true;
                return;
            }
            if (response.getStatusCode() == -14) {
                commLink.resendPending();
                return;
            }

            if (response.getStatusCode() == -15) {
                // The first -15 with nothing pending stores three zero bytes as pendingData and
                // wakes one thread waiting on lock. Later -15 replies take the path below instead.
                if (pendingData == null) {
                    commLink.handleStatus(response);
                    pendingData = TlvHexUtils.hexToBytes("000000");
                    synchronized (lock) {
                        lock.notify();
                        return;
                    }
                }

                // A -15 reply is reported as CMD_NOT_AVAILABLE only when it answers the command
                // still pending. Otherwise it is ignored.
                if (commLink.getPendingCode() == response.getCommandCode()) {
                    onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
                    commLink.handleStatus(response);
                    return;
                }
            } else {
                if (response.getStatusCode() == -13) {
                    onError(EmvSwipeController2.DeviceErrorCode.COMM_ERROR, "Device no response (error code - 7012)");
                    commLink.handleStatus(response);
                    return;
                }

                // -12 is ignored here when not busy. The same code causes a resend in the busy
                // branch at the end of this method.
                if (response.getStatusCode() == -12) {
                    return;
                }

                if (response.getStatusCode() == -11) {
                    onBatteryLow(EmvSwipeController2.BatteryLevel.LOW);
                    commLink.handleStatus(response);

                    // After the LOW battery warning, selected commands still continue their flow:
                    // 122 reports waiting for a card, 126 reports a successful cancel, and 104
                    // sends the next data block.
                    if (response.getCommandCode() == 122) {
                        notifyWaitingForCard(EmvSwipeController2.CardInputMode.SWIPE_OR_INSERT);
                        return;
                    }

                    if (response.getCommandCode() == 126) {
                        notifyCancelCheckCardResult2(true);
                        return;
                    }

                    if (response.getCommandCode() == 104) {
                        sendNextDataBlock();
                        return;
                    }
                } else {
                    // CRITICALLY_LOW stops here and, unlike LOW, does not continue the command's
                    // flow.
                    if (response.getStatusCode() == -10) {
                        onBatteryLow(EmvSwipeController2.BatteryLevel.CRITICALLY_LOW);
                        commLink.handleStatus(response);
                        return;
                    }

                    // Default path: the status goes to the comm link first, then the same
                    // per-command follow-ups as the LOW case run.
                    commLink.handleStatus(response);
                    if (response.getCommandCode() == 122) {
                        notifyWaitingForCard(EmvSwipeController2.CardInputMode.SWIPE_OR_INSERT);
                        return;
                    }

                    if (response.getCommandCode() == 126) {
                        notifyCancelCheckCardResult2(true);
                        return;
                    }

                    if (response.getCommandCode() == 104) {
                        sendNextDataBlock();
                    }

                }
            }
        } else if (response.getStatusCode() == -12) {
            commLink.resendPending();
        }
    }

    /**
     * Every start method shares the same gate. With no connection it reports
     * COMM_LINK_UNINITIALIZED. In non-external mode it also needs the microphone plugged and the
     * device not busy. The work then runs on a new thread so the caller is not blocked.
     */
    void startEmvTransaction(final Hashtable<String, String> data) {
        if (this.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (isExternalMode == false) {
                this.checkNotDeleted();
                if (audioReceiver.getMicrophonePlugged() == false) {
                    notifyNoDeviceDetected();
                    return;
                }
                if (DeviceConfig.isBusy == true) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }
            (new Thread(new Runnable() {
                public void run() {
                    sendEmvPublicKey(data);
                }
            })).start();
        }
    }

    void onReturnStartEmvResult(final EmvSwipeController2.OperationResult result, final String ksn) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnStartEmvResult] result : " + result + ", ksn : " + ksn);
        // Results are posted so the listener is always called on the handler's thread. The values
        // are logged first, on the caller's thread.
        handler.post(new Runnable() {
            public void run() {
                notifyEmvStart(result, ksn);
            }
        });
    }

    void onReturnCapkList(final List<AdviceResult> capkList) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnCAPKList] capkList : " + capkList);
        handler.post(new Runnable() {
            public void run() {
                notifyCapkList(capkList);
            }
        });
    }

    void startAutoConfig() {
        if (this.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (isExternalMode == false) {
                this.checkNotDeleted();
                if (audioReceiver.getMicrophonePlugged() == false) {
                    notifyNoDeviceDetected();
                    return;
                }
                if (DeviceConfig.isBusy == true) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }
            (new Thread(new Runnable() {
                public void run() {
                    resetReader();
                }
            })).start();
        }
    }

    void startIndexedCommand(final int index) {
        if (this.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (isExternalMode == false) {
                this.checkNotDeleted();
                if (audioReceiver.getMicrophonePlugged() == false) {
                    notifyNoDeviceDetected();
                    return;
                }
                if (DeviceConfig.isBusy == true) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }
            // apduCount starts at -1, so every index is rejected until it has been set elsewhere.
            // A rejected index is reported as INPUT_OUT_OF_RANGE and a card read is started again.
            if (index >= 0 && index < apduCount) {
                (new Thread(new Runnable() {
                    public void run() {
                        sendSelectedOption(index);
                    }
                })).start();
            } else {
                onError(EmvSwipeController2.DeviceErrorCode.INPUT_OUT_OF_RANGE, "");
                startCardReadAsync();
            }
        }
    }

    void onReturnTransactionResult(final EmvSwipeController2.TransactionResult2 transResult, final Hashtable<String, String> data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnTransactionResult] transResult : " + transResult + ", data : " + data);
        handler.post(new Runnable() {
            public void run() {
                notifyTlvResult(transResult, data);
            }
        });
    }

    void onReturnTransactionAuthCode(final EmvSwipeController2.TransactionResult2 transResult, final String authorisationResponseCode) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnTransactionResult] transResult : " + transResult + ", authorisationResponseCode : " + authorisationResponseCode);
        handler.post(new Runnable() {
            public void run() {
                notifyStringResult(transResult, authorisationResponseCode);
            }
        });
    }

    void onReturnPowerOnIccResult(final boolean isSuccess, final String ksn, final String atr, final int atrLength) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnPowerOnIccResult] isSuccess : " + isSuccess + ", ksn : " + ksn + ", atr : " + atr + ", atrLength : " + atrLength);
        handler.post(new Runnable() {
            public void run() {
                notifyPowerOnIcc(isSuccess, ksn, atr, atrLength);
            }
        });
    }

    void startSendApdu(final String apdu) {
        if (this.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (isExternalMode == false) {
                this.checkNotDeleted();
                if (audioReceiver.getMicrophonePlugged() == false) {
                    notifyNoDeviceDetected();
                    return;
                }
                if (DeviceConfig.isBusy == true) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }
            (new Thread(new Runnable() {
                public void run() {
                    sendTlvCommand(apdu);
                }
            })).start();
        }
    }

    void onReturnApduResult(final boolean isSuccess, final String apdu, final int apduLength) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnApduResult] isSuccess : " + isSuccess + ", apdu : " + apdu + ", apduLength : " + apduLength);
        handler.post(new Runnable() {
            public void run() {
                notifyIccResponse(isSuccess, apdu, apduLength);
            }
        });
    }

    private static void notifyListener(boolean isSuccess, String value) {
        listener.onResponseReceived(isSuccess, value);
    }

    public void startLoadData(final String data) {
        if (isExternalMode == false) {
            this.checkNotDeleted();
            if (audioReceiver.getMicrophonePlugged() == false) {
                notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.isBusy == true) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        (new Thread(new Runnable() {
            public void run() {
                sendEmvString(data);
            }
        })).start();
    }

    private static void notifyStringArray(String[] values) {
        listener.onStringsReceived(values);
    }

    void onReturnNfcDetectCardResult(final EmvSwipeController2.CardDetectionState nfcDetectCardResult, final Hashtable<String, Object> data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnNfcDetectCardResult] nfcDetectCardResult : " + nfcDetectCardResult + ", data : " + data);
        handler.post(new Runnable() {
            public void run() {
                notifyNfcHashtable(nfcDetectCardResult, data);
            }
        });
    }

    private void setDisplayEnabled(boolean enabled) {
        if (this.isDeviceReady() == true) {
            if (isExternalMode == false) {
                byte[] payload;
                // The payload is inverted: enabling sends 0 and disabling sends 1, both with
                // command 36.
                if (enabled == true) {
                    payload = (new byte[]{0});
                    if (!this.sendCommand(new DeviceCommand((byte) 36, payload))) {
                        this.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    }
                } else {
                    payload = new byte[]{(byte) 1};
                    if (this.sendCommand(new DeviceCommand((byte) 36, payload)) == false) {
                        this.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    }
                }
            } else {
                deviceController.setDisplayEnabled(enabled);
            }
        }
    }

    void onReturnUpdateTerminalSettingResult(final EmvSwipeController2.TerminalSettingStatus terminalSettingStatus) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnUpdateTerminalSettingResult] terminalSettingStatus : " + terminalSettingStatus);
        handler.post(new Runnable() {
            public void run() {
                notifyAidSelect(terminalSettingStatus);
            }
        });

    }

    void onReturnReadTerminalSettingResult(final EmvSwipeController2.TerminalSettingStatus terminalSettingStatus, final String value) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnReadTerminalSettingResult] terminalSettingStatus : " + terminalSettingStatus + ", value : " + value);
        handler.post(new Runnable() {
            public void run() {
                notifyAidSelectString(terminalSettingStatus, value);
            }
        });

    }

    void startSelectKeySlot(final int index) {
        if (this.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (isExternalMode == false) {
                this.checkNotDeleted();
                if (audioReceiver.getMicrophonePlugged() == false) {
                    notifyNoDeviceDetected();
                    return;
                }
                if (DeviceConfig.isBusy == true) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }
            // Only slots 0 to 3 are accepted. The index is passed on as a progress value.
            if (index >= 0 && index < 4) {
                (new Thread(new Runnable() {
                    public void run() {
                        onAutoConfigProgressUpdate(index);
                    }
                })).start();
            } else {
                onError(EmvSwipeController2.DeviceErrorCode.INPUT_OUT_OF_RANGE, "");
            }
        }
    }

    private void sendSelectedOption(int index) {
        if (this.isDeviceReady() == true) {
            if (isExternalMode == false) {
                // The payload is the index plus one, so index 0 sends byte 1.
                byte[] payload = new byte[]{(byte)(index + 1)};
                if (!this.sendCommand(new DeviceCommand((byte) 6, payload))) {
                    this.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                }
            } else {
                deviceController.selectOption(index);
            }
        }
    }

    void onRequestManualPanEntry(final BBDeviceController.ManualPanEntryType type) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestManualPanEntry]");
        handler.post(new Runnable() {
            public void run() {
                notifyManualPanEntry(type);
            }
        });
    }

    private void setTransactionParams(Hashtable params) {
        // Nothing is reported when the device is not ready. Non-external mode reports
        // CMD_NOT_AVAILABLE, because only the device controller accepts these parameters.
        if (this.isDeviceReady() != true) {
        } else {
            if (isExternalMode == false) {
                this.onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
            } else {
                // The caller's table is cloned before the readNdefRecord value is converted, so
                // the caller keeps its original value.
                Hashtable converted = (Hashtable) params.clone();
                if (params.containsKey("readNdefRecord")) {
                    converted.put("readNdefRecord", CurrencyTable.toSdkNdefRecord((EmvSwipeController2.AidReadMode) params.get("readNdefRecord")));
                }

                deviceController.applyTransactionParams(converted);
            }
        }
    }

    void onRequestDisplayText(final EmvSwipeController2.DisplayMessage displayText, final String s) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestDisplayText] displayText : " + displayText);
        // ENTER_AMOUNT and ENTER_PIN prompts are never forwarded to the listener.
        if (displayText != EmvSwipeController2.DisplayMessage.ENTER_AMOUNT && displayText != EmvSwipeController2.DisplayMessage.ENTER_PIN) {
            handler.post(new Runnable() {
                public void run() {
                    notifyTransactionStart(displayText, s);
                }
            });
        }
    }

    void onAutoConfigProgressUpdate(final double percentage) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onAutoConfigProgressUpdate] percentage : " + percentage);
        if (isExternalMode == false) {
            // The latest value is kept in amount only in non-external mode. The listener is
            // notified in both modes.
            amount = percentage;
        }

        handler.post(new Runnable() {
            public void run() {
                notifyAmount(percentage);
            }
        });
    }

    void onAutoConfigError(final EmvSwipeController2.UnavailableReason autoConfigError) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onAutoConfigError] autoConfigError : " + autoConfigError);
        // The first error after audio routing is consumed. The flag is cleared and, when a device
        // controller exists, the session is reported as initialized instead of the error. Without
        // a controller the error is still posted.
        if (audioRouted == true) {
            audioRouted = false;
            if (deviceController != null) {
                deviceController.notifySessionInitialized();
                return;
            }
        }

        handler.post(new Runnable() {
            public void run() {
                notifyDeviceEvent(autoConfigError);
            }
        });

    }

    void stopAudio() {
        if (this.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            this.onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (this.getMode() != EmvSwipeController2.ConnectionType.AUDIO) {
            this.onError(EmvSwipeController2.DeviceErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
        } else {
            // Stopping only drops the pending command and clears the busy flag when a command is
            // in flight. Otherwise it does nothing in non-external mode.
            if (isExternalMode == false) {
                this.checkNotDeleted();
                if (DeviceConfig.isBusy == true) {
                    commLink.clearPending();
                    DeviceConfig.clearBusy();
                }
            } else {
                deviceController.stopAudio();
            }
        }
    }

    EmvSwipeController2.ConnectionType getMode() {
        return this.connectionState;
    }

    void onBatteryLow(final EmvSwipeController2.BatteryLevel batteryStatus) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onBatteryLow] batteryStatus : " + batteryStatus);
        handler.post(new Runnable() {
            public void run() {
                notifyDeviceStatus(batteryStatus);
            }
        });
    }

    void onError(final EmvSwipeController2.DeviceErrorCode errorState, final String errorMessage) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onError] errorState : " + errorState + ", errorMessage : " + errorMessage);
        // A COMM_ERROR drops the pending command and wakes a thread waiting on lock, so a sender
        // blocked on a reply does not wait forever.
        if (errorState == EmvSwipeController2.DeviceErrorCode.COMM_ERROR) {
            commLink.clearPending();
            synchronized (lock) {
                lock.notify();
            }
        }

        // Any exception from the OTA report is swallowed so the listener still receives the error
        // below.
        if (EmvSwipeController2.otaSupported && (
                errorState == EmvSwipeController2.DeviceErrorCode.COMM_ERROR || errorState == EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY || errorState == EmvSwipeController2.DeviceErrorCode.INPUT_INVALID || errorState == EmvSwipeController2.DeviceErrorCode.UNKNOWN)) {
            try {
                invokeOtaInternal(true, "");
            } catch (Throwable e) {
                ;
            }
        }

        if (errorState == EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE && EmvSwipeController2.otaSupported) {
            try {
                invokeOtaInternal(true, "Device cannot support OTA");
            } catch (Throwable e) {
                ;
            }
        }

        // Every error ends up on the handler's thread, whatever thread raised it.
        handler.post(new Runnable() {
            public void run() {
                notifyError(errorState, errorMessage);
            }
        });
    }

    private static void notifyStringValue(String value) {
        listener.onCompleted(value);
    }

    private void sendVasRequest(Hashtable params) {
        if (this.isDeviceReady() != true) {
        } else {
            if (isExternalMode == false) {
                this.onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
            } else {
                // Unlike setTransactionParams, this converts the caller's table in place, so the
                // caller sees the SDK mode value afterwards.
                if (params.containsKey("vasTerminalMode")) {
                    EmvSwipeController2.ServiceMode mode;
                    try {
                        mode = (EmvSwipeController2.ServiceMode) params.get("vasTerminalMode");
                    } catch (Exception e) {
                        this.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
                        return;
                    }

                    BbDeviceController.SdkVasMode sdkMode = CurrencyTable.toSdkVasTerminalMode(mode);
                    // A mode with no SDK equivalent is rejected as INPUT_INVALID before anything
                    // is sent.
                    if (sdkMode == null) {
                        this.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
                        return;
                    }

                    params.put("vasTerminalMode", sdkMode);
                }

                deviceController.sendVasRequest(params);
            }
        }
    }

    private void sendDataChunk(Hashtable params, byte[] block, int length) {
        if (this.isDeviceReady() == true) {
            if (isExternalMode == false) {
                // Header: total number of 240-byte blocks, then the number of this block.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(DeviceConfig.headerByte);
                // This is the block count for the whole buffer, rounded up. For example, 500 bytes
                // gives ceil(500 / 240.0) = 3. Only the low 8 bits are written, so counts above
                // 255 wrap.
                stream.write((int) Math.ceil((double) dataBuffer.length / 240.0));
                // Incremented before it is written, so the numbering continues from the last value
                // of blockIndex. After a reset to 0, the first block goes out as 1.
                ++blockIndex;
                stream.write(blockIndex);
                stream.write(block, 0, length);
                // The gate is taken before the send. A failed send is then reported as
                // DEVICE_BUSY.
                commandQueue.acquire();
                if (!this.sendCommand(new DeviceCommand((byte) 66, stream.toByteArray()))) {
                    this.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                }
            } else {
                // The encryption options are converted in place in the caller's table. Any
                // conversion or send exception is reported as INPUT_INVALID.
                if (params != null) {
                    try {
                        if (params.containsKey("encryptionMethod")) {
                            params.put("encryptionMethod", CurrencyTable.toSdkEncryptionMethod((EmvSwipeController2.EncryptionMode) params.get("encryptionMethod")));
                        }

                        if (params.containsKey("encryptionKeySource")) {
                            params.put("encryptionKeySource", CurrencyTable.toSdkKeySource((EmvSwipeController2.KeyExchangeMode) params.get("encryptionKeySource")));
                        }

                        if (params.containsKey("encryptionPaddingMethod")) {
                            params.put("encryptionPaddingMethod", CurrencyTable.toSdkPaddingMethod((EmvSwipeController2.PaddingType) params.get("encryptionPaddingMethod")));
                        }

                        if (params.containsKey("keyUsage")) {
                            params.put("keyUsage", CurrencyTable.toSdkKeyUsage((EmvSwipeController2.KeyType) params.get("keyUsage")));
                        }

                        deviceController.encryptData(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
                    }
                } else {
                    // Without params, the whole dataBuffer is sent rather than the given block.
                    Hashtable<String, Object> request = new Hashtable<>();
                    request.put("data", dataBuffer);
                    deviceController.encryptData(request);
                }
            }
        }
    }

    void setAudioConnected(boolean connected) {
        this.checkNotDeleted();
        // Volume is adjusted only on a change to connected, when a plug event has been seen and
        // the microphone is plugged. Every other change just records the new state.
        if (initialized != connected) {
            if (!connected || !audioReceiver.plugEventSeen || !audioReceiver.microphonePlugged) {
                initialized = connected;
                return;
            }

            this.adjustVolume();
        }

        initialized = connected;
    }

    void onPowerConnected(final BBDeviceController.PowerSource powerSource, final BBDeviceController.BatteryStatus batteryStatus) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onPowerConnected]");
        // A power, reset or disconnect event that arrives while busy only clears the busy flag and
        // is not passed to the listener.
        if (DeviceConfig.isBusy == true) {
            DeviceConfig.setBusy(false);
            return;
        }

        handler.post(new Runnable() {
            public void run() {
                notifyPowerConnected(powerSource, batteryStatus);
            }
        });

    }

    void onPowerDisconnected(final BBDeviceController.PowerSource source) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onPowerDisconnected]");
        if (DeviceConfig.isBusy == true) {
            DeviceConfig.setBusy(false);
            return;
        }

        handler.post(new Runnable() {
            public void run() {
                notifyPowerDisconnected(source);
            }
        });
    }

    void onDeviceReset(final boolean isSuccess, final BBDeviceController.DeviceResetReason reason) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onDeviceReset] isSuccess : " + isSuccess + ", reason : " + reason);
        if (DeviceConfig.isBusy == true) {
            DeviceConfig.setBusy(false);
            return;
        }

        handler.post(new Runnable() {
            public void run() {
                notifyDeviceReset(isSuccess, reason);
            }
        });
    }

    void onSessionError(final EmvSwipeController2.SessionError sessionError, final String errorMessage) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onSessionError] sessionError : " + sessionError + ", errorMessage : " + errorMessage);
        handler.post(new Runnable() {
            public void run() {
                notifySessionError(sessionError, errorMessage);
            }
        });
    }

    void onReturnVasResult(final EmvSwipeController2.VasStatus result, final Hashtable<String, Object> data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnVasResult] result : " + result + ", data : " + data);
        handler.post(new Runnable() {
            public void run() {
                notifyResultData(result, data);
            }
        });
    }

    private void sendRawData(byte[] block, int length) {
        if (this.isDeviceReady() == true) {
            if (isExternalMode == false) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(DeviceConfig.headerByte);
                // The same block header as the data chunk is used, but counted over blockData and
                // sent with command 104. A reply to 104 triggers the next block.
                stream.write((int) Math.ceil((double) blockData.length / 240.0));
                ++blockIndex;
                stream.write(blockIndex);
                stream.write(block, 0, length);
                commandQueue.acquire();
                if (!this.sendCommand(new DeviceCommand((byte) 104, stream.toByteArray()))) {
                    this.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                }
            } else {
                this.onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
            }
        }
    }

    /**
     * Lists can only be sent through the device controller. Non-external mode reports
     * CMD_NOT_AVAILABLE.
     */
    private void sendDataList(ArrayList list) {
        if (this.isDeviceReady() != true) {
        } else {
            if (isExternalMode == false) {
                this.onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
            } else {
                deviceController.sendDataList(list);
            }
        }
    }

}
