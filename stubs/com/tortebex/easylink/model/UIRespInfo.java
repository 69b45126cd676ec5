// Stand-in for the EasyLink SDK (a device SDK not served by any registry): what the user did on a page shown on the device.
package com.tortebex.easylink.model;

/** What the user did on a page shown on the device. */
public class UIRespInfo {
    private EUIActionType type;
    private byte[] actionData;

    public void setType(EUIActionType type) {
        this.type = type;
    }

    public void setActionData(byte[] actionData) {
        this.actionData = actionData;
    }

    public enum EUIActionType {
        UI_ACTION_MESSAGE, UI_ACTION_INPUT, UI_ACTION_MENU, UI_ACTION_PICC_LIGHT, UI_ACTION_SIGNATURE,
        UI_ACTION_COMMENT_STAR, UI_ACTION_RFU
    }
}
