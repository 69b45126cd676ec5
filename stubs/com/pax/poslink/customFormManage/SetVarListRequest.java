// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): a setVarList request.
package com.pax.poslink.customFormManage;

/** What {@link SetVarList#setVarList} is asked to do. */
public class SetVarListRequest {
    private String varList = "";

    public String getVarList() {
        return varList;
    }

    public void setVarList(String varList) {
        this.varList = varList;
    }
}
