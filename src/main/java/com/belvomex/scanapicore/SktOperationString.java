/*
 * Holds a literal token's text and, when run, writes it unchanged into a new result of string type
 * 1.
 */
package com.belvomex.scanapicore;

class SktOperationString extends SktOperation {

    protected String _string;

    public SktOperationString(SktDataEditingProfile dep, SktParsingString token) {
        super(dep);
        // A null or empty token becomes an empty string.
        if ((token == null) || token.isEmpty()) {
            this._string = "";
            return;
        }
        this._string = String.valueOf(token.getString());
    }

    public long run(SktOperationResult[] result) {
        // This local holds the status code, not text; the field is reached through this.
        long _string;
        if (result == null) {
            return -18;
        }
        result[0] = new SktOperationResult();
        long weResult = result[0].WriteResult(this._string);
        _string = SktDebug.DBGSKT_EVAL(weResult, "result[0].WriteResult(_string)");
        return _string;
    }

    public boolean checkIfParametersAreCorrect() {
        return true;
    }

    public int getResultType() {
        return 1;
    }
}
