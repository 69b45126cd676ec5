package com.bbpos.bbdevice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

final class EmvSwipeController {
    static byte[] encodedLabel = new byte[]{67, 66, 47, 78, 111, 80, 97};
    private static Context appContext;
    private static Handler handler;
    private EmvSwipeController2.ConnectionType connectionState = EmvSwipeController2.ConnectionType.NONE;
    private ClassLoader classLoader;
    private CommandProcessor emvConfig;
    static EmvSwipeController2.EmvListener listener;
    static final Object lock = new Object();
    static BbDeviceController deviceController;
    private static boolean initialized = false;
    static byte[] pendingData = null;
    static boolean isExternalMode = false;
    static double amount = 0.0;
    private static int deviceState = 0;
    private static boolean audioBusy = false;
    static final byte[] prefixBytes = new byte[]{(byte) 0xe2,(byte) 0x98,(byte) 0xe2,(byte) 0x31};
    private static int apduCount = -1;
    private static boolean amountPending = false;
    private static String amountText = "0";
    private static String cashbackAmount = "0";
    private static String currencyCode = "";
    private static EmvSwipeController2.TransactionType2 transactionType;
    private static byte[] pendingData2 = null;
    private static int blockIndex;
    private static byte[] blockData;
    static List<byte[]> apduQueue;
    static boolean aidLoaded = false;
    static boolean awaitingReply = false;
    static Hashtable<Integer, String[]> aidTable;
    static String[] commandList;
    private static int[] commandIndexes;
    private static Hashtable<Integer, String> batchResults;
    private static boolean cardPending = false;

    private static AudioCommandSender commLink;
    private static CommandGate commandQueue;
    private static AudioSettings audioReceiver;

    /**
     * This checks a single TLV setting from the caller and sends it to the reader. Errors are
     * reported through onError and stop the call.
     */
    void processEmvTlv(String emvTlv) {
        EmvSwipeController controller = this;

        // Every public entry point uses the same guard order: no connection first, then, only on
        // the internal link, deleted-state, audio-ready and busy checks. External mode skips the
        // last three because the device controller handles the link itself.
        if (controller.getMode() == EmvSwipeController2.ConnectionType.NONE) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!isExternalMode) {
            controller.checkNotDeleted();
            if (!audioReceiver.isAudioReady()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        // Lengths here are counted in hex characters, two per byte, so 480 characters is a
        // 240-byte TLV string. The length and format checks run before parsing so that odd-length
        // or non-hex input never reaches the TLV splitter.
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

        // Exactly one TLV is accepted per call: more than one is reported as INPUT_INVALID, and
        // none at all as TLV_INCORRECT.
        if (dataTable.size() > 1) {
            controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Multiple TLV");
            return;
        }
        if (dataTable.size() == 0) {
            controller.onError(EmvSwipeController2.TerminalSettingStatus.TLV_INCORRECT);
            return;
        }

        Set<String> tagSet = MapUtils.keys(dataTable);
        Object[] tagArray = tagSet.toArray();
        // Tags are checked in sorted order, and the first failing tag ends the call with its
        // error, so nothing is sent unless every tag passes.
        Arrays.sort(tagArray);
        int tagCount = tagArray.length;
        for (int i = 0; i < tagCount; i++) {
            String tag = (String) tagArray[i];
            int tagInt = 0;
            try {
                tagInt = Integer.parseInt(tag, 16);
            } catch (Exception e) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            }

            // Tags in this list skip the range check below. Only some of them also have a fixed
            // value length, and the rest are accepted at any length.
            if (tag.equalsIgnoreCase("9F01") || tag.equalsIgnoreCase("9F1A") || tag.equalsIgnoreCase("5F2A") || tag.equalsIgnoreCase("5F36") || tag.equalsIgnoreCase("9F4E") || tag.equalsIgnoreCase("9F16") || tag.equalsIgnoreCase("9F1C")
                    || tag.equalsIgnoreCase("DF8238") || tag.equalsIgnoreCase("DF8272") || tag.equalsIgnoreCase("DF8273") || tag.equalsIgnoreCase("DF8274") || tag.equalsIgnoreCase("DF8275")
                    || tag.equalsIgnoreCase("DF8276") || tag.equalsIgnoreCase("DF8277") || tag.equalsIgnoreCase("DF8367") || tag.equalsIgnoreCase("DF8370")
                    || tag.equalsIgnoreCase("DF837B") || tag.equalsIgnoreCase("DFDF02") || tag.equalsIgnoreCase("DFDF05") || tag.equalsIgnoreCase("DFDF09") || tag.equalsIgnoreCase("DFDF45") || tag.equalsIgnoreCase("DFDF46")) {
                String tagValue = (String) dataTable.get(tag);
                if (tag.equalsIgnoreCase("9F01")) {
                    // Value lengths are also in hex characters, so 12 characters means the 6 bytes
                    // named in the message. The same halving applies to every check below.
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
                    // Either 1 byte (2 characters) or 4 bytes (8 characters) is allowed.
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
                    controller.onError(EmvSwipeController2.TerminalSettingStatus.TAG_NOT_ALLOWED_TO_ACCESS);
                    return;
                }
            }
        }
        // The send runs on a new thread so the caller returns at once, and any result arrives
        // later through the listener.
        new Thread(() -> controller.sendHexDataWithPrefix(emvTlv)).start();

    }

    private static void notifyMaskedCardNumber(boolean found, String rawData) {
        if (!found) {
            listener.onReturnEmvCardNumber(false, "");
            return;
        }
        Hashtable dataTable = parseParameters(rawData);
        String maskedCard = (String) dataTable.get("maskedPAN");
        // A result without a maskedPAN entry is reported as a failure with an empty number, the
        // same as when found is false.
        if (maskedCard == null) {
            listener.onReturnEmvCardNumber(false, "");
            return;
        }
        // Both cases of the filler digit are turned into X, and trailing X characters are then cut
        // off. For example, "1234FFFF5678FFFF" becomes "1234XXXX5678".
        maskedCard = maskedCard.replaceAll("f", "X").replaceAll("F", "X");
        while (maskedCard.endsWith("X")) {
            maskedCard = maskedCard.substring(0, maskedCard.length() - 1);
        }

        listener.onReturnEmvCardNumber(true, maskedCard);
    }

    private static void deliverCardNumber(boolean ok, String cardNumber) {
        listener.onReturnEmvCardNumber(ok, cardNumber);
    }

    private void sendDataCommand2(String hexdata) {
        EmvSwipeController controller = this;
        if (controller.waitForResponseData()) {
            if (isExternalMode) {
                deviceController.sendStringCommand(hexdata);
                return;
            }
            boolean resultSent;
            // A null hexdata sends command 0x12 with no payload. Non-null data must be valid hex
            // before it is converted.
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
            // A send that is refused is reported as DEVICE_BUSY, the same as for every other
            // command method.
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
            // Each character becomes one byte holding its digit value, so "123" is sent as 01 02
            // 03. A non-digit character throws NumberFormatException.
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

    private void sendStartCommand() {
        EmvSwipeController controller = this;
        if (controller.waitForResponseData()) {
            if (isExternalMode) {
                deviceController.startCommand();
                return;
            }
            // The command gate is acquired before sending. If the send fails, this method only
            // reports DEVICE_BUSY and does nothing to the gate.
            commandQueue.acquire();
            boolean sent = controller.sendCommand(new DeviceCommand((byte) 0x7e, new byte[]{DeviceConfig.sequenceByte}));
            if (!sent) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }

        }
    }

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

    private void stopCurrentCommand() {
        EmvSwipeController controller = this;
        if (!controller.waitForResponseData()) {
            return;
        }
        if (isExternalMode) {
            deviceController.stopCommand();
            return;
        }
        // On the internal link there is no stop command, so the caller gets CMD_NOT_AVAILABLE.
        controller.onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
    }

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

    private void startSwipeOrInsertCheck() {
        EmvSwipeController controller = this;
        if (controller.waitForResponseData()) {
            if (isExternalMode) {
                Hashtable<String, Object> params = new Hashtable<>();
                params.put("checkCardMode", BbDeviceController.CardReadMode.SWIPE_OR_INSERT);
                deviceController.startCheckCardWith(params);
                return;
            }

            // The gate is acquired before the start command, and the sequence byte goes in as the
            // only payload byte.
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
            boolean sent = controller.sendCommand(new DeviceCommand((byte) 0x08, new byte[]{DeviceConfig.sequenceByte}));
            if (!sent) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    void notifyBatchDataBytes(byte[] data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnBatchDataByteArray] tlv : " + TlvHexUtils.bytesToHex(data));

        // The bytes are copied before posting, so a later change to the caller's array cannot
        // alter what the listener receives on the handler thread.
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
        // While cardPending is set, the card data result is turned into a masked card number
        // callback instead of the plain card data callback.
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
            if (!audioReceiver.isAudioReady()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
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
            if (!audioReceiver.isAudioReady()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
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
            if (!audioReceiver.isAudioReady()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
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
            if (!audioReceiver.isAudioReady()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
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
            if (!audioReceiver.isAudioReady()) {
                controller.notifyNoDeviceDetected();
                return;
            }
            if (DeviceConfig.busy) {
                controller.onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        new Thread(() -> controller.stopTransaction()).start();
    }

    void notifyAdviceProcess(String advice) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestAdviceProcess] resultTable : " + advice);
        handler.post(() -> notifyResponse(advice));
    }

    /**
     * In external mode the parameters go to the device controller, after the transaction type has
     * been mapped to the controller's own type. A type that cannot be mapped fails with
     * INPUT_INVALID.
     */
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
                // The mapped value replaces the original entry in the caller's table, so the
                // caller's table is changed.
                BbDeviceController.ControllerTransactionType ddiType = CurrencyTable.toControllerTransactionType(emvType);

                if (ddiType == null) {
                    controller.onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid transactionType");
                    return false;
                }

                transactionParams.put("transactionType", ddiType);
            }

            return deviceController.startTransactionWithData(transactionParams);
        }
        // For the internal link, a missing key yields null. A value of the wrong type leaves the
        // default: an empty string for the text fields, or null for the transaction type.
        checkNotDeleted();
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

    /**
     * This sets the music stream up to 10 times, waiting 1 second between attempts, and stops
     * early once the reported volume equals the target. In the worst case it blocks the calling
     * thread for about 9 seconds, so it must not be called on the UI thread.
     */
    private void setVolumeWithRetry(AudioManager audioManager, int target) {
        int attempt = 0;
        while (true) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, AudioManager.FLAG_SHOW_UI);
            logMessage2("[adjustVolume] setStreamVolume : " + target + " (7)");
            DebugLog.logToBbdevice("[BBDeviceController] [Audio] setStreamVolume: " + target + " (7)");

            // The attempt count is checked before sleeping, so no sleep happens after the tenth
            // set.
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

        // The bytes are copied before posting for the same reason as in notifyBatchDataBytes.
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
            if (!audioReceiver.isAudioReady()) {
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

    /**
     * Bytes are compared as unsigned values, so 0x80 (128) ranks above 0x7F (127), where a signed
     * compare would rank -128 below 127. A null left array always ranks lower. Only left.length
     * positions are compared.
     */
    private static int compareBytes(byte[] left, byte[] right) {
        if (left == null) {
            return -1;
        }
        for (int i = 0; i < left.length; i++) {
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

    /**
     * The audio or USB link is closed according to the device type before dispose. The field is
     * then set to null, so a second call only logs.
     */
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

        // Device info reaches the listener only when the device is not busy. Otherwise the pending
        // data in the link is cleared and the busy flag is set again.
        if (!DeviceConfig.busy) {
            handler.post(() -> notifyDeviceInfo(deviceInfo));
        }
        else {
            commLink.clearPending();
            DeviceConfig.setBusy(true);
        }

    }
}
