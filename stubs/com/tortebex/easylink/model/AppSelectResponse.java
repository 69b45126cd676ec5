// Stand-in for the EasyLink SDK (a device SDK not served by any registry): the application chosen on an app-select report.
package com.tortebex.easylink.model;

import java.util.ArrayList;
import java.util.List;

/** The application chosen for an app-select report (sent as JSON). */
public class AppSelectResponse {
    private String status = "";
    private List<AppList> appList = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<AppList> getAppList() {
        return appList;
    }

    public void setAppList(List<AppList> appList) {
        this.appList = appList;
    }

    /** One chosen application, by index or label. */
    public static class AppList {
        private int appIndex;
        private String appLabel = "";

        public int getAppIndex() {
            return appIndex;
        }

        public void setAppIndex(int appIndex) {
            this.appIndex = appIndex;
        }

        public String getAppLabel() {
            return appLabel;
        }

        public void setAppLabel(String appLabel) {
            this.appLabel = appLabel;
        }
    }
}
