package com.jalrorex.ui.login

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

/** Grants every permission the manifest asks for, as a user who accepts them all. */
fun grantRequestedPermissions() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val permissions = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
    // requestedPermissions is null when the manifest asks for none; orEmpty() then grants nothing
    // instead of failing.
    shadowOf(app).grantPermissions(*permissions.orEmpty())
}

/**
 * Runs the main looper while the app's background calls finish, until this screen starts another
 * one (permission requests aside); null when none is started within [tries] rounds.
 */
fun Activity.waitForNextScreen(tries: Int): Intent? {
    var next: Intent? = null
    // One round more than [tries]: the first looks before the looper runs, each other after a run.
    waitUntil(tries + 1) {
        // Each call takes the intent off the started queue, so a skipped permission request is
        // dropped and the next started screen is looked at in a later round.
        next = shadowOf(this).nextStartedActivity?.takeUnless { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS }
        next != null
    }
    return next
}
