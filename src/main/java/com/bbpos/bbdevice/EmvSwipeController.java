/*
 * Controls a card reader over a headset-jack audio link, or passes each request to an external
 * BbDeviceController once startEmvController has switched isExternalMode on. Public entry points
 * check the connection mode, the deletion guard, the headset receiver's microphone flag and a busy
 * flag in DeviceConfig. They then start a worker thread whose first step is waitForResponseData;
 * the worker either builds a DeviceCommand and enqueues it through sendCommand, or calls the
 * external controller. Answers come back through receiveResponse and the handleResponse overloads,
 * which between them fill pendingData, drive follow-up sends such as the 240-byte CAPK blocks, and
 * wake threads blocked on lock. Events and results are logged and posted to handler, whose
 * runnables call the static listener, and transaction amounts are staged in static fields by
 * startPayment or startTransaction2 and used up when a start or amount command is built.
 */
package com.bbpos.bbdevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import com.bbpos.bbdevice.DeviceController.CardInputMode;
import com.bbpos.bbdevice.DeviceController.ConnectionType;
import com.bbpos.bbdevice.DeviceController.DeviceErrorCode;
import com.bbpos.bbdevice.DeviceController.EmvListener;
import com.bbpos.bbdevice.DeviceController.StartMode;
import com.bbpos.bbdevice.DeviceController.TerminalSettingStatus;
import com.bbpos.bbdevice.DeviceController.TransactionType2;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Holds session state in static fields shared by every instance; the constructor resets them all,
 * so creating a second controller discards the first one's transaction, queues and listener.
 * <p>
 * Callbacks that relay device status and results to the listener, along with helpers that start
 * operations, adjust audio and send data.
 * <p>
 * Drives the card reader either directly, by building byte commands for the audio/USB link, or, in
 * external mode, by handing a parameter table to the BbDeviceController. Most state is static, so
 * it is shared by every instance.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
final class EmvSwipeController {
    // Gate for outgoing frames. The single-frame senders call flush, acquire or clear on it before
    // enqueueing, and handleResponse(DeviceCommand) submits incoming command frames to it. Every
    // constructor replaces it with a new gate bound to the new instance.
    private static CommandGate commandQueue;
    /*default*/ static List<byte[]> apduQueue;
    // Bytes of the CAPK TLV built by loadCapk(AdviceResult). sendNextDataBlock and
    // sendRawData(byte[], int) cut it into 240-byte blocks, choosing the block by blockIndex.
    private static byte[] blockData;
    // Number of applications in the last selection request, set by notifyAppSelection.
    // startIndexedCommand accepts only 0 to apduCount - 1, so while it is -1 every index is
    // rejected, including 0.
    private static int apduCount = -1;
    // Set on the audio path when the reader asks for an amount before one is staged. startPayment
    // checks it after staging and, if it is set, answers the reader at once through startPolling2.
    // resetTransaction and resetTransaction2 clear it.
    private static boolean amountPending = false;
    static final byte[] prefixBytes = new byte[]{(byte) 0xe2,(byte) 0x98,(byte) 0xe2,(byte) 0x31};
    // Created in the constructor for the calling thread's looper. Every listener callback in this
    // class is posted here, so callbacks run on that thread rather than on the worker threads that
    // wait for the reader.
    private static Handler handler;
    private static byte[] pendingData2 = null;
    /*default*/ static boolean isExternalMode;
    // True from startTransaction() until cancelTransaction(). While it is set, notifyEmvCardData2
    // sends card data to notifyMaskedCardNumber instead of the full card-data callback.
    private static boolean cardPending = false;
    // Processor given to the constructor; startEmvController passes it on to the
    // BbDeviceController it creates.
    private CommandProcessor emvConfig;
    // Loader that invokeOtaInternal uses to find the OTA controller class by name at run time.
    private ClassLoader classLoader;
    // Block counter shared by both chunked sends, for dataBuffer and for blockData. It is the
    // zero-based index when the offset is computed, and it is incremented before it is written
    // into the header, so the device sees block numbers starting at 1.
    private static int blockIndex;
    // Outgoing link to the reader. sendCommand enqueues on it, and clearPending, resendPending and
    // handleStatus manage the command that is waiting for an answer.
    private static AudioCommandSender commLink;
    /*default*/ static boolean awaitingReply;
    /* Connection type in use; NONE until one is determined. */
    private EmvSwipeController2.ConnectionType connectionState = EmvSwipeController2.ConnectionType.NONE;

    // Monitor that receiveResponse notifies after storing an answer. It is a separate object from
    // lock, on which waitForResponseData and waitForCardData wait.
    static final Object responseLock = new Object();
    // Audio input side. Every sendCommand zeroes its consecutiveErrors counter, and applyConfig
    // reinitializes its decoder when the configured sample rate changes.
    private static AudioReceiver audioController;
    // Hex APDU strings for the current batch. sendHexApduBatch sends the one at apduIndex on each
    // round.
    private static String[] hexApduList;
    // Headset-plug receiver, which also marks deletion: unregisterHeadsetReceiver sets it to null,
    // and from then on checkNotDeleted throws.
    private static DeviceEventReceiver audioReceiver;
    /*default*/ static EmvSwipeController2.EmvListener listener;
    /*default*/ static String[] commandList;
    // Result keys for the batch. The answer for position i is stored in batchResults under
    // commandIndexes[i].
    private static int[] commandIndexes;
    // Bytes decoded from the "data" entry by sendHexData(Hashtable). sendDataChunk cuts them into
    // 240-byte blocks.
    private static byte[] dataBuffer;
    // Position in hexApduList. sendHexApduBatch reads it, and collectResponse advances it after
    // each answer.
    private static int apduIndex;
    // Position in commandList. sendHexCommand advances it before sending, and
    // continueCommandSequence stops once it reaches the list length.
    private static int commandCursor;
    /*default*/ static boolean audioRouted;
    /*default*/ static byte[] pendingData;
    // Batch answers collected under commandIndexes values and reported as one table through
    // notifyBatchExchangeApduResult.
    private static Hashtable<Integer, String> batchResults;
    // Cleared together with the staged amount fields whenever the private startTransaction writes
    // them into a start command.
    private static boolean amountSet;
    // While true, both handleResponse overloads drop incoming data. closeDevice sets it, and the
    // next sendCommand clears it.
    private static boolean audioBusy = false;
    /*default*/ static byte[] encodedLabel = new byte[]{(byte) 0x43, (byte) 0x42, (byte) 0x2F, (byte) 0x4E, (byte) 0x6F, (byte) 0x50, (byte) 0x61};
    // Music-stream volume read when the receiver is registered. unregisterHeadsetReceiver restores
    // it.
    private static int originalVolume;
    // Staged cashback as decimal text, set by startPayment or startTransaction2 and read by
    // buildTransactionData. It is reset to "0" once it has been written into a command.
    private static String cashbackAmount = "0";
    // Application context from the constructor, used for the audio service and for receiver
    // registration; DeviceConfig.context receives the original context instead.
    private static Context appContext;
    // Staged amount as decimal text with a dot separator. buildTransactionData splits it at the
    // dot into whole and fractional digits.
    private static String  amountText = "0";
    // Staged currency code as four hex digits. buildTransactionData converts it to two bytes and
    // also uses it to look up the number of decimal places.
    private static String currencyCode = "";
    // Staged transaction type. A non-null value means an amount is ready, so notifySetAmount2
    // answers the reader without asking the app.
    private static EmvSwipeController2.TransactionType2 transactionType;
    /*default*/ static BbDeviceController deviceController;
    /*default*/ static Hashtable<Integer, String[]> aidTable;
    /*default*/ static boolean aidLoaded;
    /*default*/ static double amount;
    /*default*/ static boolean audioKeepAlive;

    /**
     * The delayed-change path runs first and takes precedence over both the model-specific path
     * and the default path. The default sets the music stream to max minus
     * DeviceConfig.volumeReduction, e.g. max 15 and reduction 2 gives 13. If the read-back
     * differs, a retry runs on its own thread.
     */
    private void adjustVolume() {
        final AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        String deviceModel = Build.MODEL;
        // On one listed model the stream is first forced to 0. This runs before, and in addition
        // to, whichever branch below is taken.
        if (deviceModel.equalsIgnoreCase("MI 1SC")) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            logMessage2("[adjustVolume] setStreamVolume : " + 0 + " (1)");
        }
        // The delayed path posts adjustVolume(AudioManager) 300 ms later. That overload subtracts
        // DeviceConfig.volumeOffset, not volumeReduction, and starts its own retry thread if the
        // level does not hold.
        if (DeviceConfig.delayVolumeChange) {
            handler.postDelayed(() -> adjustVolume(audioManager), 300);
        } else if (deviceModel.equalsIgnoreCase("vivo S11t")) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            logMessage2("[adjustVolume] setStreamVolume : " + 0 + " (4)");
            // The level is read back at once. If the stream did not take 0, setVolumeToZero is
            // posted to the handler to set it again with the volume UI shown.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                handler.post(() -> setVolumeToZero(audioManager));
            }
        } else {
            int referenceVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - DeviceConfig.volumeReduction;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, referenceVolume, 0);
            logMessage2("[adjustVolume] setStreamVolume : " + referenceVolume + " (6)");
            DebugLog.logToBbdevice("[BBDeviceController] [Audio] setStreamVolume: " + referenceVolume + " (6)");
            // A mismatch starts setVolumeWithRetry on a new thread. That loop sleeps one second
            // between attempts, so running it inline would hold up the caller for up to about nine
            // seconds.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != referenceVolume) {
                new Thread(() -> setVolumeWithRetry(audioManager, referenceVolume)).start();
            }
        }
    }

    // Called from the runnable posted by notifyCapkUpdateResult. The static listener is read when
    // the runnable runs, so a listener set by a newer constructor receives it.
    private static void notifyUpdateCapkResult(boolean success) {
        listener.onReturnUpdateCAPKResult(success);
    }

    private static void notifyDeviceInfo(Hashtable result) {
        listener.onReturnDeviceInfo(result);
    }

    // Guard run before local-link work. audioReceiver becomes null only in
    // unregisterHeadsetReceiver, so after releaseResources this first runs notifyPowerDown2 and
    // then throws. notifyPowerDown2 either clears DeviceConfig.busy or posts onPowerDown.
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

    // The sample rate and audio-track setting are read before DeviceConfig.applySettings, so that
    // only an actual change triggers the decoder reinit or the audio-track reset. The null checks
    // matter because the constructor calls this before it creates commLink and audioController. On
    // a first construction they are still null; on later ones they are the previous instance's
    // objects.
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

    // Has an empty body, so the messages passed to it are dropped. The DebugLog calls placed next
    // to it are the ones that record anything.
    private void logMessage2(String message) {
    }

    // Exceptions are swallowed because the receiver may already be unregistered. After the saved
    // volume is restored, audioReceiver is set to null, which makes every later checkNotDeleted
    // throw IllegalStateException.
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

    // Runs on the worker thread started by startPolling, and only after waitForResponseData
    // succeeds. With audioRouted set nothing is sent: a busy device only has its pending command
    // dropped and its busy state cleared.
    private void startPollCard() {
        if (waitForResponseData()) {
            if (audioRouted) {
                if (DeviceConfig.deviceBusy) {
                    commLink.clearPending();
                    DeviceConfig.clearBusy();
                }
            } else {
                commandQueue.flush();
                // The payload is the single DeviceConfig.commandPrefix byte. A false return from
                // sendCommand means the link did not accept the frame, and that is reported as
                // DEVICE_BUSY.
                if (!sendCommand(new DeviceCommand((byte) 8, new byte[]{DeviceConfig.commandPrefix}))) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                }
            }
        }
    }

    private void startTransaction() {
        if (waitForResponseData()) {
            // Set before the mode branch, so in both modes the card data returned for this
            // transaction goes to notifyMaskedCardNumber until cancelTransaction clears the flag.
            cardPending = true;
            if (isExternalMode) {
                deviceController.startTransactionExternal();
                return;
            }
            commandQueue.flush();
            // Code 44 is also what cancelTransaction sends. The two differ in the cardPending
            // value and in flushing rather than acquiring the gate.
            if (!sendCommand(new DeviceCommand((byte) 44, new byte[]{DeviceConfig.commandPrefix}))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    private void stopTransaction() {
        if (waitForResponseData()) {
            if (isExternalMode) {
                // External mode hands the stop to the controller and returns before the gate is
                // touched.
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

    // Reached from startCardRead on a worker thread. It sends code 40 with the prefix byte, or
    // asks the external controller for its status.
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

    // Reached from startCardReadAlt. Like the other single-frame senders, it flushes the gate and
    // sends only the prefix byte, here under code 38.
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

    // Answers an amount request from the reader. It is reached only through startPolling2, which
    // notifySetAmount2 or startPayment call once an amount is staged.
    private void resetTransaction2() {
        if (waitForResponseData()) {
            sendCommand(new DeviceCommand((byte) 4, buildTransactionData()));
            // The staged fields are reset after buildTransactionData has read them, whether or not
            // sendCommand accepted the frame. The next amount request therefore goes to the app
            // again.
            amountText = "0";
            cashbackAmount = "0";
            transactionType = null;
            currencyCode = "";
            amountPending = false;
        }
    }
    // Sends commandList[commandCursor] in a code-118 frame: prefix byte, 27, 255, 0, 0, a two-byte
    // big-endian payload length, then the payload. A 3-byte payload gives length bytes 00 03, a
    // 300-byte one 01 2C. The cursor must be in range, which continueCommandSequence checks before
    // starting this.
    private void sendHexCommand() {
        if (waitForResponseData()) {
            commandQueue.flush();
            ByteArrayOutputStream commandBuffer = new ByteArrayOutputStream();
            if (TlvHexUtils.isHexString(commandList[commandCursor])) {
                byte[] dataPayload = TlvHexUtils.hexToBytes(commandList[commandCursor]);
                // The cursor moves before the send, so an entry that meets a busy link is still
                // used up, and the next continueCommandSequence call moves on to the following
                // one.
                commandCursor++;
                commandBuffer.write(DeviceConfig.commandPrefix);
                commandBuffer.write(27);
                commandBuffer.write(255);
                commandBuffer.write(0);
                commandBuffer.write(0);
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
    // Sends hexApduList[apduIndex] with the same framing as sendHexCommand, but with 33 in place
    // of 27. apduIndex is left unchanged here; collectResponse advances it when the answer comes
    // back. In external mode the whole aidTable goes to the device controller in one call.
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
    // Run on a worker thread by stopAudioPlayback after the link has been reopened and restarted.
    private static void resetState() {
        DeviceConfig.reset();
    }

    // Must run on a thread that has a Looper, because it creates a Handler for that thread.
    // applyConfig runs before the links exist; then the links are built, all static session state
    // is reset, DeviceConfig is pointed at the new objects, and the headset receiver is registered
    // last, after everything it uses exists.
    EmvSwipeController(Context base, EmvSwipeController2.EmvListener emvListener, CommandProcessor access) {
        emvConfig = access;
        classLoader = EmvSwipeController.class.getClassLoader();
        appContext = base.getApplicationContext();
        listener = emvListener;
        applyConfig(false);
        DebugLog.init();
        // The newest instance is published here and in DeviceConfig.controller. An older instance
        // shares the static fields reset below, so it loses its transaction, queues and listener.
        ControllerRegistry.instance = this;
        handler = new Handler();
        commLink = new AudioCommandSender(this, base);
        audioController = new AudioReceiver(this);
        commandQueue = new CommandGate(this);
        // Clearing pendingData makes the next waitForResponseData send the probe frame again
        // instead of returning at once.
        pendingData = null;
        isExternalMode = false;
        audioRouted = false;
        amount = 0.0d;
        amountSet = false;
        audioBusy = false;
        apduCount = -1;
        amountPending = false;
        // Set to empty here, while the reset paths elsewhere use "0". buildTransactionData pads an
        // empty amount to all zeros, so the two encode the same way.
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

    // A receiver left by a previous instance is unregistered first, with errors ignored, so that
    // only one receiver is registered for ACTION_HEADSET_PLUG. The volume is read before anything
    // here changes it, so the restore brings back the user's level.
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
        audioReceiver = new DeviceEventReceiver(this);
        appContext.registerReceiver(audioReceiver, filter);
    }

    // Blocks until the device controller exists and the relay reports it ready.
    void processAndWait(Hashtable<String, String> connectOptions) {
        // Clearing deviceController first makes the loop below wait for the instance created by
        // this call, not an older one.
        deviceController = null;
        ControllerEventRelay eventRelay = new ControllerEventRelay(this);
        // startEmvController runs on the handler thread. Calling processAndWait on that same
        // thread would spin without end, because the loop blocks the looper that has to run the
        // posted task.
        handler.post(() -> startEmvController(eventRelay, connectOptions));
        // Polls every 10 ms until the controller exists and the relay reports pluggedIn. There is
        // no timeout, and an interrupt is only printed while the wait goes on.
        while (deviceController == null || !eventRelay.pluggedIn) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            // A further fixed 500 ms pause after readiness before control returns to the caller.
            Thread.sleep(500);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }

    void notifyEncryptDataResult(boolean success, Hashtable<String, String> encryptedData) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEncryptDataResult] isSuccess : " + success + ", data : " + encryptedData);
        // Result relays of this shape log on the calling thread and then post, so the app's
        // callback runs on the handler thread whatever thread the result arrived on.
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

    // Stores the reader's answer in pendingData, so later waitForResponseData calls return at
    // once. It then reapplies configuration and wakes one thread waiting on responseLock.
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
                // The balance result reaches the listener as onFlagReceived, through
                // notifyListenerState.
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

    // Builds the amount payload: 6-byte amount, 6-byte cashback, the currency bytes and one
    // transaction-type byte, so a two-byte currency gives 15 bytes. Each amount becomes 12 decimal
    // digits read as hex, that is packed BCD. With 2 decimals, "12.5" splits into "12" and "5";
    // the whole part is padded to "0000000012" and the fraction to "50", giving 00 00 00 00 12 50.
    // A null type matches no branch, and an empty array is returned.
    byte[] buildTransactionData() {
        String amountString = amountText;
        String cashbackString = cashbackAmount;
        String currencyStr = currencyCode;
        EmvSwipeController2.TransactionType2 txType = transactionType;
        // Two decimal places apply unless the currency is in CurrencyTable.decimalPlaces. With 0
        // places the whole part is padded to all 12 digits and no fraction digits are added, so
        // "125" becomes 00 00 00 00 01 25.
        int decimalPlaces = 2;
        Hashtable<String, Integer> decimalTable = CurrencyTable.decimalPlaces;
        if (decimalTable.containsKey(currencyStr)) {
            decimalPlaces = decimalTable.get(currencyStr).intValue();
        }
        int whole = amountString.indexOf(".");
        String fracPart = "";
        if (whole != -1) {
            String intPart = amountString.substring(0, whole);
            fracPart = amountString.substring(whole + 1);
            amountString = intPart;
        }
        // The whole part is padded on the left and the fraction on the right, so that together
        // they make 12 digits, which hexToBytes turns into 6 bytes.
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
        // The currency is converted as it is, so only a code already padded to four hex digits
        // gives the two bytes expected here.
        byte[] currencyBytes = TlvHexUtils.hexToBytes(currencyStr);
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
            // An inquiry sends zero amount and zero cashback whatever values are staged.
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

    void startDeviceOperation() {
        // Checks run in a fixed order: no connection mode first, then on the audio path the
        // deletion guard, the microphone flag from the headset receiver and
        // DeviceConfig.deviceBusy. External mode skips the local checks. The work runs on a new
        // thread because startEmvProcess blocks in waitForResponseData.
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!isExternalMode) {
            checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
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
        // Same checks as startDeviceOperation. The worker runs setTransactionParams, which only
        // the external controller accepts; the audio path reports CMD_NOT_AVAILABLE there.
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!isExternalMode) {
            checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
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
        // The amount-confirm request reaches the listener as onRequestAmountConfirm on the handler
        // thread.
        handler.post(() -> notifyAmountConfirm(data));
    }

    boolean startPolling() {
        // Unlike most entry points, this checks neither the connection mode nor the deletion
        // guard. It returns whether the poll thread was started, and a missing microphone is also
        // reported to the app.
        if (audioReceiver.getMicrophonePlugged()) {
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
        // The KSN table reaches the listener as onStringMapReceived, through notifyEmvResult.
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
        // Batch APDU results reach the listener as onTagsReceived, through deliverTerminalData.
        handler.post(() -> deliverTerminalData(batchResult));
    }

    // Sends the current 240-byte block of dataBuffer on a worker thread.
    void sendDataChunk(final Hashtable<String, Object> data) {
        // The offset is blockIndex × 240, and the last block may be shorter. For a 500-byte
        // buffer, blocks 0, 1 and 2 take 240, 240 and 20 bytes; block 3 has size 0 and returns
        // without sending anything.
        int blockOffset = blockIndex * 240;
        int chunkSize = 240;
        if (dataBuffer.length < blockOffset + 240) {
            chunkSize = dataBuffer.length - blockOffset;
        }
        if (chunkSize <= 0) {
            return;
        }
        // The block is copied out of dataBuffer before the worker starts, so the worker holds its
        // own bytes for this block.
        final byte[] blockData = new byte[chunkSize];
        System.arraycopy(dataBuffer, blockOffset, blockData, 0, chunkSize);
        final int size = chunkSize;
        new Thread(() -> sendDataChunk(data, blockData, size)).start();
    }
    // True once setAudioConnected(true) has run. It gates the plug and unplug notices in the
    // receiver and is the value isLinkReady returns.
    private static boolean initialized = false;
    /*default*/ static final Object lock = new Object();
    private static int deviceState = 0;

    /*default*/ void notifyReferProcess(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestReferProcess] pan : " + outMsg);
        // The refer-process text reaches the listener as onErrorMessage, through notifyEmvTagData.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyEmvTagData(outMsg);
            }
        });
    }

    /*default*/ void notifyVerifyId(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestVerifyID] tlv : " + outMsg);
        // The verify-ID TLV reaches the listener as onDataReceived, through notifyEmvError.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyEmvError(outMsg);
            }
        });
    }

    /*default*/ void notifyBatchData2(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnBatchData] tlv : " + outMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyBatchData(outMsg);
            }
        });
    }

    /*default*/ void notifyCapkLocation2(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnCAPKLocation] location : " + outMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyCapkLocation(outMsg);
            }
        });
    }

    /*default*/ void notifyEmvReport2(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEmvReport] tlv : " + outMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyEmvReport(outMsg);
            }
        });
    }

    /*default*/ void notifyReversalData2(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnReversalData] tlv : " + outMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyReversalData(outMsg);
            }
        });
    }

    /*default*/ void notifyTransactionLog(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnTransactionLog] + tlv : " + outMsg);
        // The transaction log reaches the listener as onCompleted, through notifyStringValue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyStringValue(outMsg);
            }
        });
    }

    /*default*/ void notifyViposApduResult(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnViposExchangeApduResult] apdu : " + outMsg);
        // A single APDU exchange result reaches the listener as onMessageReceived, through
        // notifyEmvInfo. handleResponse(String) uses this path when no command list is active.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyEmvInfo(outMsg);
            }
        });
    }

    /*default*/ void sendCommand2(final String tlv) {
        // Entry for reading one terminal setting by tag. After the mode, deletion, plug and
        // DeviceConfig.busy checks, readEmvTag validates the tag on a worker thread.
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            new Thread(() -> EmvSwipeController.this.readEmvTag(tlv)).start();
        }
    }

    /*default*/ void sendSecondaryCommand(final String hex) {
        // Entry for a raw hex exchange. sendHexData(String) frames it behind two zero bytes under
        // code 120; in external mode that worker reports CMD_NOT_AVAILABLE instead.
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            new Thread(() -> EmvSwipeController.this.sendHexData(hex)).start();
        }
    }

    /*default*/ void sendPinEntry(final String pin) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            // The PIN must be 4 to 12 decimal digits: "1234" passes, while "12a4" and "123" fail.
            // A failure is reported, and then startReadCard is called, which sends code 0x0A with
            // 0xFE to the reader.
            if (!Pattern.matches("\\d{4,12}", pin)) {
                onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                startReadCard();
            } else {
                // sendDigitsCommand sends one byte per digit, so "1234" becomes 01 02 03 04.
                new Thread(() -> EmvSwipeController.this.sendDigitsCommand(pin)).start();
            }
        }
    }

    /*default*/ void sendAmount(final String amount) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            // Exactly 12 characters are required before any parsing is tried.
            if (amount.length() != 12) {
                onError(
                    EmvSwipeController2.DeviceErrorCode.INPUT_INVALID_FORMAT,
                    ""
                );
            } else {
                final byte[] buffer;
                try {
                    // Each pair of characters is parsed as a decimal number, not as hex, and
                    // stored as that byte value, so "000000001250" gives 00 00 00 00 0C 32. A pair
                    // that is not digits throws and is reported as INPUT_INVALID_FORMAT.
                    buffer = new byte[amount.length() / 2];

                    for (int idx = 0; idx < amount.length() - 1; idx += 2) {
                        buffer[idx / 2] = (byte) (Integer.parseInt(amount.substring(idx, idx + 2)) & 0xff);
                    }
                } catch (Exception e) {
                    onError(
                        EmvSwipeController2.DeviceErrorCode.INPUT_INVALID_FORMAT,
                        ""
                    );
                    return;
                }

                // The worker sends these bytes under code -128, or in external mode forwards the
                // original string.
                new Thread(() -> EmvSwipeController.this.sendRawCommand(amount, buffer)).start();
            }
        }
    }

    /*default*/ void collectResponse(final String hex) {
        // Stores one batch answer and moves on. While entries remain, the next APDU is started.
        // After the last one the answer is put again under the last key; a final answer ending in
        // status 9000 then moves on to the commandList sequence, and any other ending reports the
        // batch as it stands. Only the final answer's status is checked here.
        batchResults.put(commandIndexes[apduIndex], hex);
        apduIndex++;
        if (apduIndex < hexApduList.length) {
            startNextCommand();
        }

        if (apduIndex >= hexApduList.length) {
            batchResults.put(commandIndexes[apduIndex - 1], hex);
            if (!hex.endsWith("9000")) {
                notifyBatchExchangeApduResult(batchResults);
            } else {
                continueCommandSequence();
            }
        }
    }

    /*default*/ void handleResponse(final String hex) {
        if (commandList != null) {
            // With a command list active, the answer is stored under commandIndexes[apduIndex -
            // 1], the slot of the last batch APDU. A trailing 9000 continues the list; any other
            // status reports the collected results. Without a list the answer is a single exchange
            // and goes straight to the app.
            batchResults.put(commandIndexes[apduIndex - 1], hex);
            if (!hex.endsWith("9000")) {
                notifyBatchExchangeApduResult(batchResults);
            } else {
                continueCommandSequence();
            }
        } else {
            notifyViposApduResult(hex);
        }
    }

    /*default*/ void notifyBatchDataDetected() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onBatchDataDetected]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The batch-data notice reaches the listener as onReady, through
                // notifyDeviceReady.
                notifyDeviceReady();
            }
        });
    }

    /*default*/ void notifyDevicePlugged() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onDevicePlugged]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The plug notice reaches the listener as onPrompted, through notifyDeviceClosed.
                notifyDeviceClosed();
            }
        });
    }

    /*default*/ void notifyDeviceUnplugged() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onDeviceUnplugged]");
        // Before the app hears of the unplug, an optional OTA controller is told through
        // reflection. Every Throwable is ignored, including a missing class, so the unplug notice
        // goes out either way. The pending command is then dropped.
        if (EmvSwipeController2.otaSupported) {
            try {
                invokeOtaInternal(true, "");
            } catch (Throwable e) {
            }
        }
        commLink.clearPending();

        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyCancelled();
            }
        });
    }

    /*default*/ void notifyEnterStandbyMode() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onEnterStandbyMode]");
        // While DeviceConfig.busy is set the event is consumed: the flag is cleared and the app is
        // not told. Power-button, power-down, power and reset events follow the same pattern.
        if (DeviceConfig.busy) {
            DeviceConfig.setBusy(false);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyEnterStandby();
                }
            });
        }
    }

    /*default*/ void notifyNoDeviceDetected() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onNoDeviceDetected]");
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // The no-device notice reaches the listener as onCleared, through
                // notifyDeviceError.
                notifyDeviceError();
            }
        });
    }

    /*default*/ void notifyOnlineProcessData() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onOnlineProcessDataDetected]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The online-process notice reaches the listener as onFinished, through
                // notifyDeviceReset.
                notifyDeviceReset();
            }
        });
    }

    /*default*/ void notifyPowerButtonPressed2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onPowerButtonPressed]");
        if (DeviceConfig.busy) {
            DeviceConfig.setBusy(false);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyPowerButtonPressed();
                }
            });
        }
    }

    /*default*/ void notifyPowerDown2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onPowerDown]");
        if (DeviceConfig.busy) {
            DeviceConfig.setBusy(false);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyPowerDown();
                }
            });
        }
    }

    /*default*/ void notifyCheckServerConnectivity() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestCheckServerConnectivity]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The connectivity request reaches the listener as onConfirmed, through
                // notifyCardEvent.
                notifyCardEvent();
            }
        });
    }

    /*default*/ void notifyClearDisplay2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestClearDisplay]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyClearDisplay();
            }
        });
    }

    /*default*/ void notifyFinalConfirm2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestFinalConfirm]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyFinalConfirm();
            }
        });
    }

    /*default*/ void notifyPinEntry() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestPinEntry]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The PIN-entry request reaches the listener as onTimeout, through
                // notifyTransactionDone.
                notifyTransactionDone();
            }
        });
    }

    /*default*/ void notifySelectAccountType2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestSelectAccountType]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifySelectAccountType();
            }
        });
    }

    /*default*/ void notifySetAmount2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestSetAmount]");
        // A staged transaction type means the amount is already known, so the reader is answered
        // directly through startPolling2. Otherwise, on the audio path only, amountPending is set
        // so that the next startPayment answers, and the app is asked for the amount.
        if (transactionType != null) {
            startPolling2();
        } else {
            if (!isExternalMode) {
                amountPending = true;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifySetAmount();
                }
            });
        }
    }

    /*default*/ void notifyStartEmv2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestStartEmv]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyStartEmv();
            }
        });
    }

    /*default*/ void notifyTerminalTime2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestTerminalTime]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyTerminalTime();
            }
        });
    }

    /*default*/ void notifyReversalDataDetected() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReversalDataDetected]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The reversal notice reaches the listener as onAborted, through
                // notifyCardInserted.
                notifyCardInserted();
            }
        });
    }

    /*default*/ void notifySessionInitialized2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onSessionInitialized]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifySessionInitialized();
            }
        });
    }

    /*default*/ void notifyUsbConnected2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onUsbConnected]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyUsbConnected();
            }
        });
    }

    /*default*/ void notifyUsbDisconnected2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onUsbDisconnected]");
        if (EmvSwipeController2.otaSupported) {
            // Same OTA notice as for an audio unplug, here with the text "USB disconnected"; any
            // failure is ignored.
            try {
                invokeOtaInternal(true, "USB disconnected");
            } catch (Throwable e) {
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyUsbDisconnected();
            }
        });
    }

    /*default*/ void startCardRead() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            // Runs readStatus on a worker thread, after the usual checks against
            // DeviceConfig.busy.
            new Thread(() -> EmvSwipeController.this.readStatus()).start();
        }
    }

    /*default*/ void startCardReadAlt() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            // Runs cancelOperation on a worker thread, after the same checks as startCardRead.
            new Thread(() -> EmvSwipeController.this.cancelOperation()).start();
        }
    }

    /*default*/ void cancelTransaction2() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            // In external mode everything is cancelled on the device controller. On the audio path
            // nothing is sent to the reader; in both modes the status text is cleared and the
            // configuration is reapplied with the audio reset.
            if (isExternalMode) {
                deviceController.cancelAll();
            } else {
                checkNotDeleted();
            }

            DeviceConfig.statusText = "";
            applyConfig(true);
        }
    }

    /*default*/ void resetMode() {
        connectionState = EmvSwipeController2.ConnectionType.NONE;
    }

    /*default*/ void closeDevice() {
        // Called from the receiver on unplug. Setting audioBusy makes both handleResponse
        // overloads ignore incoming data until the next sendCommand clears it, and the pending
        // command is dropped.
        if (!isExternalMode) {
            checkNotDeleted();
        }

        audioBusy = true;
        commLink.clearPending();
    }

    public void suspendEmv() {
        // Only the external controller can pause; on the audio path this call has no effect.
        if (isExternalMode) {
            deviceController.pauseSession();
        }
    }

    /*default*/ void startPolling2() {
        // Checks only the microphone flag and DeviceConfig.busy. It is called from
        // notifySetAmount2 and startPayment, which run once a session exists.
        if (!audioReceiver.getMicrophonePlugged()) {
            notifyNoDeviceDetected();
        } else {
            if (DeviceConfig.busy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            } else {
                new Thread(() -> EmvSwipeController.this.resetTransaction2()).start();
            }
        }
    }

    /*default*/ void sendNextDataBlock() {
        // 0xf0 is 240. For a 500-byte blockData: blockIndex 0 gives offset 0 and count 240, 1
        // gives 240 and 240, 2 gives 480 and 20. At 3 the offset is 720, the count becomes -220,
        // nothing is sent, and the chain ends.
        final int offset = 0xf0 * blockIndex;
        int count = 0xf0;
        if (offset + count > blockData.length) {
            count = blockData.length - offset;
        }

        if (count > 0) {
            final byte[] chunk = new byte[count];
            System.arraycopy(blockData, offset, chunk, 0, count);
            // sendRawData increments blockIndex before it sends. When the reader answers code 104,
            // handleResponse(CommandResponse) calls this method again, and that is how the
            // remaining blocks go out.
            new Thread(() -> EmvSwipeController.this.sendRawData(chunk, chunk.length)).start();
        }
    }

    /*default*/ void continueCommandSequence() {
        // The next commandList entry is sent only while aidTable and commandList are set and the
        // cursor is in range. Otherwise the batch is finished and the collected results are
        // reported.
        if (aidTable != null && commandList != null && commandCursor < commandList.length) {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            new Thread(() -> EmvSwipeController.this.sendHexCommand()).start();
        } else {
            notifyBatchExchangeApduResult(batchResults);
        }
    }

    /*default*/ void startNextCommand() {
        // Called from collectResponse for each following APDU, so it skips the mode check and
        // applies only the deletion, plug and busy checks.
        if (!isExternalMode) {
            checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
                notifyNoDeviceDetected();
                return;
            }

            if (DeviceConfig.busy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        new Thread(() -> EmvSwipeController.this.sendHexApduBatch()).start();
    }

    /*default*/ void startAudio() {
        // Allowed only from NONE, and the mode is set to AUDIO before the link starts. If
        // recording fails, playback is shut down and the mode goes back to NONE before
        // FAIL_TO_START_AUDIO is reported.
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            setConnectionMode(EmvSwipeController2.ConnectionType.AUDIO);
            if (isExternalMode) {
                deviceController.startAudioMode();
            } else {
                checkNotDeleted();
                commLink.start2();

                try {
                    audioController.startRecording();
                } catch (Exception e) {
                    commLink.shutdown();
                    resetMode();

                    onError(
                            EmvSwipeController2.DeviceErrorCode.FAIL_TO_START_AUDIO,
                            ""
                    );
                }

                adjustVolume();
            }
        } else {
            onError(
                    EmvSwipeController2.DeviceErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE,
                    ""
            );
        }
    }

    /*default*/ void stopAudioPlayback() {
        // Valid only in AUDIO mode. amount is zeroed first; then, on the audio path, the gate is
        // reopened and playback restarted before DeviceConfig.reset runs on a worker thread.
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (getMode() != EmvSwipeController2.ConnectionType.AUDIO) {
            onError(EmvSwipeController2.DeviceErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
        } else {
            amount = 0;
            if (isExternalMode) {
                deviceController.releaseAudioMode();
            } else {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                } else if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                } else {
                    commandQueue.open();
                    commLink.shutdown();
                    commLink.start2();
                    new Thread(() -> EmvSwipeController.this.resetState()).start();
                }
            }
        }
    }

    /*default*/ void finishAudioMode() {
        if (getMode() == EmvSwipeController2.ConnectionType.AUDIO) {
            // audioKeepAlive is true only while startEmvController hands over to the external
            // controller. In that case no OTA notice is sent and the mode stays AUDIO afterwards.
            if (!audioKeepAlive && EmvSwipeController2.otaSupported) {
                try {
                    invokeOtaInternal(true, "");
                } catch (Throwable e) {
                }
            }

            if (isExternalMode) {
                deviceController.stopAudioMode();
                resetMode();
            } else {
                checkNotDeleted();

                commLink.shutdown();
                audioController.stopRecording();
                // The busy state is cleared only when audioRouted is not set.
                if (DeviceConfig.busy && !audioRouted) {
                    DeviceConfig.clearBusy();
                }

                if (!audioKeepAlive) {
                    resetMode();
                }
            }
        } else {
            onError(EmvSwipeController2.DeviceErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
        }
    }

    // Posted by adjustVolume when a listed model did not take volume 0. It sets the level again
    // with FLAG_SHOW_UI.
    private void setVolumeToZero(AudioManager audioManager) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
        int v = 5;
        logMessage2("[adjustVolume] setStreamVolume : " + 0 + " (" + v + ")");
    }

    private static void deliverByteArray(byte[] value) {
        listener.onBytesAcknowledged(value);
    }

    private static void deliverTerminalSettingsResult(Hashtable hashtable) {
        listener.onReturnUpdateTerminalSettingsResult(hashtable);
    }

    private static void deliverTerminalData(Hashtable hashtable) {
        listener.onTagsReceived(hashtable);
    }

    /*default*/ void notifyReversalDataByteArray(final byte[] data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnReversalDataByteArray] tlv : " + TlvHexUtils.bytesToHex(data));
        // The array is copied before posting, so the callback gets the bytes as they are now, even
        // if the caller reuses its buffer.
        final byte[] copy = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            copy[i] = data[i];
        }

        handler.post(() -> deliverByteArray(copy));
    }

    /*default*/ void notifyCapkUpdateResult(final boolean isSuccess) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnUpdateCAPKResult] isSuccess : " + isSuccess);

        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyUpdateCapkResult(isSuccess);
            }
        });
    }

    /*default*/ boolean waitForResponseData() {
        // Gate run at the start of most workers. Once pendingData holds any answer it returns true
        // at once; in this class only the constructor sets pendingData back to null.
        if (pendingData != null) {
            return true;
        }

        // Otherwise a probe is sent (code 0x50 with statusByte, 0, 0xFA) and the thread blocks on
        // lock. handleResponse(CommandResponse) ends the wait on status -15 by setting pendingData
        // to three zero bytes; onError(COMM_ERROR) ends it without data, and then this returns
        // false.
        DeviceCommand command = new DeviceCommand((byte) 0x50, new byte[]{DeviceConfig.statusByte, 0x00, (byte) 0xfa});
        if (!sendCommand(command)) {
            onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            return false;
        }

        synchronized (lock) {
            try {
                // There is no timeout. An interrupt simply ends the wait, and the result then
                // depends on pendingData alone.
                lock.wait();
            } catch (InterruptedException e) {
            }
        }

        return pendingData != null;
    }

    /*default*/ void notifyTerminalSettingsResult(final Hashtable<String, EmvSwipeController2.TerminalSettingStatus> status) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnUpdateTerminalSettingsResult] data : " + status);
        // Terminal-setting update results reach the listener as
        // onReturnUpdateTerminalSettingsResult.
        handler.post(() -> deliverTerminalSettingsResult(status));
    }

    /*default*/ void sendTextCommand(final String text) {
        // In external mode the text goes to the device controller. Then, in either mode and when
        // DeviceConfig.busy is clear, the text is also passed to DeviceConfig.log on a worker
        // thread. On the audio path nothing is sent to the reader.
        if (isExternalMode) {
            deviceController.dispatchText(text);
        } else {
            checkNotDeleted();
        }

        if (!DeviceConfig.busy) {
            new Thread(() -> EmvSwipeController.this.logMessage(text)).start();
        } else {
            onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
        }
    }

    // Checks a single terminal-setting TLV before it is written. The limits are at most 480 hex
    // characters (240 bytes), an even length, hex only, and exactly one top-level TLV after
    // splitBerTlvValues. Zero TLVs is reported as TLV_INCORRECT through the terminal-setting
    // callback rather than as an error.
    void processEmvTlv(String emvTlv) {
        EmvSwipeController controller = this;

        if (controller.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!isExternalMode) {
            controller.checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        if (emvTlv.length() > 480) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_OUT_OF_RANGE, "");
            return;
        }
        if (emvTlv.length() % 2 != 0) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID_FORMAT, "");
            return;
        }
        if (!TlvHexUtils.isHexString(emvTlv)) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
            return;
        }
        Hashtable<String, String> dataTable = TlvParser.splitBerTlvValues(emvTlv);

        if (dataTable.size() > 1) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Multiple TLV");
            return;
        }
        if (dataTable.size() == 0) {
            controller.onReturnUpdateTerminalSettingResult(EmvSwipeController2.TerminalSettingStatus.TLV_INCORRECT);
            return;
        }

        Set<String> tagSet = MapUtils.keys(dataTable);
        Object[] tagArray = tagSet.toArray();
        Arrays.sort(tagArray);
        int tagCount = tagArray.length;
        for (int i = 0; i < tagCount; i++) {
            String tag = (String) tagArray[i];
            // tagInt stays 0 when the tag does not parse. 0 lies outside the allowed range, so a
            // tag that is not listed and does not parse also ends with TAG_NOT_ALLOWED_TO_ACCESS
            // after the error.
            int tagInt = 0;
            try {
                tagInt = Integer.parseInt(tag, 16);
            } catch (Exception e) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            }

            // Lengths are counted in hex characters, twice the byte count. 9F1A must carry 2
            // bytes, so "9F1A020978" passes with the value "0978". Listed tags with no case below,
            // such as DF8238 or the DFDF tags, are accepted at any length.
            if (tag.equalsIgnoreCase("9F01") || tag.equalsIgnoreCase("9F1A") || tag.equalsIgnoreCase("5F2A") || tag.equalsIgnoreCase("5F36") || tag.equalsIgnoreCase("9F4E") || tag.equalsIgnoreCase("9F16") || tag.equalsIgnoreCase("9F1C")
                    || tag.equalsIgnoreCase("DF8238") || tag.equalsIgnoreCase("DF8272") || tag.equalsIgnoreCase("DF8273") || tag.equalsIgnoreCase("DF8274") || tag.equalsIgnoreCase("DF8275")
                    || tag.equalsIgnoreCase("DF8276") || tag.equalsIgnoreCase("DF8277") || tag.equalsIgnoreCase("DF8367") || tag.equalsIgnoreCase("DF8370")
                    || tag.equalsIgnoreCase("DF837B") || tag.equalsIgnoreCase("DFDF02") || tag.equalsIgnoreCase("DFDF05") || tag.equalsIgnoreCase("DFDF09") || tag.equalsIgnoreCase("DFDF45") || tag.equalsIgnoreCase("DFDF46")) {
                String tagValue = (String) dataTable.get(tag);
                if (tag.equalsIgnoreCase("9F01")) {
                    if (tagValue.length() != 12) {
                        controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "The length of 9F01 is not equal to 6");
                        return;
                    }
                }
                else if (tag.equalsIgnoreCase("9F1A")) {
                    if (tagValue.length() != 4) {
                        controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "The length of 9F1A is not equal to 2");
                        return;
                    }
                }
                else if (tag.equalsIgnoreCase("5F2A")) {
                    if (tagValue.length() != 4) {
                        controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "The length of 5F2A is not equal to 2");
                        return;
                    }
                }
                else if (tag.equalsIgnoreCase("5F36")) {
                    if (tagValue.length() != 2) {
                        controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "The length of 5F36 is not equal to 1");
                        return;
                    }
                }
                else if (tag.equalsIgnoreCase("9F4E")) {
                    // 9F4E has no fixed length
                }
                else if (tag.equalsIgnoreCase("9F16")) {
                    if (tagValue.length() != 30) {
                        controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "The length of 9F16 is not equal to 15");
                        return;
                    }
                }
                else if (tag.equalsIgnoreCase("9F1C")) {
                    if (tagValue.length() != 16) {
                        controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "The length of 9F1C is not equal to 8");
                        return;
                    }
                }
                else if (tag.equalsIgnoreCase("DF8367")) {
                    if (tagValue.length() != 2) {
                        controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "The length of DF8367 is not equal to 1");
                        return;
                    }
                }
                else if (tag.equalsIgnoreCase("DF8370")) {
                    // DF8370 takes 1 or 4 bytes, that is 2 or 8 hex characters.
                    if (tagValue.length() != 2 && tagValue.length() != 8) {
                        controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "The length of DF8370 is not equal to 1 or 4");
                        return;
                    }
                }
                else if (tag.equalsIgnoreCase("DF837B")) {
                    if (tagValue.length() != 2) {
                        controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "The length of DF837B is not equal to 1");
                        return;
                    }
                }
            }
            else {
                // other tags are only accepted in the range DF8400..DF847F
                if ((tagInt < 14648320) || (tagInt > 14648447)) {
                    controller.onReturnUpdateTerminalSettingResult(EmvSwipeController2.TerminalSettingStatus.TAG_NOT_ALLOWED_TO_ACCESS);
                    return;
                }
            }
        }
        // The original string, not the parsed table, is sent by sendHexDataWithPrefix under code
        // 70.
        new Thread(() -> controller.sendHexDataWithPrefix(emvTlv)).start();

    }

    // Takes maskedPAN from the TLV result, turns its f and F padding into X and strips trailing X.
    // For "412345FFFFFF1234F" the replace gives "412345XXXXXX1234X" and the strip gives
    // "412345XXXXXX1234". A failed read or a missing maskedPAN reports false with an empty string.
    private static void notifyMaskedCardNumber(boolean found, String rawData) {
        if (!found) {
            listener.onReturnEmvCardNumber(false, "");
            return;
        }
        Hashtable dataTable = parseParameters(rawData);
        String maskedCard = (String) dataTable.get("maskedPAN");
        if (maskedCard == null) {
            listener.onReturnEmvCardNumber(false, "");
            return;
        }
        maskedCard = maskedCard.replaceAll("f", "X").replaceAll("F", "X");
        while (maskedCard.endsWith("X")) {
            maskedCard = maskedCard.substring(0, maskedCard.length() - 1);
        }

        listener.onReturnEmvCardNumber(true, maskedCard);
    }

    private static void deliverCardNumber(boolean ok, String cardNumber) {
        listener.onReturnEmvCardNumber(ok, cardNumber);
    }

    // A null string is allowed and sends code 0x12 with no data. Any other value must be hex and
    // is sent as its bytes. External mode forwards the string unchanged.
    private void sendDataCommand2(String hexdata) {
        EmvSwipeController controller = this;
        if (controller.waitForResponseData()) {
            if (isExternalMode) {
                deviceController.sendStringCommand(hexdata);
                return;
            }
            boolean resultSent;
            if (hexdata != null) {
                if (!TlvHexUtils.isHexString(hexdata)) {
                    controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
                    return;
                }

                byte[] commandData = TlvHexUtils.hexToBytes(hexdata);
                resultSent = controller.sendCommand(new DeviceCommand((byte) 0x12, commandData));
            } else {
                resultSent = controller.sendCommand(new DeviceCommand((byte) 0x12, null));
            }
            if (!resultSent) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    private void sendDigitsCommand(String digits) {
        EmvSwipeController controller = this;
        if (controller.waitForResponseData()) {
            if (isExternalMode) {
                deviceController.sendRawString(digits);
                return;
            }
            ByteArrayOutputStream commandData = new ByteArrayOutputStream();
            // sendPinEntry has already matched the digits, so each one-character substring parses
            // as a value from 0 to 9 and is written as one byte.
            for (int i = 0; i < digits.length(); i++) {
                int digit = Integer.parseInt(digits.substring(i, i + 1));
                commandData.write(digit);
            }
            boolean sent = controller.sendCommand(new DeviceCommand((byte) 0x000A, commandData.toByteArray()));
            if (!sent) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }

        }
    }

    // Acquires the gate, rather than flushing it, before sending code 0x7e with
    // DeviceConfig.sequenceByte.
    private void sendStartCommand() {
        EmvSwipeController controller = this;
        if (controller.waitForResponseData()) {
            if (isExternalMode) {
                deviceController.startCommand();
                return;
            }
            commandQueue.acquire();
            boolean sent = controller.sendCommand(new DeviceCommand((byte) 0x7e, new byte[]{DeviceConfig.sequenceByte}));
            if (!sent) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }

        }
    }

    // Sends code 0x0A with the single byte 0xFE and does not touch the gate. It is reached from
    // startReadCard, including after a rejected PIN.
    private void sendResetCommand() {
        EmvSwipeController controller = this;
        if (controller.waitForResponseData()) {
            if (isExternalMode) {
                deviceController.resetCommand();
                return;
            }
            boolean sent = controller.sendCommand(new DeviceCommand((byte) 0x000A, new byte[]{(byte) 0xFE}));
            if (!sent) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    // Only the external controller supports this. The audio path still waits for the probe and
    // then reports CMD_NOT_AVAILABLE.
    private void stopCurrentCommand() {
        EmvSwipeController controller = this;
        if (!controller.waitForResponseData()) {
            return;
        }
        if (isExternalMode) {
            deviceController.stopCommand();
            return;
        }
        controller.onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
    }

    // Code 0x06 with a single zero byte. startIndexedCommand also reaches this, through
    // startCardReadAsync, after an out-of-range index.
    private void sendEndCommand() {
        EmvSwipeController controller = this;
        if (controller.waitForResponseData()) {
            if (isExternalMode) {
                deviceController.endCommand();
                return;
            }
            boolean sent = controller.sendCommand(new DeviceCommand((byte) 0x06, new byte[]{(byte) 0x00}));
            if (!sent) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    // Code 0x7a is 122, the command for which handleResponse(CommandResponse) reports a
    // SWIPE_OR_INSERT wait to the app. External mode asks for the same swipe-or-insert check.
    private void startSwipeOrInsertCheck() {
        EmvSwipeController controller = this;
        if (controller.waitForResponseData()) {
            if (isExternalMode) {
                Hashtable<String, Object> params = new Hashtable<>();
                params.put("checkCardMode", BbDeviceController.CardReadMode.SWIPE_OR_INSERT);
                deviceController.startCheckCardWith(params);
                return;
            }

            commandQueue.acquire();
            boolean sent = controller.sendCommand(new DeviceCommand((byte) 0x007a, new byte[]{DeviceConfig.sequenceByte}));
            if (!sent) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }

        }
    }

    private void startEmvProcess() {
        EmvSwipeController controller = this;
        if (controller.waitForResponseData()) {
            if (isExternalMode) {
                deviceController.startEmvCommand();
                return;
            }
            commandQueue.acquire();
            // Code 0x60 with DeviceConfig.sequenceByte, after acquiring the gate.
            boolean sent = controller.sendCommand(new DeviceCommand((byte) 0x60, new byte[]{DeviceConfig.sequenceByte}));
            if (!sent) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    private void startCardDetection() {
        EmvSwipeController controller = this;
        if (controller.waitForResponseData()) {
            if (isExternalMode) {
                deviceController.startDetect();
                return;
            }
            commandQueue.acquire();
            // Code 0x08 with DeviceConfig.sequenceByte, after acquiring the gate.
            boolean sent = controller.sendCommand(new DeviceCommand((byte) 0x08, new byte[]{DeviceConfig.sequenceByte}));
            if (!sent) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    void notifyBatchDataBytes(byte[] data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnBatchDataByteArray] tlv : " + TlvHexUtils.bytesToHex(data));

        // Copied before posting, as in notifyReversalDataByteArray.
        final byte[] dataCopy = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            dataCopy[i] = data[i];
        }
        handler.post(() -> notifyRawData(dataCopy));
    }

    void notifyNfcDataExchange(boolean success, Hashtable<String, String> data) {
        EmvSwipeController controller = this;
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnNfcDataExchangeResult] isSuccess : " + success + ", data : " + data);
        handler.post(() -> controller.notifyNfcDataExchangeResult(success, data));
    }

    void notifyEmvCardData2(boolean ok, String emvTlv) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEmvCardDataResult] isSuccess : " + ok + ", tlv : " + emvTlv);
        // While cardPending is set, the result is reduced to a masked card number. Otherwise the
        // full TLV goes to onReturnEmvCardDataResult.
        if (!cardPending) {
            handler.post(() -> notifyEmvCardData(ok, emvTlv));
        }
        else {
            handler.post(() -> notifyMaskedCardNumber(ok, emvTlv));
        }
    }

    void startCardCheck(boolean enable) {
        EmvSwipeController controller = this;
        if (controller.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!isExternalMode) {
            controller.checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        // setDisplayEnabled sends 0 for true and 1 for false under code 36, or forwards the flag
        // to the external controller.
        new Thread(() -> controller.setDisplayEnabled(enable)).start();
    }

    void startOnlineCheck(boolean enable) {
        EmvSwipeController controller = this;
        if (controller.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!isExternalMode) {
            controller.checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        // setBeepMode sends 0x00 for true and 0x01 for false under COMMAND_SET_BEEP_MODE. It is
        // not available on the external controller.
        new Thread(() -> controller.setBeepMode(enable)).start();
    }

    void detectCard() {
        EmvSwipeController controller = this;
        if (controller.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!isExternalMode) {
            controller.checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        // startCardDetection runs on a worker thread, because it blocks in waitForResponseData.
        new Thread(() -> controller.startCardDetection()).start();
    }

    void readCardData() {
        EmvSwipeController controller = this;
        if (controller.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!isExternalMode) {
            controller.checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        // readCardData runs startTransaction(), which also sets cardPending.
        new Thread(() -> controller.startTransaction()).start();
    }

    void readPinData() {
        EmvSwipeController controller = this;
        if (controller.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!isExternalMode) {
            controller.checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        // readPinData runs stopTransaction on a worker thread.
        new Thread(() -> controller.stopTransaction()).start();
    }

    void notifyAdviceProcess(String advice) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestAdviceProcess] resultTable : " + advice);
        handler.post(() -> notifyResponse(advice));
    }

    // In external mode the app's transaction type is replaced, in the caller's own table, by the
    // controller's type before the table is passed on; a wrong class or a type with no mapping is
    // INPUT_INVALID. The audio path reads four values, ignoring cast failures, and leaves checking
    // and staging to startPayment.
    boolean startTransaction(Hashtable<String, Object> transactionParams) {
        EmvSwipeController controller = this;
        if (controller.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return false;
        }
        if (isExternalMode) {
            if (transactionParams.containsKey("transactionType")) {
                EmvSwipeController2.TransactionType2 emvType;
                try {
                    emvType = (EmvSwipeController2.TransactionType2) transactionParams.get("transactionType");
                } catch (Exception e2) {
                    controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid transactionType");
                    return false;
                }
                BbDeviceController.ControllerTransactionType ddiType = CurrencyTable.toControllerTransactionType(emvType);

                if (ddiType == null) {
                    controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid transactionType");
                    return false;
                }

                transactionParams.put("transactionType", ddiType);
            }

            return deviceController.startTransactionWithData(transactionParams);
        }
        checkNotDeleted();
        // A missing key gives null from Hashtable.get, and startPayment turns a null or empty
        // amount into "0".
        String amount = "";
        try {
            amount = (String) transactionParams.get("amount");
        } catch (Exception e) {
        }
        String cashbackAmount = "";
        try {
            cashbackAmount = (String) transactionParams.get("cashbackAmount");
        } catch (Exception e) {
        }
        String currencyCode = "";
        try {
            currencyCode = (String) transactionParams.get("currencyCode");
        } catch (Exception e) {
        }
        EmvSwipeController2.TransactionType2 transactionType = null;
        try {
            transactionType = (EmvSwipeController2.TransactionType2) transactionParams.get("transactionType");
        } catch (Exception e) {
        }
        return startPayment(amount, cashbackAmount, currencyCode, transactionType);

    }

    // Sets the volume, then stops after the tenth attempt, or after a one-second sleep as soon as
    // the stream reports the target. That is at most ten sets and nine sleeps, so about nine
    // seconds in the worst case.
    private void setVolumeWithRetry(AudioManager audioManager, int target) {
        int attempt = 0;
        while (true) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, AudioManager.FLAG_SHOW_UI);
            logMessage2("[adjustVolume] setStreamVolume : " + target + " (7)");
            DebugLog.logToBbdevice("[BBDeviceController] [Audio] setStreamVolume: " + target + " (7)");

            if (++attempt >= 10) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (Exception exception) {
            }

            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == target) {
                break;
            }
        }

    }

    private static void notifyBatchData(String batchData) {
        listener.onReturnBatchData(batchData);
    }

    private static void notifyUpdateAidResult(Hashtable result) {
        listener.onReturnUpdateAIDResult(result);
    }

    void notifyOnlineProcessBytes(byte[] data) {
        EmvSwipeController controller = this;
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestOnlineProcessByteArray] tlv : " + TlvHexUtils.bytesToHex(data));

        final byte[] dataCopy = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            dataCopy[i] = data[i];
        }
        handler.post(() -> controller.notifyRawResponse(dataCopy));
    }

    void requestCardStatus() {
        EmvSwipeController controller = this;
        if (controller.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!isExternalMode) {
            controller.checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        new Thread(() -> controller.requestCardStatusInternal()).start();
    }

    // Compares unsigned bytes in order over the length of left and returns -1, 0 or 1. For 07 09
    // 62 against 07 09 63 the third byte decides, and the result is -1. A null left counts as
    // smaller than anything, so an unknown firmware version takes the oldest layout in
    // startTransaction.
    private static int compareBytes(byte[] left, byte[] right) {
        if (left == null) {
            return -1;
        }
        for (int i = 0; i < left.length; i++) {
            // right must be at least as long as left, or the index runs past its end.
            int leftValue = left[i] & 0xFF;
            int rightValue = right[i] & 0xFF;
            if (leftValue > rightValue) {
                return 1;
            } else if (leftValue < rightValue) {
                return -1;
            }
        }
        return 0;
    }

    private static void notifyEmvResult(Hashtable result) {
        listener.onStringMapReceived(result);
    }

    void notifyCardNumber(boolean ok, String cardNumber) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEmvCardNumber] cardNumber : " + cardNumber);
        handler.post(() -> deliverCardNumber(ok, cardNumber));
    }

    // Closes the external controller's audio or USB link according to its type, disposes of it and
    // drops the reference. When no controller exists, nothing happens.
    void release() {
        logMessage2("[deleteBBDeviceController]");
        if (deviceController != null) {

            logMessage2("[deleteBBDeviceController] Checkpoint 1");
            if (deviceController.getDeviceType() == BbDeviceController.CapkRecord.AUDIO) {
                logMessage2("[deleteBBDeviceController] Checkpoint 2");
                deviceController.closeAudio();
                logMessage2("[deleteBBDeviceController] Checkpoint 3");
            } else if (deviceController.getDeviceType() == BbDeviceController.CapkRecord.USB) {
                logMessage2("[deleteBBDeviceController] Checkpoint 4");
                deviceController.closeUsb();
                logMessage2("[deleteBBDeviceController] Checkpoint 5");
            }

            logMessage2("[deleteBBDeviceController] deleteBBDeviceController");
            deviceController.dispose();
            deviceController = null;
        }
        logMessage2("[deleteBBDeviceController] End");
    }

    void notifyDeviceInfo2(final Hashtable<String, String> deviceInfo) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnDeviceInfo] deviceInfoTable : " + deviceInfo);

        // When DeviceConfig.busy is set, the info is not delivered: the pending command is dropped
        // and busy is set again.
        if (!DeviceConfig.busy) {
            handler.post(() -> notifyDeviceInfo(deviceInfo));
        }
        else {
            commLink.clearPending();
            DeviceConfig.setBusy(true);
        }

    }

    private CommandProcessor commandProcessor;

    void notifyIntegrityCheckResult(boolean isSuccess) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnIntegrityCheckResult] isSuccess : " + isSuccess);
        // The integrity result is delivered only to listeners that implement
        // DeviceCallbacks.DeviceListener, through notifyCardReadStatus.
        handler.post(() -> notifyCardReadStatus(isSuccess));
    }

    void notifyInjectMasterKeyResult(boolean isSuccess, Hashtable<String, String> data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnInjectMasterKeyResult] isSuccess : " + isSuccess + ", data : " + data);
        // The master-key result takes the same DeviceListener-only path, through
        // notifyEncryptResult2.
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

    void startLoadConfig(final Hashtable<String, Object> configData) {
        // Same guard as the other entries that use DeviceConfig.deviceBusy. The worker converts
        // the VAS mode and calls the external controller.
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

        // sendDataCommand(Hashtable) forwards the table only in external mode; the audio path
        // reports CMD_NOT_AVAILABLE.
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

        // sendDataCommand2 sends the hex under code 0x12, or forwards it in external mode.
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

        // The worker starts a swipe-or-insert card check, either with code 0x7a or through the
        // external controller.
        new Thread(() -> startSwipeOrInsertCheck()).start();
    }

    // Common send path. It zeroes the audio error counter and clears awaitingReply and audioBusy
    // before enqueueing, so responses are handled again after closeDevice. Callers treat false as
    // DEVICE_BUSY.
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

        // sendEmvData forwards the table only in external mode.
        new Thread(() -> sendEmvData(encryptedData)).start();
    }

    void startSetParam(String value) {
        // There is no connection-mode check here. The worker runs sendParamCommand with the value.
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

    // Sends on the calling thread without waitForResponseData, unlike the threaded entries.
    // External mode resets the device controller instead. The staged amount fields are cleared
    // before code 0x04 with 0xF4 is sent.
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

        amountPending = false;
        amountText = cashbackAmount = "0";
        currencyCode = "";
        transactionType = null;

        if (!sendCommand(new DeviceCommand((byte) 0x04, new byte[] { (byte) 0xF4 }))) {
            onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
        }
    }

    // Used directly and as the recovery step after sendPinEntry rejects a PIN. The worker sends
    // code 0x0A with 0xFE.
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

    void startCheckCard() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

        // In external mode this cancels card checking. On the audio path the worker runs
        // waitForCardData, which reports whether the reader answered.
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

    public boolean isDelegateReady() {
        // On the audio path this always returns false; only the external controller can report
        // readiness.
        if (isExternalMode) {
            return deviceController.isReady();
        } else {
            return false;
        }
    }

    private void adjustVolume(AudioManager mgr) {
        // The target is the maximum minus DeviceConfig.volumeOffset, so a maximum of 15 and an
        // offset of 3 give 12.
        int vol = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - DeviceConfig.volumeOffset;
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

        logMessage2("[adjustVolume] setStreamVolume : " + vol + " (2)");
        DebugLog.logToBbdevice("[BBDeviceController] [Audio] setStreamVolume: " + vol + " (2)");

        int currentVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

        // If the stream did not take the requested level, a retry runs on its own thread instead
        // of being repeated inline.
        if (currentVolume != vol)
            new Thread(() -> adjustVolume(mgr, vol)).start();
    }

    // Wraps the hex in tag DF24. An odd-length value gets a leading 0, so "ABC" becomes "0ABC" (2
    // bytes), and the TLV is DF24, the length from TlvParser.toLengthHex, then 0ABC.
    // DeviceConfig.commandHeader comes before it in a code 0x6C frame.
    private void sendTlvCommand(final String tlv) {
        if (!waitForResponseData()) {
            return;
        }

        if (isExternalMode) {
            deviceController.sendTlv(tlv);
            return;
        }

        if (!TlvHexUtils.isHexString(tlv)) {
            // This error goes to the listener directly on the worker thread, not through onError
            // and the handler.
            listener.onErrorReturned(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            return;
        }

        String data = tlv;
        if (data.length() % 2 != 0) {
            data = "0" + data;
        }

        // the hex value is sent wrapped in a DF24 tag after the command header
        String tlvToSend = "DF24" + TlvParser.toLengthHex(data.length() / 2) + data;

        ByteArrayOutputStream cmdBuffer = new ByteArrayOutputStream();
        cmdBuffer.write(DeviceConfig.commandHeader);
        cmdBuffer.write(TlvHexUtils.hexToBytes(tlvToSend), 0, tlvToSend.length() / 2);

        commandQueue.acquire();

        if (!sendCommand(new DeviceCommand((byte) 0x6C, cmdBuffer.toByteArray()))) {
            onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
        }
    }

    // External mode only; the audio path reports CMD_NOT_AVAILABLE once the probe has succeeded.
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

    // Parses and checks all start options on the caller's thread, then runs the private
    // startTransaction on a worker. Amount fields are checked only when amount, cashbackAmount,
    // currencyCode and transactionType are all present; otherwise the values staged earlier by
    // startPayment are left as they are.
    void startTransaction2(final Hashtable<String, Object> data) {
        if (getMode() == ConnectionType.NONE) {
            onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

        String terminalTime = CurrencyTable.formatTerminalTime(data.get("terminalTime"));
        String checkCardTimeout = CurrencyTable.toStringValue(data.get("checkCardTimeout"));
        String setAmountTimeout = CurrencyTable.toStringValue(data.get("setAmountTimeout"));
        String selectApplicationTimeout = CurrencyTable.toStringValue(data.get("selectApplicationTimeout"));
        String finalConfirmTimeout = CurrencyTable.toStringValue(data.get("finalConfirmTimeout"));
        String onlineProcessTimeout = CurrencyTable.toStringValue(data.get("onlineProcessTimeout"));
        String pinEntryTimeout = CurrencyTable.toStringValue(data.get("pinEntryTimeout"));
        String orderID = CurrencyTable.toStringValue(data.get("orderID"));
        String randomNumber = CurrencyTable.toStringValue(data.get("randomNumber"));
        int checkCardTimeoutInt = -1;
        int setAmountTimeoutInt = -1;
        int selectApplicationTimeoutInt = -1;
        int finalConfirmTimeoutInt = -1;
        int onlineProcessTimeoutInt = -1;
        int pinEntryTimeoutInt = -1;
        byte[] terminalTimeData = null;
        StartMode emvOption = null;
        CardInputMode checkCardMode = null;
        final Object enableDisplayText = data.get("enableDisplayText");

        // check if amount, cashback amount or currency code is valid
        try {
            if (data.containsKey("amount") && data.containsKey("cashbackAmount") && data.containsKey("currencyCode") && data.containsKey("transactionType")) {
                // The values go into the static staging fields before they are checked. The early
                // returns below leave them set; only the catch block clears them.
                EmvSwipeController.amountText = CurrencyTable.formatAmount(data.get("amount"));
                EmvSwipeController.cashbackAmount = CurrencyTable.formatAmount(data.get("cashbackAmount"));
                EmvSwipeController.currencyCode = CurrencyTable.toStringValue(data.get("currencyCode"));
                EmvSwipeController.transactionType = CurrencyTable.toTransactionType(data.get("transactionType"));
                final Object currencyExponent = data.get("currencyExponent");

                if (EmvSwipeController.amountText == null || EmvSwipeController.amountText.equals("")) {
                    EmvSwipeController.amountText = "0";
                }
                if (EmvSwipeController.cashbackAmount == null || EmvSwipeController.cashbackAmount.equals("")) {
                    EmvSwipeController.cashbackAmount = "0";
                }

                // A comma decimal separator is accepted, so "12,50" becomes "12.50".
                EmvSwipeController.amountText = EmvSwipeController.amountText.replaceAll(",", ".");
                EmvSwipeController.cashbackAmount = EmvSwipeController.cashbackAmount.replaceAll(",", ".");
                // The currency is padded to four hex digits and must decode to exactly two bytes,
                // so "978" becomes "0978".
                while (EmvSwipeController.currencyCode.length() < 4) {
                    EmvSwipeController.currencyCode = "0" + EmvSwipeController.currencyCode;
                }
                try {
                    if (TlvHexUtils.hexToBytes(EmvSwipeController.currencyCode).length != 2) {
                        onError(DeviceErrorCode.INPUT_INVALID, "");
                        return;
                    }
                } catch (Exception e) {
                    onError(DeviceErrorCode.INPUT_INVALID, "");
                    return;
                }
                if (EmvSwipeController.transactionType == null) {
                    onError(DeviceErrorCode.INPUT_INVALID, "");
                    return;
                }

                int currencyExponentInt;
                // On the audio path the exponent comes from CurrencyTable.currencyExponents. In
                // external mode an explicit currencyExponent of 0 to 3, as a String or an Integer,
                // takes the place of the table.
                if (!isExternalMode) {
                    if (!CurrencyTable.currencyExponents.containsKey(EmvSwipeController.currencyCode)) {
                        onError(DeviceErrorCode.INPUT_INVALID, "Invalid currencyCode");
                        return;
                    }
                    currencyExponentInt = CurrencyTable.currencyExponents.get(EmvSwipeController.currencyCode);
                } else {
                    if (currencyExponent == null) {
                        if (!CurrencyTable.currencyExponents.containsKey(EmvSwipeController.currencyCode)) {
                            onError(DeviceErrorCode.INPUT_INVALID, "Invalid currencyCode");
                            return;
                        }
                        currencyExponentInt = CurrencyTable.currencyExponents.get(EmvSwipeController.currencyCode);
                    } else {
                        try {
                            if (currencyExponent instanceof String) {
                                currencyExponentInt = Integer.parseInt((String)currencyExponent);
                            } else if (currencyExponent instanceof Integer) {
                                currencyExponentInt = ((Integer)currencyExponent).intValue();
                            } else {
                                onError(DeviceErrorCode.INPUT_INVALID, "Invalid currencyExponent");
                                return;
                            }
                            if (currencyExponentInt < 0 || currencyExponentInt > 3) {
                                onError(DeviceErrorCode.INPUT_INVALID, "currencyExponent is out of range");
                                return;
                            }
                        } catch (Exception e) {
                            onError(DeviceErrorCode.INPUT_INVALID, "Invalid currencyExponent");
                            return;
                        }
                    }
                }

                String formatStr = "";
                if (currencyExponentInt > 0) {
                    // With exponent 2 the pattern is \d{1,10}(\.\d{1,2})?, so "12.5" and "1000"
                    // match, while "1.234" and an 11-digit whole part do not. Exponent 0 allows up
                    // to 12 digits and no fraction.
                    formatStr = "\\d{1," + (12 - currencyExponentInt) + "}(\\.\\d{1," + currencyExponentInt + "})?";
                } else {
                    formatStr = "\\d{1,12}";
                }

                if (!Pattern.matches(formatStr, EmvSwipeController.amountText)) {
                    onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                    return;
                }
                double amountDouble = Double.parseDouble(EmvSwipeController.amountText);

                if (!Pattern.matches(formatStr, EmvSwipeController.cashbackAmount)) {
                    onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                    return;
                }
                double cashbackAmountDouble = Double.parseDouble(EmvSwipeController.cashbackAmount);

                // Payment types need a positive amount and no cashback, and CASHBACK needs both to
                // be positive. Other types, such as INQUIRY, pass with any values that match the
                // pattern.
                if (EmvSwipeController.transactionType == TransactionType2.GOODS || EmvSwipeController.transactionType == TransactionType2.SERVICES ||
                        EmvSwipeController.transactionType == TransactionType2.TRANSFER || EmvSwipeController.transactionType == TransactionType2.PAYMENT ||
                        EmvSwipeController.transactionType == TransactionType2.REFUND || EmvSwipeController.transactionType == TransactionType2.CASH) {
                    // condition 1: payments (goods, services, transfer, payment, refund, cash), amount is zero or
                    // cashback is more than zero, return error
                    if (amountDouble <= 0) {
                        onError(DeviceErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    if (cashbackAmountDouble > 0) {
                        onError(DeviceErrorCode.CASHBACK_NOT_SUPPORTED, "");
                        return;
                    }

                } else if (EmvSwipeController.transactionType == TransactionType2.CASHBACK) {
                    // condition 2: if cashback, amount or cashbackAmount is zero, return error
                    if (amountDouble <= 0 || cashbackAmountDouble <= 0) {
                        onError(DeviceErrorCode.INPUT_INVALID, "");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            EmvSwipeController.amountText = "";
            EmvSwipeController.cashbackAmount = "";
            EmvSwipeController.currencyCode = "";
            EmvSwipeController.transactionType = null;
            onError(DeviceErrorCode.INPUT_INVALID, "");
            return;
        }

        // check emvOption
        if (data.get("emvOption") == null) {
            emvOption = StartMode.START;
        } else if (data.get("emvOption") instanceof StartMode) {
            emvOption = (StartMode)data.get("emvOption");
        } else if (data.get("emvOption") instanceof String) {
            if (data.get("emvOption").equals("") || data.get("emvOption").equals("START")) {
                emvOption = StartMode.START;
            } else if (data.get("emvOption").equals("START_WITH_FORCE_ONLINE")) {
                emvOption = StartMode.START_WITH_FORCE_ONLINE;
            } else {
                onError(DeviceErrorCode.INPUT_INVALID, "");
                return;
            }
        } else {
            onError(DeviceErrorCode.INPUT_INVALID, "");
            return;
        }

        // check checkCardMode
        if (data.get("checkCardMode") == null) {
            checkCardMode = CardInputMode.INSERT;
        } else if (data.get("checkCardMode") instanceof CardInputMode) {
            checkCardMode = (CardInputMode)data.get("checkCardMode");
        } else if (data.get("checkCardMode") instanceof String) {
            if (data.get("checkCardMode").equals("SWIPE")) {
                checkCardMode = CardInputMode.SWIPE;
            } else if (data.get("checkCardMode").equals("INSERT")) {
                checkCardMode = CardInputMode.INSERT;
            } else if (data.get("checkCardMode").equals("TAP")) {
                checkCardMode = CardInputMode.TAP;
            } else if (data.get("checkCardMode").equals("SWIPE_OR_INSERT")) {
                checkCardMode = CardInputMode.SWIPE_OR_INSERT;
            } else if (data.get("checkCardMode").equals("SWIPE_OR_TAP")) {
                checkCardMode = CardInputMode.SWIPE_OR_TAP;
            } else if (data.get("checkCardMode").equals("INSERT_OR_TAP")) {
                checkCardMode = CardInputMode.INSERT_OR_TAP;
            } else if (data.get("checkCardMode").equals("SWIPE_OR_INSERT_OR_TAP")) {
                checkCardMode = CardInputMode.SWIPE_OR_INSERT_OR_TAP;
            } else if (data.get("checkCardMode").equals("MANUAL_PAN_ENTRY")) {
                checkCardMode = CardInputMode.MANUAL_PAN_ENTRY;
            } else if (data.get("checkCardMode").equals("QR_CODE")) {
                checkCardMode = CardInputMode.QR_CODE;
            } else if (data.get("checkCardMode").equals("")) {
                checkCardMode = null;
            } else {
                onError(DeviceErrorCode.INPUT_INVALID, "");
                return;
            }
        } else {
            onError(DeviceErrorCode.INPUT_INVALID, "");
            return;
        }

        // The device checks come after option parsing, so bad options are reported even when no
        // reader is plugged in.
        if (!isExternalMode) {
            checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
                notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.deviceBusy) {
                onError(DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        if (terminalTime != null) {
            // terminalTime must be 12 characters. Each pair is later parsed as a decimal byte, so
            // "123456789012" gives 0C 22 38 4E 5A 0C.
            if (terminalTime.length() != 12) {
                onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
        }

        // If any timeout is given, each missing one takes its default (check card 60, set amount
        // 30, select application 10, final confirm 10, online process 15, PIN entry 60), and each
        // must fit in 0 to 65535. If none is given, all stay -1 and the start command then carries
        // no timeout block.
        if (checkCardTimeout != null || setAmountTimeout != null || selectApplicationTimeout != null || onlineProcessTimeout != null || finalConfirmTimeout != null || pinEntryTimeout != null) {
            if (checkCardTimeout == null || checkCardTimeout.equalsIgnoreCase("")) {
                checkCardTimeoutInt = 60;
            } else {
                try {
                    checkCardTimeoutInt = Integer.parseInt(checkCardTimeout);
                } catch (Exception e) {
                    onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                    return;
                }

            }

            if (setAmountTimeout == null || setAmountTimeout.equalsIgnoreCase("")) {
                setAmountTimeoutInt = 30;
            } else {
                try {
                    setAmountTimeoutInt = Integer.parseInt(setAmountTimeout);
                } catch (Exception e) {
                    onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                    return;
                }

            }

            if (selectApplicationTimeout == null || selectApplicationTimeout.equalsIgnoreCase("")) {
                selectApplicationTimeoutInt = 10;
            } else {
                try {
                    selectApplicationTimeoutInt = Integer.parseInt(selectApplicationTimeout);
                } catch (Exception e) {
                    onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                    return;
                }

            }

            if (finalConfirmTimeout == null || finalConfirmTimeout.equalsIgnoreCase("")) {
                finalConfirmTimeoutInt = 10;
            } else {
                try {
                    finalConfirmTimeoutInt = Integer.parseInt(finalConfirmTimeout);
                } catch (Exception e) {
                    onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                    return;
                }
            }

            if (onlineProcessTimeout == null || onlineProcessTimeout.equalsIgnoreCase("")) {
                onlineProcessTimeoutInt = 15;
            } else {
                try {
                    onlineProcessTimeoutInt = Integer.parseInt(onlineProcessTimeout);
                } catch (Exception e) {
                    onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                    return;
                }
            }

            if (pinEntryTimeout == null || pinEntryTimeout.equalsIgnoreCase("")) {
                pinEntryTimeoutInt = 60;
            } else {
                try {
                    pinEntryTimeoutInt = Integer.parseInt(pinEntryTimeout);
                } catch (Exception e) {
                    onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                    return;
                }
            }

            if (checkCardTimeoutInt < 0) {
                onError(DeviceErrorCode.INPUT_OUT_OF_RANGE, "");
                return;
            }
            if (checkCardTimeoutInt > 65535 || setAmountTimeoutInt < 0 || setAmountTimeoutInt > 65535
                    || selectApplicationTimeoutInt < 0 || selectApplicationTimeoutInt > 65535
                    || finalConfirmTimeoutInt < 0 || finalConfirmTimeoutInt > 65535
                    || onlineProcessTimeoutInt < 0 || onlineProcessTimeoutInt > 65535
                    || pinEntryTimeoutInt < 0 || pinEntryTimeoutInt > 65535) {
                onError(DeviceErrorCode.INPUT_OUT_OF_RANGE, "");
                return;
            }
        }

        if (terminalTime != null) {
            try {
                terminalTimeData = new byte[terminalTime.length()/2];
                for (int i = 0; i < terminalTime.length()-1; i+=2) {
                    terminalTimeData[i/2] = (byte) (Integer.parseInt(terminalTime.substring(i, i+2)) & 0xFF);
                }
            } catch (Exception e) {
                onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
        }

        final CardInputMode checkCardModeCopy = checkCardMode;
        final String setAmountTimeoutCopy = setAmountTimeout;
        final String pinEntryTimeoutCopy = pinEntryTimeout;
        final String orderIDcopy = orderID;
        final String randomNumberCopy = randomNumber;

        final EmvSwipeController controller = this;
        final StartMode emvOptionCopy = emvOption;
        final String terminalTimeCopy = terminalTime;
        final byte[] terminalTimeDataCopy = terminalTimeData;

        final int checkCardTimeoutIntCopy = checkCardTimeoutInt;
        final int setAmountTimeoutIntCopy = setAmountTimeoutInt;
        final int selectApplicationTimeoutIntCopy = selectApplicationTimeoutInt;
        final int finalConfirmTimeoutIntCopy = finalConfirmTimeoutInt;
        final int onlineProcessTimeoutIntCopy = onlineProcessTimeoutInt;
        // The worker receives setAmountTimeoutInt as firstValue, followed by the check-card,
        // select-application, final-confirm and online-process values. The PIN-entry timeout is
        // passed only as text.
        Thread t = new Thread(new Runnable() {
            public void run() {
                controller.startTransaction(emvOptionCopy, checkCardModeCopy, terminalTimeCopy, checkCardTimeout,
                        setAmountTimeoutCopy, selectApplicationTimeout, finalConfirmTimeout, onlineProcessTimeout,
                        pinEntryTimeoutCopy, orderIDcopy, randomNumberCopy, enableDisplayText, data, terminalTimeDataCopy,
                        setAmountTimeoutIntCopy, checkCardTimeoutIntCopy, selectApplicationTimeoutIntCopy,
                        finalConfirmTimeoutIntCopy, onlineProcessTimeoutIntCopy);
            }
        });
        t.start();

    }

    void sendCommandAsync(final String command) {
        if (getMode() == ConnectionType.NONE) {
            onError(DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

        if (!isExternalMode) {
            checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
                notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.deviceBusy) {
                onError(DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        // sendStringCommand is available only on the external controller; the audio path reports
        // CMD_NOT_AVAILABLE.
        Thread t = new Thread(new Runnable() {
            public void run() {
                sendStringCommand(command);
            }
        });
        t.start();
    }

    private static void notifyPowerOffIccResult(final boolean result) {
        listener.onReturnPowerOffIccResult(result);
    }

    private static void notifyNfcDataExchangeResult(final boolean isSuccess, final Hashtable data) {
        listener.onReturnNfcDataExchangeResult(isSuccess, data);
    }

    // External mode only, forwarded as a tag request.
    private void sendDataCommand(final String dataToSend) {
        if (!waitForResponseData()) {
            return;
        }
        if (!isExternalMode) {
            onError(DeviceErrorCode.CMD_NOT_AVAILABLE, "");
        } else {
            deviceController.sendTagRequest(dataToSend);
        }
    }

    private static void notifyCancelled() {
        listener.onRequestCancelled();
    }

    void notifyAutoConfigCompleted(final boolean isDefaultSettings, final String autoConfigSettings) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onAutoConfigCompleted] isDefaultSettings : " + isDefaultSettings + ", autoConfigSettings : " + autoConfigSettings);
        handler.post(new Runnable() {
            public void run() {
                // The auto-config result is passed on through dispatchAutoConfigCompleted on the
                // handler thread.
                dispatchAutoConfigCompleted(isDefaultSettings, autoConfigSettings);
            }
        });

    }

    private static void notifyEmvCardData(boolean isSuccess, String emvCardDataString) {
        listener.onReturnEmvCardDataResult(isSuccess, emvCardDataString);
    }
    
    // Audio path: the location must be hex and pass CurrencyTable.isValidLocation. It is padded to
    // an even length and sent as a DF824A TLV behind the prefix byte under code 100, after the
    // gate is cleared.
    private void loadCapk(String capkLocation) {
        if (!waitForResponseData()) {
            return;
        }
        if (!isExternalMode) {
            if (!TlvHexUtils.isHexString(capkLocation)) {
                listener.onErrorReturned(DeviceErrorCode.INPUT_INVALID, "");
                return;
            }
            Hashtable<String, String> data = new Hashtable<String, String>();
            data.put("location", capkLocation);
            if (!CurrencyTable.isValidLocation(data)) {
                onError(DeviceErrorCode.INPUT_INVALID, "Invalid CAPK location");
                return;
            }
            if (capkLocation.length() % 2 != 0) {
                capkLocation = "0" + capkLocation;
            }
            String tlvData = "DF824A" + TlvParser.encodeLength(capkLocation.length()/2) + capkLocation;
            
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            command.write(DeviceConfig.commandPrefix);
            command.write(TlvHexUtils.hexToBytes(tlvData), 0, tlvData.length()/2);
            commandQueue.clear();
            boolean send = sendCommand(new DeviceCommand((byte) 100, command.toByteArray()));

            if (!send) {
                onError(DeviceErrorCode.DEVICE_BUSY, "");
            }
        } else {
            deviceController.loadCapkByLocation(capkLocation);
        }
    }

    private void sendStringCommand(final String dataToSend) {
        if (!waitForResponseData()) {
            return;
        }
        if (!isExternalMode) {
            onError(DeviceErrorCode.CMD_NOT_AVAILABLE, "");
        } else {
            deviceController.startDataCommand(dataToSend);
        }
    }

    // Reads one terminal setting. The tag must be non-empty, even-length hex and split into
    // exactly one tag; no tag at all gives TLV_INCORRECT through the read-result callback.
    private void readEmvTag(final String tag) {
        if (!waitForResponseData()) {
            return;
        }
        if (!isExternalMode) {
            if (!TlvHexUtils.isHexString(tag)) {
                onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
                return;
            }
            if (tag.length() == 0 || tag.length()%2 != 0) {
                onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
            if (!TlvHexUtils.isHexString(tag)) {
                onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
                return;
            }
            List<String> tagList = CurrencyTable.splitTagList(tag);
            if (tagList.size() > 1) {
                onError(DeviceErrorCode.INPUT_INVALID, "Read multiple tags not supported.");
                return;
            }
            if (tagList.size() == 0) {
                onReturnReadTerminalSettingResult(TerminalSettingStatus.TLV_INCORRECT, "");
                return;
            }
            // The readable set is wider than the writable set in processEmvTlv: 9F33, 9F35, 9F40,
            // DF866B and DF8926 may be read but not written.
            int tagAsInt = 0;
            try {
                tagAsInt = Integer.parseInt(tag, 16);
            } catch (Exception e) {
                onError(DeviceErrorCode.INPUT_INVALID, "");
            }
            // only the listed tags and the DF8400..DF847F range may be read
            if (!tag.equalsIgnoreCase("9F01") && !tag.equalsIgnoreCase("9F1A") && !tag.equalsIgnoreCase("5F2A") && !tag.equalsIgnoreCase("5F36") &&
                    !tag.equalsIgnoreCase("9F4E") && !tag.equalsIgnoreCase("9F16") && !tag.equalsIgnoreCase("9F1C") && !tag.equalsIgnoreCase("DF8238") &&
                    !tag.equalsIgnoreCase("DF8272") && !tag.equalsIgnoreCase("DF8273") && !tag.equalsIgnoreCase("DF8274") && !tag.equalsIgnoreCase("DF8275") &&
                    !tag.equalsIgnoreCase("DF8276") && !tag.equalsIgnoreCase("DF8277") && !tag.equalsIgnoreCase("9F33") && !tag.equalsIgnoreCase("9F35") &&
                    !tag.equalsIgnoreCase("DF8367") && !tag.equalsIgnoreCase("DF8370") && !tag.equalsIgnoreCase("DF837B") && !tag.equalsIgnoreCase("DFDF02") &&
                    !tag.equalsIgnoreCase("DFDF05") && !tag.equalsIgnoreCase("DFDF09") && !tag.equalsIgnoreCase("DFDF45") && !tag.equalsIgnoreCase("DFDF46") &&
                    !tag.equalsIgnoreCase("DF866B") && !tag.equalsIgnoreCase("9F40") && !tag.equalsIgnoreCase("DF8926") && !(tagAsInt >= 0xDF8400 && tagAsInt <= 0xDF847F)) {
                onError(DeviceErrorCode.INPUT_INVALID, "Tag " + tag  + " not allowed to read");
                return;
            }
            byte[] tagBytes = TlvHexUtils.hexToBytes(tag);
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            command.write(DeviceConfig.commandPrefix);
            command.write(tagBytes, 0, tagBytes.length);
            commandQueue.clear();
            // Code 72 carries the prefix byte followed by the tag bytes, so tag 9F1A adds the two
            // bytes 9F 1A.
            boolean send = sendCommand(new DeviceCommand((byte) 72, command.toByteArray()));
            if (!send) {
                onError(DeviceErrorCode.DEVICE_BUSY, "");
            }
        } else {
            deviceController.startHexCommand(tag);
        }
    }
    // Named command codes used by resetReader, setBeepMode, requestCardStatusInternal and
    // setPinMode.
    private static final byte COMMAND_GET_SYSTEM_INFO = 0x0A;
	private static final byte COMMAND_SET_BEEP_MODE = 0x0C;
	private static final byte COMMAND_CHECK_CARD = 0x2A;
	private static final byte COMMAND_SET_PIN_MODE = 0x24;

    // External mode only; the audio path reports CMD_NOT_AVAILABLE after the probe.
    private void abortEmvTransaction() {
        if (!waitForResponseData()) {
            return;
        }

        if (isExternalMode) {
            deviceController.abortTransaction();
        } else {
            onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
        }

    }

    // Clears cardPending, so later card data goes to the full card-data callback again. It then
    // sends the same code 44 as startTransaction(), acquiring the gate instead of flushing it.
    private void cancelTransaction() {
        if (waitForResponseData()) {
			cardPending = false;
            if (isExternalMode) {
                deviceController.cancel();
                return;
            }
            commandQueue.acquire();
            if (!sendCommand(new DeviceCommand((byte) 44,
                    new byte[]{DeviceConfig.commandPrefix}))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    void notifyKeyExchangeResult(boolean success, Hashtable<String, String> decodeData) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnKeyExchangeResult] " +
                "isSuccess : " + success + ", data : " + decodeData);
        // The key-exchange result reaches only listeners that implement
        // DeviceCallbacks.DeviceListener.
        handler.post(() -> notifyPinKeyResult(success, decodeData));
    }

	void abortEmvTransactionAsync() {
		// There is no connection-mode check here. The worker can abort only through the external
		// controller.
		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
			} else if (DeviceConfig.busy) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

		new Thread(this::abortEmvTransaction).start();
	}

	void cancelTransactionAsync() {
		if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
			onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
			} else if (DeviceConfig.busy) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

		new Thread(this::cancelTransaction).start();
	}

    void notifyEmvTransactionLog(String[] transactionLogs) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEmvTransactionLog] " +
                "transactionLogs : " + transactionLogs);
        handler.post(() -> notifyStringArray(transactionLogs));
    }

    void notifyDeviceHere2(boolean isHere) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onDeviceHere] isHere : " + isHere);
        handler.post(() -> notifyDeviceHere(isHere));
    }

    /*
     * Sets the music stream volume, retrying up to 10 times until the reported volume matches
     */
    private void adjustVolume(AudioManager audioManager, final int volume) {
		int attempts = 0;
		// Unlike setVolumeWithRetry, the stream is checked only in the loop condition, after each
		// sleep; the tenth set returns without a check.
		do {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
					AudioManager.FLAG_SHOW_UI);
            logMessage2("[adjustVolume] setStreamVolume : " + volume + " (" + AudioManager.STREAM_MUSIC + ")");
            DebugLog.logToBbdevice("[BBDeviceController] [Audio] setStreamVolume: " + volume + " (" + AudioManager.STREAM_MUSIC + ")");

			if (++attempts >= 10) {
				return;
			}

            try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		} while (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != volume);
	}

	private static void notifyOnlineProcess(String data) {
        DebugLog.trace("onRequestOnlineProcess: " + data);
        listener.onRequestOnlineProcess(data);
    }

	static String getSdkVersion() {
		return "2.13.1-beta3 Build : 1140 (BBDevice " + BbDeviceController.getVersion() + ")";
	}

	/*
	 * Sends the hex data to the device behind two zero bytes
	 */
	private void sendHexData(String data) {
		// Frame for code 120: two zero bytes, then the data bytes, so "00A4" gives 00 00 00 A4.
		// External mode reports CMD_NOT_AVAILABLE.
		if (waitForResponseData()) {
			if (isExternalMode) {
				onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
				return;
			}

            awaitingReply = true;

			commandQueue.acquire();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write((byte) 0);
            stream.write((byte) 0);
			if (!TlvHexUtils.isHexString(data)) {
                onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
				return;
            }
			byte[] dataBytes = TlvHexUtils.hexToBytes(data);
            stream.write(dataBytes, 0, dataBytes.length);
            if (!sendCommand(new DeviceCommand((byte) 120, stream.toByteArray()))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

	private static void logMessage(String content) {
        DeviceConfig.log(content);
    }

	/*
	 * Sends the hex data to the device behind the command prefix byte
	 */
	private void sendHexDataWithPrefix(String data) {
		// Code 70 frame: the prefix byte followed by the TLV bytes that processEmvTlv has checked.
		if (waitForResponseData()) {
			if (isExternalMode) {
				deviceController.sendHexDataWithPrefix(data);
				return;
			}
			if (!TlvHexUtils.isHexString(data)) {
				onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
				return;
			}
			byte[] dataBytes = TlvHexUtils.hexToBytes(data);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
			stream.write(DeviceConfig.commandPrefix);
            stream.write(dataBytes, 0, dataBytes.length);
			commandQueue.acquire();
			if (!sendCommand(new DeviceCommand((byte) 70, stream.toByteArray()))) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
			}
		}
	}

    // Sends a bare command byte, with -14 as the second value, straight to commLink, skipping
    // sendCommand and its state resets.
    void sendCommandCode(byte commandCode) {
        commLink.send(new CommandByte(commandCode, (byte) -14));
    }

    void requestPinEntryAsync(boolean isOnline, String pinEntryTimeout) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
			} else if (DeviceConfig.busy) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

        // setPinMode sends 0x00 for online and 0x01 for offline; only the external controller uses
        // the timeout text.
        new Thread(() -> setPinMode(isOnline, pinEntryTimeout)).start();
    }

    boolean isLinkReady() {
        // Throws once the controller has been released; otherwise it reports whether
        // setAudioConnected last set the link as connected.
        checkNotDeleted();
        return initialized;
    }

    // Reached from sendBytes. With audioRouted set nothing is sent: a busy device only has its
    // pending command dropped and its state cleared. Otherwise the prefix byte and the data go out
    // under code 74.
    private void sendRawData(byte[] data) {
		if (waitForResponseData()) {
			if (audioRouted) {
				if (DeviceConfig.busy) {
					commLink.clearPending();
					DeviceConfig.clearState();
					return;
				}
            } else {
                commandQueue.acquire();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(DeviceConfig.commandPrefix);
                stream.write(data, 0, data.length);

                if (!sendCommand(new DeviceCommand((byte) 74, stream.toByteArray()))) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                }
            }
        }
    }

	// Delivered only when the listener also implements DeviceCallbacks.DeviceListener; other
	// listeners do not receive this result.
	private static void notifyPinKeyResult(boolean isSuccess, Hashtable decodeData) {
		if (listener instanceof DeviceCallbacks.DeviceListener) {
			((DeviceCallbacks.DeviceListener) listener).onPinKeyResult(isSuccess, decodeData);
		}
	}

    private void requestCardStatusInternal() {
        if (waitForResponseData()) {
            if (isExternalMode) {
                deviceController.requestStatus();
                return;
            }
            commandQueue.acquire();
            // COMMAND_CHECK_CARD with the prefix byte as its only payload, after the gate is
            // acquired.
            if (!sendCommand(new DeviceCommand(COMMAND_CHECK_CARD,
                    new byte[]{DeviceConfig.commandPrefix}))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    void startEmvTransactionAsync() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
            } else if (DeviceConfig.busy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        // stopCurrentCommand works only through the external controller.
        new Thread(this::stopCurrentCommand).start();
    }

    private void sendEmvData(Hashtable data) {
        if (!waitForResponseData()) {
            return;
        }

		if (isExternalMode) {
			deviceController.sendData(data);
			return;
		}
		onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
    }

    void startCardReadAsync() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
			} else if (DeviceConfig.busy) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

        // sendEndCommand sends code 0x06 with a zero byte.
        new Thread(this::sendEndCommand).start();
    }

    void notifyAppSelection(ArrayList<String> appList) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestSelectApplication] " +
                "appList : " + appList);
        // Recorded before posting, so startIndexedCommand can range-check a choice as soon as the
        // app sees the list.
        apduCount = appList.size();
        handler.post(() -> notifySelectApplication(appList));
    }

	/*
     * Sends the command, then blocks until lock is notified and reports whether data arrived
     */
    private void waitForCardData() {
		// Sends the same probe shape as waitForResponseData, but with the prefix byte, marks an
		// acknowledgement as pending, and blocks on lock until handleResponse or onError notifies
		// it. Presence is then reported from pendingData, which stays set after any earlier
		// answer.
		commandQueue.acquire();
		if (!sendCommand(new DeviceCommand((byte) 80, new byte[]{DeviceConfig.commandPrefix, 0x00, (byte) 0xFA}))) {
			onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
			return;
		}
		commLink.markAckPending();
		synchronized (lock) {
            try {
				lock.wait();
			} catch (InterruptedException e) {
            }
        }
		if (pendingData == null) {
			notifyDeviceHere2(false);
		} else {
			notifyDeviceHere2(true);
        }
    }

	// Runs on the handler thread, posted by processAndWait. If the reader is busy, audioRouted
	// records that before the local audio link is finished with audioKeepAlive set, so the mode
	// stays AUDIO. External mode is switched on before the controller is created, and a pending
	// address from DeviceConfig is applied after the start.
	private void startEmvController(ControllerEventRelay listener, Hashtable parameters) {
		if (DeviceConfig.busy) {
			audioRouted = true;
		}
		audioKeepAlive = true;
        finishAudioMode();
        audioKeepAlive = false;

        isExternalMode = true;
        deviceController = new BbDeviceController(appContext, listener, emvConfig);
        deviceController.setEnabled(true);
        deviceController.start(parameters);
        if (!DeviceConfig.pendingAddress.equals("")) {
            deviceController.setAddress(DeviceConfig.pendingAddress);
        }
    }

	void notifyCapkDetail(AdviceResult capk) {
		DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnCAPKDetail] capk : " + capk);
        handler.post(() -> notifyCapkLoad(capk));
    }

	private void setBeepMode(boolean enabled) {
		if (waitForResponseData()) {
			if (isExternalMode) {
				onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
				return;
			}
			byte[] data = new byte[1];
			// true sends 0x00 and false sends 0x01.
			if (enabled == true) {
				data[0] = 0x00;
			} else {
				data[0] = 0x01;
			}
			if (!sendCommand(new DeviceCommand(COMMAND_SET_BEEP_MODE, data))) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
			}
		}
	}

	private void resetReader() {
		if (waitForResponseData()) {
			if (isExternalMode) {
				deviceController.reset();
				return;
			}

			// COMMAND_GET_SYSTEM_INFO with the single byte 0xFF, without touching the gate.
			if (!sendCommand(new DeviceCommand(COMMAND_GET_SYSTEM_INFO, new byte[] { (byte) 0xFF }))) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
			}
		}
	}

    void notifyDeviceResetAlert2(int timeBeforeReset) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onDeviceResetAlert] " +
                "timeBeforeReset : " + timeBeforeReset);
        // While busy, the alert is consumed: the active flag is cleared and the app is not told.
        if (DeviceConfig.busy) {
			DeviceConfig.setActive(false);
        } else {
            handler.post(() -> notifyDeviceResetAlert(timeBeforeReset));
        }
    }

	private static void notifyListenerState(boolean deviceLinked, String trackMethod) {
		listener.onFlagReceived(deviceLinked, trackMethod);
	}

	/*
	 * Calls internalFunction1 on the OTA controller through reflection
	 */
	void invokeOtaInternal(boolean waitResponse, String length) throws ClassNotFoundException, InvocationTargetException,
            IllegalAccessException, NoSuchMethodException {

		// Finds getInstance by name, ignoring case, and calls it statically; invoke(null, null,
		// null) passes two null arguments. If no such method is found, nothing happens. Reflection
		// failures propagate, and each caller catches Throwable.
		Class<?> otaController = classLoader.loadClass("com.bbpos.bbdevice.ota.BBDeviceOTAController");
		Method[] methodList = otaController.getDeclaredMethods();
		Object controller;
		for (Method method : methodList) {
			if (method.getName().equalsIgnoreCase("getInstance")) {
				method.setAccessible(true);
				controller = method.invoke(null, null, null);
				otaController.getDeclaredMethod("internalFunction1", boolean.class, String.class).invoke(
						controller, waitResponse, length);
				return;
			}
		}
	}

	void notifyEmvLoadLog(String[] loadLogs) {
		DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEmvLoadLog] loadLogs : " + loadLogs);
		// The load log reaches the listener as onListReceived, through notifyStrings.
		handler.post(() -> notifyStrings(loadLogs));
	}

	void notifyNfcPowerOnResult(boolean success, String atrData, int atrLength) {
		DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnPowerOnNfcResult] isSuccess : " + success +
				", response : " + atrData + ", responseLength : " + atrLength);
	}

    void sendCapk(AdviceResult capk) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
			} else if (DeviceConfig.busy) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

		// The worker builds the CAPK TLV and starts the 240-byte block chain, or in external mode
		// passes the converted record on.
		new Thread(() -> loadCapk(capk)).start();
	}

    void startCardDetectAsync() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
			} else if (DeviceConfig.busy) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

        // sendStartCommand sends code 0x7e with DeviceConfig.sequenceByte.
        new Thread(this::sendStartCommand).start();
    }

	// External mode destroys the controller and leaves external mode; a failure there is rethrown
	// as IllegalStateException. On the audio path the deletion guard runs first, so a second call
	// throws. Then the link and recording stop and the receiver is unregistered, after which every
	// checkNotDeleted throws.
	void releaseResources() {
		if (isExternalMode) {
			try {
				deviceController.destroy();
				deviceController = null;
			} catch (Exception e) {
				throw new IllegalStateException("EmvSwipeController has been deleted already");
			}
			isExternalMode = false;
		} else {
			checkNotDeleted();
		}

		commLink.shutdown();
        audioController.stopRecording();
		unregisterHeadsetReceiver();

		if (DeviceConfig.busy && !audioRouted) {
			DeviceConfig.clearState();
		}
	}

	private static void notifyEncryptResult2(boolean success, Hashtable decodeData) {
		if (listener instanceof DeviceCallbacks.DeviceListener) {
			((DeviceCallbacks.DeviceListener) listener).onEncryptResult(success, decodeData);
		}
	}

	// Online sends 0x00 and offline 0x01 under COMMAND_SET_PIN_MODE. pinLimit is used only by the
	// external controller.
	private void setPinMode(boolean isOnline, String pinLimit) {
		if (!waitForResponseData()) {
			return;
		}
		if (isExternalMode) {
			deviceController.setPinMode(isOnline, pinLimit);
            return;
        }
		if (isOnline) {
			byte[] pinData = { (byte) 0x00 };
			if (!sendCommand(new DeviceCommand(COMMAND_SET_PIN_MODE, pinData))) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
			}
		} else {
			byte[] pinData = { (byte) 0x01 };
			if (!sendCommand(new DeviceCommand(COMMAND_SET_PIN_MODE, pinData))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    void notifyWaitingForCard(EmvSwipeController2.CardInputMode checkCardMode) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onWaitingForCard] checkCardMode : " + checkCardMode);
        // The waiting mode reaches the listener as onCardInputModeSelected.
        handler.post(() -> notifyCardMode(checkCardMode));
    }

	private static void notifyCardReadStatus(boolean success) {
		if (listener instanceof DeviceCallbacks.DeviceListener) {
			((DeviceCallbacks.DeviceListener) listener).onCardReadStatus(success);
		}
	}

	private static void notifyEncryptPinResult(boolean success, Hashtable decodeData){
		listener.onReturnEncryptPinResult(success, decodeData);
	}

	private static void notifySelectApplication(ArrayList appList) {
		listener.onRequestSelectApplication(appList);
	}

	void notifyCheckCardResult(EmvSwipeController2.SwipeResult checkCardResult, Hashtable<String, String> decodeData) {
		DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnCheckCardResult] " +
				"cardStatus : " + checkCardResult + ", decodeData : " + decodeData);
		// The check-card result reaches the listener as onSwipeResult on the handler thread.
		handler.post(() -> notifyCheckCardData(checkCardResult, decodeData));
	}

    private static void notifyRawResponse(byte[] data) {
        listener.onDataSent(data);
    }

	/*
     * Sends the key index (tag 9F22) and RID (tag DF824B) as TLV data
     */
	private void sendEmvPublicKey(Hashtable data) {
		// Both values are padded to an even length and wrapped: index "5" becomes "05" and then
		// 9F22, its encoded length, 05, and the RID follows under DF824B. The prefix byte and
		// these TLVs go out under code 102.
		if (waitForResponseData()) {
			if (isExternalMode) {
				deviceController.sendPublicKey(data);
				return;
			}
			String rid = (String) data.get("rid");
			String index = (String) data.get("index");
			if (rid == null || index == null) {
				onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
				return;
			}
			if (!CurrencyTable.isValid(data)) {
				onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid input");
				return;
			}
			if (index.length() % 2 != 0) {
				index = "0" + index;
			}
			index = "9F22" + TlvParser.encodeLength(index.length() / 2) + index;
			if (rid.length() % 2 != 0) {
				rid = "0" + rid;
			}
			rid = "DF824B" + TlvParser.encodeLength(rid.length() / 2) + rid;
			String emvData = index + rid;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			stream.write(DeviceConfig.commandPrefix);
			stream.write(TlvHexUtils.hexToBytes(emvData), 0, emvData.length() / 2);
			commandQueue.acquire();
			if (!sendCommand(new DeviceCommand((byte) 102, stream.toByteArray()))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    void sendCommandByte(byte commandCode) {
        // Same as sendCommandCode, but with 0 as the second value.
        commLink.send(new CommandByte(commandCode, (byte) 0));
    }

	private static void notifyCancelCheckCardResult(boolean isNonEmvCard) {
		listener.onReturnCancelCheckCardResult(isNonEmvCard);
	}

	private void sendEmvString(String data) {
		if (!waitForResponseData()) {
			return;
        }

		// External mode only; the audio path reports CMD_NOT_AVAILABLE.
		if (isExternalMode) {
			deviceController.sendString(data);
			return;
		}
		onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
	}

    void handleResponse(final CommandResponse response) {
        // Any status answer ends the awaiting state first. While audioBusy is set, after
        // closeDevice, everything else is ignored.
        awaitingReply = false;
        if (audioBusy == true) {
            return;
        }
        // With DeviceConfig.isBusy clear: -16 marks a reply as awaited, -14 resends the pending
        // command, -15 answers the probe, -13 is a communication error, -12 is ignored, -11 and
        // -10 are battery warnings, and any other code is a normal acknowledgement.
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
                // The first -15 answer fills pendingData with three zero bytes and wakes the
                // thread blocked in waitForResponseData or waitForCardData.
                if (pendingData == null) {
                    commLink.handleStatus(response);
                    pendingData = TlvHexUtils.hexToBytes("000000");
                    synchronized (lock) {
                        lock.notify();
                        return;
                    }
                }

                // A later -15 whose command code matches the pending command is reported as
                // CMD_NOT_AVAILABLE; a -15 for any other command has no effect.
                if (commLink.getPendingCode() == response.getCommandCode()) {
                    onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
                    commLink.handleStatus(response);
                    return;
                }
            } else {
                if (response.getStatusCode() == -13) {
                    // COMM_ERROR also clears the pending command and wakes a waiter, through
                    // onError.
                    onError(EmvSwipeController2.DeviceErrorCode.COMM_ERROR, "Device no response (error code - 7012)");
                    commLink.handleStatus(response);
                    return;
                }

                if (response.getStatusCode() == -12) {
                    return;
                }

                if (response.getStatusCode() == -11) {
                    onBatteryLow(EmvSwipeController2.BatteryLevel.LOW);
                    commLink.handleStatus(response);

                    // After the low-battery notice, the command-specific follow-ups run as for a
                    // normal answer: 122 reports a SWIPE_OR_INSERT wait, 126 a cancel-check
                    // result, and 104 sends the next CAPK block.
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
                    if (response.getStatusCode() == -10) {
                        // A critically low battery stops here, without the per-command follow-ups.
                        onBatteryLow(EmvSwipeController2.BatteryLevel.CRITICALLY_LOW);
                        commLink.handleStatus(response);
                        return;
                    }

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
            // While busy, only -12 is acted on, by resending the pending command.
            commLink.resendPending();
        }
    }

    void startEmvTransaction(final Hashtable<String, String> data) {
        // Entry for selecting a CAPK by RID and index. The worker, sendEmvPublicKey, checks the
        // table and sends the two TLVs.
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
        // The worker runs resetReader, which sends COMMAND_GET_SYSTEM_INFO with 0xFF.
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
            // Valid choices are 0 to apduCount - 1. sendSelectedOption sends index + 1, so the
            // first application is byte 1. An out-of-range index is reported, and then
            // startCardReadAsync sends the end command.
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
        // The worker wraps the APDU hex in a DF24 TLV under code 0x6C.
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
        // There is no connection-mode check here, and the worker works only through the external
        // controller.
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

    // Code 36 carries 0 for enabled and 1 for disabled.
    private void setDisplayEnabled(boolean enabled) {
        if (this.waitForResponseData() == true) {
            if (isExternalMode == false) {
                byte[] payload;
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
            // Slots 0 to 3 are accepted. The worker calls onAutoConfigProgressUpdate with the
            // index, which on the audio path also stores it in amount.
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
        if (this.waitForResponseData() == true) {
            if (isExternalMode == false) {
                // The reader counts choices from 1, so index 0 is sent as byte 1.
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
        // Nothing more is reported when the device is not ready. Non-external mode reports
        // CMD_NOT_AVAILABLE, because only the device controller accepts these parameters.
        if (this.waitForResponseData() != true) {
        } else {
            if (isExternalMode == false) {
                this.onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
            } else {
                // Works on a clone, so the caller's table keeps its own readNdefRecord value while
                // the controller gets the converted one.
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
        // ENTER_AMOUNT and ENTER_PIN prompts are not passed to the app; all other prompts are
        // posted together with the text argument.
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
        // On the audio path the progress value also lands in the shared amount field.
        if (isExternalMode == false) {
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
        // The first auto-config error after a busy hand-over, marked by audioRouted, is consumed:
        // the flag is cleared and, when an external controller exists, it is told the session is
        // initialized, and the app does not hear of the error.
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
            // Audio path: the busy state is cleared and the pending command dropped, but recording
            // and the connection mode are left as they are.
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

    // A communication error drops the pending command and wakes one thread waiting on lock, so a
    // blocked waitForResponseData returns. Some errors also notify the optional OTA controller,
    // with any failure ignored. The error then always reaches the app on the handler thread.
    void onError(final EmvSwipeController2.DeviceErrorCode errorState, final String errorMessage) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onError] errorState : " + errorState + ", errorMessage : " + errorMessage);
        if (errorState == EmvSwipeController2.DeviceErrorCode.COMM_ERROR) {
            commLink.clearPending();
            synchronized (lock) {
                lock.notify();
            }
        }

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

        handler.post(new Runnable() {
            public void run() {
                notifyError(errorState, errorMessage);
            }
        });
    }

    private static void notifyStringValue(String value) {
        listener.onCompleted(value);
    }

    // Converts vasTerminalMode in the caller's own table, unlike setTransactionParams, which works
    // on a clone. A wrong class or a mode with no mapping is INPUT_INVALID.
    private void sendVasRequest(Hashtable params) {
        if (this.waitForResponseData() != true) {
        } else {
            if (isExternalMode == false) {
                this.onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
            } else {
                if (params.containsKey("vasTerminalMode")) {
                    EmvSwipeController2.ServiceMode mode;
                    try {
                        mode = (EmvSwipeController2.ServiceMode) params.get("vasTerminalMode");
                    } catch (Exception e) {
                        this.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
                        return;
                    }

                    BbDeviceController.SdkVasMode sdkMode = CurrencyTable.toSdkVasTerminalMode(mode);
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

    // The header is headerByte, the total block count ceil(length / 240) and the 1-based block
    // number. A 500-byte buffer gives a total of 3, and the first block is numbered 1. The frame
    // goes out under code 66.
    private void sendDataChunk(Hashtable params, byte[] block, int length) {
        if (this.waitForResponseData() == true) {
            if (isExternalMode == false) {
                // Header: total number of 240-byte blocks, then the number of this block.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(DeviceConfig.headerByte);
                stream.write((int) Math.ceil((double) dataBuffer.length / 240.0));
                ++blockIndex;
                stream.write(blockIndex);
                stream.write(block, 0, length);
                commandQueue.acquire();
                if (!this.sendCommand(new DeviceCommand((byte) 66, stream.toByteArray()))) {
                    this.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                }
            } else {
                // External mode ignores the block. With params, the enum values are converted in
                // place to the controller's types; without params, the whole dataBuffer is sent as
                // "data". A wrong enum class surfaces as INPUT_INVALID.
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
                    Hashtable<String, Object> request = new Hashtable<>();
                    request.put("data", dataBuffer);
                    deviceController.encryptData(request);
                }
            }
        }
    }

    // On a change to true, with a plug event seen and a microphone present, the volume is
    // adjusted. Every call ends with initialized equal to connected.
    void setAudioConnected(boolean connected) {
        this.checkNotDeleted();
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
        // A busy reader consumes the power-connected event: busy is cleared and the app is not
        // told.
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
        // A busy reader consumes the reset event in the same way.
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
        // Session errors are always posted, busy or not.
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

    // Same header as sendDataChunk, but the total is taken from blockData and the code is 104,
    // whose answer triggers sendNextDataBlock. External mode reports CMD_NOT_AVAILABLE.
    private void sendRawData(byte[] block, int length) {
        if (this.waitForResponseData() == true) {
            if (isExternalMode == false) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(DeviceConfig.headerByte);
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

    private void sendDataList(ArrayList list) {
        if (this.waitForResponseData() != true) {
        } else {
            // External mode only; the audio path reports CMD_NOT_AVAILABLE.
            if (isExternalMode == false) {
                this.onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
            } else {
                deviceController.sendDataList(list);
            }
        }
    }

    void sendCommand(final String command) {
        // Entry that runs processCommand on a worker thread after the usual checks.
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

            if (DeviceConfig.busy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                processCommand(command);
            }
        }).start();
    }

    boolean sendBytes(final byte[] sendData) {
        // Checks only the microphone flag. It returns true once the worker has started, before
        // anything is sent.
        if (!audioReceiver.getMicrophonePlugged()) {
            notifyNoDeviceDetected();
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRawData(sendData);
            }
        }).start();
        return true;
    }

    // Each CAPK field is padded to an even number of hex digits and appended as tag, encoded
    // length and value, in a fixed order: DF824A modulus, DF824B exponent, 9F22 index, DF824D
    // checksum, DF8250 expiry, DF824E hash, DF824F algorithm.
    private void loadCapk(AdviceResult adviceResult) {
        if (!waitForResponseData()) {
            return;
        }

        if (isExternalMode) {
            deviceController.loadCapkData(CurrencyTable.toCapkPayload(adviceResult));
            return;
        }

        if (!CurrencyTable.isValidCapkFormat(adviceResult)) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid input. CAPK format error");
            return;
        }

        String modulus = adviceResult.modulus;
        if (modulus.length() % 2 != 0) {
            modulus = "0" + modulus;
        }
        String exponent = adviceResult.exponent;
        if (exponent.length() % 2 != 0) {
            exponent = "0" + exponent;
        }
        String keyIndex = adviceResult.keyIndex;
        if (keyIndex.length() % 2 != 0) {
            keyIndex = "0" + keyIndex;
        }
        String checksum = adviceResult.checksum;
        if (checksum.length() % 2 != 0) {
            checksum = "0" + checksum;
        }
        String expiryDate = adviceResult.expiryDate;
        if (expiryDate.length() % 2 != 0) {
            expiryDate = "0" + expiryDate;
        }
        String hash = adviceResult.hash;
        if (hash.length() % 2 != 0) {
            hash = "0" + hash;
        }
        String algorithm = adviceResult.algorithm;
        if (algorithm.length() % 2 != 0) {
            algorithm = "0" + algorithm;
        }
        // Build the CAPK as a sequence of tag-length-value entries
        String tlv = "";
        tlv += "DF824A" + TlvParser.encodeLength(modulus.length()/2) + modulus;
        tlv += "DF824B" + TlvParser.encodeLength(exponent.length()/2) + exponent;
        tlv += "9F22" + TlvParser.encodeLength(keyIndex.length()/2) + keyIndex;
        tlv += "DF824D" + TlvParser.encodeLength(checksum.length()/2) + checksum;
        tlv += "DF8250" + TlvParser.encodeLength(expiryDate.length()/2) + expiryDate;
        tlv += "DF824E" + TlvParser.encodeLength(hash.length()/2) + hash;
        tlv += "DF824F" + TlvParser.encodeLength(algorithm.length()/2) + algorithm;

        if (!TlvHexUtils.isHexString(tlv)) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
            return;
        }
        // The whole TLV becomes blockData and blockIndex restarts at 0. sendNextDataBlock sends
        // the first 240 bytes, and the answers to code 104 pull the rest.
        blockData = TlvHexUtils.hexToBytes(tlv);
        blockIndex = 0;
        sendNextDataBlock();
    }

    void handleResponse(DeviceCommand command) {
        // Incoming frames are ignored while audioBusy is set. Code 78 is dropped while commLink
        // reports a pending code other than -1. Otherwise the pending command is cleared, unless
        // the frame repeats the gate's last command code and carries data, and the frame is
        // submitted to the gate.
        if (!audioBusy) {
            if (!(command.getCode() == 78 && commLink.getPendingCode() != -1)) {
                if (commandQueue.getLastCommandCode() != command.getCode() || command.getDataLength() == 0) {
                    commLink.clearPending();
                }
                commandQueue.submit(command);
            }
        }
    }

    private static void notifyCardMode(EmvSwipeController2.CardInputMode cardInputMode) {
        listener.onCardInputModeSelected(cardInputMode);
    }

    void reportCheckCardResult(EmvSwipeController2.SwipeResult cardStatus) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnCheckCardResult] cardStatus : " + cardStatus);
        // Reports the card status with no decode data.
        notifyCheckCardResult(cardStatus, null);
    }

    private static void notifyEncryptResult(boolean success, Hashtable data) {
        listener.onReturnEncryptDataResult(success, data);
    }

    private static void notifyCheckCardData(EmvSwipeController2.SwipeResult cardStatus, Hashtable data) {
        listener.onSwipeResult(cardStatus, data);
    }

    void reportEmvStartResult(EmvSwipeController2.OperationResult result) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnStartEmvResult] result : " + result);
        // Reports the start result with an empty KSN string.
        onStartEmvResult(result, "");
    }

    private static void notifyEmvStart(EmvSwipeController2.OperationResult result, String str) {
        listener.onOperationResult(result, str);
    }

    private static void notifyCapkList(List list) {
        listener.onReturnCAPKList(list);
    }

    private static void notifyCapkLoad(AdviceResult adviceResult) {
        listener.onReturnCapk(adviceResult);
    }

    private static void notifyTlvResult(EmvSwipeController2.TransactionResult2 result, Hashtable data) {
        listener.onTransactionResultData(result, data);
    }

    private static void notifyStringResult(EmvSwipeController2.TransactionResult2 result, String str) {
        listener.onTransactionResult(result, str);
    }

    private static void notifyPowerOnIcc(boolean success, String atr, String err, int atrLength) {
        listener.onReturnPowerOnIccResult(success, atr, err, atrLength);
    }

    private static void notifyIccResponse(boolean success, String response, int responseLength) {
        listener.onStatusChangedWithCode(success, response, responseLength);
    }

    private static void notifyStrings(String[] data) {
        listener.onListReceived(data);
    }

    void reportNfcData(EmvSwipeController2.IccPowerStatus status, String data, int length) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnNfcDataResult] nfcDataExchangeStatus : " + status + ", data : " + data + ", dataLength : " + length);
    }

    private static void notifyNfcHashtable(EmvSwipeController2.CardDetectionState status, Hashtable data) {
        listener.onCardDetectionStatus(status, data);
    }

    void reportFelicaData(EmvSwipeController2.IccPowerStatus status, String data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnFelicaCardDataResult] nfcDataExchangeStatus : " + status + ", result : " + data);
    }

    private static void notifyAidSelect(EmvSwipeController2.TerminalSettingStatus status) {
        listener.onTerminalSettingStatus(status);
    }

    private static void notifyAidSelectString(EmvSwipeController2.TerminalSettingStatus status, String data) {
        listener.onTerminalSettingResult(status, data);
    }

    private static void notifyManualPanEntry(BBDeviceController.ManualPanEntryType type) {
        listener.onRequestManualPanEntry(type);
    }

    void notifyDisplayMessage(EmvSwipeController2.DisplayMessage message) {
        // Passes "en" as the text, so the prompt goes through the same ENTER_AMOUNT and ENTER_PIN
        // filter as onRequestDisplayText.
        onRequestDisplayText(message, "en");
    }

    private static void notifyDisplayMessageText(EmvSwipeController2.DisplayMessage displayMessage, String str) {
        listener.onDisplayMessage(displayMessage, str);
    }

    private static void notifyAmount(double value) {
        listener.onAmountSet(value);
    }

    private static void notifyBooleanString(boolean success, String message) {
        listener.onStatusChanged(success, message);
    }

    private static void notifyDeviceEvent(EmvSwipeController2.UnavailableReason reason) {
        listener.onErrorNotified(reason);
    }

    private static void notifyDeviceStatus(EmvSwipeController2.BatteryLevel level) {
        listener.onBatteryLow(level);
    }

    private static void notifyDeviceHere(boolean isDeviceHere) {
        listener.onDeviceHere(isDeviceHere);
    }

    private static void notifyError(EmvSwipeController2.DeviceErrorCode errorCode, String message) {
        listener.onErrorReturned(errorCode, message);
    }

    private static void notifyPowerConnected(BBDeviceController.PowerSource source, BBDeviceController.BatteryStatus status) {
        listener.onPowerConnected(source, status);
    }

    private static void notifyPowerDisconnected(BBDeviceController.PowerSource source) {
        listener.onPowerDisconnected(source);
    }

    private static void notifyDeviceReset(boolean success, BBDeviceController.DeviceResetReason reason) {
        listener.onDeviceReset(success, reason);
    }

    private static void notifyDeviceResetAlert(int percentage) {
        listener.onDeviceResetAlert(percentage);
    }

    // Requires a "data" entry holding a hex String. It is decoded into dataBuffer and sent from
    // block 0; the params table goes along for the external path.
    void sendHexData(Hashtable<String, Object> params) {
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
            if (DeviceConfig.busy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        if (!params.containsKey("data")) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            return;
        }

        String data;
        try {
            data = (String)params.get("data");
        } catch (Exception e) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            return;
        }

        if (!TlvHexUtils.isHexString(data)) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
            return;
        }

        dataBuffer = TlvHexUtils.hexToBytes(data);
        blockIndex = 0;
        sendDataChunk(params);
    }

    private static void notifyManualEntry(EmvSwipeController2.SessionError err, String errData) {
        listener.onSessionError(err, errData);
    }

    private static void notifyResultData(EmvSwipeController2.VasStatus status, Hashtable data) {
        listener.onVasResult(status, data);
    }

    void sendCommands(final ArrayList<String> commands) {
        // The worker passes the list to the external controller; the audio path reports
        // CMD_NOT_AVAILABLE.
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

            if (DeviceConfig.busy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        new Thread(new Runnable() {
            @Override public void run() {
                sendDataList(commands);
            }
        }).start();
    }

    // Stages an amount for the audio path, or in external mode starts a payment directly without
    // local checks. On the audio path nothing is sent here unless the reader is already waiting
    // for an amount, as amountPending records.
    boolean startPayment(String amount, String cashbackAmount, String currencyCode, EmvSwipeController2.TransactionType2 transactionType) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return false;
        }

        if (isExternalMode) {
            Hashtable<String,Object> params = new Hashtable<String,Object>();

            params.put("amount", amount);
            params.put("cashbackAmount", cashbackAmount);
            params.put("currencyCode", currencyCode);

            DeviceControllerCore.ControllerTransactionType controllerTransactionType = CurrencyTable.toControllerTransactionType(transactionType);

            if (controllerTransactionType != null) {
                params.put("transactionType", controllerTransactionType);
            } else {
                onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
                return false;
            }

            boolean success = deviceController.startPaymentWithParams(params);
            if (!success) {
                return false;
            }

            return true;
        }

        checkNotDeleted();

        if (amount == null || amount.equals("")) {
            amount = "0";
        }
        if (cashbackAmount == null || cashbackAmount.equals("")) {
            cashbackAmount = "0";
        }
        amount = amount.replaceAll(",", ".");
        cashbackAmount = cashbackAmount.replaceAll(",", ".");

        // Currency codes are left-padded to four hex digits so they convert to exactly two bytes.
        // Example: "840" becomes "0840". A longer input is not shortened, and a missing one is
        // not padded: both fail the two-byte check below.
        while (currencyCode != null && currencyCode.length() < 4) {
            currencyCode = "0" + currencyCode;
        }
        try {
            if (TlvHexUtils.hexToBytes(currencyCode).length != 2) {
                onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
                return false;
            }
        } catch (Exception e) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            return false;
        }

        if (transactionType == null) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            return false;
        }

        // The decimal count comes from CurrencyTable.decimalPlaces, not from currencyExponents as
        // in startTransaction2. A currency missing from it is INPUT_INVALID.
        Hashtable<String,Integer> decimalPlaces = CurrencyTable.decimalPlaces;
        if (decimalPlaces.containsKey(currencyCode)) {
            int decimalPlace = decimalPlaces.get(currencyCode);
            String regex;
            if (decimalPlace > 0) {
                regex = "\\d{1," + (12 - decimalPlace) + "}(\\.\\d{1," + decimalPlace + "})?";
            } else {
                regex = "\\d{1,12}";
            }
            if (!Pattern.matches(regex, amount)) {
                onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                return false;
            }
            double amountDouble = Double.parseDouble(amount);
            if (!Pattern.matches(regex, cashbackAmount)) {
                onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                return false;
            }
            double cashbackDouble = Double.parseDouble(cashbackAmount);
            // GOODS with "10.00" and cashback "0" passes. GOODS with cashback "1" is
            // CASHBACK_NOT_SUPPORTED, and CASHBACK with cashback "0" is INPUT_INVALID.
            if (transactionType == EmvSwipeController2.TransactionType2.GOODS ||
                    transactionType == EmvSwipeController2.TransactionType2.SERVICES ||
                    transactionType == EmvSwipeController2.TransactionType2.TRANSFER ||
                    transactionType == EmvSwipeController2.TransactionType2.PAYMENT ||
                    transactionType == EmvSwipeController2.TransactionType2.REFUND ||
                    transactionType == EmvSwipeController2.TransactionType2.CASH) {
                if (amountDouble > 0) {
                    if (cashbackDouble > 0) {
                        onError(EmvSwipeController2.DeviceErrorCode.CASHBACK_NOT_SUPPORTED, "");
                        return false;
                    }
                } else {
                    onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
                    return false;
                }
            } else if (transactionType == EmvSwipeController2.TransactionType2.CASHBACK) {
                if (amountDouble > 0) {
                    if (cashbackDouble <= 0) {
                        onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
                        return false;
                    }
                } else {
                    onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
                    return false;
                }
            }

            // A zero value is stored as "0", so "0.00" is staged as "0", which
            // buildTransactionData pads to all zeros.
            amountText = amountDouble == 0 ? "0" : amount;
            EmvSwipeController.cashbackAmount = cashbackDouble == 0 ? "0" : cashbackAmount;
            EmvSwipeController.currencyCode = currencyCode;
            EmvSwipeController.transactionType = transactionType;

            // If the reader is already waiting for an amount, it is answered now.
            if (amountPending) {
                startPolling2();
            }

            return true;
        } else {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            return false;
        }
    }

    private void sendCommandCode(final int timeout) {
        // External mode only; the audio path reports CMD_NOT_AVAILABLE after the probe.
        if (!waitForResponseData()) {
            return;
        }

        if (isExternalMode) {
            deviceController.sendIndexedCommand(timeout);
            return;
        }

        onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
    }

    void sendCommandWithValue(final String key, final int value) {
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

            if (DeviceConfig.busy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        // value must be 1 to 65535, because sendApdu writes it as a two-byte length; 300 becomes
        // 01 2C.
        if (value <= 0 || value >= 65536) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_OUT_OF_RANGE, "");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendApdu(key, value);
            }
        }).start();
    }

    void startCheckCard(Hashtable<String, Object> config) {

        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

        DeviceControllerCore.CardReadMode checkCardReadMode;
        // Mode names here use short forms such as SWIPE_INSERT. A missing mode means
        // SWIPE_OR_INSERT.
        if (config.containsKey("checkCardMode")) {
            Object mode = config.get("checkCardMode");
            if (mode instanceof EmvSwipeController2.CardInputMode) {
                checkCardReadMode = CurrencyTable.toCardReadMode((EmvSwipeController2.CardInputMode) mode);
                if (checkCardReadMode == null) {
                    onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
                    return;
                }
            } else if (mode instanceof String) {
                String modeString = (String) mode;
                if (modeString.equals("SWIPE")) {
                    checkCardReadMode = DeviceControllerCore.CardReadMode.SWIPE;
                } else if (modeString.equals("INSERT")) {
                    checkCardReadMode = DeviceControllerCore.CardReadMode.INSERT;
                } else if (modeString.equals("TAP")) {
                    checkCardReadMode = DeviceControllerCore.CardReadMode.TAP;
                } else if (modeString.equals("SWIPE_INSERT")) {
                    checkCardReadMode = DeviceControllerCore.CardReadMode.SWIPE_OR_INSERT;
                } else if (modeString.equals("SWIPE_TAP")) {
                    checkCardReadMode = DeviceControllerCore.CardReadMode.SWIPE_OR_TAP;
                } else if (modeString.equals("INSERT_TAP")) {
                    checkCardReadMode = DeviceControllerCore.CardReadMode.INSERT_OR_TAP;
                } else if (modeString.equals("SWIPE_INSERT_TAP")) {
                    checkCardReadMode = DeviceControllerCore.CardReadMode.SWIPE_OR_INSERT_OR_TAP;
                } else if (modeString.equals("MANUAL_PAN_ENTRY")) {
                    checkCardReadMode = DeviceControllerCore.CardReadMode.MANUAL_PAN_ENTRY;
                } else if (modeString.equals("QR_CODE")) {
                    checkCardReadMode = DeviceControllerCore.CardReadMode.QR_CODE;
                } else {
                    onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
                    return;
                }
            } else {
                onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
                return;
            }
        } else {
            checkCardReadMode = DeviceControllerCore.CardReadMode.SWIPE_OR_INSERT;
        }

        if (!isExternalMode) {
            checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
                notifyNoDeviceDetected();
                return;
            }

            if (DeviceConfig.busy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        final DeviceControllerCore.CardReadMode checkCardMode = checkCardReadMode;
        String timeoutString;
        String orderID;
        String randomNumber;
        String encPinKey;
        String encDataKey;
        String encMacKey;
        String amount;

        try {
            timeoutString = CurrencyTable.toStringValue(config.get("checkCardTimeout"));
            orderID = CurrencyTable.toStringValue(config.get("orderID"));
            randomNumber = CurrencyTable.toStringValue(config.get("randomNumber"));
            encPinKey = (String)config.get("encPinKey");
            encDataKey = (String)config.get("encDataKey");
            encMacKey = (String)config.get("encMacKey");
            amount = CurrencyTable.toAmountString(config.get("amount"));
        } catch (Exception e) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            return;
        }

        // A random number needs an explicit timeout.
        if (randomNumber != null && timeoutString == null) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            return;
        }

        final int timeout;
        try {
            // A missing timeout gives parseInt(null), which throws, so checkCardTimeout is in
            // effect required and reported as invalid when absent.
            timeout = Integer.parseInt(timeoutString);
        } catch (Exception e) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "\"checkCardTimeout\" invalid");
            return;
        }

        if (timeout < 0 || timeout > 65535) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_OUT_OF_RANGE, "\"checkCardTimeout\" out of range");
            return;
        }

        final String timeoutStringFinal = timeoutString;
        final String orderIDFinal = orderID;
        final String randomNumberFinal = randomNumber;
        final String encPinKeyFinal = encPinKey;
        final String encDataKeyFinal = encDataKey;
        final String encMacKeyFinal = encMacKey;
        final String amountFinal = amount;
        final Hashtable<String, Object> configFinal = config;

        new Thread(new Runnable() {
            @Override
            public void run() {
                startCheckCard(checkCardMode, timeoutStringFinal, orderIDFinal, randomNumberFinal, encPinKeyFinal, encDataKeyFinal, encMacKeyFinal, amountFinal, configFinal, timeout);
            }
        }).start();
    }
    private static CommandRunner commandRunner;
    static ReaderController.StatusType currentStatus;
    // Reader firmware version, compared by compareBytes in startTransaction. It is set to null on
    // unplug, which selects the oldest layout.
    static byte[] firmwareVersion;
    static boolean isUsbMode;
    static double signalLevel;
    private static int statusCode;
    private static String localCurrency = "0";
    // Terminal-time bytes kept by some startTransaction branches.
    private static byte[] transactionData;
    private static byte[] extraData;
    static byte[] encodedPart = {67, 66, 47, 78, 111, 80, 97};

    // Audio frame for code 122: prefix byte, then the timeout as two big-endian bytes (60 gives 00
    // 3C), then the orderID and the random number, each as a length byte and its bytes, or a
    // single 0 when absent. External mode copies only the non-null values into a new table.
    private void startCheckCard(BbDeviceController.CardReadMode checkCardMode, String checkCardTimeout, String orderID, String random, String encPinKey, String encDataKey, String encMacKey, String amount, Hashtable params, int mode) {
        if (waitForResponseData()) {
            if (isExternalMode) {
                Hashtable params2 = new Hashtable<>();
                if (checkCardMode != null) {
                    params2.put("checkCardMode", checkCardMode);
                }
                if (checkCardTimeout != null) {
                    params2.put("checkCardTimeout", checkCardTimeout);
                }
                if (orderID != null) {
                    params2.put("orderID", orderID);
                }
                if (random != null) {
                    params2.put("randomNumber", random);
                }
                if (encPinKey != null) {
                    params2.put("encPinKey", encPinKey);
                }
                if (encDataKey != null) {
                    params2.put("encDataKey", encDataKey);
                }
                if (encMacKey != null) {
                    params2.put("encMacKey", encMacKey);
                }
                if (amount != null) {
                    params2.put("amount", amount);
                }
                if (params.containsKey("qrCodeData")) {
                    params2.put("qrCodeData", params.get("qrCodeData"));
                }
                deviceController.checkCard(params2);
                return;
            }
            commandRunner.reset();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(DeviceConfig.commandPrefix);
            outputStream.write((byte) (mode >> 8));
            outputStream.write((byte) mode);
            if (orderID != null) {
                if (!TlvHexUtils.isHexString(orderID)) {
                    this.onError(ReaderController.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
                    return;
                }
                byte[] commandBuffer = TlvHexUtils.hexToBytes(orderID);
                outputStream.write(commandBuffer.length);
                outputStream.write(commandBuffer, 0, commandBuffer.length);
            } else {
                outputStream.write(0);
            }
            if (random != null) {
                byte[] commandBuffer = TlvHexUtils.hexToBytes(random);
                outputStream.write(commandBuffer.length);
                outputStream.write(commandBuffer, 0, commandBuffer.length);
            } else {
                outputStream.write(0);
            }
            if (!sendCommand(new DeviceCommand((byte) 122, outputStream.toByteArray()))) {
                this.onError(ReaderController.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    // Builds the start command. External mode copies the non-null options and, when a transaction
    // type is staged, moves the staged amount fields into the table and clears them. The audio
    // path writes the prefix byte and a start-mode byte (0 for START, 1 otherwise), then picks a
    // layout by firmware version.
    private void startTransaction(ReaderController.StartMode mode, ReaderController.CardInputMode cardMode, String terminalTime, String checkCardTimeout, String setAmountTimeout, String selectApplicationTimeout, String finalConfirmTimeout, String onlineProcessTimeout, String pinEntryTimeout, String orderID, String randomNumber, Object enableDisplayText, Hashtable options, byte[] transactionData, int firstValue, int secondValue, int thirdValue, int fourthValue, int fifthValue) {
        if (waitForResponseData()) {
            if (isExternalMode) {
                Hashtable params = new Hashtable<>();
                BbDeviceController.EmvOption option = CurrencyTable.toEmvOption(mode);
                if (option != null) {
                    params.put("emvOption", option);
                }
                BbDeviceController.CardReadMode mode2 = CurrencyTable.toCardReadMode(cardMode);
                if (mode2 != null) {
                    params.put("checkCardMode", mode2);
                }
                if (terminalTime != null) {
                    params.put("terminalTime", terminalTime);
                }
                if (checkCardTimeout != null) {
                    params.put("checkCardTimeout", checkCardTimeout);
                }
                if (setAmountTimeout != null) {
                    params.put("setAmountTimeout", setAmountTimeout);
                }
                if (selectApplicationTimeout != null) {
                    params.put("selectApplicationTimeout", selectApplicationTimeout);
                }
                if (finalConfirmTimeout != null) {
                    params.put("finalConfirmTimeout", finalConfirmTimeout);
                }
                if (onlineProcessTimeout != null) {
                    params.put("onlineProcessTimeout", onlineProcessTimeout);
                }
                if (pinEntryTimeout != null) {
                    params.put("pinEntryTimeout", pinEntryTimeout);
                }
                if (orderID != null) {
                    params.put("orderID", orderID);
                }
                if (randomNumber != null) {
                    params.put("randomNumber", randomNumber);
                }
                if (enableDisplayText != null) {
                    params.put("enableDisplayText", enableDisplayText);
                }
                if (transactionType != null) {
                    BbDeviceController.ControllerTransactionType transType = CurrencyTable.toControllerTransactionType(transactionType);
                    if (transType == null) {
                        this.onError(ReaderController.DeviceErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    params.put("transactionType", transType);
                    params.put("currencyCode", currencyCode);
                    params.put("amount", amountText);
                    params.put("cashbackAmount", cashbackAmount);
                    amountText = "0";
                    cashbackAmount = "0";
                    transactionType = null;
                    currencyCode = "";
                }
                if (options.containsKey("encOnlineMessageTags")) {
                    params.put("encOnlineMessageTags", options.get("encOnlineMessageTags"));
                }
                if (options.containsKey("encBatchDataTags")) {
                    params.put("encBatchDataTags", options.get("encBatchDataTags"));
                }
                if (options.containsKey("encReversalDataTags")) {
                    params.put("encReversalDataTags", options.get("encReversalDataTags"));
                }
                if (options.containsKey("encPinKey")) {
                    params.put("encPinKey", options.get("encPinKey"));
                }
                if (options.containsKey("encDataKey")) {
                    params.put("encDataKey", options.get("encDataKey"));
                }
                if (options.containsKey("encMacKey")) {
                    params.put("encMacKey", options.get("encMacKey"));
                }
                if (options.containsKey("data")) {
                    params.put("data", options.get("data"));
                }
                if (options.containsKey("agnosInitTransactionParameter")) {
                    params.put("agnosInitTransactionParameter", options.get("agnosInitTransactionParameter"));
                }
                if (options.containsKey("disableQuickChip")) {
                    params.put("disableQuickChip", options.get("disableQuickChip"));
                }
                if (options.containsKey("currencyExponent")) {
                    params.put("currencyExponent", options.get("currencyExponent"));
                }
                if (options.containsKey("qrCodeData")) {
                    params.put("qrCodeData", options.get("qrCodeData"));
                }
                deviceController.startTransaction(params);
                return;
            }
            commandRunner.reset();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(DeviceConfig.commandPrefix);
            if (mode == ReaderController.StartMode.START) {
                byteArrayOutputStream.write(0);
            } else if (mode == ReaderController.StartMode.START_WITH_FORCE_ONLINE) {
                byteArrayOutputStream.write(1);
            } else {
                byteArrayOutputStream.write(1);
            }
            // The command layout depends on the firmware version of the reader
            boolean sent;
            // Below 070963, only the prefix and mode are sent, under code -122, and the
            // terminal-time bytes are kept in the static transactionData.
            if (compareBytes(firmwareVersion, TlvHexUtils.hexToBytes("070963")) < 0) {
                EmvSwipeController.transactionData = transactionData;
                sent = sendCommand(new DeviceCommand((byte) -122, byteArrayOutputStream.toByteArray()));
            } else if (compareBytes(firmwareVersion, TlvHexUtils.hexToBytes("070963")) >= 0 && compareBytes(firmwareVersion, TlvHexUtils.hexToBytes("070B61")) < 0) {
                // From 070963 up to 070B61: without terminal time the short form is sent. With it,
                // the time bytes follow, then 1 and the staged amount data, or 0 when nothing is
                // staged, under code -121.
                if (transactionData == null) {
                    sent = sendCommand(new DeviceCommand((byte) -122, byteArrayOutputStream.toByteArray()));
                } else {
                    byteArrayOutputStream.write(transactionData, 0, transactionData.length);
                    if (EmvSwipeController.transactionType != null) {
                        byteArrayOutputStream.write(1);
                        byte[] buffer = buildAmountData();
                        byteArrayOutputStream.write(buffer, 0, buffer.length);
                        amountText = "0";
                        cashbackAmount = "0";
                        EmvSwipeController.transactionType = null;
                        currencyCode = "";
                        amountSet = false;
                    } else {
                        byteArrayOutputStream.write(0);
                    }
                    sent = sendCommand(new DeviceCommand((byte) -121, byteArrayOutputStream.toByteArray()));
                }
            } else if (compareBytes(firmwareVersion, TlvHexUtils.hexToBytes("070B61")) >= 0 && compareBytes(firmwareVersion, TlvHexUtils.hexToBytes("070B63")) < 0) {
                if (transactionData == null) {
                    EmvSwipeController.transactionData = transactionData;
                    sent = sendCommand(new DeviceCommand((byte) -122, byteArrayOutputStream.toByteArray()));
                } else {
                    byteArrayOutputStream.write(transactionData, 0, transactionData.length);
                    if (EmvSwipeController.transactionType != null) {
                        byteArrayOutputStream.write(1);
                        byte[] buffer = buildAmountData();
                        byteArrayOutputStream.write(buffer, 0, buffer.length);
                        amountText = "0";
                        cashbackAmount = "0";
                        EmvSwipeController.transactionType = null;
                        currencyCode = "";
                        amountSet = false;
                    } else {
                        byteArrayOutputStream.write(0);
                    }
                    // From 070B61 up to 070B63, the five timeouts are appended as two-byte
                    // big-endian values when firstValue is not -1, so 30 gives 00 1E.
                    if (firstValue >= 0) {
                        byteArrayOutputStream.write(firstValue >> 8 & 0xff);
                        byteArrayOutputStream.write(firstValue & 0xff);
                        byteArrayOutputStream.write(secondValue >> 8 & 0xff);
                        byteArrayOutputStream.write(secondValue & 0xff);
                        byteArrayOutputStream.write(thirdValue >> 8 & 0xff);
                        byteArrayOutputStream.write(thirdValue & 0xff);
                        byteArrayOutputStream.write(fourthValue >> 8 & 0xff);
                        byteArrayOutputStream.write(fourthValue & 0xff);
                        byteArrayOutputStream.write(fifthValue >> 8 & 0xff);
                        byteArrayOutputStream.write(fifthValue & 0xff);
                    }
                    sent = sendCommand(new DeviceCommand((byte) -121, byteArrayOutputStream.toByteArray()));
                }
            } else {
                if (compareBytes(firmwareVersion, TlvHexUtils.hexToBytes("070B63")) < 0) {
                    this.onError(ReaderController.DeviceErrorCode.UNKNOWN, "");
                    return;
                }
                // From 070B63 on, without terminal time the command carries the timeouts, orderID
                // and random number under -122. With terminal time it carries the time, the amount
                // flag and data, one zero byte, the timeouts, orderID and random number under
                // -121. OrderID and random number are each a length byte and hex bytes, or 0.
                if (transactionData == null) {
                    EmvSwipeController.transactionData = transactionData;
                    if (firstValue >= 0) {
                        byteArrayOutputStream.write(firstValue >> 8 & 0xff);
                        byteArrayOutputStream.write(firstValue & 0xff);
                        byteArrayOutputStream.write(secondValue >> 8 & 0xff);
                        byteArrayOutputStream.write(secondValue & 0xff);
                        byteArrayOutputStream.write(thirdValue >> 8 & 0xff);
                        byteArrayOutputStream.write(thirdValue & 0xff);
                        byteArrayOutputStream.write(fourthValue >> 8 & 0xff);
                        byteArrayOutputStream.write(fourthValue & 0xff);
                        byteArrayOutputStream.write(fifthValue >> 8 & 0xff);
                        byteArrayOutputStream.write(fifthValue & 0xff);
                    }
                    if (orderID != null) {
                        if (!TlvHexUtils.isHexString(orderID)) {
                            this.onError(ReaderController.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
                            return;
                        }
                        byte[] buffer = TlvHexUtils.hexToBytes(orderID);
                        byteArrayOutputStream.write(buffer.length);
                        byteArrayOutputStream.write(buffer, 0, buffer.length);
                    } else {
                        byteArrayOutputStream.write(0);
                    }
                    if (randomNumber != null) {
                        if (!TlvHexUtils.isHexString(randomNumber)) {
                            this.onError(ReaderController.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
                            return;
                        }
                        byte[] buffer = TlvHexUtils.hexToBytes(randomNumber);
                        byteArrayOutputStream.write(buffer.length);
                        byteArrayOutputStream.write(buffer, 0, buffer.length);
                    } else {
                        byteArrayOutputStream.write(0);
                    }
                    sent = sendCommand(new DeviceCommand((byte) -122, byteArrayOutputStream.toByteArray()));
                } else {
                    byteArrayOutputStream.write(transactionData, 0, transactionData.length);
                    if (EmvSwipeController.transactionType != null) {
                        byteArrayOutputStream.write(1);
                        byte[] buffer = buildAmountData();
                        byteArrayOutputStream.write(buffer, 0, buffer.length);
                        amountText = "0";
                        cashbackAmount = "0";
                        EmvSwipeController.transactionType = null;
                        currencyCode = "";
                        amountSet = false;
                    } else {
                        byteArrayOutputStream.write(0);
                    }
                    byteArrayOutputStream.write(0);
                    if (firstValue >= 0) {
                        byteArrayOutputStream.write(firstValue >> 8 & 0xff);
                        byteArrayOutputStream.write(firstValue & 0xff);
                        byteArrayOutputStream.write(secondValue >> 8 & 0xff);
                        byteArrayOutputStream.write(secondValue & 0xff);
                        byteArrayOutputStream.write(thirdValue >> 8 & 0xff);
                        byteArrayOutputStream.write(thirdValue & 0xff);
                        byteArrayOutputStream.write(fourthValue >> 8 & 0xff);
                        byteArrayOutputStream.write(fourthValue & 0xff);
                        byteArrayOutputStream.write(fifthValue >> 8 & 0xff);
                        byteArrayOutputStream.write(fifthValue & 0xff);
                    }
                    if (orderID != null) {
                        if (!TlvHexUtils.isHexString(orderID)) {
                            this.onError(ReaderController.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
                            return;
                        }
                        byte[] buffer = TlvHexUtils.hexToBytes(orderID);
                        byteArrayOutputStream.write(buffer.length);
                        byteArrayOutputStream.write(buffer, 0, buffer.length);
                    } else {
                        byteArrayOutputStream.write(0);
                    }
                    if (randomNumber != null) {
                        if (!TlvHexUtils.isHexString(randomNumber)) {
                            this.onError(ReaderController.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
                            return;
                        }
                        byte[] buffer = TlvHexUtils.hexToBytes(randomNumber);
                        byteArrayOutputStream.write(buffer.length);
                        byteArrayOutputStream.write(buffer, 0, buffer.length);
                    } else {
                        byteArrayOutputStream.write(0);
                    }
                    sent = sendCommand(new DeviceCommand((byte) -121, byteArrayOutputStream.toByteArray()));
                }
            }
            if (!sent) {
                this.onError(ReaderController.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    // Sends the bytes from sendAmount under code -128. External mode forwards the original text.
    private void sendRawCommand(String hex, byte[] bytes) {
        if (waitForResponseData()) {
            if (isExternalMode) {
                deviceController.sendHex(hex);
                return;
            }
            if (!sendCommand(new DeviceCommand((byte) -128, bytes))) {
                this.onError(ReaderController.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    // Frame for code 120: a two-byte big-endian length from the caller, then the APDU bytes.
    // aidLoaded is cleared and the runner reset before the frame is built.
    private void sendApdu(String apdu, int apduLength) {
        if (waitForResponseData()) {
            if (isExternalMode) {
                Hashtable<String, Object> params = new Hashtable<>();
                params.put("apdu", apdu);
                params.put("apduLength", apduLength);
                deviceController.sendApduParams(params);
                return;
            }
            EmvSwipeController.aidLoaded = false;
            commandRunner.reset();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write((byte) (apduLength >> 8 & 0xFF));
            outputStream.write((byte) (apduLength & 0xFF));
            if (!TlvHexUtils.isHexString(apdu)) {
                this.onError(ReaderController.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
                return;
            }
            byte[] apduBytes = TlvHexUtils.hexToBytes(apdu);
            outputStream.write(apduBytes, 0, apduBytes.length);
            if (!sendCommand(new DeviceCommand((byte) 120, outputStream.toByteArray()))) {
                this.onError(ReaderController.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    void setConnectionMode(ReaderController.ConnectionType mode) {
        connectionState = mode;
    }

    // Parses a TLV string into a tag-to-value table; notifyMaskedCardNumber reads maskedPAN from
    // it.
    static Hashtable<String, String> parseParameters(String data) {
        return TlvParser.parseToTable(data);
    }

    // Follows headset-plug broadcasts to decide whether a reader is attached. The microphone flag
    // that the entry points check comes from here, and plug and unplug events adjust the volume,
    // restart recording on some models and tear down an external controller.
    private class DeviceEventReceiver extends BroadcastReceiver {
        /**
         * True only after a plug event that reports a microphone; a headset without one counts as
         * no reader.
         */
        private boolean microphonePlugged = false;
        /**
         * Set by the first headset broadcast handled here. setAudioConnected adjusts the volume
         * only after one has been seen.
         */
        private boolean plugEventSeen = false;
        private EmvSwipeController controller;

        @Override
        public void onReceive(Context context, Intent intent) {
            logMessage2("[HeadsetPlugReceiver][onReceive] context : " + context + ", intent : " + intent);
            // Broadcasts are ignored in any connection mode other than AUDIO or NONE.
            if ((controller.getMode() == ReaderController.ConnectionType.AUDIO ||
                    controller.getMode() == ReaderController.ConnectionType.NONE) &&
                    intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                plugEventSeen = true;
                int state = intent.getExtras().getInt("state");
                int microphone = intent.getExtras().getInt("microphone");

                // state 0 means unplugged; otherwise the microphone extra decides.
                if (state == 0) {
                    microphonePlugged = false;
                } else {
                    microphonePlugged = microphone != 0;
                }
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                if (microphonePlugged) {
                    // The volume boost is cleared before the plug notice and the volume adjustment.
                    commLink.clearVolumeBoost();
                    if (initialized) {
                        controller.notifyDevicePlugged();
                    }
                    // DROID Pro or DROID2 or DROIDX or MB612 or ME525+
                    boolean isSpecialModel = Build.MODEL.equalsIgnoreCase("DROID Pro") || Build.MODEL.equalsIgnoreCase("DROID2") ||
                            Build.MODEL.equalsIgnoreCase("DROIDX") || Build.MODEL.equalsIgnoreCase("MB612") ||
                            Build.MODEL.equalsIgnoreCase("ME525+");
                    // On a set of listed models, recording is restarted with a 200 ms pause when a
                    // headset arrives; a failed restart is ignored.
                    if (isSpecialModel) {
                        if (audioController.isRecording()) {
                            audioController.stopRecording();
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }

                            try {
                                audioController.startRecording();
                            } catch (Exception ex) {
                            }
                        }
                    }
                    // The volume is set for the reader only when the link is initialized or audio
                    // mode is active.
                    if (initialized || controller.getMode() == ReaderController.ConnectionType.AUDIO) {
                        adjustVolume();
                    }
                } else {
                    if (initialized) {
                        controller.notifyDeviceUnplugged();
                    }
                    // An external controller is torn down on unplug. If it was using audio, local
                    // audio mode is restarted in its place.
                    if (isExternalMode) {
                        BbDeviceController.CapkRecord recordType = deviceController.getRecordType();
                        isExternalMode = false;
                        deviceController.stopCurrent();
                        deviceController.close();
                        deviceController = null;
                        if (recordType == BbDeviceController.CapkRecord.AUDIO) {
                            resetMode();
                            startAudio();
                        }
                    }
                    // Clearing the firmware version makes the next start command use the oldest
                    // layout until it is set again.
                    firmwareVersion = null;
                    closeDevice();
                    boolean isAudioMode = initialized && controller.getMode() == ReaderController.ConnectionType.AUDIO;

                    // In audio mode the output is changed on unplug: set to 0 after 300 ms on a
                    // worker thread when configured, set to the maximum on one listed model, and
                    // otherwise set to 0 at once. Stream 3 is AudioManager.STREAM_MUSIC.
                    if (isAudioMode) {
                        if (DeviceConfig.volumeThreadEnabled) {
                            new Thread(() -> muteAfterDelay(audioManager)).start();
                        } else if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
                            audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3), 0);
                            logMessage2("[onReceive] setStreamVolume (Max vol) : " + audioManager.getStreamMaxVolume(3) + " (2)");
                        } else {
                            audioManager.setStreamVolume(3, 0, 0);
                            logMessage2("[onReceive] setStreamVolume : 0 (3)");
                            DebugLog.logToBbdevice("[BBDeviceController] [Audio] setStreamVolume: 0 (3)");
                        }
                    }
                    if (DeviceConfig.resetOnHeadsetPlug) {
                        DeviceConfig.resetAudioRoute();
                    }
                }
            }
        }

        private DeviceEventReceiver(EmvSwipeController controller) {
            this.controller = controller;
        }

        /**
         * Runs on its own thread, so the 300 ms sleep does not hold up the broadcast callback.
         */
        private void muteAfterDelay(AudioManager manager) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            manager.setStreamVolume(3, 0, 0);
            logMessage2("[onReceive] setStreamVolume : 0 (1)");
            DebugLog.logToBbdevice("[BBDeviceController] [Audio] setStreamVolume: 0 (1)");
        }

        private boolean getMicrophonePlugged() {
            return microphonePlugged;
        }
    }
}
