package com.bbpos.bbdevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds session state in static fields shared by every instance; the constructor resets them all,
 * so creating a second controller discards the first one's transaction, queues and listener.
 */
final class EmvSwipeController {
    private static CommandGate commandQueue;
    static List<byte[]> apduQueue;
    private static byte[] blockData;
    private static int apduCount = -1;
    private static boolean amountPending = false;
    static final byte[] prefixBytes = {-30, -104, -30, 49};
    private static Handler handler;
    private static byte[] pendingData2;
    static boolean isExternalMode;
    private static boolean cardPending;


    private CommandProcessor emvConfig;
    private ClassLoader classLoader;

    private static int blockIndex;
    private static AudioCommandSender commLink;
    static boolean awaitingReply;
    private EmvSwipeController2.ConnectionType connectionState = EmvSwipeController2.ConnectionType.NONE;

    static final Object responseLock = new Object();
    private static AudioReceiver audioController;
    private static String[] hexApduList;
    private static AudioSettings audioReceiver;
    static EmvSwipeController2.EmvListener listener;
    static String[] commandList;
    private static int[] commandIndexes;
    private static byte[] dataBuffer;
    private static int apduIndex;
    private static int commandCursor;
    static boolean audioRouted;
    static byte[] pendingData;
    private static Hashtable<Integer, String> batchResults;
    private static boolean amountSet;
    private static boolean audioBusy;
    static byte[] encodedLabel = {67, 66, 47, 78, 111, 80, 97};
    private static int originalVolume;
    private static String cashbackAmount = "0";

    private static Context appContext;
    private static String amountText = "0";
    private static String currencyCode = "";
    private static EmvSwipeController2.TransactionType2 transactionType;
    static BbDeviceController deviceController;
    static Hashtable<Integer, String[]> aidTable;
    static boolean aidLoaded;
    static double amount;
    static boolean audioKeepAlive;

    /**
     * The delayed-change path runs first and takes precedence over both the model-specific path
     * and the default path. The default sets the music stream to max minus
     * DeviceConfig.volumeReduction, e.g. max 15 and reduction 2 gives 13. If the read-back
     * differs, a retry is posted on the handler.
     */
    private void adjustVolume() {
        final AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        String deviceModel = Build.MODEL;
        // On this model the volume is first set to 0, then the checks below may set it again.
        if (deviceModel.equalsIgnoreCase("MI 1SC")) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            logMessage2("[adjustVolume] setStreamVolume : " + 0 + " (1)");
        }
        if (DeviceConfig.delayVolumeChange) {
            handler.postDelayed(() -> adjustVolume(audioManager), 300);
        } else if (deviceModel.equalsIgnoreCase("vivo S11t")) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            logMessage2("[adjustVolume] setStreamVolume : " + 0 + " (4)");
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                handler.post(() -> setVolumeToZero(audioManager));
            }
        } else {
            int referenceVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - DeviceConfig.volumeReduction;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, referenceVolume, 0);
            logMessage2("[adjustVolume] setStreamVolume : " + referenceVolume + " (6)");
            DebugLog.logToBbdevice("[BBDeviceController] [Audio] setStreamVolume: " + referenceVolume + " (6)");
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != referenceVolume) {
                handler.post(() -> setVolumeWithRetry(audioManager, referenceVolume));
            }
        }
    }

    private static void notifyUpdateCapkResult(boolean success) {
        listener.onReturnUpdateCAPKResult(success);
    }

    private static void notifyDeviceInfo(Hashtable result) {
        listener.onReturnDeviceInfo(result);
    }

    /**
     * A null audioReceiver marks a deleted controller; the power-down callback fires before the
     * exception.
     */
    private void checkNotDeleted() {
        if (audioReceiver == null) {
            notifyPowerDown2();
            throw new IllegalStateException("EmvSwipeController has been deleted already");
        }
    }

    private static void notifyCapkLocation(String location) {
        listener.onReturnCAPKLocation(location);
    }

    private static void notifyEmvReport(String report) {
        listener.onReturnEmvReport(report);
    }

    private static void notifyReversalData(String data) {
        listener.onReturnReversalData(data);
    }

    /**
     * Reinitialises the decoder only when the sample rate changed, and resets the audio track only
     * when the track setting changed, comparing values from before applySettings.
     */
    private void applyConfig(boolean resetAudio) {
        int oldSampleRate = DeviceConfig.sampleRate;
        boolean oldUseAudioTrack = DeviceConfig.useAudioTrack;
        DeviceConfig.applySettings(resetAudio);
        if (audioController != null && oldSampleRate != DeviceConfig.sampleRate) {
            audioController.initDecoder();
        }
        if (commLink != null && oldUseAudioTrack != DeviceConfig.useAudioTrack) {
            commLink.resetAudioTrack();
        }
    }

    private void logMessage2(String message) {
    }

    /**
     * Unregister failures are ignored so the saved volume is still restored. Calling this clears
     * audioReceiver, after which checkNotDeleted throws.
     */
    private void unregisterHeadsetReceiver() {
        try {
            appContext.unregisterReceiver(audioReceiver);
        } catch (Exception e) {
        }
        ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        logMessage2("[unregisterHeadsetPlugReceiver] setStreamVolume originalVolume : " + originalVolume);
        DebugLog.logToBbdevice("[BBDeviceController] [Audio] setStreamVolume originalVolume : " + originalVolume);
        audioReceiver = null;
    }

    /**
     * Once the audio route is active, this only clears a busy device and sends nothing. Otherwise
     * it flushes pending commands and sends command 8.
     */
    private void startPollCard() {
        if (waitForResponseData()) {
            if (audioRouted) {
                if (DeviceConfig.deviceBusy) {
                    commLink.clearPending();
                    DeviceConfig.clearBusy();
                }
            } else {
                commandQueue.flush();
                if (!sendCommand(new DeviceCommand((byte) 8, new byte[]{DeviceConfig.commandPrefix}))) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                }
            }
        }
    }

    /**
     * cardPending is set before the external branch, so it is set in both modes.
     */
    private void startTransaction() {
        if (waitForResponseData()) {
            cardPending = true;
            if (isExternalMode) {
                deviceController.startTransactionExternal();
                return;
            }
            commandQueue.flush();
            if (!sendCommand(new DeviceCommand((byte) 44, new byte[]{DeviceConfig.commandPrefix}))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    private void stopTransaction() {
        if (waitForResponseData()) {
            if (isExternalMode) {
                deviceController.stopTransactionExternal();
                return;
            }
            commandQueue.flush();
            if (!sendCommand(new DeviceCommand((byte) 106, new byte[]{DeviceConfig.commandPrefix}))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }
    private static void notifyDeviceReady() {
        listener.onReady();
    }
    private static void notifyDeviceClosed() {
        listener.onPrompted();
    }
    private static void notifyDeviceError() {
        listener.onCleared();
    }

    private static void notifyDeviceReset() {
        listener.onFinished();
    }

    private static void notifyPowerButtonPressed() {
        listener.onPowerButtonPressed();
    }

    private static void notifyPowerDown() {
        listener.onPowerDown();
    }

    private static void notifyCardEvent() {
        listener.onConfirmed();
    }

    private static void notifyClearDisplay() {
        listener.onRequestClearDisplay();
    }

    private static void notifyFinalConfirm() {
        listener.onRequestFinalConfirm();
    }

    private static void notifyTransactionDone() {
        listener.onTimeout();
    }

    private static void notifySelectAccountType() {
        listener.onRequestSelectAccountType();
    }

    private static void notifySetAmount() {
        listener.onRequestSetAmount();
    }

    private static void notifyStartEmv() {
        listener.onRequestStartEmv();
    }

    private static void notifyTerminalTime() {
        listener.onRequestTerminalTime();
    }

    private static void notifyCardInserted() {
        listener.onAborted();
    }

    private static void notifySessionInitialized() {
        listener.onSessionInitialized();
    }

    private static void notifyUsbConnected() {
        listener.onUsbConnected();
    }

    private static void notifyUsbDisconnected() {
        listener.onUsbDisconnected();
    }

    private void readStatus() {
        if (waitForResponseData()) {
            if (isExternalMode) {
                deviceController.readStatusExternal();
                return;
            }
            commandQueue.flush();
            if (!sendCommand(new DeviceCommand((byte) 40, new byte[]{DeviceConfig.commandPrefix}))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    private void cancelOperation() {
        if (waitForResponseData()) {
            if (isExternalMode) {
                deviceController.cancelOperationExternal();
                return;
            }
            commandQueue.flush();
            if (!sendCommand(new DeviceCommand((byte) 38, new byte[]{DeviceConfig.commandPrefix}))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    /**
     * Sends the transaction block built from the current amount fields, then clears them; the
     * order matters because buildTransactionData reads these fields. The send result is not
     * checked here.
     */
    private void resetTransaction2() {
        if (waitForResponseData()) {
            sendCommand(new DeviceCommand((byte) 4, buildTransactionData()));
            amountText = "0";
            cashbackAmount = "0";
            transactionType = null;
            currencyCode = "";
            amountPending = false;
        }
    }
    /**
     * Sends commandList[commandCursor] wrapped as prefix, 27, 255, 0, 0, a 2-byte big-endian
     * length, then the payload. The cursor advances only for a valid hex entry, so an invalid one
     * stays current and is reported as INPUT_INVALID.
     */
    private void sendHexCommand() {
        if (waitForResponseData()) {
            commandQueue.flush();
            ByteArrayOutputStream commandBuffer = new ByteArrayOutputStream();
            if (TlvHexUtils.isHexString(commandList[commandCursor])) {
                byte[] dataPayload = TlvHexUtils.hexToBytes(commandList[commandCursor]);
                commandCursor++;
                commandBuffer.write(DeviceConfig.commandPrefix);
                commandBuffer.write(27);
                commandBuffer.write(255);
                commandBuffer.write(0);
                commandBuffer.write(0);
                // Length is written high byte first and masked to 16 bits, so a payload over 65535
                // bytes would get a wrong length header.
                commandBuffer.write((dataPayload.length >> 8) & 255);
                commandBuffer.write(dataPayload.length & 255);
                commandBuffer.write(dataPayload, 0, dataPayload.length);
                if (!sendCommand(new DeviceCommand((byte) 118, commandBuffer.toByteArray()))) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
                return;
            }
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
        }
    }
    /**
     * Same framing as sendHexCommand but with selector 33; apduIndex is not advanced here.
     */
    private void sendHexApduBatch() {
        if (waitForResponseData()) {
            if (isExternalMode) {
                deviceController.sendApduBatch(aidTable);
                return;
            }
            commandQueue.flush();
            if (TlvHexUtils.isHexString(hexApduList[apduIndex])) {
                ByteArrayOutputStream batchBuffer = new ByteArrayOutputStream();
                byte[] dataPayload = TlvHexUtils.hexToBytes(hexApduList[apduIndex]);
                batchBuffer.write(DeviceConfig.commandPrefix);
                batchBuffer.write(33);
                batchBuffer.write(255);
                batchBuffer.write(0);
                batchBuffer.write(0);
                batchBuffer.write((dataPayload.length >> 8) & 255);
                batchBuffer.write(dataPayload.length & 255);
                batchBuffer.write(dataPayload, 0, dataPayload.length);
                if (!sendCommand(new DeviceCommand((byte) 118, batchBuffer.toByteArray()))) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
                return;
            }
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
        }
    }
    private static void resetState() {
        DeviceConfig.reset();
    }

    /**
     * Shared statics are rewired to this instance, and the headset receiver is registered last,
     * after all state is reset.
     */
    EmvSwipeController(Context base, EmvSwipeController2.EmvListener emvListener, CommandProcessor access) {
        emvConfig = access;
        classLoader = EmvSwipeController.class.getClassLoader();
        appContext = base.getApplicationContext();
        listener = emvListener;
        applyConfig(false);
        DebugLog.init();
        ControllerRegistry.instance = this;
        handler = new Handler();
        commLink = new AudioCommandSender(this, base);
        audioController = new AudioReceiver(this);
        commandQueue = new CommandGate(this);
        pendingData = null;
        isExternalMode = false;
        audioRouted = false;
        amount = 0.0d;
        amountSet = false;
        audioBusy = false;
        apduCount = -1;
        amountPending = false;
        amountText = "";
        cashbackAmount = "";
        currencyCode = "";
        transactionType = null;
        pendingData2 = null;
        dataBuffer = null;
        blockIndex = 0;
        apduQueue = null;
        aidLoaded = false;
        awaitingReply = false;
        aidTable = null;
        commandList = null;
        commandIndexes = null;
        hexApduList = null;
        apduIndex = 0;
        commandCursor = 0;
        batchResults = null;
        cardPending = false;
        DeviceConfig.controller = this;
        DeviceConfig.commLink = commLink;
        DeviceConfig.audioController = audioController;
        DeviceConfig.context = base;
        registerHeadsetReceiver();
    }

    /**
     * Captures the volume current at registration time; a later unregister restores that value.
     */
    private void registerHeadsetReceiver() {
        if (audioReceiver != null) {
            try {
                appContext.unregisterReceiver(audioReceiver);
            } catch (Exception e) {
            }
        }
        originalVolume = ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        DebugLog.logToBbdevice("[BBDeviceController] [Audio] originalVolume : " + originalVolume);
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        audioReceiver = new AudioSettings(this);
        appContext.registerReceiver(audioReceiver, filter);
    }

    // Blocks until the device controller exists and the relay reports it ready.
    void processAndWait(Hashtable<String, String> connectOptions) {
        deviceController = null;
        ControllerEventRelay eventRelay = new ControllerEventRelay(this);
        handler.post(() -> startEmvController(eventRelay, connectOptions));
        while (deviceController == null || !eventRelay.pluggedIn) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Waits a further 500 ms after the ready signal before returning.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }

    void notifyEncryptDataResult(boolean success, Hashtable<String, String> encryptedData) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEncryptDataResult] isSuccess : " + success + ", data : " + encryptedData);
        handler.post(new Runnable() {
            @Override
            public void run() {
                EmvSwipeController.notifyEncryptResult(success, encryptedData);
            }
        });
    }

    void notifyEncryptPinResult2(boolean success, Hashtable<String, String> data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEncryptPinResult] isSuccess : " + success + ", data : " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                EmvSwipeController.notifyEncryptPinResult(success, data);
            }
        });
    }

    /**
     * Stores the reply before notifying so a thread woken on responseLock reads the new
     * pendingData.
     */
    void receiveResponse(byte[] response) {
        pendingData = response;
        applyConfig(false);
        synchronized (responseLock) {
            responseLock.notify();
        }
    }

    void notifyEmvCardBalance(boolean success, String tlv) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEmvCardBalance] isSuccess : " + success + ", tlv : " + tlv);
        handler.post(new Runnable() {
            @Override
            public void run() {
                EmvSwipeController.notifyListenerState(success, tlv);
            }
        });
    }

    void notifyPowerOffIccResult2(boolean OK) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnPowerOffIccResult] isSuccess : " + OK);
        handler.post(new Runnable() {
            @Override
            public void run() {
                EmvSwipeController.notifyPowerOffIccResult(OK);
            }
        });
    }

    /**
     * Builds the transaction block: 6-byte amount, 6-byte cashback, currency bytes, then one type
     * byte. Amounts are decimal strings left-padded to 12 digits and read as hex, so each byte
     * holds two decimal digits.
     */
    byte[] buildTransactionData() {
        String amountString = amountText;
        String cashbackString = cashbackAmount;
        String currencyStr = currencyCode;
        EmvSwipeController2.TransactionType2 txType = transactionType;
        // Defaults to two decimal places when the currency code is not in
        // CurrencyTable.decimalPlaces.
        int decimalPlaces = 2;
        Hashtable<String, Integer> decimalTable = CurrencyTable.decimalPlaces;
        if (decimalTable.containsKey(currencyStr)) {
            decimalPlaces = decimalTable.get(currencyStr).intValue();
        }
        // Splits at the first '.'; with no dot the whole string is the integer part and the
        // fraction becomes all zeros. Example with 2 decimals: "12.5" becomes "0000000012" + "50",
        // giving bytes 00 00 00 00 12 50.
        int whole = amountString.indexOf(".");
        String fracPart = "";
        if (whole != -1) {
            String intPart = amountString.substring(0, whole);
            fracPart = amountString.substring(whole + 1);
            amountString = intPart;
        }
        // Pads only; an integer part longer than 12 - decimalPlaces digits, or a fraction longer
        // than decimalPlaces, is not truncated and makes the block longer than 6 bytes.
        while (amountString.length() < 12 - decimalPlaces) {
            amountString = "0" + amountString;
        }
        while (fracPart.length() < decimalPlaces) {
            fracPart = fracPart + "0";
        }
        byte[] amountBytes = TlvHexUtils.hexToBytes(amountString + fracPart);
        String cashbackFrac = "";
        int cashbackWhole = cashbackString.indexOf(".");
        if (cashbackWhole != -1) {
            String cashbackInt = cashbackString.substring(0, cashbackWhole);
            cashbackFrac = cashbackString.substring(cashbackWhole + 1);
            cashbackString = cashbackInt;
        }
        while (cashbackString.length() < 12 - decimalPlaces) {
            cashbackString = "0" + cashbackString;
        }
        while (cashbackFrac.length() < decimalPlaces) {
            cashbackFrac = cashbackFrac + "0";
        }
        byte[] cashbackBytes = TlvHexUtils.hexToBytes(cashbackString + cashbackFrac);
        ByteArrayOutputStream txBuffer = new ByteArrayOutputStream();
        // An empty currency code yields no currency bytes, so the type byte then follows the
        // cashback directly.
        byte[] currencyBytes = TlvHexUtils.hexToBytes(currencyStr);
        // Every type except INQUIRY sends the entered amounts; a null or unlisted type writes
        // nothing and returns an empty array.
        if (txType == EmvSwipeController2.TransactionType2.GOODS) {
            txBuffer.write(amountBytes, 0, amountBytes.length);
            txBuffer.write(cashbackBytes, 0, cashbackBytes.length);
            txBuffer.write(currencyBytes, 0, currencyBytes.length);
            txBuffer.write(4);
        } else if (txType == EmvSwipeController2.TransactionType2.SERVICES) {
            txBuffer.write(amountBytes, 0, amountBytes.length);
            txBuffer.write(cashbackBytes, 0, cashbackBytes.length);
            txBuffer.write(currencyBytes, 0, currencyBytes.length);
            txBuffer.write(8);
        } else if (txType == EmvSwipeController2.TransactionType2.CASHBACK) {
            txBuffer.write(amountBytes, 0, amountBytes.length);
            txBuffer.write(cashbackBytes, 0, cashbackBytes.length);
            txBuffer.write(currencyBytes, 0, currencyBytes.length);
            txBuffer.write(2);
        } else if (txType == EmvSwipeController2.TransactionType2.INQUIRY) {
            byte[] zeroAmount = {0, 0, 0, 0, 0, 0};
            byte[] zeroCashback = {0, 0, 0, 0, 0, 0};
            txBuffer.write(zeroAmount, 0, zeroAmount.length);
            txBuffer.write(zeroCashback, 0, zeroCashback.length);
            txBuffer.write(currencyBytes, 0, currencyBytes.length);
            txBuffer.write(6);
        } else if (txType == EmvSwipeController2.TransactionType2.TRANSFER) {
            txBuffer.write(amountBytes, 0, amountBytes.length);
            txBuffer.write(cashbackBytes, 0, cashbackBytes.length);
            txBuffer.write(currencyBytes, 0, currencyBytes.length);
            txBuffer.write(16);
        } else if (txType == EmvSwipeController2.TransactionType2.PAYMENT) {
            txBuffer.write(amountBytes, 0, amountBytes.length);
            txBuffer.write(cashbackBytes, 0, cashbackBytes.length);
            txBuffer.write(currencyBytes, 0, currencyBytes.length);
            txBuffer.write(18);
        } else if (txType == EmvSwipeController2.TransactionType2.REFUND) {
            txBuffer.write(amountBytes, 0, amountBytes.length);
            txBuffer.write(cashbackBytes, 0, cashbackBytes.length);
            txBuffer.write(currencyBytes, 0, currencyBytes.length);
            txBuffer.write(20);
        } else if (txType == EmvSwipeController2.TransactionType2.CASH) {
            txBuffer.write(amountBytes, 0, amountBytes.length);
            txBuffer.write(cashbackBytes, 0, cashbackBytes.length);
            txBuffer.write(currencyBytes, 0, currencyBytes.length);
            txBuffer.write(23);
        }
        return txBuffer.toByteArray();
    }

    /**
     * Mode NONE is reported before any checks. In external mode the audio availability and busy
     * checks are skipped.
     */
    void startDeviceOperation() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!isExternalMode) {
            checkNotDeleted();
            if (!audioReceiver.isAvailable()) {
                notifyNoDeviceDetected();
            } else if (DeviceConfig.deviceBusy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            } else {
                new Thread(() -> startEmvProcess()).start();
            }
        } else {
            new Thread(() -> startEmvProcess()).start();
        }
    }

    void startOperationWithData(Hashtable<String, Object> data) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!isExternalMode) {
            checkNotDeleted();
            if (!audioReceiver.isAvailable()) {
                notifyNoDeviceDetected();
            } else if (DeviceConfig.deviceBusy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            } else {
                new Thread(() -> setTransactionParams(data)).start();
            }
        } else {
            new Thread(() -> setTransactionParams(data)).start();
        }
    }

    void notifyAmountConfirm2(Hashtable<String, String> data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestAmountConfirm]");
        handler.post(() -> notifyAmountConfirm(data));
    }

    /**
     * Dereferences audioReceiver without checkNotDeleted, so it throws a NullPointerException
     * after deletion.
     */
    boolean startPolling() {
        if (audioReceiver.isAvailable()) {
            new Thread(() -> startPollCard()).start();
            return true;
        }
        notifyNoDeviceDetected();
        return false;
    }

    void notifyEmvReportList2(Hashtable<String, String> data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEmvReportList] data : " + data);
        handler.post(() -> notifyEmvReportList(data));
    }

    void notifyKsn(Hashtable<String, String> ksnTable) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnKsn] ksnTable : " + ksnTable);
        handler.post(() -> notifyEmvResult(ksnTable));
    }

    void notifyReadAidResult2(Hashtable<String, Object> data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnReadAIDResult] data : " + data);
        handler.post(() -> notifyReadAidResult(data));
    }

    void notifyReadTerminalSettingResult(Hashtable<String, Object> data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnReadTerminalSettingResult] data : " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                EmvSwipeController.notifyHashtableResult(data);
            }
        });
    }

    void logDebug(String msg) {
    }

    void notifyBatchExchangeApduResult(Hashtable<Integer, String> batchResult) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnViposBatchExchangeApduResult] data : " + batchResult);
        handler.post(() -> deliverTerminalData(batchResult));
    }

    // Sends the current 240-byte block of dataBuffer on a worker thread.
    void sendDataChunk(final Hashtable<String, Object> data) {
        int blockOffset = blockIndex * 240;
        int chunkSize = 240;
        if (dataBuffer.length < blockOffset + 240) {
            chunkSize = dataBuffer.length - blockOffset;
        }
        if (chunkSize <= 0) {
            return;
        }
        // Copies the block so the worker thread keeps its bytes even if dataBuffer or blockIndex
        // change later.
        final byte[] blockData = new byte[chunkSize];
        System.arraycopy(dataBuffer, blockOffset, blockData, 0, chunkSize);
        final int size = chunkSize;
        new Thread(() -> sendCommandAndWait(data, blockData, size)).start();
    }
}
