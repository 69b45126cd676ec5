// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): a runForm request.
package com.pax.poslink.customFormManage;

/** What {@link RunForm#runForm} is asked to do. */
public class RunFormRequest {
    private String formName = "";
    private String timeOut = "";

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }
}
