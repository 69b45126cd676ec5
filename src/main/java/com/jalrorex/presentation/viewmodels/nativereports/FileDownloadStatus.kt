/*
 * Report download outcome: Success holds share and view intents plus the file name, and Failure
 * holds an error string resource id.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import android.content.Intent
import androidx.annotation.StringRes

sealed class FileDownloadStatus {
    data class Success(
        val shareIntent: Intent,
        val viewIntent: Intent,
        val fileName: String,
    ) : FileDownloadStatus()

    data class Failure(@StringRes val errorId: Int) : FileDownloadStatus()
}
