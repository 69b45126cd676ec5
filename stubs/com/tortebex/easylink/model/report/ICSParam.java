// Stand-in for the EasyLink SDK (a device SDK not served by any registry): the terminal capability parameters the device reports.
package com.tortebex.easylink.model.report;

/** The terminal capability parameters the device reports. */
public class ICSParam {

}
