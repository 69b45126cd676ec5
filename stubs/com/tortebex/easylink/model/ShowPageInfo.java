// Stand-in for the EasyLink SDK (a device SDK not served by any registry): one widget of a page shown on the device.
package com.tortebex.easylink.model;

/** One widget of a page shown on the device. */
public class ShowPageInfo {
    private String widgetName = "";
    private String text = "";

    public String getWidgetName() {
        return widgetName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
