// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): lays out the PIN pad's keys.
package com.pax.poslink.bridge;

import android.view.View;

import com.pax.poslink.peripheries.PedManager;

import java.util.List;
import java.util.Map;

/** Lays out the keys of the PIN pad shown on screen. */
public interface KeyboardLayoutApi {
    void setCustomLayout(boolean tableLayout, Map<PedManager.KeyCode, View> keyCodeViewMap);

    void setCustomLayout(boolean tableLayout, List<PedManager.PedKeyInfo> pedKeyInfoList);
}
