// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): a setVarList request.
package com.pax.poslink.customFormManage;

/** What {@link SetVarList#setVarList} is asked to do. */
public class SetVarListRequest {
}
