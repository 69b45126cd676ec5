// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the base of the full-integration calls; with no terminal connected each call ends in ERROR.
package com.pax.poslink.fullIntegration;

import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.aidl.BasePOSLinkCallback;

/**
 * Base of the full-integration calls (input account, authorize card, PIN block, ...). No terminal
 * is connected here: a request finishes at once with an ERROR result and each step reports
 * {@link CurrentStepCallback#onFail}.
 */
public abstract class FullIntegrationBase {
    static final String NO_TERMINAL_CODE = "ERROR";

    /** Told whether the step the app answered was taken. */
    public interface CurrentStepCallback {
        void onSuccess();

        void onFail(String code, String msg);
    }

    /** Reports that a step cannot be taken with no terminal connected. */
    static void failStep(CurrentStepCallback callback) {
        if (callback != null) {
            ProcessTransResult result = ProcessTransResult.noTerminal();
            callback.onFail(NO_TERMINAL_CODE, result.Msg);
        }
    }

    /** Finishes a request with {@code response}, which carries the no-terminal result. */
    static <T extends Response> T finish(T response, BasePOSLinkCallback<T> callback) {
        response.setNoTerminal();
        if (callback != null) {
            callback.onFinish(response);
        }
        return response;
    }

    /** What every full-integration response carries. */
    public abstract static class Response {
        private ProcessTransResult processTransResult;
        private String resultCode = "";
        private String resultTxt = "";

        void setNoTerminal() {
            processTransResult = ProcessTransResult.noTerminal();
            resultCode = NO_TERMINAL_CODE;
            resultTxt = processTransResult.Msg;
        }

        public ProcessTransResult getProcessTransResult() {
            return processTransResult;
        }

        public String getResultCode() {
            return resultCode;
        }

        public String getResultTxt() {
            return resultTxt;
        }
    }
}
