/*
 * Translates internal error constants into numeric response codes through a static table. Each
 * constant takes its int value from an Android framework resource ID and is used only as a
 * distinct map key. initSmartLandingResponseTable must run first to build the table;
 * getResponseCode then looks codes up and setResponseCode adds or replaces entries. The table is
 * one plain HashMap shared by all callers with no locking.
 */
package com.tortebex.easylink.model;

import java.util.HashMap;

public class SmartLandingResponseCode {

    /**
     * These constants and those declared below the init method serve only as map keys; their
     * values must stay distinct, because a repeated value would let a later put replace an earlier
     * mapping.
     */
    public static final int DEVICE_CONFIG_ERR = android.R.dimen.thumbnail_width;
    public static final int DEVICE_OPEN_ERR = android.R.dimen.thumbnail_height;

    public static final int DOWNLOAD_ERR = android.R.drawable.alert_light_frame;
    public static final int DOWNLOAD_MD5_ERR = android.R.drawable.arrow_down_float;

    public static final int DB_OPE_ERR = android.R.attr.icon;
    public static final int DB_SAVE_TASK_ERR = android.R.attr.label;

    public static final int COMM_CONNECT_ERR = android.R.style.Theme_Black;
    public static final int COMM_CREATE_SOCKET_ERR = android.R.style.Theme_NoTitleBar;
    public static final int COMM_DNS_ERROR = android.R.style.Animation_Dialog;
    public static final int COMM_NEW_SSL_CTX_ERR = android.R.style.Theme;
    public static final int COMM_NO_CERT = android.R.style.Animation_Activity;
    public static final int COMM_PARAM_ERR = android.R.color.primary_text_dark;
    public static final int COMM_RECV_ERR = android.R.style.Animation_Toast;
    public static final int COMM_SEND_ERR = android.R.style.Animation_Translucent;
    public static final int COMM_SET_SOCKET_OPT_ERR = android.R.style.Theme_NoTitleBar_Fullscreen;


    /**
     * Stays null until initSmartLandingResponseTable runs; calling that method again discards any
     * entries added through setResponseCode.
     */
    private static HashMap<Integer, Integer> responseCodes = null;

    public SmartLandingResponseCode() {
    }

    /**
     * Unboxes the mapped Integer, so it throws NullPointerException both before the table is built
     * and for an error code with no entry. Example: after init, getResponseCode(DB_OPE_ERR)
     * returns 1602.
     */
    public static int getResponseCode(int errorCode) {
        return responseCodes.get(errorCode);
    }

    /**
     * Adds a mapping or replaces an existing one; the table must already exist, otherwise
     * responseCodes is null and the put throws NullPointerException.
     */
    public static void setResponseCode(int originalCode, int responseCode) {
        responseCodes.put(originalCode, responseCode);
    }

    /**
     * Builds a fresh table of 23 entries, giving each error constant one code from 1601 to 1623,
     * each code used once.
     */
    public static void initSmartLandingResponseTable() {
        responseCodes = new HashMap<Integer, Integer>();

        responseCodes.put(DB_SAVE_TASK_ERR, 1601);
        responseCodes.put(DB_OPE_ERR, 1602);

        responseCodes.put(COMM_NO_CERT, 1603);
        responseCodes.put(COMM_DNS_ERROR, 1604);
        responseCodes.put(COMM_SEND_ERR, 1605);
        responseCodes.put(COMM_RECV_ERR, 1606);
        responseCodes.put(COMM_NEW_SSL_CTX_ERR, 1607);
        responseCodes.put(COMM_CREATE_SOCKET_ERR, 1608);
        responseCodes.put(COMM_SET_SOCKET_OPT_ERR, 1609);
        responseCodes.put(COMM_CONNECT_ERR, 1610);

        // These constants are declared further down, but as static finals they are assigned during
        // class initialization, before any static method of the class can run.
        responseCodes.put(UNPACK_FORMAT, 1613);
        responseCodes.put(UNPACK_LRC, 1614);
        // The numbering does not follow declaration order: the PACK constants take 1611 and 1612
        // while the UNPACK constants above take 1613 and 1614.
        responseCodes.put(PACK_PARAM_ERR, 1611);
        responseCodes.put(PACK_TYPE_NOT_SUPPORT, 1612);

        responseCodes.put(DEVICE_OPEN_ERR, 1615);
        responseCodes.put(DEVICE_CONFIG_ERR, 1616);
        responseCodes.put(COMM_PARAM_ERR, 1617);
        responseCodes.put(NOT_SUPPORT_RKI_COM, 1618);

        responseCodes.put(EVN_CHECK_ERR, 1619);
        responseCodes.put(EVN_CLEAR_TASK_ERR, 1620);
        responseCodes.put(SERVER_ERR, 1621);
        responseCodes.put(DOWNLOAD_ERR, 1622);
        responseCodes.put(DOWNLOAD_MD5_ERR, 1623);
    }


    public static final int UNPACK_FORMAT = android.R.string.cut;
    public static final int UNPACK_LRC = android.R.string.defaultVoiceMailAlphaTag;

    public static final int PACK_PARAM_ERR = android.R.string.copy;
    public static final int PACK_TYPE_NOT_SUPPORT = android.R.string.copyUrl;

    public static final int NOT_SUPPORT_RKI_COM = android.R.color.primary_text_dark_nodisable;

    public static final int EVN_CHECK_ERR = android.R.color.primary_text_light;
    public static final int EVN_CLEAR_TASK_ERR = android.R.color.primary_text_light_nodisable;

    public static final int SERVER_ERR = android.R.array.imProtocols;

}
