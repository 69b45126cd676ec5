// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the answer to a setVarList request.
package com.pax.poslink.customFormManage;

import com.pax.poslink.ProcessTransResult;

/** The terminal's answer to {@link SetVarList#setVarList}. */
public class SetVarListResponse {
    private String resultCode = "";
    private String resultTxt = "";

    static SetVarListResponse noTerminal() {
        SetVarListResponse response = new SetVarListResponse();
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
