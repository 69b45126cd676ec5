/*
 * Checks for an app update and, when one arrives with a checksum, hands download, verification and
 * install to the IDownloadService. checkVerifyAndUpdate runs a CheckPAAppUpdateTask with this
 * service and a callback. The callback opens a processing dialog at start, acts on the task's
 * result and closes the dialog on completion. parseUpdateInfo turns the JSON update description
 * into a PAUpdateInfo, which PAUpdateService uses after fetching it.
 */
package com.jalrorex.services;

import android.text.TextUtils;

import com.jalrorex.R;
import com.jalrorex.domain.util.VersionUtil;
import com.jalrorex.interfaces.IDownloadService;
import com.jalrorex.interfaces.IPAUpdateService;
import com.jalrorex.interfaces.IUICoreActivity;
import com.jalrorex.models.PAUpdateInfo;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;
import com.jalrorex.tasks.update.CheckPAAppUpdateTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PAUpdateServiceAbstract implements IPAUpdateService {
    private static String TAG = "PAUpdateServiceAbstract";

    protected IUICoreActivity mCoreActivity;
    protected IDownloadService mDownloadService;

    public PAUpdateServiceAbstract(IUICoreActivity coreActivity, IDownloadService downloadService) {
        mCoreActivity = coreActivity;
        mDownloadService = downloadService;
    }

    @Override
    public void checkVerifyAndUpdate(final String downloadUrl, final String fileName, final String appName) {
        final CheckPAAppUpdateTask task = new CheckPAAppUpdateTask(this,
                new TaskCallBackWithResponse() {
                    @Override
                    public void taskStart() {
                        mCoreActivity.showProcessingDialog(mCoreActivity.getString(R.string.getting_pa_app_update));
                    }

                    @Override
                    public void handleResponse(final Object result) {
                        // A null result shows only the failure message and nothing is downloaded.
                        if (result != null) {
                            final PAUpdateInfo paInfo = (PAUpdateInfo) result;
                            // Without a checksum nothing is downloaded, since the checksum is what
                            // the downloaded file is verified against.
                            if (!TextUtils.isEmpty(paInfo.getChecksum())) {
                                // The URL and file name come from the caller; only the checksum
                                // comes from the fetched info.
                                final String filePath = mDownloadService.getDefaultFileDownloadPath();
                                mDownloadService.downloadVerifyChecksumAndInstallApp(downloadUrl, filePath, fileName, appName, paInfo.getChecksum());
                            } else {
                                mCoreActivity.showSnackBarMessageShort(R.string.update_info_not_available);
                            }
                        } else {
                            mCoreActivity.showSnackBarMessageShort(R.string.getting_pa_info_failed);
                        }
                    }

                    @Override
                    public void taskComplete() {
                        mCoreActivity.dismissProcessingDialog();

                    }
                });
        task.execute();
    }

    public PAUpdateInfo parseUpdateInfo(String response) {
        try {
            // Throws JSONException for anything that is not a JSON object, which lands in the
            // catch below, so the method returns null.
            JSONObject updateInfo = new JSONObject(response );
            // isNull is true for a missing key as well as for a JSON null, so absent text fields
            // become empty strings.
            String appName              = updateInfo.isNull("name") ? "" : updateInfo.getString("name");
            String appDetails           = updateInfo.isNull("details") ? "" : updateInfo.getString("details");
            String appVersion           =  updateInfo.isNull("latest_version") ? "" : VersionUtil.parseAppVersion(updateInfo.getString("latest_version"));
            int appVersionCode      =  0;

            // A separate try means a version_code that is not an int leaves 0 while the other
            // fields still parse.
            try {
                appVersionCode = updateInfo.isNull("version_code") ? 0 : updateInfo.getInt("version_code");
            } catch (Exception e){
                e.toString();
            }

            String appChecksum = updateInfo.isNull("check_sum") ? "" : updateInfo.getString("check_sum");

            return new PAUpdateInfo(appName, appDetails, appVersion, appVersionCode, appChecksum);
        } catch (JSONException e) {
            e.toString();
        }

        return null;
    }

}
