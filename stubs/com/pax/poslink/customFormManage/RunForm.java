// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): shows a custom form on the terminal; with no terminal connected it ends in ERROR.
package com.pax.poslink.customFormManage;

import android.content.Context;

import com.pax.poslink.CommSetting;

/** Shows a custom form on the terminal. No terminal is connected here, so the call ends in ERROR. */
public final class RunForm {
    private RunForm() {
    }

    public static RunFormResponse runForm(Context context, RunFormRequest request, CommSetting commSetting) {
        return RunFormResponse.noTerminal();
    }
}
