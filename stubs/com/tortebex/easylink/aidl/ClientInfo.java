// Stand-in for the EasyLink SDK (a device SDK not served by any registry): who is calling the EasyLink service (its obfuscated AIDL type).
package com.tortebex.easylink.aidl;

/** Who calls the EasyLink service: {@link #a} sets the package, {@link #b} the application name. */
public class ClientInfo {
    private String packageName = "";
    private String appName = "";

    public void a(String packageName) {
        this.packageName = packageName;
    }

    public void b(String appName) {
        this.appName = appName;
    }
}
