// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the answer to a runForm request.
package com.pax.poslink.customFormManage;

import com.pax.poslink.ProcessTransResult;

/** The terminal's answer to {@link RunForm#runForm}. */
public class RunFormResponse {
    private String resultCode = "";
    private String resultTxt = "";

    static RunFormResponse noTerminal() {
        RunFormResponse response = new RunFormResponse();
        response.resultCode = "ERROR";
        response.resultTxt = ProcessTransResult.noTerminal().Msg;
        return response;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultTxt() {
        return resultTxt;
    }
}
