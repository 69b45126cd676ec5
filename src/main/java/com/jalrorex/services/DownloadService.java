/*
 * Downloads an app package, checks it against a checksum and launches the system installer for it.
 * downloadVerifyChecksumAndInstallApp chains a ChecksumAction and an AppInstallAction and wraps
 * the chain in a DownloadCallback. It then starts a DownloadFileTask, whose callback drives a
 * progress dialog on the shared activity. From Android N on, the methods use the app's private
 * downloads folder and a FileProvider content URI; before N they use the shared Download folder
 * and a plain file URI.
 */
package com.jalrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.jalrorex.R;
import com.jalrorex.actions.AppInstallAction;
import com.jalrorex.actions.ChainAction;
import com.jalrorex.actions.ChecksumAction;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.security.SecurityService;
import com.jalrorex.interfaces.IAction;
import com.jalrorex.interfaces.IDownloadService;
import com.jalrorex.interfaces.IUICoreActivity;
import com.jalrorex.tasks.download.DownloadFileTask;
import com.jalrorex.tasks.interfaces.TaskCallbackWithProgress;

import java.io.File;

import org.koin.java.KoinJavaComponent;

public class DownloadService implements IDownloadService {
    private static final String TAG = "DownloadService";
    /**
     * The trailing separator matters because the pre-N install branch joins filePath and fileName
     * by plain string concatenation.
     */
    private static final String DEFAULT_DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/Download/";

    private IUICoreActivity activity;

    public DownloadService(IUICoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void downloadVerifyChecksumAndInstallApp(String downloadUrl, String filePath, String fileName, String appName, String checksum) {
        NABLog.d(TAG, "downloadVerifyChecksumAndInstallApp " + downloadUrl + " filePath " + filePath + " fileName " + fileName + " appName " + appName + " checksum " + checksum);
        // checksum
        File possibleFile = new File(filePath, fileName);
        // Built before the download starts, so it holds only the target path; SecurityService is
        // resolved from Koin.
        ChecksumAction checksumAction = new ChecksumAction(checksum, possibleFile, KoinJavaComponent.get(SecurityService.class));

        // start install
        AppInstallAction appInstallAction = new AppInstallAction(activity, this, filePath, fileName);

        // chain actions
        ChainAction chainAction = new ChainAction(checksumAction, appInstallAction, true);
        // create callback
        DownloadCallback downloadCallback = new DownloadCallback(chainAction, appName);
        // run task
        DownloadFileTask task = new DownloadFileTask(downloadUrl, filePath, fileName, downloadCallback);
        // Checking and installing happen later, from DownloadCallback.handleResponse, not inside
        // this method.
        task.execute();
    }

    @Override
    public String getDefaultFileDownloadPath() {
        String filePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N on, the file sits in the app's private files directory, which the installer
            // reaches only through the content URI built in startInstallingApp.
            File file = new File(activity.getContext().getFilesDir(), "downloads");
            filePath = file.getAbsolutePath();
        } else {
            filePath = DEFAULT_DOWNLOAD_DIR;
        }
        return filePath;
    }

    @Override
    public void startInstallingApp(String filePath, String fileName) {
        NABLog.d(TAG, "startInstallingApp  filePath " + filePath + filePath + " fileName " + fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            try {
                final Context context = activity.getApplicationContext();
                final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // The authority is read from manifest meta-data; if it is absent, the method
                // returns without showing an installer or logging anything.
                final String fileProviderAuthority = info.metaData.getString("payanywhere.FILE_PROVIDER_AUTHORITY");
                if(fileProviderAuthority == null) {
                    return;
                }

                final File file = new File(filePath, fileName);
                final Uri uri = FileProvider.getUriForFile(context, fileProviderAuthority, file);

                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read-grant flag lets the installer open the content URI, and setFlags
                // replaces any flags already on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent,"Update"));
            } catch (PackageManager.NameNotFoundException e) {
                NABLog.e(TAG, "startInstallingApp", e);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath + fileName)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Inner class, so it reads the enclosing service's activity for its dialogs and strings.
     */
    class DownloadCallback implements TaskCallbackWithProgress {
        public IAction action;
        private String appName;

        public DownloadCallback(IAction action, String appName) {
            this.action = action;
            this.appName = appName;
        }

        @Override
        public void taskStart() {
            activity.showProcessingDialog(activity.getString(R.string.downloading_s, appName));
        }

        @Override
        public void taskProgressUpdate(final Integer value) {
            String progressText;
            // At 95 the text switches to the finishing string: 94 shows the downloading text with
            // "94", while 95 and above show finishing.
            if (value >= 95) {
                progressText = activity.getString(R.string.finishing);
            } else {
                progressText = activity.getString(R.string.downloading_s_s, appName, "" + value);
            }
            activity.showProcessingDialog(progressText);
        }

        @Override
        public void taskComplete() {
            activity.dismissProcessingDialog();
        }

        @Override
        public void handleResponse(Object data) {
            // With no action the downloaded result is dropped; otherwise it is stored on the
            // action before perform runs the chain.
            if (action != null) {
                action.setData(data);
                action.perform();
            }
        }
    }
}
