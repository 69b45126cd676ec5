package com.tortebex.easylink.Transmit;

/**
 * The type Comm result.
 */
public class CommResult {
    /**
     * data is null whenever these classes build a non-zero code.
     */
    private int code;
    private byte[] data;

    /**
     * Instantiates a new Comm result.
     *
     * @param code the code
     * @param data the data
     */
    public CommResult(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    /**
     * Sets code.
     *
     * @param code the code
     */
    public void setCode(int code) {
        // The code can be changed afterwards, as RkiClient does on an operation mismatch.
        this.code = code;
    }

    /**
     * Gets code.
     *
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * Get data byte [ ].
     *
     * @return the byte [ ]
     */
    public byte[] getData() {
        return data;
    }
}
