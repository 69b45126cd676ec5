// Stand-in for the EasyLink SDK (a device SDK not served by any registry): answers the device's questions during a transaction.
package com.tortebex.easylink.listener;

import com.tortebex.easylink.model.AppSelectResponse;
import com.tortebex.easylink.model.CommonResponse;
import com.tortebex.easylink.model.TLVDataObject;
import com.tortebex.easylink.model.report.BaseReportedData;
import com.tortebex.easylink.model.report.BaseRunCmdModel;

import java.util.ArrayList;
import java.util.List;

/** Answers what the device reports or asks during a transaction. */
public interface IReportStatusListener {
    CommonResponse onEnterPin(String prompts, int pinLength, String pinStatus);

    void onReadCard(String prompts, int detectType, int status);

    void onReportSearchMode(String prompts, int searchMode);

    ArrayList<BaseRunCmdModel> onRunCmd(ArrayList<? extends BaseReportedData> reportedData, int timeout);

    AppSelectResponse onSelectApp(String prompts, int timeout, List<String> appLabels, List<String> aids)
            throws InterruptedException;

    AppSelectResponse onSelectApp(String prompts, int timeout, List<Object> appRequests);

    ArrayList<TLVDataObject> onSetParamToPinPad(String prompts, ArrayList<TLVDataObject> configTlvs,
                                                ArrayList<TLVDataObject> emvTlvs, int timeout);
}
