// Stand-in for the EasyLink SDK (a device SDK not served by any registry): the kinds of data held by the device.
package com.tortebex.easylink.model;

/** The kinds of data a device holds, and its link protocols. */
public final class DataModel {
    private DataModel() {
    }

    public enum DataType {
        CONFIGURATION_DATA, TRANSACTION_DATA
    }

    public enum ProtocolType {
        DEFAULT
    }
}
