// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): reads the terminal's identity; with no terminal connected it ends in ERROR.
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;

/** Opens the session with the terminal and reads its identity. */
public class Init extends FullIntegrationBase {
    public static InitResponse init(Context context, CommSetting commSetting) {
        return finish(new InitResponse(), null);
    }

    /** The terminal's identity. */
    public static class InitResponse extends Response {
        private String sn = "";
        private String osVersion = "";
        private String appVersion = "";
        private String appName = "";

        public String getSn() {
            return sn;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getAppName() {
            return appName;
        }
    }
}
