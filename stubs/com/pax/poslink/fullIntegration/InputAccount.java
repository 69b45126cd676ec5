// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): reads a card; with no terminal connected a read ends in ERROR.
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.aidl.BasePOSLinkCallback;

import java.util.List;

/** Reads the account from a card (chip, tap, swipe or keyed). */
public class InputAccount extends FullIntegrationBase {
    private static final InputAccount INSTANCE = new InputAccount();

    public static InputAccount getInstance() {
        return INSTANCE;
    }

    public static void inputAccountWithEMV(Context context, InputAccountRequest request, CommSetting commSetting,
                                           BasePOSLinkCallback<InputAccountResponse> callback,
                                           InputAccountCallback inputAccountCallback) {
        // Ignores the request, settings and inputAccountCallback, so no card is read and no
        // InputAccountCallback step is reported, whereas the SDK drives the read on the terminal
        // through those callbacks; only the ERROR response reaches callback, and nothing at all
        // happens when callback is null.
        finish(new InputAccountResponse(), callback);
    }

    /** Stops the running read; false when none could be stopped. */
    public boolean abort() {
        // Always false in this stub, since inputAccountWithEMV never leaves a read running to
        // stop.
        return false;
    }

    /**
     * Each handle method in this stub ignores its input and any CardEventListener, never raising
     * events such as FALLBACK_SWIPE; when callback is not null it gets onFail with code ERROR,
     * never onSuccess, and a null callback makes the call do nothing.
     */
    public void handleInputAccount(CurrentStepCallback callback, CardEventListener listener) {
        failStep(callback);
    }

    public void handleInputCardNum(String cardNumber, CurrentStepCallback callback) {
        failStep(callback);
    }

    public void handleInputExpiry(String expiry, CurrentStepCallback callback) {
        failStep(callback);
    }

    public void handleSelectEMVApp(String application, CurrentStepCallback callback) {
        failStep(callback);
    }

    /** Told of the steps of a read the terminal asks the app about. */
    public interface InputAccountCallback {
        void onInputAccountStart();

        void onEnterExpiryDate();

        void onEnterZip();

        void onEnterCVV();

        void onSelectEMVApp(List<String> applications);

        void onWarnRemoveCard();

        void onProcessing(String code, String message);
    }

    /** Told of card events during a read ("FALLBACK_SWIPE", "RETRY_INSERT", ...). */
    public interface CardEventListener {
        void onEvent(String event);
    }

    /** What to read and how. */
    public static class InputAccountRequest {
        private String amount = "";
        private String edcType = "";
        private String transType = "";
        private String tagList = "";
        private String contactEMVEntryFlag = "";
        private String contactlessEntryFlag = "";
        private String magneticSwipeEntryFlag = "";
        private String fallbackSwipeEntryFlag = "";
        private String fallbackInsertEntryFlag = "";
        private String fallbackToManualEntryFlag = "";
        private String expiryDatePrompt = "";
        private String trackDataSentinel = "";
        private String paddingChar = "";
        private String encryptionFlag = "";
        private String keySLot = "";
        private int timeOut;
        private final TerminalConfiguration terminalConfiguration = new TerminalConfiguration();

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getEdcType() {
            return edcType;
        }

        public void setEdcType(String edcType) {
            this.edcType = edcType;
        }

        public String getTransType() {
            return transType;
        }

        public void setTransType(String transType) {
            this.transType = transType;
        }

        public String getTagList() {
            return tagList;
        }

        public void setTagList(String tagList) {
            this.tagList = tagList;
        }

        public String getContactEMVEntryFlag() {
            return contactEMVEntryFlag;
        }

        public void setContactEMVEntryFlag(String contactEMVEntryFlag) {
            this.contactEMVEntryFlag = contactEMVEntryFlag;
        }

        public String getContactlessEntryFlag() {
            return contactlessEntryFlag;
        }

        public void setContactlessEntryFlag(String contactlessEntryFlag) {
            this.contactlessEntryFlag = contactlessEntryFlag;
        }

        public String getMagneticSwipeEntryFlag() {
            return magneticSwipeEntryFlag;
        }

        public void setMagneticSwipeEntryFlag(String magneticSwipeEntryFlag) {
            this.magneticSwipeEntryFlag = magneticSwipeEntryFlag;
        }

        public String getFallbackSwipeEntryFlag() {
            return fallbackSwipeEntryFlag;
        }

        public void setFallbackSwipeEntryFlag(String fallbackSwipeEntryFlag) {
            this.fallbackSwipeEntryFlag = fallbackSwipeEntryFlag;
        }

        public String getFallbackInsertEntryFlag() {
            return fallbackInsertEntryFlag;
        }

        public void setFallbackInsertEntryFlag(String fallbackInsertEntryFlag) {
            this.fallbackInsertEntryFlag = fallbackInsertEntryFlag;
        }

        public String getFallbackToManualEntryFlag() {
            return fallbackToManualEntryFlag;
        }

        public void setFallbackToManualEntryFlag(String fallbackToManualEntryFlag) {
            this.fallbackToManualEntryFlag = fallbackToManualEntryFlag;
        }

        public String getExpiryDatePrompt() {
            return expiryDatePrompt;
        }

        public void setExpiryDatePrompt(String expiryDatePrompt) {
            this.expiryDatePrompt = expiryDatePrompt;
        }

        public String getTrackDataSentinel() {
            return trackDataSentinel;
        }

        public void setTrackDataSentinel(String trackDataSentinel) {
            this.trackDataSentinel = trackDataSentinel;
        }

        public String getPaddingChar() {
            return paddingChar;
        }

        public void setPaddingChar(String paddingChar) {
            this.paddingChar = paddingChar;
        }

        public String getEncryptionFlag() {
            return encryptionFlag;
        }

        public void setEncryptionFlag(String encryptionFlag) {
            this.encryptionFlag = encryptionFlag;
        }

        public String getKeySLot() {
            return keySLot;
        }

        public void setKeySLot(String keySLot) {
            this.keySLot = keySLot;
        }

        public TerminalConfiguration getTerminalConfiguration() {
            return terminalConfiguration;
        }

        public int getTimeOut() {
            return timeOut;
        }

        public void setTimeOut(int timeOut) {
            this.timeOut = timeOut;
        }
    }

    /** The account read. */
    public static class InputAccountResponse extends Response {
        private String maskedPAN = "";
        private String cardholder = "";
        private String expiry = "";
        private String entryMode = "";
        private String track2Data = "";
        private String ksn = "";
        private String emvData = "";
        private String pinBlock = "";
        private String onlinePINFlag = "";
        private String contactlessTransactionPath = "";

        public String getMaskedPAN() {
            return maskedPAN;
        }

        public String getCardholder() {
            return cardholder;
        }

        public String getExpiry() {
            return expiry;
        }

        public String getEntryMode() {
            return entryMode;
        }

        public String getTrack2Data() {
            return track2Data;
        }

        public String getKsn() {
            return ksn;
        }

        public String getEmvData() {
            return emvData;
        }

        public String getPinBlock() {
            return pinBlock;
        }

        public String getOnlinePINFlag() {
            return onlinePINFlag;
        }

        public String getContactlessTransactionPath() {
            return contactlessTransactionPath;
        }
    }

    /** The terminal settings sent with a read. */
    public static class TerminalConfiguration {
        private String currencyCode = "";
        private String emvKernelConfigurationSelection = "";

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public String getEmvKernelConfigurationSelection() {
            return emvKernelConfigurationSelection;
        }

        public void setEmvKernelConfigurationSelection(String emvKernelConfigurationSelection) {
            this.emvKernelConfigurationSelection = emvKernelConfigurationSelection;
        }
    }
}
