// Stand-in for the EasyLink SDK (a device SDK not served by any registry): the answer to a device report.
package com.tortebex.easylink.model;

/** The answer to a device report: its status, packet number and data (sent as JSON). */
public class ReportResponse<T> {
    private String currentStatus;
    private int currentNum;
    private T jsonData;

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
    }

    public void setJsonData(T jsonData) {
        this.jsonData = jsonData;
    }
}
