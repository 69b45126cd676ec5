// Stand-in for the PAX GL comm library (a device SDK not served by any registry): a link error.
package com.pax.gl.commhelper.exception;

/** A link could not connect, send or receive; {@link #getExceptionCode()} tells which. */
public class CommException extends Exception {
    /** The link could not be opened. */
    public static final int ERR_CONNECT = 1;

    private final int exceptionCode;

    public CommException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    /** The same code as {@link #getExceptionCode()}. */
    public int getErrCode() {
        return exceptionCode;
    }

    public String getErrMsg() {
        return getMessage();
    }
}
