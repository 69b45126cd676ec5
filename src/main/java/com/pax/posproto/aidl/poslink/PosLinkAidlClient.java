/*
 * AIDL client that picks the target service app when it is built, then wraps each outgoing message
 * in a JSON envelope and unwraps the "msg" field of each reply. Failures map to return codes:
 * checkInit gives -14 when no app could be chosen, and -16 is returned when JSON building or
 * parsing fails.
 */
package com.pax.posproto.aidl.poslink;

import android.os.Bundle;

import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.AidlCommBase;

import org.json.JSONException;

public abstract class PosLinkAidlClient extends AidlCommBase {
    private boolean initFailed;

    public PosLinkAidlClient(CommCfg config) {
        super(config);
        try {
            AIDLCfg aidlCfg = (AIDLCfg) config.getConnectCfg();
            // An empty package name from findPackage is still stored; only AppSelectionException
            // marks init as failed.
            String packageName = PosLinkAidlUtil.findPackage(config.getContext(), aidlCfg.getPackage(), allowMultiplePackages());
            aidlCfg.setPackage(packageName);
            // Pass the caller's package name to the service as "clientPackage"
            Bundle bundle = new Bundle();
            bundle.putString("clientPackage", config.getContext().getPackageName());
            aidlCfg.setExtras(bundle);
        } catch (AppSelectionException e) {
            e.printStackTrace();
            initFailed = true;
        }
    }


    @Override
    public int checkInit() {
        if (initFailed) return -14;
        return super.checkInit();
    }

    @Override
    public int beforeSend(CommRequest request) {
        try {
            String newData = PosLinkAidlUtil.buildRequestJson(comm.getCommCfg().getContext(), request.getData());
            request.setData(newData);
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
            return -16;
        }
        return super.beforeSend(request);
    }

    @Override
    public int afterRecv(CommResponse pResp) {
        // Set before super.afterRecv so the reply is read as a string, which parseMsg then reads
        // through getRecvString.
        pResp.setReadByString();
        int result = super.afterRecv(pResp);
        if (result < 0) {
            return result;
        }

        try {
            pResp.setRecvString(PosLinkAidlUtil.parseMsg(pResp.getRecvString()));
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
            return -16;
        }
        return result;
    }

    /**
     * Passed to findPackage in the constructor, and subclasses may override it to return true.
     * Because it runs during construction, an override sees its own class's fields not yet
     * initialized.
     */
    public boolean allowMultiplePackages() {
        return false;
    }
}
