// Stand-in for the EasyLink SDK (a device SDK not served by any registry): the commands sent back for a wait-command report.
package com.tortebex.easylink.model.report;

import java.util.ArrayList;

/** The commands sent back for a wait-command report. */
public class RunCmdListResponse {
    private ArrayList<BaseRunCmdModel> cmdList;

    public ArrayList<BaseRunCmdModel> getCmdList() {
        return cmdList;
    }

    public void setCmdList(ArrayList<BaseRunCmdModel> cmdList) {
        this.cmdList = cmdList;
    }
}
