package com.bbpos.bbdevice;
import android.content.Context;
import android.os.Handler;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

final class EmvSwipeController {
    /* Connection type in use; NONE until one is determined. */
    private EmvSwipeController2.ConnectionType connectionState = EmvSwipeController2.ConnectionType.NONE;

    private ClassLoader classLoader;

    private static Context appContext;
    private static DeviceEventReceiver audioReceiver;
    private static AudioCommandSender commLink;
    private static CommandQueue commandQueue;
    static DeviceControllerCore deviceController;
    static EmvSwipeController2.EmvListener listener;
    static boolean isExternalMode;

    private static Handler handler;

    /**
     * The guards run in a fixed order: link initialised, then in audio mode the device must not be
     * deleted, a device must be plugged in, and the device must not be busy. The work itself runs
     * on a new thread, so callers get results only through the listener.
     */
    void sendCommand(final String command) {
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

    private static byte[] dataBuffer;
    private static int blockIndex;
    private static byte[] blockData;

    /**
     * Unlike sendCommand, this checks only that the device is plugged in, not link state or busy;
     * the return value only says the send thread was started.
     */
    boolean sendBytes(final byte[] sendData) {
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

    private void loadCapk(AdviceResult adviceResult) {
        if (!waitForResponseData()) {
            return;
        }

        if (isExternalMode) {
            deviceController.loadCapkData(CurrencyTable.toCapkPayload(adviceResult));
            return;
        }

        // External mode hands the raw result to the controller before this format check, so the
        // check and the padding below apply only to the audio link.
        if (!CurrencyTable.isValidCapkFormat(adviceResult)) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid input. CAPK format error");
            return;
        }

        String modulus = adviceResult.modulus;
        // Each field is hex and must hold whole bytes, so an odd-length value gets one leading
        // zero; without it the length byte (length / 2) would drop half a byte. Example: exponent
        // "3" becomes "03" with length 1.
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
        // Tags are written in a fixed order and the length is the byte count, half the hex length.
        // Example: a 256-character modulus yields length 128 passed to encodeLength.
        tlv += "DF824A" + TlvParser.encodeLength(modulus.length()/2) + modulus;
        tlv += "DF824B" + TlvParser.encodeLength(exponent.length()/2) + exponent;
        tlv += "9F22" + TlvParser.encodeLength(keyIndex.length()/2) + keyIndex;
        tlv += "DF824D" + TlvParser.encodeLength(checksum.length()/2) + checksum;
        tlv += "DF8250" + TlvParser.encodeLength(expiryDate.length()/2) + expiryDate;
        tlv += "DF824E" + TlvParser.encodeLength(hash.length()/2) + hash;
        tlv += "DF824F" + TlvParser.encodeLength(algorithm.length()/2) + algorithm;

        // The check runs on the assembled string because the padded fields were never checked as
        // hex themselves; one bad character anywhere rejects the whole CAPK before any block is
        // sent.
        if (!TlvHexUtils.isHexString(tlv)) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
            return;
        }
        // blockIndex is reset to zero before sending so the block sequence starts at the first
        // block of this payload, not where a previous transfer stopped.
        blockData = TlvHexUtils.hexToBytes(tlv);
        blockIndex = 0;
        sendNextDataBlock();
    }

    void handleResponse(DeviceCommand command) {
        // Nothing is queued while audioBusy is set; such responses are discarded, not deferred.
        if (!audioBusy) {
            // A response with code 78 is dropped while the link still has a pending code (-1 means
            // none). Every other response is queued.
            if (!(command.getCode() == 78 && commLink.getPendingCode() != -1)) {
                // The pending state is cleared when the response belongs to a different command
                // than the last one queued, or carries no data. A data-carrying reply to the same
                // command keeps it pending.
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

    /**
     * Swipe status results are passed on with no data table.
     */
    void reportCheckCardResult(EmvSwipeController2.SwipeResult cardStatus) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnCheckCardResult] cardStatus : " + cardStatus);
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

    /**
     * A missing "data" key or a non-String value gives INPUT_INVALID. A value that is not valid
     * hex is caught before any conversion.
     */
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

        // The converted data replaces any earlier buffer, and blockIndex is reset so sending
        // starts from the first chunk.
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

    private static String amountText = "0";
    private static String cashbackAmount = "0";
    private static String currencyCode = "";
    private static EmvSwipeController2.TransactionType2 transactionType;
    private static boolean audioBusy;
    private static boolean amountPending;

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

            // External mode skips all amount and currency checks here and only rejects a
            // transaction type that has no controller mapping.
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

        // A null or empty amount or cashback becomes "0". For the types checked below a zero
        // amount is then rejected.
        if (amount == null || amount.equals("")) {
            amount = "0";
        }
        if (cashbackAmount == null || cashbackAmount.equals("")) {
            cashbackAmount = "0";
        }
        // A comma decimal separator is turned into a dot before the pattern check, so "12,50" is
        // read as 12.50.
        amount = amount.replaceAll(",", ".");
        cashbackAmount = cashbackAmount.replaceAll(",", ".");

        // Currency codes are left-padded to four hex digits so they convert to exactly two bytes.
        // Example: "840" becomes "0840". A longer input is not shortened and fails the two-byte
        // check below.
        while (currencyCode.length() < 4) {
            currencyCode = "0" + currencyCode;
        }
        try {
            // hexToBytes may throw on non-hex text; both the throw and a wrong byte count give
            // INPUT_INVALID.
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

        // Only currencies listed in the decimal-place table are accepted; an unknown code falls to
        // the final else and is rejected.
        Hashtable<String,Integer> decimalPlaces = CurrencyTable.decimalPlaces;
        if (decimalPlaces.containsKey(currencyCode)) {
            int decimalPlace = decimalPlaces.get(currencyCode);
            String regex;
            if (decimalPlace > 0) {
                // The amount is limited to twelve digits in all. Example: with 2 decimal places
                // the pattern is \d{1,10}(\.\d{1,2})?, so "1234567890.12" passes and "1.123"
                // fails.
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
            // For these types the amount must be positive and cashback must be zero. A positive
            // cashback gives CASHBACK_NOT_SUPPORTED, not INPUT_INVALID.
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

            // A value that parses to zero is stored as "0", so "0.00" and "0" are kept alike.
            amountText = amountDouble == 0 ? "0" : amount;
            EmvSwipeController.cashbackAmount = cashbackDouble == 0 ? "0" : cashbackAmount;
            EmvSwipeController.currencyCode = currencyCode;
            EmvSwipeController.transactionType = transactionType;

            // When amountPending is set, the stored values are used to continue at once; the
            // static fields must be assigned first.
            if (amountPending) {
                startPolling2();
            }

            return true;
        } else {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            return false;
        }
    }

    /**
     * This command exists only in external mode; the audio path always reports CMD_NOT_AVAILABLE.
     */
    private void sendCommandCode(final int timeout) {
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

        // The value must fit an unsigned 16-bit field and must not be zero: 1 through 65535.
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
        if (config.containsKey("checkCardMode")) {
            Object mode = config.get("checkCardMode");
            // The mode may come as the enum or as one of the fixed strings below; anything else is
            // INPUT_INVALID.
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
            // With no checkCardMode key, swipe or insert is the default.
            checkCardReadMode = DeviceControllerCore.CardReadMode.SWIPE_OR_INSERT;
        }

        // The mode is parsed before the device checks, so a bad mode is reported even when no
        // device is plugged in.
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

        // The key fields are cast straight to String, so a value of another type throws and gives
        // INPUT_INVALID.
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

        // A random number needs an explicit timeout. When both are missing, the parse below fails
        // instead and gives the "checkCardTimeout" invalid error.
        if (randomNumber != null && timeoutString == null) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
            return;
        }

        final int timeout;
        try {
            // parseInt throws on null, so a missing timeout is reported as invalid.
            timeout = Integer.parseInt(timeoutString);
        } catch (Exception e) {
            onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "\"checkCardTimeout\" invalid");
            return;
        }

        // Zero through 65535 is allowed here, unlike sendCommandWithValue, which rejects zero.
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
                runCheckCard(checkCardMode, timeoutStringFinal, orderIDFinal, randomNumberFinal, encPinKeyFinal, encDataKeyFinal, encMacKeyFinal, amountFinal, configFinal, timeout);
            }
        }).start();
    }

    static byte[] pendingData;
    static double amount;
}
