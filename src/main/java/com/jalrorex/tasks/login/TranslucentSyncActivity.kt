/*
 * Shows a sync screen after login and waits for a broadcast saying the sync has finished, or sends
 * the user to LoginActivity when authentication is required. When the screen is set up, it may
 * start a merchant settings sync and a visitor id request in the background. On resume it
 * registers a receiver for the SYNC_COMPLETE action. When that broadcast arrives, the receiver
 * refreshes the background image, starts kitchen display discovery in QSR mode, opens the home
 * screen with extras, unregisters itself and finishes. The receiverRegistered flag is shared by
 * onReceive and onDestroy, so whichever runs first unregisters the receiver and the other skips
 * it.
 */
package com.jalrorex.tasks.login

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import ban.card.payanywhere.R
import com.jalrorex.api.InventoryApi
import com.jalrorex.core.CoreActivity
import com.jalrorex.core.broadcast.attemptUnregisterReceiver
import com.jalrorex.core.broadcast.registerSafeReceiver
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.fingerprint.FingerprintFactory
import com.jalrorex.data.push.PushNotification
import com.jalrorex.data.util.IntentUtils
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.kds.displayselect.vm.KitchenDisplaySelectViewModel
import com.jalrorex.presentation.datasync.MerchantSettingsSyncManager
import com.jalrorex.ui.login.LoginActivity
import com.jalrorex.util.syncBackgroundImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class TranslucentSyncActivity: CoreActivity() {

    /**
     * Set true in onResume and cleared only after an unregister attempt in onReceive or onDestroy.
     */
    private var receiverRegistered = false

    private val syncReceiver = object : BroadcastReceiver() {
        private val inventoryApi: InventoryApi by inject()

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.jalrorex.ui.SYNC_COMPLETE") {
                syncBackgroundImage()
                startKitchenDisplayDiscovery()

                val homeIntent = Intent().apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK

                    // True only when the inventory has no items, so an account with zero items
                    // gets showExpress set to true.
                    val showExpressSale = inventoryApi.getItems().isEmpty()

                    putExtra(SHOW_EXPRESS_SALE, showExpressSale)
                    putExtra(IS_SYNC_DURING_LOGIN, true)

                    // Copies the "pushMsg" parcelable from the intent that launched this activity,
                    // when there is one, so a pending push notification reaches the home screen.
                    IntentUtils.carryOverParcelableIfPresent(
                        this@TranslucentSyncActivity.intent, this, "pushMsg", PushNotification::class.java
                    )
                }
                startHomeActivity(homeIntent)

                // Clearing the flag here makes onDestroy, which follows finish(), skip a second
                // unregister.
                if (receiverRegistered) {
                    this@TranslucentSyncActivity.attemptUnregisterReceiver(this) {
                        NABLog.e(TAG, "onReceive unregisterReceiver Error", it)
                    }
                    receiverRegistered = false
                }

                finish()
            }
        }
    }

    private val dispatchers: CoroutineDispatchers by inject()
    private val fingerprintFactory: FingerprintFactory by inject()
    private val merchantSettingsSyncManager: MerchantSettingsSyncManager by inject()
    private val kitchenDisplayViewModel: KitchenDisplaySelectViewModel by viewModel()

    /**
     * Runs kitchen display discovery for a fixed period when QSR mode is enabled.
     */
    private fun startKitchenDisplayDiscovery() {
        val isQsrMode = settingsApi.qsrMode
        if (isQsrMode) {
            // Runs on ApplicationScope instead of the activity's lifecycle, so discovery outlives
            // this activity, which finishes right after the broadcast. Discovery is stopped after
            // discoveryDelayMs, which is 10 seconds.
            ApplicationScope.launch(dispatchers.io) {
                kitchenDisplayViewModel.startDiscovery()

                delay(discoveryDelayMs)
                kitchenDisplayViewModel.stopDiscovery()
            }
        }
    }

    private fun requestVisitorIdAsync() {
        // Nothing waits for this request, and its result is not used in this class.
        ApplicationScope.launch(dispatchers.io) {
            fingerprintFactory.requestVisitorId()
        }
    }

    companion object {
        /**
         * Extra keys that the receiver puts on the home intent.
         */
        const val IS_SYNC_DURING_LOGIN = "syncDuringLogin"
        const val SHOW_EXPRESS_SALE = "showExpress"

        private const val discoveryDelayMs = 10_000L
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun initSyncScreen() {
        // Each branch first sets a fixed orientation and then its sensor variant. The second
        // assignment is the one that stays in effect, so the screen can turn only between the two
        // landscape directions, or only between the two portrait directions.
        if (deviceUtil.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        window.statusBarColor = ContextCompat.getColor(this, android.R.color.black)

        setContentView(R.layout.sync_layout)

        // Does not start a second sync while one is already running, and never syncs in test drive
        // mode.
        if (!merchantSettingsSyncManager.isSyncInProgress && !generalApi.isTestDrive) {
            merchantSettingsSyncManager.syncMerchantSettingsAsync()
        }

        requestVisitorIdAsync()
    }

    /**
     * Test drive mode never needs a login; outside it, a user who is not logged in must
     * authenticate.
     */
    private fun requiresAuthentication(): Boolean = !generalApi.isTestDrive && !loginApi.isUserLoggedIn()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (requiresAuthentication()) {
            // CLEAR_TASK together with NEW_TASK clears the back stack, so the login screen becomes
            // the only activity in the task.
            val homeIntent = Intent(this, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }

            startActivity(homeIntent)
            finish()
        } else {
            initSyncScreen()
        }

        // Back presses are ignored on this screen
        onBackPressedDispatcher.addCallback { }
    }

    override fun onDestroy() {
        if (receiverRegistered) {
            attemptUnregisterReceiver(syncReceiver) {
                NABLog.e(TAG, "onDestroy unregisterReceiver Error", it)
            }
            receiverRegistered = false
        }

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, and a pause does not unregister the receiver. It is removed
        // only when the broadcast is received or when the activity is destroyed.
        registerSafeReceiver(syncReceiver, IntentFilter("com.jalrorex.ui.SYNC_COMPLETE"))
        receiverRegistered = true
    }

}
