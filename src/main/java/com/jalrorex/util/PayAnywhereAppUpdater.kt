/*
 * Sends the user to this app's store listing with a market URI built from the package name. When
 * isValid rejects the intent, it logs and throws ActivityNotFoundException, so callers must handle
 * that.
 */
package com.jalrorex.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.jalrorex.core.log.NABLog
import com.jalrorex.interfaces.IUICoreActivity
import com.jalrorex.presentation.util.isValid

class PayAnywhereAppUpdater : AppUpdater {
    override fun performAppUpdate(activity: IUICoreActivity) {
        val context = activity.context

        val uri = Uri.parse("market://details?id=${context.packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri)

        if (intent.isValid(context)) {
            context.startActivity(intent)
        } else {
            NABLog.d("google play store not available")
            throw ActivityNotFoundException("Google play store not available")
        }
    }
}
