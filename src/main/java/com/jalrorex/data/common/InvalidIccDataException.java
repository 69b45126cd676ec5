/*
 * An unchecked exception that records which ICC data checks failed as four boolean flags. The
 * constructor sets the flags once, copies them into the message and exposes them through getters.
 */
package com.jalrorex.data.common;

/** Thrown if ICC data values are missing, invalid or encrypted. */
public final class InvalidIccDataException extends RuntimeException {
    /**
     * The flags are independent, so any combination, including none, may be true.
     */
    private final boolean ksnEmpty;
    private final boolean iccDataDoesNotExist;
    private final boolean iccDataLengthNotEven;
    private final boolean encryptionApplied;

    public InvalidIccDataException(
            boolean ksnEmpty,
            boolean iccDataDoesNotExist,
            boolean iccDataLengthNotEven,
            boolean encryptionApplied) {
        // The message lists the flags in a different order from the parameters: arguments (true,
        // false, false, true) give "ksnEmpty=true encryptionApplied=true iccDataDoesNotExist=false
        // iccDataLengthNotEven=false".
        super("ICC data is invalid. ksnEmpty=" + ksnEmpty + " encryptionApplied=" + encryptionApplied + " iccDataDoesNotExist=" + iccDataDoesNotExist + " iccDataLengthNotEven=" + iccDataLengthNotEven);
        this.ksnEmpty = ksnEmpty;
        this.iccDataDoesNotExist = iccDataDoesNotExist;
        this.iccDataLengthNotEven = iccDataLengthNotEven;
        this.encryptionApplied = encryptionApplied;
    }

    public final boolean getEncryptionApplied() {
        return this.encryptionApplied;
    }

    public final boolean getIccDataDoesNotExist() {
        return this.iccDataDoesNotExist;
    }

    public final boolean getIccDataLengthNotEven() {
        return this.iccDataLengthNotEven;
    }

    public final boolean getKsnEmpty() {
        return this.ksnEmpty;
    }
}
