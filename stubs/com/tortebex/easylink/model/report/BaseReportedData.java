// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a status the device reports while waiting for commands.
package com.tortebex.easylink.model.report;

import com.tortebex.easylink.model.TLVDataObject;
import java.util.ArrayList;

/** A status the device reports while waiting for commands. */
public class BaseReportedData {
    private String status = "";
    private ArrayList<TLVDataObject> configTlvList;
    private ArrayList<TLVDataObject> emvTlvList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<TLVDataObject> getConfigTlvList() {
        return configTlvList;
    }

    public void setConfigTlvList(ArrayList<TLVDataObject> configTlvList) {
        this.configTlvList = configTlvList;
    }

    public ArrayList<TLVDataObject> getEmvTlvList() {
        return emvTlvList;
    }

    public void setEmvTlvList(ArrayList<TLVDataObject> emvTlvList) {
        this.emvTlvList = emvTlvList;
    }
}
