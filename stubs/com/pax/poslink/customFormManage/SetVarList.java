// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): sets the variables a custom form shows; with no terminal connected it ends in ERROR.
package com.pax.poslink.customFormManage;

import android.content.Context;

import com.pax.poslink.CommSetting;

/** Sets the variables a custom form shows. No terminal is connected here, so the call ends in ERROR. */
public final class SetVarList {
    private SetVarList() {
    }

    public static SetVarListResponse setVarList(Context context, SetVarListRequest request, CommSetting commSetting) {
        return SetVarListResponse.noTerminal();
    }
}
