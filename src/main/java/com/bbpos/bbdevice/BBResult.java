/*
 * Holds the outcome of a device operation: validity and success flags, a result string, an error
 * message and an error status. A new or reset instance is invalid, with empty strings and UNKNOWN
 * status. The set method and the four-argument constructor mark it valid, and copyFrom and the
 * copy constructor take all fields from another instance.
 */
package com.bbpos.bbdevice;

class BBResult {

    BBResult() {
        reset();
    }

    /**
     * Unlike copyFrom, this copies a null errorStatus as null rather than turning it into UNKNOWN.
     */
    BBResult(BBResult bbresult) {
        valid = bbresult.valid;
        success = bbresult.success;
        result = bbresult.result;
        errorMessage = bbresult.errorMessage;
        errorStatus = bbresult.errorStatus;
    }

    void copyFrom(BBResult bbresult) {
        valid = bbresult.valid;
        success = bbresult.success;
        result = bbresult.result;
        errorMessage = bbresult.errorMessage;
        // A null status from the source becomes UNKNOWN, so this instance's errorStatus is not
        // left null.
        if (bbresult.errorStatus == null)
            errorStatus = BBDeviceController.Error.UNKNOWN;
        else
            errorStatus = bbresult.errorStatus;
    }

    void set(boolean flag, String s, String s1, BBDeviceController.Error error) {
        valid = true;
        success = flag;
        result = s;
        errorMessage = s1;
        if (error == null)
            errorStatus = BBDeviceController.Error.UNKNOWN;
        else
            errorStatus = error;
    }

    boolean isSuccess() {
        return success;
    }

    void reset() {
        valid = false;
        success = false;
        // Empty strings rather than null, so getResult on an invalid or reset instance returns "".
        result = "";
        errorMessage = "";
        errorStatus = BBDeviceController.Error.UNKNOWN;
    }

    @Override
    public String toString() {
        return (new StringBuilder("BB_Result{valid=")).append(valid).append("success=").append(success)
                .append(", result='").append(result).append("', errorMessage='").append(errorMessage)
                .append("', errorStatus=").append(errorStatus).append("}").toString();
    }

    BBResult(boolean flag, String s, String s1, BBDeviceController.Error error) {
        valid = true;
        success = flag;
        result = s;
        errorMessage = s1;
        if (error == null)
            errorStatus = BBDeviceController.Error.UNKNOWN;
        else
            errorStatus = error;
    }

    String getResult() {
        return result;
    }

    private BBDeviceController.Error errorStatus;
    private String errorMessage;
    private String result;
    private boolean success;
    private boolean valid;
}
