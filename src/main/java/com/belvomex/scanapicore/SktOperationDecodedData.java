/*
 * Writes the profile's original decoded data, unchanged, as a string result; parameters are valid
 * only when the sub-operation list length equals getParameterCount().
 */
package com.belvomex.scanapicore;

class SktOperationDecodedData extends SktOperation {

    public SktOperationDecodedData(SktDataEditingProfile dataEditing) {
        super(dataEditing);
    }

    @Override
    public boolean checkIfParametersAreCorrect() {
        return  (_operationsList.GetCount() == getParameterCount());
    }

    @Override
    public long run(SktOperationResult[] result) {
        if (result == null)
        {
            return -18L;
        }

        // A new result object is stored in slot 0, so the caller's array needs at least one
        // element.
        result[0] = new SktOperationResult();
        return SktDebug.DBGSKT_EVAL(result[0].WriteResult(_dataEditing.getOriginalDecodedData()),
                "result[0].WriteResult(_dataEditing.getOriginalDecodedData())");
    }

    @Override
    public int getResultType() {
        return 1;
    }
}
