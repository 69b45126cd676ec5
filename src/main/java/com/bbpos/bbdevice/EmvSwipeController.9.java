package com.bbpos.bbdevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * Drives the card reader either directly, by building byte commands for the audio/USB link, or, in
 * external mode, by handing a parameter table to the BbDeviceController. Most state is static, so
 * it is shared by every instance.
 */
final class EmvSwipeController {
    private static Context appContext;
    private static Handler handler;
    private static AudioReceiver audioController;
    private static CommandRunner commandRunner;
    static ReaderController.StatusType currentStatus;
    static BbDeviceController deviceController;
    private static boolean initialized;
    static byte[] firmwareVersion;
    static boolean isExternalMode;
    static boolean isUsbMode;
    static double signalLevel;
    private static int statusCode;
    private static boolean amountSet;
    private static String amount = "0";
    private static String localCurrency = "0";
    private static String currencyCode = "";
    private static ReaderController.TransactionType transactionType;
    private static byte[] transactionData;
    private static byte[] dataBuffer;
    private static byte[] extraData;
    static boolean aidLoaded;
    static final Object lock = new Object();
    /**
     * Kept exactly as given; these bytes are used elsewhere and must not be edited.
     */
    static byte[] encodedPart = {67, 66, 47, 78, 111, 80, 97};
    private ReaderController.ConnectionType connectionState = ReaderController.ConnectionType.NONE;
    private CommandProcessor emvConfig;
    private ClassLoader classLoader;

    /**
     * Starts a card check. In external mode each non-null argument goes into a table for the
     * device controller. Otherwise a command 122 is built: the prefix, the mode as two bytes, then
     * the order ID and the random number, each with a one-byte length or a single 0 when absent.
     */
    private void startCheckCard(BbDeviceController.CardReadMode checkCardMode, String checkCardTimeout, String orderID, String random, String encPinKey, String encDataKey, String encMacKey, String amount, Hashtable params, int mode) {
        if (isReady()) {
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
                // In external mode params must be non-null, since containsKey is called on it.
                if (params.containsKey("qrCodeData")) {
                    params2.put("qrCodeData", params.get("qrCodeData"));
                }
                deviceController.checkCard(params2);
                return;
            }
            // The runner is reset before a new command is built, so no earlier command state is
            // carried into this one.
            commandRunner.reset();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(DeviceConfig.commandPrefix);
            // The mode is written big-endian as two bytes; for example, 0x0102 becomes 0x01 then
            // 0x02.
            outputStream.write((byte) (mode >> 8));
            outputStream.write((byte) mode);
            if (orderID != null) {
                // Order ID must be valid hex before decoding; on failure nothing is sent and
                // INPUT_INVALID is reported.
                if (!TlvHexUtils.isHexString(orderID)) {
                    this.onError(ReaderController.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
                    return;
                }
                byte[] commandBuffer = TlvHexUtils.hexToBytes(orderID);
                // The length is a single byte, and ByteArrayOutputStream.write(int) keeps only its
                // low 8 bits, so a field must decode to at most 255 bytes.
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
            // A false result from sendCommand is reported to the caller as DEVICE_BUSY.
            if (!sendCommand(new DeviceCommand((byte) 122, outputStream.toByteArray()))) {
                this.onError(ReaderController.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    /**
     * Starts an EMV transaction. External mode forwards the arguments and any known option keys as
     * a table. Otherwise it builds a command whose layout depends on the firmware version. A
     * pending amount set earlier is used once, then cleared.
     */
    private void startTransaction(ReaderController.StartMode mode, ReaderController.CardInputMode cardMode, String terminalTime, String checkCardTimeout, String setAmountTimeout, String selectApplicationTimeout, String finalConfirmTimeout, String onlineProcessTimeout, String pinEntryTimeout, String orderID, String randomNumber, Object enableDisplayText, Hashtable options, byte[] transactionData, int firstValue, int secondValue, int thirdValue, int fourthValue, int fifthValue) {
        if (isReady()) {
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
                // A pending amount exists only while transactionType is set. An unmappable type
                // aborts with INPUT_INVALID before anything is sent.
                if (transactionType != null) {
                    BbDeviceController.ControllerTransactionType transType = CurrencyTable.toControllerTransactionType(transactionType);
                    if (transType == null) {
                        this.onError(ReaderController.DeviceErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    params.put("transactionType", transType);
                    params.put("currencyCode", currencyCode);
                    params.put("amount", amount);
                    params.put("cashbackAmount", localCurrency);
                    // Pending amount fields go back to their defaults once handed over, so the
                    // next transaction does not reuse them.
                    amount = "0";
                    localCurrency = "0";
                    transactionType = null;
                    currencyCode = "";
                }
                // External mode requires options to be non-null, since each key is looked up with
                // containsKey.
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
            // Plain START writes 0; START_WITH_FORCE_ONLINE and every other mode write 1.
            if (mode == ReaderController.StartMode.START) {
                byteArrayOutputStream.write(0);
            } else if (mode == ReaderController.StartMode.START_WITH_FORCE_ONLINE) {
                byteArrayOutputStream.write(1);
            } else {
                byteArrayOutputStream.write(1);
            }
            // The command layout depends on the firmware version of the reader
            boolean sent;
            // The reader's firmware version picks the command layout. Below 070963 only the prefix
            // and start flag are sent with command -122, and the transaction data is kept in the
            // static field for a later step. From 070963 to below 070B61 the data goes inline with
            // -121. From 070B61 to below 070B63 the five timeout words are added. From 070B63 up
            // there is an extra zero byte and length-prefixed order ID and random number.
            if (compareVersion(firmwareVersion, TlvHexUtils.hexToBytes("070963")) < 0) {
                EmvSwipeController.transactionData = transactionData;
                sent = sendCommand(new DeviceCommand((byte) -122, byteArrayOutputStream.toByteArray()));
            } else if (compareVersion(firmwareVersion, TlvHexUtils.hexToBytes("070963")) >= 0 && compareVersion(firmwareVersion, TlvHexUtils.hexToBytes("070B61")) < 0) {
                if (transactionData == null) {
                    sent = sendCommand(new DeviceCommand((byte) -122, byteArrayOutputStream.toByteArray()));
                } else {
                    byteArrayOutputStream.write(transactionData, 0, transactionData.length);
                    // Flag byte 1 means amount data follows; 0 means no amount is pending.
                    if (EmvSwipeController.transactionType != null) {
                        byteArrayOutputStream.write(1);
                        // The amount block is built from the pending fields before they are
                        // cleared below, so this call must stay ahead of the resets.
                        byte[] buffer = buildAmountData();
                        byteArrayOutputStream.write(buffer, 0, buffer.length);
                        amount = "0";
                        localCurrency = "0";
                        EmvSwipeController.transactionType = null;
                        currencyCode = "";
                        // Clearing amountSet together with the fields marks that no amount is
                        // pending any more.
                        amountSet = false;
                    } else {
                        byteArrayOutputStream.write(0);
                    }
                    sent = sendCommand(new DeviceCommand((byte) -121, byteArrayOutputStream.toByteArray()));
                }
            } else if (compareVersion(firmwareVersion, TlvHexUtils.hexToBytes("070B61")) >= 0 && compareVersion(firmwareVersion, TlvHexUtils.hexToBytes("070B63")) < 0) {
                if (transactionData == null) {
                    EmvSwipeController.transactionData = transactionData;
                    sent = sendCommand(new DeviceCommand((byte) -122, byteArrayOutputStream.toByteArray()));
                } else {
                    byteArrayOutputStream.write(transactionData, 0, transactionData.length);
                    if (EmvSwipeController.transactionType != null) {
                        byteArrayOutputStream.write(1);
                        byte[] buffer = buildAmountData();
                        byteArrayOutputStream.write(buffer, 0, buffer.length);
                        amount = "0";
                        localCurrency = "0";
                        EmvSwipeController.transactionType = null;
                        currencyCode = "";
                        amountSet = false;
                    } else {
                        byteArrayOutputStream.write(0);
                    }
                    // The five values are sent as 16-bit big-endian words only when firstValue is
                    // non-negative; a negative firstValue leaves all five out. For example, 300 is
                    // written as 0x01 0x2C. Each value must fit in 0..65535.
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
                // This check repeats the lower bound of the final band; any version that falls
                // through without meeting it is reported as UNKNOWN.
                if (compareVersion(firmwareVersion, TlvHexUtils.hexToBytes("070B63")) < 0) {
                    this.onError(ReaderController.DeviceErrorCode.UNKNOWN, "");
                    return;
                }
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
                    // Order ID and random number are each length-prefixed, or a single 0 when
                    // absent, and must be valid hex.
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
                        amount = "0";
                        localCurrency = "0";
                        EmvSwipeController.transactionType = null;
                        currencyCode = "";
                        amountSet = false;
                    } else {
                        byteArrayOutputStream.write(0);
                    }
                    // This extra zero byte is part of the layout for version 070B63 and later, and
                    // sits between the amount block and the timeout words.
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
            // Every branch that reaches here has tried to send; a refused send is reported as
            // DEVICE_BUSY.
            if (!sent) {
                this.onError(ReaderController.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    /**
     * Sends a caller-built command as-is: as a hex string in external mode, or as bytes under
     * command -128 otherwise.
     */
    private void sendRawCommand(String hex, byte[] bytes) {
        if (isReady()) {
            if (isExternalMode) {
                deviceController.sendHex(hex);
                return;
            }
            if (!sendCommand(new DeviceCommand((byte) -128, bytes))) {
                this.onError(ReaderController.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    /**
     * Sends an APDU with a two-byte big-endian length in front; for example, 261 becomes 0x01
     * 0x05. In external mode the hex and the length are passed as parameters instead.
     */
    private void sendApdu(String apdu, int apduLength) {
        if (isReady()) {
            if (isExternalMode) {
                Hashtable<String, Object> params = new Hashtable<>();
                params.put("apdu", apdu);
                params.put("apduLength", apduLength);
                deviceController.sendApduParams(params);
                return;
            }
            // The loaded flag is cleared before the send, so any earlier load is no longer
            // reported once an APDU exchange starts.
            EmvSwipeController.aidLoaded = false;
            commandRunner.reset();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write((byte) (apduLength >> 8 & 0xFF));
            outputStream.write((byte) (apduLength & 0xFF));
            // Hex is checked after the length bytes are written; on failure the buffer is
            // discarded and nothing is sent.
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

    static Hashtable<String, String> parseParameters(String data) {
        return TlvParser.parseToTable(data);
    }

    /**
     * Reacts to headset plug broadcasts, which stand for the audio reader being attached or
     * removed. It acts only when the connection is AUDIO or NONE.
     */
    private class DeviceEventReceiver extends BroadcastReceiver {
        private boolean microphonePlugged = false;
        private boolean plugEventSeen = false;
        private EmvSwipeController controller;

        @Override
        public void onReceive(Context context, Intent intent) {
            logMessage2("[HeadsetPlugReceiver][onReceive] context : " + context + ", intent : " + intent);
            if ((controller.getMode() == ReaderController.ConnectionType.AUDIO ||
                    controller.getMode() == ReaderController.ConnectionType.NONE) &&
                    intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                plugEventSeen = true;
                // The broadcast's state is 0 on unplug. The microphone extra is non-zero when the
                // plugged device has a microphone, and only then is it treated as a reader.
                int state = intent.getExtras().getInt("state");
                int microphone = intent.getExtras().getInt("microphone");

                if (state == 0) {
                    microphonePlugged = false;
                } else {
                    microphonePlugged = microphone != 0;
                }
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                if (microphonePlugged) {
                    // Raw volume is turned off before the plug notice and the volume adjustment.
                    setRawVolume(false);
                    if (initialized) {
                        controller.notifyDevicePlugged();
                    }
                    // DROID Pro or DROID2 or DROIDX or MB612 or ME525+
                    boolean isSpecialModel = Build.MODEL.equalsIgnoreCase("DROID Pro") || Build.MODEL.equalsIgnoreCase("DROID2") ||
                            Build.MODEL.equalsIgnoreCase("DROIDX") || Build.MODEL.equalsIgnoreCase("MB612") ||
                            Build.MODEL.equalsIgnoreCase("ME525+");
                    // On these models recording is stopped, paused 200 ms, then restarted, only if
                    // it was already running. A failed restart is ignored.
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
                    // Volume is adjusted once initialised, or when the mode is already AUDIO.
                    if (initialized || controller.getMode() == ReaderController.ConnectionType.AUDIO) {
                        adjustVolume();
                    }
                } else {
                    if (initialized) {
                        controller.notifyDeviceUnplugged();
                    }
                    if (isExternalMode) {
                        // The record type is read before the controller is closed and nulled,
                        // because it decides whether to fall back to audio.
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
                    // The firmware version is cleared so it is read again on the next connection;
                    // startTransaction depends on it to pick a layout.
                    firmwareVersion = null;
                    closeDevice();
                    boolean isAudioMode = initialized && controller.getMode() == ReaderController.ConnectionType.AUDIO;

                    if (isAudioMode) {
                        if (DeviceConfig.volumeThreadEnabled) {
                            // Muting runs on its own thread after a 300 ms delay so the receiver
                            // callback does not block.
                            new Thread(() -> muteAfterDelay(audioManager)).start();
                        } else if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
                            // Stream 3 is AudioManager.STREAM_MUSIC. This model gets maximum
                            // volume on unplug instead of mute.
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
         * Waits 300 ms, then mutes the music stream. An interrupt only logs, and the mute still
         * happens.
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
