// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): takes a PIN block; with no terminal connected it ends in ERROR.
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.aidl.BasePOSLinkCallback;

/** Takes a PIN and returns its encrypted block. */
public class GetPINBlock extends FullIntegrationBase {
    private static final GetPINBlock INSTANCE = new GetPINBlock();

    public static GetPINBlock getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the request, settings and getPinBlockCallback, so onEnterPinStart is never called
     * and no PIN is taken, whereas the SDK runs PIN entry on the terminal; the ERROR response
     * reaches callback only when it is not null.
     */
    public static void getPinBlock(Context context, GetPINBlockRequest request, CommSetting commSetting,
                                   BasePOSLinkCallback<GetPINBlockResponse> callback, GetPINBlockCallback getPinBlockCallback) {
        finish(new GetPINBlockResponse(), callback);
    }

    /** Stops the running PIN entry; false when none could be stopped. */
    public boolean abort() {
        // Always false in this stub, since getPinBlock never leaves a PIN entry running to stop.
        return false;
    }

    public void handleInputPinStart(EnterPinCallBack enterPinCallBack, CurrentStepCallback callback) {
        failStep(callback);
    }

    /** Told when the terminal starts PIN entry. */
    public interface GetPINBlockCallback {
        void onEnterPinStart();
    }

    /** Told of each key during PIN entry. */
    public interface EnterPinCallBack {
        void onAddedPinCharacter();

        void onClearPin();
    }

    /** The PIN entry asked for. */
    public static class GetPINBlockRequest {
        private String title = "";
        private String transType = "";
        private String edcType = "";
        private String accountNumber = "";
        private String keySlot = "";
        private String pinMinLength = "";
        private String pinMaxLength = "";
        private String pinAlgorithm = "";
        private String encryptionType = "";
        private String pinBypassFlag = "";
        private String pinpadType = "";

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTransType() {
            return transType;
        }

        public void setTransType(String transType) {
            this.transType = transType;
        }

        public String getEdcType() {
            return edcType;
        }

        public void setEdcType(String edcType) {
            this.edcType = edcType;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        public String getKeySlot() {
            return keySlot;
        }

        public void setKeySlot(String keySlot) {
            this.keySlot = keySlot;
        }

        public String getPinMinLength() {
            return pinMinLength;
        }

        public void setPinMinLength(String pinMinLength) {
            this.pinMinLength = pinMinLength;
        }

        public String getPinMaxLength() {
            return pinMaxLength;
        }

        public void setPinMaxLength(String pinMaxLength) {
            this.pinMaxLength = pinMaxLength;
        }

        public String getPinAlgorithm() {
            return pinAlgorithm;
        }

        public void setPinAlgorithm(String pinAlgorithm) {
            this.pinAlgorithm = pinAlgorithm;
        }

        public String getEncryptionType() {
            return encryptionType;
        }

        public void setEncryptionType(String encryptionType) {
            this.encryptionType = encryptionType;
        }

        public String getPinBypassFlag() {
            return pinBypassFlag;
        }

        public void setPinBypassFlag(String pinBypassFlag) {
            this.pinBypassFlag = pinBypassFlag;
        }

        public String getPinpadType() {
            return pinpadType;
        }

        public void setPinpadType(String pinpadType) {
            this.pinpadType = pinpadType;
        }
    }

    /** The PIN block taken. */
    public static class GetPINBlockResponse extends Response {
        private String pinBlock = "";
        private String ksn = "";

        public String getPinBlock() {
            return pinBlock;
        }

        public String getKsn() {
            return ksn;
        }
    }
}
