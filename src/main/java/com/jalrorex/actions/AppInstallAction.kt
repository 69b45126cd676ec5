package com.jalrorex.actions

import com.jalrorex.core.log.NABLog
import com.jalrorex.interfaces.IAction
import com.jalrorex.interfaces.IDownloadService
import com.jalrorex.interfaces.IUICoreActivity

/**
 * Starts the installer on a downloaded app file ([filePath]/[fileName]) through the download
 * service, on the UI thread of the activity the download was started from.
 */
class AppInstallAction(
    private val activity: IUICoreActivity,
    private val downloadService: IDownloadService,
    private val filePath: String,
    private val fileName: String,
) : IAction {

    override fun perform(): Boolean {
        NABLog.d(tag, "perform $filePath $fileName")
        // The install is only posted to the UI thread. The true returned here comes before it runs
        // and says nothing about whether the install worked.
        activity.runOnUiThread { downloadService.startInstallingApp(filePath, fileName) }
        return true
    }

    /**
     * Ignoring the data keeps this action usable after another in a ChainAction, which hands it a
     * Boolean.
     */
    override fun setData(data: Any?) {
        // The file to install is known from the start; the data passed on is not needed.
    }

    companion object {
        private val tag = AppInstallAction::class.java.simpleName
    }
}
