// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the answer to a manage request.
package com.pax.poslink;

/** The terminal's answer to a manage request. */
public class ManageResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
}
