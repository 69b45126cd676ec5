// Stand-in for the EasyLink SDK (a device SDK not served by any registry): the EMV application parameters the device reports.
package com.tortebex.easylink.model.report;

/** The EMV application parameters the device reports. */
public class EmvAidParam {

}
