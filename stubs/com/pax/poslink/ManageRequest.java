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
    public String PrintData = "";

    /** The code of a transaction type name ("PRINTER", ...), or -1 for a name it does not know. */
    public int ParseTransType(String name) {
        Integer code = name == null ? null : TRANS_TYPES.get(name.toUpperCase());
        return code == null ? -1 : code;
    }
}
