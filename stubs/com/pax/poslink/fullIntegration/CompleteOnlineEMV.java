// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): completes a chip transaction after the host's answer; with no terminal connected it ends in ERROR.
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;

/** Hands the host's answer to the card and completes the chip transaction. */
public class CompleteOnlineEMV extends FullIntegrationBase {
    public static CompleteOnlineEMVResponse completeOnlineEMV(Context context, CompleteOnlineEMVRequest request,
                                                              CommSetting commSetting) {
        return finish(new CompleteOnlineEMVResponse(), null);
    }

    /** The host's answer. */
    public static class CompleteOnlineEMVRequest {
        private String responseCode = "";
        private String authorizationCode = "";
        private String issuerAuthenticationData = "";
        private String onlineAuthorizationResult = "";

        public void setResponseCode(String responseCode) {
            this.responseCode = responseCode;
        }

        public void setAuthorizationCode(String authorizationCode) {
            this.authorizationCode = authorizationCode;
        }

        public void setIssuerAuthenticationData(String issuerAuthenticationData) {
            this.issuerAuthenticationData = issuerAuthenticationData;
        }

        public void setOnlineAuthorizationResult(String onlineAuthorizationResult) {
            this.onlineAuthorizationResult = onlineAuthorizationResult;
        }
    }

    /** The card's final decision. */
    public static class CompleteOnlineEMVResponse extends Response {
        private String authorizationResult = "";

        public String getAuthorizationResult() {
            return authorizationResult;
        }
    }
}
