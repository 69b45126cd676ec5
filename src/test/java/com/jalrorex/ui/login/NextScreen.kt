package com.jalrorex.ui.login

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Grants every permission the manifest asks for, as a user who accepts them all. */
fun grantRequestedPermissions() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val permissions = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
    shadowOf(app).grantPermissions(*permissions.orEmpty())
}

/**
 * Runs the main looper while the app's background calls finish, until this screen starts another
 * one (permission requests aside); null when none is started within [tries] rounds.
 */
fun Activity.waitForNextScreen(tries: Int): Intent? {
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        shadowOf(this).nextStartedActivity?.takeUnless { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS }?.let { return it }
        Thread.sleep(100)
    }
    return null
}
