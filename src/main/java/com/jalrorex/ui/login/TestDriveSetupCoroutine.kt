package com.jalrorex.ui.login

import android.content.Intent
import ban.card.payanywhere.R
import com.jalrorex.ui.testdrive.TestDriveLaunchActivity
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Try to set up the global test drive environment.
 * If successful, open the TestDriveLaunchActivity; otherwise show an error.
 */
internal suspend fun LoginActivity.setUpTestDrive() {
    dialogCreator.showProgressDialog(context, getString(R.string.set_up_test_drive))
    val isSetUp = withContext(dispatchers.io) {
        // Holding the login mutex keeps test drive setup from running alongside other login work that
        // takes the same lock.
        mutex.withLock {
            loginApi.setUpGlobalTestDrive()
        }
    }
    // Each exit path dismisses the dialog before showing the snackbar or starting the activity.
    if (!isSetUp) {
        killDialog()
        showSnackBarInCenter(R.string.initialize_error)
        return
    }
    killDialog()
    startActivity(Intent(baseContext, TestDriveLaunchActivity::class.java))
}
