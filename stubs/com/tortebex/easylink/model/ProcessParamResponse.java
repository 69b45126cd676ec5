// Stand-in for the EasyLink SDK (a device SDK not served by any registry): the answer to a set-parameter report.
package com.tortebex.easylink.model;

/** The answer to a set-parameter report. */
public class ProcessParamResponse {
    private String configTlv = "";

    public String getConfigTlv() {
        return configTlv;
    }

    public void setConfigTlv(String configTlv) {
        this.configTlv = configTlv;
    }
}
