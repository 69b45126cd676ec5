// Stand-in for the EasyLink SDK (a device SDK not served by any registry): which Mifare value operation to run.
package com.tortebex.easylink.model.picc;

/** Which Mifare value operation to run; each constant carries its code on the link. The project's code names none. */
public enum EM1OperateType {
    ;

    private final byte operateType;

    EM1OperateType(byte operateType) {
        this.operateType = operateType;
    }

    public byte getOperateType() {
        return operateType;
    }
}
