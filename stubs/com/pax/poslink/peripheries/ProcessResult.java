// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the result code of a peripheral call.
package com.pax.poslink.peripheries;

import java.util.HashMap;
import java.util.Map;

/** The result of a call to a terminal peripheral: a code ("000000" is success) and a message. */
public class ProcessResult {
    /** Success. */
    public static final String CODE_OK = "000000";
    /** The peripheral is not available on this device. */
    public static final String CODE_NOT_AVAILABLE = "201001";

    /** Messages of the printer's result codes: each code of POSLinkPrinter.ERROR_CODE_MSG_MAP with its status text. */
    public static final Map<String, String> CODE_MSG_MAP = new HashMap<>();

    static {
        for (Map.Entry<Integer, String> e : POSLinkPrinter.ERROR_CODE_MSG_MAP.entrySet()) {
            String message = POSLinkPrinter.STATU_CODE_MSG_MAP.get(e.getKey());
            if (message != null) {
                CODE_MSG_MAP.put(e.getValue(), message);
            }
        }
    }

    private final String code;
    private final String message;

    public ProcessResult(String code) {
        this(code, CODE_MSG_MAP.get(code));
    }

    public ProcessResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
