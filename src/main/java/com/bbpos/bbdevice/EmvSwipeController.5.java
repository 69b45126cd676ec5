package com.bbpos.bbdevice;
import android.content.Context;
import android.os.Handler;

import com.bbpos.bbdevice.DeviceController.CardInputMode;
import com.bbpos.bbdevice.DeviceController.ConnectionType;
import com.bbpos.bbdevice.DeviceController.DeviceErrorCode;
import com.bbpos.bbdevice.DeviceController.EmvListener;
import com.bbpos.bbdevice.DeviceController.StartMode;
import com.bbpos.bbdevice.DeviceController.TerminalSettingStatus;
import com.bbpos.bbdevice.DeviceController.TransactionType2;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

final class EmvSwipeController {
	static boolean isExternalMode;

    static ExternalController deviceController;

    private CommandProcessor emvConfig;
    static byte[] pendingData;

    static final Object lock = new Object();

    static boolean audioKeepAlive;

    private static Handler handler;
    static EmvListener listener;
    private ConnectionType connectionState = ConnectionType.NONE;
    private static AudioCommandSender commLink;
    private static DeviceEventReceiver audioReceiver;
    
    private static Context appContext;
    private static String  amountText = "0";
    private static String cashbackAmount = "0";
    private static String currencyCode = "";
    private static TransactionType2 transactionType;
    static double amount;
    private static boolean audioBusy;

    private ClassLoader classLoader;
    private static CommandGate commandQueue;

    private static byte[] blockData;
    private static String[] hexApduList;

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
            // Amount checking only runs when all four keys are present. Otherwise the static
            // amount, cashback, currency and type fields keep whatever values an earlier call left
            // in them.
            if (data.containsKey("amount") && data.containsKey("cashbackAmount") && data.containsKey("currencyCode") && data.containsKey("transactionType")) {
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

                // A comma is accepted as the decimal separator and changed to a dot before pattern
                // matching and Double.parseDouble. For example, "12,50" becomes "12.50".
                EmvSwipeController.amountText = EmvSwipeController.amountText.replaceAll(",", ".");
                EmvSwipeController.cashbackAmount = EmvSwipeController.cashbackAmount.replaceAll(",", ".");
                // The currency code is left-padded to four characters so that it decodes to
                // exactly two bytes. For example, "840" becomes "0840". A code longer than four
                // characters is not shortened and fails the length check below.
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
                // In this mode the exponent always comes from the currency table, and any
                // "currencyExponent" entry is ignored. In external mode a caller-supplied exponent
                // overrides the table, but only values 0 to 3 are accepted.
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
                                // A non-numeric string throws NumberFormatException here, which
                                // the surrounding catch reports as an invalid exponent.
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
                    // The amount pattern allows at most 12 digits in total, and its integer part
                    // shrinks as the exponent grows. With exponent 2 the pattern is
                    // \d{1,10}(\.\d{1,2})?, so "1234.5" and "1234.56" pass and "1234.567" fails. A
                    // fraction is optional but cannot be empty, so "12." fails too.
                    formatStr = "\\d{1," + (12 - currencyExponentInt) + "}(\\.\\d{1," + currencyExponentInt + "})?";
                } else {
                    // With exponent 0 no decimal point is allowed, so "100" passes and "100.0"
                    // fails.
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

                // For these payment types the amount must be above zero and cashback must be zero.
                // Transaction types not listed here and not CASHBACK get no amount-value check
                // beyond the format match.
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
            // Any unexpected exception during amount checking clears the shared transaction
            // fields. This stops a later call from reusing half-set values.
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

        // These device-state checks come after input parsing, so bad input is reported before "no
        // device" or "busy". They apply only outside external mode.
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
            // The terminal time must be exactly 12 characters, which the loop below turns into 6
            // bytes.
            if (terminalTime.length() != 12) {
                onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
        }

        // Timeouts are parsed only if at least one was given. In that case any missing or empty
        // one takes its default: check card 60, set amount 30, select application 10, final
        // confirm 10, online process 15, PIN entry 60. If none was given, all of the int values
        // stay at -1.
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
            // Every timeout must lie in 0 to 65535, the range of an unsigned 16-bit value.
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
                // Each pair of characters is parsed as a decimal number, not as hex. So "12"
                // becomes byte 0x0C, and a 12-character time becomes 6 bytes. A non-digit pair
                // throws, and the exception is reported as an invalid format.
                terminalTimeData = new byte[terminalTime.length()/2];
                for (int i = 0; i < terminalTime.length()-1; i+=2) {
                    terminalTimeData[i/2] = (byte) (Integer.parseInt(terminalTime.substring(i, i+2)) & 0xFF);
                }
            } catch (Exception e) {
                onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
        }

        // The anonymous Runnable below can only capture final locals, so each value it needs is
        // copied into a final variable first.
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
        // The transaction runs on a new thread so that the caller returns at once. All results and
        // errors after this point reach the listener from that thread.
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

        // The command is sent from a new thread so that the caller is not blocked while the send
        // waits.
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

    private void sendDataCommand(final String dataToSend) {
        // If waitForResponseData returns false, the command is dropped without reporting any error
        // here.
        if (!waitForResponseData()) {
            return;
        }
        if (!isExternalMode) {
            // Raw data commands work only in external mode. In audio mode the listener gets
            // CMD_NOT_AVAILABLE instead.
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
        // The callback is posted to the handler so that the listener method runs on the handler's
        // thread rather than on the caller's thread.
        handler.post(new Runnable() {
            public void run() {
                dispatchAutoConfigCompleted(isDefaultSettings, autoConfigSettings);
            }
        });

    }

    private static void notifyEmvCardData(boolean isSuccess, String emvCardDataString) {
        listener.onReturnEmvCardDataResult(isSuccess, emvCardDataString);
    }
    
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
            // An odd-length hex location gets a leading zero so that it splits into whole bytes.
            // For example, "1" becomes "01".
            if (capkLocation.length() % 2 != 0) {
                capkLocation = "0" + capkLocation;
            }
            // The location is wrapped in a TLV with tag DF824A and a length in bytes. For example,
            // location "01" gives "DF824A" + encodeLength(1) + "01".
            String tlvData = "DF824A" + TlvParser.encodeLength(capkLocation.length()/2) + capkLocation;
            
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            command.write(DeviceConfig.commandPrefix);
            // hexToBytes yields tlvData.length()/2 bytes, so the whole TLV is written after the
            // command prefix.
            command.write(TlvHexUtils.hexToBytes(tlvData), 0, tlvData.length()/2);
            // Any queued commands are dropped first, so this command is the only one waiting to be
            // sent.
            commandQueue.clear();
            boolean send = sendCommand(new DeviceCommand((byte) 100, command.toByteArray()));

            // If sendCommand returns false, the command was not sent, and the listener gets
            // DEVICE_BUSY.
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
            // String commands work only in external mode. In audio mode the listener gets
            // CMD_NOT_AVAILABLE instead.
            onError(DeviceErrorCode.CMD_NOT_AVAILABLE, "");
        } else {
            deviceController.startDataCommand(dataToSend);
        }
    }

    private void readEmvTag(final String tag) {
        if (!waitForResponseData()) {
            return;
        }
        if (!isExternalMode) {
            if (!TlvHexUtils.isHexString(tag)) {
                onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
                return;
            }
            // A tag must be a non-empty, even-length hex string so that it splits into whole
            // bytes.
            if (tag.length() == 0 || tag.length()%2 != 0) {
                onError(DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
            if (!TlvHexUtils.isHexString(tag)) {
                onError(DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
                return;
            }
            List<String> tagList = CurrencyTable.splitTagList(tag);
            // Only one tag can be read per call. If the split finds no tag, the result is reported
            // as TLV_INCORRECT rather than as an error.
            if (tagList.size() > 1) {
                onError(DeviceErrorCode.INPUT_INVALID, "Read multiple tags not supported.");
                return;
            }
            if (tagList.size() == 0) {
                onReturnReadTerminalSettingResult(TerminalSettingStatus.TLV_INCORRECT, "");
                return;
            }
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
            // The raw tag bytes follow the command prefix directly, with no length or value part.
            byte[] tagBytes = TlvHexUtils.hexToBytes(tag);
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            command.write(DeviceConfig.commandPrefix);
            command.write(tagBytes, 0, tagBytes.length);
            commandQueue.clear();
            boolean send = sendCommand(new DeviceCommand((byte) 72, command.toByteArray()));
            if (!send) {
                onError(DeviceErrorCode.DEVICE_BUSY, "");
            }
        } else {
            deviceController.startHexCommand(tag);
        }
    }

}
