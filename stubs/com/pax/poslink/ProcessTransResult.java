// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the outcome of one exchange with the terminal.
package com.pax.poslink;

import java.util.ArrayList;
import java.util.List;

/** The outcome of one exchange with the terminal. */
public class ProcessTransResult {
    public ProcessTransResultCode Code = ProcessTransResultCode.OK;
    public String Msg = "";
    public String Response = "";
    /** The raw response packets. */
    public List<String> Responses = new ArrayList<>();

    /** Whether the exchange completed, failed or timed out. */
    public enum ProcessTransResultCode {
        OK, ERROR, TimeOut
    }

    /** The result of an exchange that could not run because no terminal is connected. */
    public static ProcessTransResult noTerminal() {
        ProcessTransResult result = new ProcessTransResult();
        result.Code = ProcessTransResultCode.ERROR;
        result.Msg = "No PAX terminal connected";
        return result;
    }
}
