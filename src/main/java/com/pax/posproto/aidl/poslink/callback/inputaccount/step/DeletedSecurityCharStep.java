/*
 * Turns a device report that a security-code character was deleted into an
 * onDeletedSecurityCharacter call on the EnterSecurityCallback given at construction.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.ProtoCallback2;
import com.pax.posproto.aidl.poslink.callback.inputaccount.EnterSecurityCallback;
import com.pax.posproto.aidl.poslink.callback.step.CallbackStep;

public class DeletedSecurityCharStep implements CallbackStep {

    private final EnterSecurityCallback securityCallback;

    public DeletedSecurityCharStep(EnterSecurityCallback securityCallback) {
        this.securityCallback = securityCallback;
    }

    @Override
    public void handle(String response, ProtoCallback2 callback) {
        // The response and the callback argument are not read, and with a null securityCallback
        // the event is dropped with nothing logged.
        if (securityCallback != null) {
            CommLog.v("onDeletedSecurityCharacter");
            securityCallback.onDeletedSecurityCharacter();
        }
    }
}
