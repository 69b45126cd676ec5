/*
 * Extracts the part of a source string that lies between a start delimiter and an end delimiter,
 * each supplied by a child operation. checkIfParametersAreCorrect requires exactly three children,
 * all able to produce strings. run executes them in list order as source, start delimiter and end
 * delimiter. It then cuts the source at the positions indexOfMatch finds: the first start match
 * and the last end match.
 */
package com.belvomex.scanapicore;

import com.belvomex.scanapi.SktScanErrors;

class SktOperationExtract extends SktOperation {

    @Override
    public long getParameterCount() {
        return 3;
    }

    public SktOperationExtract(SktDataEditingProfile dataEditing) {
        super(dataEditing);
    }

    /**
     * Returns the start index of the last occurrence of target, or -1, by searching again in the
     * remainder after each match's start. Example: "a-b-c" with "-" finds 1, then 1 inside "b-c",
     * which becomes 3, then nothing in "c", so 3 is returned.
     */
    static int lastIndexOf(String source, String target) {
        int result = 0;
        int lastResult = -1;

        while (result >= 0)
        {
            result = source.substring(lastResult+1).indexOf(target);
            if (result >= 0)
            {
                lastResult = result + lastResult + 1;
            }
        }
        return lastResult;
    }

    /**
     * For the first match this returns the index just past the delimiter. For the last match it
     * returns the delimiter's start. Either way the delimiter itself is excluded from the cut, and
     * a missing delimiter becomes -2.
     */
    int indexOfMatch(String source, String match, boolean isFirst) {
        int index;

        if (isFirst)
        {
            index = source.indexOf(match);
            if (index >= 0)
            {
                index = index + match.length();
            }
        }
        else
        {
            index = lastIndexOf(source, match);
        }
        if (index < 0 )
        {
            return -2;
        }
        else
        {
            return index;
        }
    }

    @Override
    public boolean checkIfParametersAreCorrect() {

        if (_operationsList.GetCount() != getParameterCount()) return false;
        SktList.Position param = _operationsList.GetHeadPosition();
        if (!param.IsValid()) return false;
        if (!((SktOperation) param.GetNext()).canResultBeAString()) return false;
        if (!param.IsValid()) return false;
        if (!((SktOperation) param.GetNext()).canResultBeAString()) return false;
        if (!param.IsValid()) return false;
        return ((SktOperation) param.GetNext()).canResultBeAString();
    }

    @Override
    public long run(SktOperationResult[] result) {
        long error = SktScanErrors.ESKT_NOERROR;
        SktOperationResult[] resultParam1 = new SktOperationResult[1];
        SktOperationResult[] resultParam2 = new SktOperationResult[1];
        SktOperationResult[] resultParam3 = new SktOperationResult[1];
        int startStringIndex = 0, endStringIndex = 0;
        int stringLength;

        // Iterate through the List to run each operation
        SktList.Position param = _operationsList.GetHeadPosition();

        if (param.IsValid())
        {
            // Children run in list order, and the chain stops at the first failing one, whose
            // error is returned.
            error = SktDebug.DBGSKT_EVAL(((SktOperation) param.GetNext()).run(resultParam1), "operation.run(ResultParam1)");
        }

        if (SktScanErrors.SKTSUCCESS(error) && param.IsValid())
        {
            error = SktDebug.DBGSKT_EVAL(((SktOperation) param.GetNext()).run(resultParam2), "operation.run(ResultParam2)");
        }
        if (SktScanErrors.SKTSUCCESS(error) && param.IsValid())
        {
            error = SktDebug.DBGSKT_EVAL(((SktOperation) param.GetNext()).run(resultParam3), "operation.run(ResultParam3)");
        }

        if ( SktScanErrors.SKTSUCCESS(error))
        {
            stringLength = resultParam1[0].getResultString().length();
            // An empty source or delimiter yields error -43 instead of a result.
            if (resultParam1[0].getResultString().length() > 0 &&
                    resultParam2[0].getResultString().length() > 0 &&
                    resultParam3[0].getResultString().length() > 0)
            {
                // search start delimiter in source string
                startStringIndex = indexOfMatch(resultParam1[0].getResultString(), resultParam2[0].getResultString(), true);
                // A missing start delimiter starts the cut at the beginning of the source.
                if (startStringIndex < 0)
                    startStringIndex = 0;
                // search end delimiter in source string
                endStringIndex = indexOfMatch(resultParam1[0].getResultString(), resultParam3[0].getResultString(), false);
                // A missing end delimiter cuts through to the end of the source.
                if (endStringIndex < 0 )
                    endStringIndex = stringLength;
                //want to keep the expected behavior in case the last has been found before the first
                if (startStringIndex > endStringIndex )
                    startStringIndex = endStringIndex;
                // Example: source "[AB]CD]" with delimiters "[" and "]" gives start 1 and end 6,
                // so "AB]CD" is written. With "x]y[z", start 4 exceeds end 1 and is clamped to 1,
                // so the result is empty.
                StringBuilder stringResult = new StringBuilder(resultParam1[0].getResultString());
                result[0] = new SktOperationResult();
                return SktDebug.DBGSKT_EVAL(result[0].WriteResult(stringResult.toString().substring(startStringIndex,
                        endStringIndex)),
                        "result[0].WriteResult(stringResult.toString())");
            }
            else
            {
                error = -43L;
                return error;
            }
        }
        else
        {
            return error;
        }
    }


    @Override
    public int getResultType() {
        return 1;
    }
}
