// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the answer to a manage request.
package com.pax.poslink;

/** The terminal's answer to a manage request. */
public class ManageResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String BarcodeData = "";
    public String SigFileName = "";
    public String Text = "";
    public String AuthorizationResult = "";
    public String ButtonNum = "";
    public String CardHolderName = "";
    public String ContactlessTransactionPath = "";
    public String EMVData = "";
    public String EntryMode = "";
    public String ExpiryDate = "";
    public String KSN = "";
    public String MaskedPAN = "";
    public String OnlinePINFlag = "";
    public String PinBlock = "";
    public String Track2Data = "";
}
