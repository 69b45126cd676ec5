// Stand-in for the BBPOS BBDeviceController SDK (a device SDK not served by any registry): the card reader controller; with no reader attached each reader command reports COMM_LINK_UNINITIALIZED.
package com.bbpos.bbdevice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Controls a BBPOS card reader and reports to a {@link BBDeviceControllerListener}. No reader is
 * attached here: every reader command answers {@link Error#COMM_LINK_UNINITIALIZED}, a Bluetooth
 * connect answers {@link Error#FAIL_TO_START_BT} and {@link #isDeviceHere()} answers false. The
 * static TLV and image helpers work without a reader.
 */
public class BBDeviceController {
    private static final String NO_READER = "No card reader attached";
    private static BBDeviceController instance;
    private static boolean debugLogEnabled;

    private BBDeviceControllerListener listener;

    private BBDeviceController(BBDeviceControllerListener listener) {
        this.listener = listener;
    }

    /** The controller, now reporting to {@code listener}. */
    public static synchronized BBDeviceController getInstance(Context context, BBDeviceControllerListener listener) {
        if (instance == null) {
            instance = new BBDeviceController(listener);
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        // The flag is stored but nothing reads it, so it has no effect in this stub. In the SDK it
        // turns the SDK's debug logging on or off.
        debugLogEnabled = enabled;
    }

    /**
     * Decodes hex BER-TLV data into a table of tag (upper-case hex) to value (hex). The elements
     * of constructed tags are decoded as well; decoding stops at the first malformed element.
     */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> table = new Hashtable<>();
        if (tlv == null) {
            return table;
        }
        String hex = tlv.replace(" ", "").toUpperCase();
        if (hex.length() % 2 != 0 || !hex.matches("[0-9A-F]*")) {
            return table;
        }
        decodeTlv(hex, 0, hex.length(), table);
        return table;
    }

    private static void decodeTlv(String hex, int start, int end, Hashtable<String, String> table) {
        int pos = start;
        while (pos + 4 <= end) {
            int first = Integer.parseInt(hex.substring(pos, pos + 2), 16);
            if (first == 0x00 || first == 0xFF) {
                pos += 2; // padding between elements
                continue;
            }
            int tagEnd = pos + 2;
            if ((first & 0x1F) == 0x1F) {
                while (tagEnd + 2 <= end && (Integer.parseInt(hex.substring(tagEnd, tagEnd + 2), 16) & 0x80) != 0) {
                    tagEnd += 2;
                }
                tagEnd += 2;
            }
            if (tagEnd + 2 > end) {
                return;
            }
            int length = Integer.parseInt(hex.substring(tagEnd, tagEnd + 2), 16);
            int valueStart = tagEnd + 2;
            if (length > 0x80) {
                int count = length & 0x7F;
                if (count > 3 || valueStart + count * 2 > end) {
                    return;
                }
                length = Integer.parseInt(hex.substring(valueStart, valueStart + count * 2), 16);
                valueStart += count * 2;
            } else if (length == 0x80) {
                return;
            }
            int valueEnd = valueStart + length * 2;
            if (valueEnd > end) {
                return;
            }
            table.put(hex.substring(pos, tagEnd), hex.substring(valueStart, valueEnd));
            if ((first & 0x20) != 0) {
                decodeTlv(hex, valueStart, valueEnd, table);
            }
            pos = valueEnd;
        }
    }

    /**
     * The bitmap as 1-bit raster rows, eight pixels a byte, most significant bit first; an opaque
     * pixel darker than {@code threshold} (0 to 255) is printed.
     */
    public static byte[] getImageCommand(Bitmap bitmap, int threshold) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream(rowBytes * height);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < rowBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width) {
                        int p = bitmap.getPixel(x, y);
                        int gray = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                        if (Color.alpha(p) > 127 && gray < threshold) {
                            b |= 0x80 >> bit;
                        }
                    }
                }
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    private void noReader() {
        // Every reader command that calls this (initSession, checkCard, startEmv, the PIN and
        // print calls and others) sends nothing and only reports COMM_LINK_UNINITIALIZED with a
        // fixed message. The BBPOS SDK passes each command to the attached reader, which answers
        // through the matching listener callbacks.
        listener.onError(Error.COMM_LINK_UNINITIALIZED, NO_READER);
    }

    public void connectBT(BluetoothDevice device) {
        // The device argument is ignored and the call fails at once with FAIL_TO_START_BT, so
        // onBTConnected is never reached in this stub. The SDK starts a Bluetooth connection to
        // the given reader.
        listener.onError(Error.FAIL_TO_START_BT, NO_READER);
    }

    public void disconnectBT() {
    }

    public void isDeviceHere() {
        // This is a fixed answer: this stub always reports that no reader is present. The SDK asks
        // the connected reader and reports whether it responded.
        listener.onDeviceHere(false);
    }

    public void releaseBBDeviceController() {
    }

    public void setAudioAutoConfig(String settings) {
    }

    public void initSession(String vendorToken) {
        noReader();
    }

    public void getDeviceInfo() {
        noReader();
    }

    public void checkCard(Hashtable<String, Object> params) {
        noReader();
    }

    public void cancelCheckCard() {
    }

    public void startEmv(Hashtable<String, Object> params) {
        noReader();
    }

    public void setAmount(Hashtable<String, Object> params) {
        noReader();
    }

    public void setAmountConfirmResult(boolean confirmed) {
        noReader();
    }

    public void selectApplication(int index) {
        noReader();
    }

    public void cancelSelectApplication() {
    }

    public void sendFinalConfirmResult(boolean confirmed) {
        noReader();
    }

    public void sendOnlineProcessResult(String tlv) {
        noReader();
    }

    public void startPinEntry(Hashtable<String, Object> params) {
        noReader();
    }

    public void sendPinEntryResult(String pin) {
        noReader();
    }

    public void bypassPinEntry() {
        noReader();
    }

    public void cancelPinEntry() {
    }

    public void startPrint(int numOfData, int timeout) {
        noReader();
    }

    public void sendPrintData(byte[] data) {
        noReader();
    }

    /**
     * Empty in this stub, as are several other enums below. Code that names their constants does
     * not compile against it, while the SDK defines values for each.
     */
    public enum AccountSelectionResult {
    }

    public enum AmountInputResult {
    }

    public enum AmountInputType {
    }

    public enum AudioAutoConfigError {
    }

    public enum BatteryStatus {
    }

    public enum CheckCardMode {
        SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP
    }

    public enum CheckCardResult {
        NO_CARD, INSERTED_CARD, NOT_ICC, BAD_SWIPE, MSR, MAG_HEAD_FAIL, TAP_CARD_DETECTED
    }

    public enum ContactlessStatus {
    }

    public enum ContactlessStatusTone {
    }

    public enum DeviceResetReason {
    }

    public enum DisplayPromptResult {
    }

    public enum DisplayText {
        DECLINED, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, MULTIPLE_CARDS_DETECTED, NOT_ACCEPTED, PIN_OK, REFER_TO_YOUR_PAYMENT_DEVICE, REMOVE_CARD, TIMEOUT, TRANSACTION_TERMINATED, TRY_AGAIN
    }

    public enum EmvOption {
        START
    }

    public enum Error {
        UNKNOWN, BLUETOOTH_PERMISSION_DENIED, CMD_NOT_AVAILABLE, COMM_ERROR, COMM_LINK_UNINITIALIZED, DEVICE_BUSY, FAIL_TO_START_AUDIO, FAIL_TO_START_BT, INPUT_INVALID, INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, USB_DEVICE_PERMISSION_DENIED
    }

    public enum FunctionKey {
    }

    public enum ManualPanEntryType {
    }

    public enum NfcDetectCardResult {
    }

    public enum PhoneEntryResult {
    }

    public enum PinEntryResult {
        ENTERED, BYPASS, CANCEL, TIMEOUT, WRONG_PIN_LENGTH, INCORRECT_PIN, NO_PIN
    }

    public enum PinEntrySource {
    }

    public enum PowerSource {
    }

    public enum PrintResult {
        SUCCESS
    }

    public enum SessionError {
        FIRMWARE_NOT_SUPPORTED
    }

    public enum TerminalSettingStatus {
    }

    public enum TransactionResult {
        APPROVED, DECLINED, CANCELED, CANCELED_OR_TIMEOUT, TERMINATED, CAPK_FAIL, CARD_BLOCKED, CARD_NOT_SUPPORTED, ICC_CARD_REMOVED, INVALID_ICC_DATA, NOT_ICC, NO_EMV_APPS
    }

    public enum TransactionType {
        GOODS
    }

    public enum VASResult {
    }

    /** What a controller reports back. */
    public interface BBDeviceControllerListener {
        void onAudioAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings);

        void onAudioAutoConfigError(AudioAutoConfigError error);

        void onAudioAutoConfigProgressUpdate(double percentage);

        void onAudioDevicePlugged();

        void onAudioDeviceUnplugged();

        void onBTConnected(BluetoothDevice device);

        void onBTDisconnected();

        void onBTRequestPairing();

        void onBTReturnScanResults(List<BluetoothDevice> devices);

        void onBTScanStopped();

        void onBTScanTimeout();

        void onBarcodeReaderConnected();

        void onBarcodeReaderDisconnected();

        void onBatteryLow(BatteryStatus batteryStatus);

        void onDeviceDisplayingPrompt();

        void onDeviceHere(boolean isHere);

        void onDeviceReset(boolean isSuccess, DeviceResetReason deviceResetReason);

        void onDeviceResetAlert(int index);

        void onEnterStandbyMode();

        void onError(Error error, String errorMessage);

        void onHardwareFunctionalTestResult(int first, int second, String result);

        void onNoAudioDeviceDetected();

        void onPowerButtonPressed();

        void onPowerConnected(PowerSource powerSource, BatteryStatus batteryStatus);

        void onPowerDisconnected(PowerSource powerSource);

        void onPowerDown();

        void onPrintDataCancelled();

        void onPrintDataEnd();

        void onRequestAmountConfirm(Hashtable<String, String> hashtableData);

        void onRequestClearDisplay();

        void onRequestDisplayAsterisk(String asterisk, int count);

        void onRequestDisplayLEDIndicator(ContactlessStatus contactlessStatus);

        void onRequestDisplayText(DisplayText displayText, String displayTextLanguage);

        void onRequestFinalConfirm();

        void onRequestKeypadResponse();

        void onRequestManualPanEntry(ManualPanEntryType manualPanEntryType);

        void onRequestOnlineProcess(String tlv);

        void onRequestOtherAmount(AmountInputType amountInputType);

        void onRequestPinEntry(PinEntrySource pinEntrySource);

        void onRequestPrintData(int index, boolean isLast);

        void onRequestProduceAudioTone(ContactlessStatusTone contactlessStatusTone);

        void onRequestSelectAccountType();

        void onRequestSelectApplication(ArrayList<String> appList);

        void onRequestSetAmount();

        void onRequestStartEmv();

        void onRequestTerminalTime();

        void onRequestVirtuCryptPEDIResponse(boolean isSuccess, Hashtable<String, String> hashtable);

        void onRequestVirtuCryptPEDKResponse(boolean isSuccess, Hashtable<String, String> hashtable);

        void onReturnAccountSelectionResult(AccountSelectionResult result, int accountType);

        void onReturnAmount(AmountInputResult amountInputResult, Hashtable<String, String> hashtable);

        void onReturnAmountConfirmResult(boolean isConfirmed);

        void onReturnApduResult(boolean isSuccess, Hashtable<String, Object> data);

        void onReturnBarcode(String barcode);

        void onReturnBatchData(String tlv);

        void onReturnCAPKDetail(CAPK capk);

        void onReturnCAPKList(List<CAPK> capkList);

        void onReturnCAPKLocation(String location);

        void onReturnCancelCheckCardResult(boolean isSuccess);

        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> hashtable);

        void onReturnControlLEDResult(boolean isSuccess, String message);

        void onReturnDebugLog(Hashtable<String, Object> hashtableData);

        void onReturnDeviceInfo(Hashtable<String, String> tlvData);

        void onReturnDisableAccountSelectionResult(boolean isSuccess);

        void onReturnDisableInputAmountResult(boolean isSuccess);

        void onReturnDisplayPromptResult(DisplayPromptResult displayPromptResult);

        void onReturnEmvCardDataResult(boolean isSuccess, String resultData);

        void onReturnEmvCardNumber(boolean isSuccess, String cardNumber);

        void onReturnEmvReport(String emvReport);

        void onReturnEmvReportList(Hashtable<String, String> hashtable);

        void onReturnEnableAccountSelectionResult(boolean isSuccess);

        void onReturnEnableInputAmountResult(boolean isSuccess);

        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> hashtable);

        void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> hashtable);

        void onReturnFunctionKey(FunctionKey functionKey);

        void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> hashtable);

        void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> hashtable);

        void onReturnNfcDetectCardResult(NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> hashtable);

        void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber);

        void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> pinEntryData);

        void onReturnPowerOffIccResult(boolean isSuccess);

        void onReturnPowerOnIccResult(boolean isSuccess, String response, String data, int length);

        void onReturnPrintResult(PrintResult printResult);

        void onReturnReadAIDResult(Hashtable<String, Object> data);

        void onReturnReadDisplaySettingsResult(boolean isSuccess, Hashtable<String, Object> hashtableData);

        void onReturnReadDisplayStringResult(boolean isSuccess, Hashtable<String, String> hashtableData);

        void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> data);

        void onReturnReadTerminalSettingResult(Hashtable<String, Object> data);

        void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> hashtable);

        void onReturnRemoveCAPKResult(boolean isSuccess);

        void onReturnReversalData(String reversalData);

        void onReturnSetPinPadButtonsResult(boolean isSuccess);

        void onReturnSetPinPadOrientationResult(boolean isSuccess);

        void onReturnTransactionResult(TransactionResult transactionResult);

        void onReturnUpdateAIDResult(Hashtable<String, Object> hashtable);

        void onReturnUpdateCAPKResult(boolean isSuccess);

        void onReturnUpdateDisplaySettingsProgress(double percentage);

        void onReturnUpdateDisplaySettingsResult(boolean isSuccess, String message);

        void onReturnUpdateDisplayStringResult(boolean isSuccess, String message);

        void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> hashtable);

        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus);

        void onReturnUpdateTerminalSettingsResult(Hashtable<String, TerminalSettingStatus> data);

        void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> data);

        void onReturnVasResult(VASResult vasResult, Hashtable<String, Object> hashtable);

        void onReturnVirtuCryptPEDICommandResult(boolean isSuccess, Hashtable<String, String> hashtable);

        void onReturnVirtuCryptPEDKCommandResult(boolean isSuccess, Hashtable<String, String> hashtable);

        void onSerialConnected();

        void onSerialDisconnected();

        void onSessionError(SessionError sessionError, String errorMsg);

        void onSessionInitialized();

        void onUsbConnected();

        void onUsbDisconnected();

        void onWaitingForCard(CheckCardMode mode);

        void onWaitingReprintOrPrintNext();
    }
}
