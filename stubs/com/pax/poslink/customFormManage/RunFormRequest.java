// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): a runForm request.
package com.pax.poslink.customFormManage;

/** What {@link RunForm#runForm} is asked to do. */
public class RunFormRequest {
}
