// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): makes terminal links.
package com.pax.poslink.poslink;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;

/** Makes links to the terminal. */
public final class POSLinkCreator {
    private POSLinkCreator() {
    }

    public static PosLink createPoslink(Context context) {
        return new PosLink();
    }
}
