/*
 * Lower-cases the string produced by its single child operation. checkIfParametersAreCorrect
 * should pass before run, since run reads the child's result as a string; run evaluates the child,
 * then builds a fresh result holding the lowered text.
 */
package com.belvomex.scanapicore;

import com.belvomex.scanapi.SktScanErrors;

class SktOperationMakeLowerCase extends SktOperation {
    public SktOperationMakeLowerCase(SktDataEditingProfile dep) {
        super(dep);
    }

    public boolean checkIfParametersAreCorrect() {
        // Exactly one child is accepted, as given by getParameterCount.
        if (this._operationsList.GetCount() != this.getParameterCount()) {
            return false;
        }
        SktList.Position pos1 = this._operationsList.GetHeadPosition();
        if (!pos1.IsValid()) {
            return false;
        }
        SktOperation param1 = (SktOperation)pos1.GetNext();
        return param1.canResultBeAString();
    }

    public long run(SktOperationResult[] result) {
        SktOperationResult[] resultParam1 = new SktOperationResult[1];
        long error = 0;
        SktList.Position pos = this._operationsList.GetHeadPosition();
        if (pos.IsValid()) {
            SktOperation operation = (SktOperation) pos.GetNext();
            // The child runs before result is checked for null, so it is evaluated even when run
            // then returns -18.
            long op = operation.run(resultParam1);
            error = SktDebug.DBGSKT_EVAL(op, "operation.run(ResultParam1)");
        }
        if (SktScanErrors.SKTSUCCESS(error)) {
            if (result == null) {
                return -18;
            }
            result[0] = new SktOperationResult();
        }
        if (SktScanErrors.SKTSUCCESS(error)) {
            // toLowerCase without a locale argument uses the platform default locale.
            String stringResult = resultParam1[0].getResultString().toLowerCase();
            error = SktDebug.DBGSKT_EVAL(result[0].WriteResult(stringResult), "result[0].WriteResult(stringResult)");
        }
        return error;
    }

    public long getParameterCount() {
        return 1;
    }

    public int getResultType() {
        return 1;
    }
}
