// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): authorizes a chip card; with no terminal connected it ends in ERROR.
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.aidl.BasePOSLinkCallback;

/** Runs the card authorization (first generate AC, PIN) of a chip transaction. */
public class AuthorizeCard extends FullIntegrationBase {
    private static final AuthorizeCard INSTANCE = new AuthorizeCard();

    public static AuthorizeCard getInstance() {
        return INSTANCE;
    }

    /**
     * The request, link settings and authorizeCallback are ignored in this stub, so
     * onEnterPinStart is never called; the real SDK sends the request to the terminal.
     */
    public static void authorize(Context context, AuthorizeRequest request, CommSetting commSetting,
                                 BasePOSLinkCallback<AuthorizeResponse> callback, AuthorizeCallback authorizeCallback) {
        finish(new AuthorizeResponse(), callback);
    }

    /**
     * enterPinCallBack is ignored here, so no PIN key is reported to it, unlike the real SDK.
     */
    public void handleInputPinStart(EnterPinCallBack enterPinCallBack, CurrentStepCallback callback) {
        failStep(callback);
    }

    /** Told when the terminal starts PIN entry. */
    public interface AuthorizeCallback {
        void onEnterPinStart();
    }

    /** Told of each key during PIN entry. */
    public interface EnterPinCallBack {
        void onAddedPinCharacter();

        void onClearPin();
    }

    /** The authorization asked for. */
    public static class AuthorizeRequest {
        private String amount = "";
        private String merchantDecision = "";
        private String tagList = "";
        private String keySlot = "";
        private String pinMinLength = "";
        private String pinMaxLength = "";
        private String pinAlgorithm = "";
        private String pinEncryptionType = "";
        private String pinBypassFlag = "";
        private String pinpadType = "";
        private int timeOut;

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setMerchantDecision(String merchantDecision) {
            this.merchantDecision = merchantDecision;
        }

        public void setTagList(String tagList) {
            this.tagList = tagList;
        }

        public void setKeySlot(String keySlot) {
            this.keySlot = keySlot;
        }

        public void setPinMinLength(String pinMinLength) {
            this.pinMinLength = pinMinLength;
        }

        public void setPinMaxLength(String pinMaxLength) {
            this.pinMaxLength = pinMaxLength;
        }

        public void setPinAlgorithm(String pinAlgorithm) {
            this.pinAlgorithm = pinAlgorithm;
        }

        public void setPinEncryptionType(String pinEncryptionType) {
            this.pinEncryptionType = pinEncryptionType;
        }

        public void setPinBypassFlag(String pinBypassFlag) {
            this.pinBypassFlag = pinBypassFlag;
        }

        public void setPinpadType(String pinpadType) {
            this.pinpadType = pinpadType;
        }

        public void setTimeOut(int timeOut) {
            this.timeOut = timeOut;
        }
    }

    /** The authorization's outcome. */
    public static class AuthorizeResponse extends Response {
        /**
         * These fields have no setters and stay empty in this stub, where the real SDK fills them
         * from the terminal's reply.
         */
        private String emvData = "";
        private String ksn = "";
        private String pinBlock = "";
        private String pinBypassStatus = "";

        public String getEmvData() {
            return emvData;
        }

        public String getKsn() {
            return ksn;
        }

        public String getPinBlock() {
            return pinBlock;
        }

        public String getPinBypassStatus() {
            return pinBypassStatus;
        }
    }
}
