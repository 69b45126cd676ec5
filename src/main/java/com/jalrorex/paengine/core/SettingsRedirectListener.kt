package com.jalrorex.paengine.core

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class SettingsRedirectListener(private val activity: PACoreActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) { //When the button on the permissions dialog is clicked,
        //take the user to the app's settings page so they can manually accept.
        activity.isRequestPermsDialogShowing = false
        // Set before leaving so that, when the user returns from settings, initialisation can tell
        // it was triggered by granting permissions.
        activity.isAppInitFromPermAcceptance = true
        //Function that redirects user to new activity.
        val i = Intent()
        // NEW_TASK lets the settings screen open as its own task rather than stacking inside this
        // activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        i.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(i)
    }
}
