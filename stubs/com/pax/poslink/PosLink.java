// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): a link to the terminal; with none connected every exchange ends in ERROR.
package com.pax.poslink;

/**
 * A link to the terminal: set {@link #ManageRequest}, call {@link #ProcessTrans()}, read
 * {@link #ManageResponse}. No terminal is connected here, so every exchange ends in
 * {@link ProcessTransResult.ProcessTransResultCode#ERROR}.
 */
public class PosLink extends AbstractPosLink {
    public ManageRequest ManageRequest;
    public ManageResponse ManageResponse;
    private CommSetting commSetting;

    public PosLink() {
    }

    public void SetCommSetting(CommSetting setting) {
        this.commSetting = setting;
    }

    /**
     * Unlike the SDK, this never reaches a terminal, and ManageResponse is always null afterwards.
     */
    public ProcessTransResult ProcessTrans() {
        ManageResponse = null;
        return ProcessTransResult.noTerminal();
    }

    public void CancelTrans() {
    }
}
