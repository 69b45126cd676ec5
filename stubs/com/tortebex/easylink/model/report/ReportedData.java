// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a reported status with its parameters.
package com.tortebex.easylink.model.report;

/** A reported status with its parameters. */
public class ReportedData extends BaseReportedData {
    private Object paramBean;

    public Object getParamBean() {
        return paramBean;
    }

    public void setParamBean(Object paramBean) {
        this.paramBean = paramBean;
    }
}
