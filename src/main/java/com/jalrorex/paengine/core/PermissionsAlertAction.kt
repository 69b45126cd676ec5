package com.jalrorex.paengine.core

import com.jalrorex.paengine.R

class PermissionsAlertAction(private val activity : PACoreActivity) : () -> Unit
{
    override fun invoke() {
        //User has denied or turned off permissions.  So log them out and ask them to grant access.
        activity.loginApi.clearUserCredentialsAndJWTInfo()
        // The dialog is not cancellable, so the user can only continue through the settings
        // redirect.
        activity.showAlertDialog(R.string.request_perms_msg, false, R.string.grant_access, SettingsRedirectListener(activity))
    }
}
