// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a command to run on the device.
package com.tortebex.easylink.model.report;

/** A command to run on the device. */
public class BaseRunCmdModel {
    private String cmd = "";

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
