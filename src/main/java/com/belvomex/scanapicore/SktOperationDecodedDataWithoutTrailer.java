/*
 * Writes the profile's original decoded data, with trailing non-printable characters cut off, as a
 * string result.
 */
package com.belvomex.scanapicore;

import com.belvomex.scanapi.SktScanErrors;

class SktOperationDecodedDataWithoutTrailer extends SktOperation {

    public SktOperationDecodedDataWithoutTrailer(SktDataEditingProfile dataEditing) {
        super(dataEditing);
    }

    @Override
    public boolean checkIfParametersAreCorrect() {
        return  (_operationsList.GetCount() == getParameterCount());
    }

    @Override
    public long run(SktOperationResult[] result) {
        long error = SktScanErrors.ESKT_NOERROR;
        String data = _dataEditing.getOriginalDecodedData();
        char[] charResult = data.toCharArray();
        // Scans backward to the last character in 0x20..127 inclusive; the loop stops at index 0
        // without testing it, so the first character is always kept. Example: "ABC\r\n" stops at
        // index 2, giving "ABC". An empty string leaves index at -1, which gives an empty result.
        int index = charResult.length - 1;
        while (index > 0)
        {
            if ((charResult[index] >= 0x20) && (charResult[index] <= 127))
            {
                // char is a printable character
                break;
            }
            index--;
        }

        if ( SktScanErrors.SKTSUCCESS(error) && (result == null) )
        {
            error = -18L;
        }

        if ( SktScanErrors.SKTSUCCESS(error) )
        {
            result[0] = new SktOperationResult();
            return SktDebug.DBGSKT_EVAL(result[0].WriteResult(_dataEditing.getOriginalDecodedData().substring(0,
                    index+1)),
                    "result[0].WriteResult(_dataEditing.getOriginalDecodedData().substring(0,index))");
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
