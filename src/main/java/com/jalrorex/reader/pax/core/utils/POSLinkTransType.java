/*
 * Maps numeric terminal command codes to their names. The int constants give each command a code,
 * and parseTransType turns a code back into the name spelled like its constant. The nested
 * InString class holds command names as plain strings. Codes run from 1 to 31, plus 33 and 45; 32
 * and 34 to 44 have no command.
 */
package com.jalrorex.reader.pax.core.utils;

public class POSLinkTransType {

    /**
     * Each code here must match the case with the same number in parseTransType; a constant added
     * without a case there comes back as UNKNOWN.
     */
    public static final int AUTHORIZECARD = 19;
    public static final int CAMERASCAN = 33;
    public static final int CARDINSERTDETECTION = 31;
    public static final int CHECKFILE = 18;
    public static final int CLEARMESSAGE = 7;
    public static final int COMPLETECONTACTLESSEMV = 25;
    public static final int COMPLETEONLINEEMV = 20;
    public static final int DELETEIMAGE = 11;
    public static final int DOSIGNATURE = 10;
    public static final int GETEMVTLVDATA = 22;
    public static final int GETPINBLOCK = 14;
    public static final int GETSIGNATURE = 5;
    public static final int GETVAR = 2;
    public static final int INIT = 1;
    public static final int INPUTACCOUNT = 15;
    public static final int INPUTACCOUNTWITHEMV = 24;
    public static final int INPUTTEXT = 17;
    public static final int PRINTER = 29;
    public static final int REBOOT = 13;
    public static final int REMOVECARD = 21;
    public static final int REPRINT = 28;
    public static final int RESET = 8;
    public static final int RESETMSR = 16;
    public static final int SETEMVTLVDATA = 23;
    public static final int SETSAFPARAMETERS = 26;
    public static final int SETVAR = 3;
    public static final int SHOWDIALOG = 4;
    public static final int SHOWITEM = 30;
    public static final int SHOWMESSAGE = 6;
    public static final int SHOWMESSAGECENTER = 45;
    public static final int SHOWTEXTBOX = 27;
    public static final int SHOWTHANKYOU = 12;
    public static final int UPDATEIMAGE = 9;

    /**
     * Returns the constant name for a code through a plain switch, so 19 gives AUTHORIZECARD and
     * 45 gives SHOWMESSAGECENTER. The strings are written out, so renaming a constant does not
     * change what is returned.
     */
    public static String parseTransType(int intTransType) {
        return switch (intTransType) {
            case 1 -> "INIT";
            case 2 -> "GETVAR";
            case 3 -> "SETVAR";
            case 4 -> "SHOWDIALOG";
            case 5 -> "GETSIGNATURE";
            case 6 -> "SHOWMESSAGE";
            case 7 -> "CLEARMESSAGE";
            case 8 -> "RESET";
            case 9 -> "UPDATEIMAGE";
            case 10 -> "DOSIGNATURE";
            case 11 -> "DELETEIMAGE";
            case 12 -> "SHOWTHANKYOU";
            case 13 -> "REBOOT";
            case 14 -> "GETPINBLOCK";
            case 15 -> "INPUTACCOUNT";
            case 16 -> "RESETMSR";
            case 17 -> "INPUTTEXT";
            case 18 -> "CHECKFILE";
            case 19 -> "AUTHORIZECARD";
            case 20 -> "COMPLETEONLINEEMV";
            case 21 -> "REMOVECARD";
            case 22 -> "GETEMVTLVDATA";
            case 23 -> "SETEMVTLVDATA";
            case 24 -> "INPUTACCOUNTWITHEMV";
            case 25 -> "COMPLETECONTACTLESSEMV";
            case 26 -> "SETSAFPARAMETERS";
            case 27 -> "SHOWTEXTBOX";
            case 28 -> "REPRINT";
            case 29 -> "PRINTER";
            case 30 -> "SHOWITEM";
            case 31 -> "CARDINSERTDETECTION";
            case 33 -> "CAMERASCAN";
            case 45 -> "SHOWMESSAGECENTER";
            // Any code not listed, such as 0, 32 or a negative number, gives UNKNOWN rather than
            // null or an exception.
            default -> "UNKNOWN";
        };
    }

    /**
     * Names as strings for only some of the commands, each equal to its own text. SHOWDIALOGFORM
     * and UPDATERESOURCE have no int code above, so parseTransType never returns them.
     */
    public static class InString {
        public static final String AUTHORIZECARD = "AUTHORIZECARD";
        public static final String CAMERASCAN = "CAMERASCAN";
        public static final String CLEARMESSAGE = "CLEARMESSAGE";
        public static final String COMPLETEONLINEEMV = "COMPLETEONLINEEMV";
        public static final String DOSIGNATURE = "DOSIGNATURE";
        public static final String GETPINBLOCK = "GETPINBLOCK";
        public static final String GETSIGNATURE = "GETSIGNATURE";
        public static final String INPUTACCOUNTWITHEMV = "INPUTACCOUNTWITHEMV";
        public static final String INPUTTEXT = "INPUTTEXT";
        public static final String REBOOT = "REBOOT";
        public static final String REMOVECARD = "REMOVECARD";
        public static final String RESET = "RESET";
        public static final String SHOWDIALOG = "SHOWDIALOG";
        public static final String SHOWDIALOGFORM = "SHOWDIALOGFORM";
        public static final String SHOWITEM = "SHOWITEM";
        public static final String SHOWMESSAGE = "SHOWMESSAGE";
        public static final String SHOWMESSAGECENTER = "SHOWMESSAGECENTER";
        public static final String SHOWTEXTBOX = "SHOWTEXTBOX";
        public static final String SHOWTHANKYOU = "SHOWTHANKYOU";
        public static final String UPDATERESOURCE = "UPDATERESOURCE";
    }
}
