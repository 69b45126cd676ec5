// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): a manage (device-control) request.
package com.pax.poslink;

import java.util.HashMap;
import java.util.Map;

/** A manage request: what the terminal is asked to do and show. */
public class ManageRequest {
    /** Transaction type codes by name (the project's POSLinkTransType lists the same codes). */
    private static final Map<String, Integer> TRANS_TYPES = new HashMap<>();

    static {
        TRANS_TYPES.put("AUTHORIZECARD", 19);
        TRANS_TYPES.put("CAMERASCAN", 33);
        TRANS_TYPES.put("CARDINSERTDETECTION", 31);
        TRANS_TYPES.put("CHECKFILE", 18);
        TRANS_TYPES.put("CLEARMESSAGE", 7);
        TRANS_TYPES.put("COMPLETECONTACTLESSEMV", 25);
        TRANS_TYPES.put("COMPLETEONLINEEMV", 20);
        TRANS_TYPES.put("DELETEIMAGE", 11);
        TRANS_TYPES.put("DOSIGNATURE", 10);
        TRANS_TYPES.put("GETEMVTLVDATA", 22);
        TRANS_TYPES.put("GETPINBLOCK", 14);
        TRANS_TYPES.put("GETSIGNATURE", 5);
        TRANS_TYPES.put("GETVAR", 2);
        TRANS_TYPES.put("INIT", 1);
        TRANS_TYPES.put("INPUTACCOUNT", 15);
        TRANS_TYPES.put("INPUTACCOUNTWITHEMV", 24);
        TRANS_TYPES.put("INPUTTEXT", 17);
        TRANS_TYPES.put("PRINTER", 29);
        TRANS_TYPES.put("REBOOT", 13);
        TRANS_TYPES.put("REMOVECARD", 21);
        TRANS_TYPES.put("REPRINT", 28);
        TRANS_TYPES.put("RESET", 8);
        TRANS_TYPES.put("RESETMSR", 16);
        TRANS_TYPES.put("SETEMVTLVDATA", 23);
        TRANS_TYPES.put("SETSAFPARAMETERS", 26);
        TRANS_TYPES.put("SETVAR", 3);
        TRANS_TYPES.put("SHOWDIALOG", 4);
        TRANS_TYPES.put("SHOWITEM", 30);
        TRANS_TYPES.put("SHOWMESSAGE", 6);
        TRANS_TYPES.put("SHOWMESSAGECENTER", 45);
        TRANS_TYPES.put("SHOWTEXTBOX", 27);
        TRANS_TYPES.put("SHOWTHANKYOU", 12);
        TRANS_TYPES.put("UPDATEIMAGE", 9);
    }

    public int TransType;
    public int EDCType;
    public int Trans;
    public String AccountNumber = "";
    public String ResponseCode = "";
    public String Amount = "";
    public String AmountLine = "";
    public String AuthorizationCode = "";
    public String BarcodeData = "";
    public String BarcodeType = "";
    public String Button1 = "";
    public String Button2 = "";
    public String Button3 = "";
    public String Button4 = "";
    public String CVVPrompt = "";
    public String CameraScanReader = "";
    public String ContactEMVEntryFlag = "";
    public String ContactlessEntryFlag = "";
    public String CurrencyCode = "";
    public String DefaultValue = "";
    public String EmvKernelConfigurationSelection = "";
    public String EnableHardKey = "";
    public String EncryptionFlag = "";
    public String EncryptionType = "";
    public String ExpiryDatePrompt = "";
    public String FallbackSwipeEntryFlag = "";
    public String FilePath = "";
    public String FileType = "";
    public String InputType = "";
    public String IssuerAuthenticationData = "";
    public String KeySlot = "";
    public String MAXLength = "";
    public String MagneticSwipeEntryFlag = "";
    public String ManualEntryFlag = "";
    public String MerchantCategoryCode = "";
    public String MerchantDecision = "";
    public String OnlineAuthorizationResult = "";
    public String PINBypass = "";
    public String PaddingChar = "";
    public String PinMaxLength = "";
    public String PinMinLength = "";
    public String PrintData = "";
    public String SigSavePath = "";
    public String SignatureBox = "";
    public String TagList = "";
    public String Text = "";
    public String ThankYouMessage1 = "";
    public String ThankYouMessage2 = "";
    public String ThankYouTimeOut = "";
    public String ThankYouTitle = "";
    public String TimeOut = "";
    public String Title = "";
    public String TrackDataSentinel = "";
    public String ZipCodePrompt = "";

    /** EDC types in code order (the order of the project's POSLinkEDCType). */
    private static final String[] EDC_TYPES = {"ALL", "CREDIT", "DEBIT", "EBT"};
    /** Payment types in code order: the one the project's terminal code names. */
    private static final String[] PAY_TYPES = {"AUTH"};

    /** The code of an EDC type name, or -1 for a name it does not know. */
    public int ParseEDCType(String name) {
        return indexOf(EDC_TYPES, name);
    }

    /** The code of a payment type name, or -1 for a name it does not know. */
    public int ParseTrans(String name) {
        return indexOf(PAY_TYPES, name);
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The code of a transaction type name ("PRINTER", ...), or -1 for a name it does not know. */
    public int ParseTransType(String name) {
        Integer code = name == null ? null : TRANS_TYPES.get(name.toUpperCase());
        return code == null ? -1 : code;
    }
}
