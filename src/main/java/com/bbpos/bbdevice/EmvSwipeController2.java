/*
 * Wraps one EmvSwipeController as a thin facade over the card reader. The constructor builds that
 * inner controller from the caller's Context, EmvListener and CommandProcessor. Every instance
 * method writes a tagged line through DebugLog.logToEmvSwipe and then forwards its arguments
 * unchanged to a single controller call; stopAudio is the one method that makes two forwarding
 * calls. Apart from the static helpers, only the two setAmount overloads, isSessionInitialized and
 * detectDeviceChange return anything. The nested enums give the value sets that appear in
 * EmvListener callbacks and in setAmount. The static fields instance and otaSupported are shared
 * by every object of the class.
 */
package com.bbpos.bbdevice;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class EmvSwipeController2 {

    enum AidReadMode {
        READ_1ST, READ_NEXT;
    }
    /**
     * Passed to EmvListener.onBatteryLow, which has two severity levels to tell apart.
     */
    enum BatteryLevel {
        LOW, CRITICALLY_LOW;
    }
    /**
     * Reported through onCardDetectionResult together with a data map, so a handler reads the
     * state first and then whatever the map carries for it.
     */
    enum CardDetectionState {
        WAITING_FOR_CARD, CARD_DETECTED,
        WAITING_CARD_REMOVAL, CARD_REMOVED, TIMEOUT, CARD_NOT_SUPPORTED, MULTIPLE_CARD_DETECTED;
    }
    /**
     * Covers each single interface, every two-way pairing of SWIPE, INSERT and TAP, and the
     * three-way SWIPE_OR_INSERT_OR_TAP, plus MANUAL_PAN_ENTRY and QR_CODE; it reaches the caller
     * through onWaitingForCard.
     */
    enum CardInputMode {
        SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP, MANUAL_PAN_ENTRY, QR_CODE;
    }
    enum ConnectionType {
        NONE, AUDIO, USB;
    }
    /**
     * Always delivered with a free-text errorMessage in onDeviceError. A switch over it should
     * keep a default branch so that UNKNOWN and any later values are still handled.
     */
    enum DeviceErrorCode {
        UNKNOWN, CMD_NOT_AVAILABLE, DEVICE_RESET, DEVICE_BUSY,
        INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES,
        INPUT_INVALID, CASHBACK_NOT_SUPPORTED,
        COMM_ERROR, VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO, COMM_LINK_UNINITIALIZED, INVALID_FUNCTION_IN_CURRENT_MODE,
        USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED,
        HARDWARE_NOT_SUPPORTED,
        TAMPER, PCI_ERROR, CONTACTLESS_ERROR, NOT_COMPATIBLE_ERROR, INTEGRITY_CHECK_ERROR;
    }
    /**
     * Sent in onRequestDisplayText together with a text string, so the enum value and the string
     * arrive in the same call.
     */
    enum DisplayMessage {
        AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER,
        CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD,
        NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD,
        USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE,
        TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING,
        WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY, INSERT_OR_TAP_CARD,
        SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING,
        INSERT_SWIPE_OR_TRY_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED, TIMEOUT,
        APPLICATION_EXPIRED, FINAL_CONFIRM, SHOW_THANK_YOU, PIN_TRY_LIMIT_EXCEEDED,
        NOT_ICC_CARD, CARD_INSERTED, CARD_REMOVED, NO_EMV_APPS, CTL_NO_EMV_APPS,
        CTL_APP_NOT_SUPPORTED, CTL_TRANSACTION_LIMIT_EXCEEDED, INVALID_INPUT,
        TOO_MANY_TAPS, INCORRECT_CARD_DATA, ERROR_STATUS_WORD, CARD_IS_STILL_INSERTED;
    }
    enum EncryptionMode {
        TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, AES_CMAC, MAC_ANSI_X9_9, MAC_ANSI_X9_19, MAC_METHOD_1, MAC_METHOD_2;
    }
    enum IccPowerStatus {
        SUCCESS, NOT_YET_POWER_ON, NO_RESPONSE;
    }
    enum KeyExchangeMode {
        BY_DEVICE_16_BYTES_RANDOM_NUMBER, BY_DEVICE_8_BYTES_RANDOM_NUMBER, BOTH, BY_SERVER_16_BYTES_WORKING_KEY, BY_SERVER_8_BYTES_WORKING_KEY, STORED_IN_DEVICE_16_BYTES_KEY;
    }
    enum KeyType {
        TEK, TAK, TPK;
    }
    enum OperationResult {
        SUCCESS, FAIL;
    }
    enum PaddingType {
        ZERO_PADDING, PKCS7;
    }
    enum ServiceMode {
        VAS, DUAL, SINGLE, PAYMENT;
    }
    /**
     * Paired with a message string in onSessionError.
     */
    enum SessionError {
        FIRMWARE_NOT_SUPPORTED, INVALID_SESSION, INVALID_VENDOR_TOKEN, SESSION_NOT_INITIALIZED;
    }
    /**
     * Used by three callbacks: onReturnUpdateTerminalSettingResult for one status,
     * onReturnReadTerminalSettingResult with the TLV that was read, and
     * onReturnUpdateTerminalSettingsResult with one status per key in a map.
     */
    enum TerminalSettingStatus {
        SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, BOOTLOADER_NOT_SUPPORT,
        TAG_NOT_ALLOWED_TO_ACCESS, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY, INVALID_VALUE, TAG_NOT_UPDATED, UNKNOWN;
    }
    enum StartMode {
        START, START_WITH_FORCE_ONLINE;
    }
    /**
     * Reported in onSwipeResult with a decodeData map.
     */
    enum SwipeResult {
        NONE, INSERTED_CARD, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, NO_RESPONSE, TRACK2_ONLY, NFC_TRACK2, USE_ICC_CARD, TAP_CARD_DETECTED, MANUAL_PAN_ENTRY, CARD_NOT_SUPPORTED;
    }
    /**
     * Holds CANCELED_OR_TIMEOUT next to separate CANCELED and TIMEOUT values, so a handler that
     * treats cancellation or timeout has to test all three. It arrives either with a TLV string
     * (onReturnTransactionResult) or with a map (onReturnTransactionResultData).
     */
    enum TransactionResult2 {
        APPROVED, TERMINATED, DECLINED, CANCELED_OR_TIMEOUT, CAPK_FAIL,
        NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA,
        CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED, CANCELED, TIMEOUT;
    }
    /**
     * Taken by the four-argument setAmount, which logs it by its enum name before forwarding it.
     */
    enum TransactionType2 {
        GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND, CASH;
    }
    enum UnavailableReason {
        PHONE_NOT_SUPPORTED, INTERRUPTED;
    }
    /**
     * Carried by onReturnVasResult along with a data map.
     */
    enum VasStatus {
        SUCCESS, VAS_DATA_NOT_FOUND, VAS_DATA_NOT_ACTIVATED, USER_INTERVENTION_REQUIRED,
        INCORRECT_COMMAND_DATA, UNSUPPORTED_APP_VERSION, NON_VAS_CARD_DETECTED;
    }

    /**
     * Returns false only when Class.forName throws ClassNotFoundException. Other failures from
     * loading or initializing the class, such as LinkageError or ExceptionInInitializerError, are
     * not caught and reach the caller. A null name makes Class.forName throw NullPointerException.
     */
    static boolean isClassAvailable(String className) {
        try {
            // Class.forName(String) also initializes the class, so its static initializers run as
            // a side effect of this check.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * The constructor hands this listener straight to the inner EmvSwipeController. The callbacks
     * declared here are the channel through which results come back to the caller, since most
     * methods of this class return void.
     */
    interface EmvListener {

        void onReturnCAPKList(List<AdviceResult> capkList);

        void onReturnCAPKLocation(String tlv);
        void onReturnEmvCardDataResult(boolean isSuccess, String emvCardData);
        void onReturnEmvCardNumber(boolean isSuccess, String cardNumber);
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);
        void onRequestTerminalTime();
        void onRequestSetAmount();
        void onRequestAmountConfirm(Hashtable<String, String> dataMap);
        void onRequestStartEmv();
        void onRequestSelectAccountType();
        void onRequestSelectApplication(ArrayList<String> appList);
        void onRequestFinalConfirm();
        void onRequestOnlineProcess(String tlv);
        void onErrorNotified(UnavailableReason reason);
        void onError();
        void onSwipeResult(SwipeResult result, Hashtable<String,String> decodeData);

        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> encryptedData);
        void onReturnEmvReport(String EMVReport);
        void onBatteryLow(BatteryLevel level);
        void onReturnEmvReportList(Hashtable<String,String> EMVReportList);
        void onReturnReversalData(String tlv);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnBatchData(String tlv);

        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus result);
        void onReturnReadAIDResult(Hashtable<String, Object> decodedTlv);
        void onReturnUpdateAIDResult(Hashtable<String, Object> decodedTlv);
        void onRequestClearDisplay();
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
        void onDeviceHere(boolean isHere);

        void onProgressUpdate(double progress);
        void onReturnCAPKDetail(AdviceResult capk);
        void onWaitingForCard(CardInputMode mode);
        void onRequestDisplayText(DisplayMessage message, String text);
        void onDeviceError(DeviceErrorCode errorCode, String errorMessage);
        void onCardDetectionResult(CardDetectionState state, Hashtable<String, Object> data);
        void onSessionError(SessionError error, String message);
        void onReturnOperationResult(OperationResult result, String data);
        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String tlv);
        void onReturnTransactionResult(TransactionResult2 result, String tlv);
        void onReturnTransactionResultData(TransactionResult2 result, Hashtable<String, String> data);
        void onReturnVasResult(VasStatus status, Hashtable<String, Object> data);
        void onReturnResponse(String response);
        void onReturnIndexedData(Hashtable<Integer, String> data);
        void onReturnResult(boolean isSuccess, String data);
        void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);
        void onReturnRawData(byte[] data);
        void onReturnList(String[] items);
        void onCompleted();
        void onReturnTlvData(String tlv);
        void onReturnDataMap(Hashtable<String, Object> data);
        void onReturnCommandResult(boolean isSuccess, String data);
        void onReturnResponseData(byte[] data);
        void onReturnValues(String[] values);
        void onCancelled();
        void onReturnMessage(String message);
        void onReturnSettings(Hashtable<String, String> settings);
        void onReturnSettingResult(boolean isSuccess, String data);
        void onReturnPacketData(byte[] data);
        void onTimeout();
        void onReturnStatus(String status);
        void onReady();
        void onReturnText(String text);
        void onStarted();
        void onStopped();
        void onInterrupted();

        /**
         * These callbacks use types nested in BBDeviceController rather than the enums declared
         * above, so an implementation depends on both classes.
         */
        void onDeviceReset(boolean isSuccess, BBDeviceController.DeviceResetReason reason);
        void onDeviceResetAlert(int secondsLeft);
        void onEnterStandbyMode();
        void onPowerButtonPressed();
        void onPowerConnected(BBDeviceController.PowerSource powerSource, BBDeviceController.BatteryStatus batteryStatus);
        void onPowerDisconnected(BBDeviceController.PowerSource powerSource);
        void onPowerDown();
        void onRequestManualPanEntry(BBDeviceController.ManualPanEntryType manualPanEntryType);
        void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnUpdateCAPKResult(boolean isSuccess);
        void onReturnUpdateTerminalSettingsResult(Hashtable<String, TerminalSettingStatus> data);
        void onSessionInitialized();
        void onUsbConnected();
        void onUsbDisconnected();

    }

    /**
     * Created once in the constructor and never reassigned in this class; every wrapper method
     * dereferences it.
     */
    EmvSwipeController controller;

    /**
     * Static and shared by all objects. Nothing here assigns it a non-null value;
     * deleteEmvSwipeController sets it to null.
     */
    static EmvSwipeController2 instance;
    /**
     * Static, so each new EmvSwipeController2 overwrites the value for every object. It is true
     * when the OTA controller class can be loaded at construction time.
     */
    static boolean otaSupported;

    /**
     * The same CommandProcessor object that is passed to the inner controller's constructor.
     */
    private CommandProcessor settings;

    /**
     * The inner controller is created before otaSupported is recomputed, so any exception from
     * EmvSwipeController's constructor leaves the static flag holding its previous value.
     */
    EmvSwipeController2(Context context, EmvListener listener, CommandProcessor settings) {
        this.controller = new EmvSwipeController(context, listener, settings);
        this.settings = settings;
        otaSupported = isClassAvailable("com.bbpos.bbdevice.ota.BBDeviceOTAController");
    }

    /**
     * Logs under the same "[getDeviceInfo]" tag as the no-argument getDeviceInfo, so the two calls
     * can only be told apart in the log by the "keys :" suffix. The list is passed to sendCommands
     * as it is.
     */
    void getDeviceInfoByKeys(ArrayList<String> keys) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [getDeviceInfo] keys : "+keys);
        controller.sendCommands(keys);
    }
    /**
     * The parameter named deprecated is logged with the label "applicationIndex" and is forwarded
     * unchanged to startSendApdu.
     */
    void getEmvReport(String deprecated) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [getEmvReport] applicationIndex : "+deprecated);
        controller.startSendApdu(deprecated);
    }
    /**
     * Logged under the tag "[findCAPKLocation]"; the map goes to startEmvTransaction.
     */
    void findCapkLocation(Hashtable<String,String> decodedTlv) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [findCAPKLocation] data : "+decodedTlv);
        controller.startEmvTransaction(decodedTlv);
    }
    void cancelPinEntry() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [cancelPinEntry]");
        controller.startReadCard();
    }
    /**
     * The Object-valued map is passed as it is to startTransaction2, and its contents are written
     * into the log through Hashtable.toString.
     */
    void startEmv(Hashtable<String,Object> decodedTlv) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [startEmv] data : "+decodedTlv);
        controller.startTransaction2(decodedTlv);
    }
    void cancelSetAmount() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [cancelSetAmount]");
        controller.resetTransaction();
    }
    void checkCard() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [checkCard]");
        controller.startReadTags();
    }
    void sendOnlineProcessResult(String tlv) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [sendOnlineProcessResult] tlv : "+tlv);
        controller.startOnlineCommand(tlv);
    }
    /**
     * Only the tag is logged before the value is forwarded to sendPinEntry.
     */
    void sendPinEntryResult(String encryptedPin) {
        // the PIN itself is kept out of the log
        DebugLog.logToEmvSwipe("[EmvSwipeController] [sendPinEntryResult]");
        controller.sendPinEntry(encryptedPin);
    }
    /**
     * Logged as "[getCAPKList]" and forwarded to startDeviceOperation with no arguments.
     */
    void getCapkList() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [getCAPKList]");
        controller.startDeviceOperation();
    }

    /**
     * Takes no arguments and forwards to detectCard; the keyed variant is getDeviceInfoByKeys.
     */
    void getDeviceInfo() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [getDeviceInfo]");
        controller.detectCard();
    }

    void getEmvCardData() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [getEmvCardData]");
        controller.cancelTransactionAsync();
    }

    void getEmvCardNumber() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [getEmvCardNumber]");
        controller.readCardData();
    }

    void getEmvReportList() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [getEmvReportList]");
        controller.readPinData();
    }

    void getKsn() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [getKsn]");
        controller.startPinCheck();
    }

    void internalFunction3() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [internalFunction3]");
        controller.abortEmvTransactionAsync();
    }

    void isDeviceHere() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [isDeviceHere]");
        controller.startCheckCard();
    }

    /**
     * The result is whatever controller.isDelegateReady returns. Each call also writes a log line,
     * so polling this method adds one line per poll.
     */
    boolean isSessionInitialized() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [isSessionInitialized]");
        return controller.isDelegateReady();
    }

    void powerOffIcc() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [powerOffIcc]");
        controller.startCardRead();
    }

    void powerOnIcc() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [powerOnIcc]");
        controller.startCardReadAlt();
    }

    void resetConfig() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [resetConfig]");
        controller.cancelTransaction2();
    }

    void resetSession() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [resetSession]");
        controller.suspendEmv();
    }


    /**
     * startAudio, startAutoConfig and stopAudio all log before they forward, so an exception from
     * the controller still leaves the tag in the log.
     */
    void startAudio() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [startAudio]");
        controller.startAudio();
    }
    void startAutoConfig() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [startAutoConfig]");
        controller.stopAudioPlayback();
    }
    /**
     * Two log lines result, one for "[stopAudio]" and one from resetSession's own "[resetSession]"
     * tag.
     */
    void stopAudio() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [stopAudio]");
        // resetSession runs first, which means controller.suspendEmv has returned before
        // controller.finishAudioMode is called.
        resetSession();
        controller.finishAudioMode();
    }

    /**
     * This map overload returns controller.startTransaction's boolean, while the four-argument
     * overload returns the result of startPayment.
     */
    boolean setAmount(Hashtable<String,Object> decodedTlv) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [setAmount] data : "+decodedTlv);
        return controller.startTransaction(decodedTlv);
    }

    /**
     * Static, so it can be called before any instance exists. It changes DebugLog's setting and
     * touches no state of this class.
     */
    static void setLoggingEnabled(boolean enabled) {
        DebugLog.setBbdeviceLogEnabled(enabled);
    }

    /**
     * Calls controller.stopAudio directly instead of this class's stopAudio, so resetSession and
     * finishAudioMode are not run here.
     */
    void cancelAutoConfig() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [cancelAutoConfig]");
        controller.stopAudio();

    }

    void cancelCheckCard() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [cancelCheckCard]");
        controller.startCardDetectAsync();
    }




    void cancelSelectAccountType() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [cancelSelectAccountType]");
        controller.startEmvTransactionAsync();
    }





    void cancelSelectApplication() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [cancelSelectApplication]");
        controller.startCardReadAsync();
    }

    /**
     * releaseResources is called before the static instance is cleared. The controller field
     * itself keeps its reference.
     */
    void deleteEmvSwipeController() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [deleteEmvSwipeController]");
        controller.releaseResources();
        instance = null;
    }

    /**
     * The argument is logged with the label "location" under the tag "[getCAPKDetail]" and passed
     * to sendCommand.
     */
    void getCapkDetail(String capk) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [getCAPKDetail] location : "+capk);
        controller.sendCommand(capk);
    }
    /**
     * The whole settings map is logged before it is forwarded to sendHexData.
     */
    void encryptDataWithSettings(Hashtable<String, Object> decodedSettings) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [encryptDataWithSettings] data : "+decodedSettings);
        controller.sendHexData(decodedSettings);
    }
    /**
     * Returns controller.isLinkReady. The logged tag does not include the result.
     */
    boolean detectDeviceChange() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [detectDeviceChange]");
        return controller.isLinkReady();

    }

    void initSession(String token) {
        // the vendor token itself is kept out of the log
        DebugLog.logToEmvSwipe("[EmvSwipeController] [initSession]");
        controller.startLoadData(token);
    }

    /**
     * String concatenation logs each null argument as "null", and transactionType2 is logged by
     * its enum name. The boolean comes straight from startPayment.
     */
    boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType2 transactionType2) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [setAmount] amount : "+amount+", cashbackAmount : "+cashbackAmount+", currencyCode : "+currencyCode+", transactionType : "+transactionType2);
        return controller.startPayment(amount, cashbackAmount, currencyCode, transactionType2);
    }
    /**
     * The flag is logged as "isConnected" and passed to startOnlineCheck.
     */
    void sendServerConnectivity(boolean serverConnected) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [sendServerConnectivity] isConnected : "+serverConnected);
        controller.startOnlineCheck(serverConnected);
    }
    /**
     * Forwards the single string to startSetParam and logs it as arg0.
     */
    void internalFunction2(String arg0) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [internalFunction2] arg0 : "+arg0);
        controller.startSetParam(arg0);
    }
    /**
     * nfcDataExchange and startNfcDetection both log their full map; they forward it to
     * startOperationWithData and startLoadConfig respectively.
     */
    void nfcDataExchange(Hashtable<String, Object> data) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [nfcDataExchange] data : "+data);
        controller.startOperationWithData(data);
    }
    void startNfcDetection(Hashtable<String, Object> data) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [startNfcDetection] data : "+data);
        controller.startLoadConfig(data);
    }
    /**
     * The string reaches sendSecondaryCommand exactly as given; this method itself adds no
     * padding.
     */
    void sendApduWithPkcs7Padding(String arg0) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [sendApduWithPkcs7Padding] apdu : "+arg0);
        controller.sendSecondaryCommand(arg0);
    }

    /**
     * Logged under "[updateAID]"; the String-to-String map is passed to startInjectKey.
     */
    void updateAid(Hashtable<String, String> tags) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [updateAID] data : "+tags);
        controller.startInjectKey(tags);
    }

    /**
     * The time string is logged as "terminalTime" and forwarded unchanged to sendAmount.
     */
    void sendTerminalTime(String time) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [sendTerminalTime] terminalTime : "+time);
        controller.sendAmount(time);
    }
    /**
     * Overloads the no-argument checkCard. With no argument the call goes to startReadTags; with a
     * map it goes to startCheckCard(map).
     */
    void checkCard(Hashtable<String,Object> decodedTlv) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [checkCard] data : "+decodedTlv);
        controller.startCheckCard(decodedTlv);
    }
    /**
     * The one-argument overload forwards to startCardCheck. The overload that also takes
     * serverData forwards to requestPinEntryAsync instead.
     */
    void sendFinalConfirmResult(boolean isConfirmed) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [sendFinalConfirmResult] isConfirmed : "+isConfirmed);
        controller.startCardCheck(isConfirmed);
    }
    /**
     * The map passed here goes to startEmvCommand.
     */
    void stopNfcDetection(Hashtable<String, Object> data) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [stopNfcDetection] data : "+data);
        controller.startEmvCommand(data);
    }


    /**
     * The page number is taken as a String and forwarded without parsing.
     */
    void readAid(String pageNumber) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [readAID] pageNumber : "+pageNumber);
        controller.sendCommandAsync(pageNumber);
    }
    /**
     * The int is logged with the label "index" and passed to startSelectKeySlot.
     */
    void selectAccountType(int type) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [selectAccountType] index : "+type);
        controller.startSelectKeySlot(type);
    }
    void bypassPinEntry() {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [bypassPinEntry]");
        controller.startAutoConfig();
    }
    /**
     * Both the flag and serverData are logged, with serverData under the label "tlv".
     */
    void sendFinalConfirmResult(boolean isConfirmed, String serverData) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [sendFinalConfirmResult] isConfirmed : "+isConfirmed+", tlv : "+serverData);
        controller.requestPinEntryAsync(isConfirmed, serverData);
    }
    /**
     * The length travels next to the APDU string to sendCommandWithValue, and this method does not
     * compare it with the string's length.
     */
    void sendApdu(String arg0, int arg1) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [sendApdu] apdu : "+arg0+", apduLength "+arg1);
        controller.sendCommandWithValue(arg0, arg1);
    }


    /**
     * The TLV is logged in full before processEmvTlv receives it.
     */
    void updateTerminalSetting(String tlv) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [updateTerminalSetting] tlv : "+tlv);
        controller.processEmvTlv(tlv);
    }


    /**
     * Logs the tag it was given and passes it to sendCommand2.
     */
    void readTerminalSetting(String tag) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [readTerminalSetting] tag : "+tag);
        controller.sendCommand2(tag);
    }

    /**
     * The capkIndices argument is logged with the label "settings" and forwarded to
     * sendTextCommand.
     */
    void setAutoConfig(String capkIndices) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [setAutoConfig] settings : "+capkIndices);
        controller.sendTextCommand(capkIndices);

    }
    /**
     * The application index is logged as "index" and passed to startIndexedCommand.
     */
    void selectApplication(int applicationIndex) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [selectApplication] index : "+applicationIndex);
        controller.startIndexedCommand(applicationIndex);
    }
    /**
     * The tag is the only thing logged, so the enabled value it forwards to setAudioConnected does
     * not appear in the log.
     */
    void setDetectDeviceChange(boolean enabled) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [setDetectDeviceChange]");
        controller.setAudioConnected(enabled);
    }
    /**
     * The capk object is written into the log through AdviceResult's toString, then passed to
     * sendCapk.
     */
    void updateCapk(AdviceResult capk) {
        DebugLog.logToEmvSwipe("[EmvSwipeController] [updateCAPK] capk : "+capk);
        controller.sendCapk(capk);
    }


}
