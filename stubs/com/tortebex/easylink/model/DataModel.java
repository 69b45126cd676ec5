// Stand-in for the EasyLink SDK (a device SDK not served by any registry): the kinds of data held by the device.
package com.tortebex.easylink.model;

/** The kinds of data a device holds, and its link protocols. */
public final class DataModel {
    private DataModel() {
    }

    /** The kinds of data; a kind's code on the link is its position. */
    public enum DataType {
        CONFIGURATION_DATA, TRANSACTION_DATA;

        public int toValue() {
            return ordinal();
        }
    }

    /** The link protocols; a protocol's code on the link is its position. The project's code names none. */
    public enum ProtocolType {
        ;

        public int toValue() {
            return ordinal();
        }
    }
}
