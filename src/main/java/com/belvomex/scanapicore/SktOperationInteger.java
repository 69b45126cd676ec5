/*
 * Turns a numeric token into a literal operation: it keeps the token text as its string, parses
 * the leading number, and reports both forms when run, with result type 3.
 */
package com.belvomex.scanapicore;

class SktOperationInteger extends SktOperationString {
    private Integer value;

    public SktOperationInteger(SktDataEditingProfile profile, SktParsingString token) {
        super(profile, token);
        StringBuffer sb = new StringBuffer();
        char[] str = token.getString();
        // collect the leading digits and minus signs of the token
        for (int i = 0; i < token.getLength(); ++i) {
            char c = str[i];
            if ((c >= '0' && c <= '9') || c == '-') {
                sb.append(c);
            } else {
                break;
            }
        }
        // Only the prefix is parsed, e.g. "-12px" gives -12; a token with no leading digit, such
        // as "px", leaves the buffer empty and Integer.valueOf throws NumberFormatException.
        this.value = Integer.valueOf(sb.toString());
    }

    public long run(SktOperationResult[] result) {
        long errorResult;
        if (result == null) {
            return -18;
        }
        result[0] = new SktOperationResult();
        long weResult = result[0].WriteResult(this._string);
        errorResult = SktDebug.DBGSKT_EVAL(weResult, "result[0].WriteResult(_string)");
        // The full token text is written first, then the parsed number is set on the same result,
        // so callers can read either form.
        result[0].setResult(this.value);
        return  errorResult;
    }

    public boolean checkIfParametersAreCorrect() {
        return true;
    }

    public int getResultType() {
        return 3;
    }
}
