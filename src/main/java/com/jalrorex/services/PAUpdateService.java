/*
 * Fetches the app's update description over HTTP and turns it into a PAUpdateInfo. It sends a GET
 * to the URL supplied by AppUpdateManager, which is resolved from Koin when the service is built.
 * The reply is parsed with the inherited parseUpdateInfo, and the checking flow itself comes from
 * PAUpdateServiceAbstract.
 */
package com.jalrorex.services;

import androidx.annotation.Nullable;

import com.jalrorex.api.HttpHelper2;
import com.jalrorex.api.Validator;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.appupdate.AppUpdateManager;
import com.jalrorex.domain.common.Verb;
import com.jalrorex.interfaces.IDownloadService;
import com.jalrorex.interfaces.IPAUpdateService;
import com.jalrorex.interfaces.IUICoreActivity;
import com.jalrorex.models.PAUpdateInfo;

import org.koin.java.KoinJavaComponent;

public class PAUpdateService extends PAUpdateServiceAbstract implements IPAUpdateService {
    private static String TAG = "PAUpdateService";

    private final AppUpdateManager appUpdateManager = KoinJavaComponent.get(AppUpdateManager.class);

    public PAUpdateService(IUICoreActivity coreActivity, IDownloadService downloadService) {
        super(coreActivity, downloadService);
    }

    @Nullable
    @Override
    public PAUpdateInfo getPAAppUpdateInfo() {
        PAUpdateInfo paUpdateInfo = null;
        try {
            final HttpHelper2 httpHelper = new HttpHelper2();
            final String result = httpHelper.send(appUpdateManager.appCheckVersionUrl(), Verb.Get, null, false);
            // A reply that is not JSON leaves the result null, as does any exception, which is
            // logged.
            if (Validator.isJson(result)) {
                paUpdateInfo = parseUpdateInfo(result);
            }
        } catch (Exception e) {
            NABLog.e(TAG, "getPAInstallerUpdateInfo error ", e);
        }
        return paUpdateInfo;
    }
}
