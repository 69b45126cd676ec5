package com.jalrorex.core

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import ban.card.payanywhere.BuildConfig
import com.jalrorex.api.Vault
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.services.ScreenStateReceiver
import com.jalrorex.ui.login.LoginActivity

/**
 * The application. Koin and the other libraries are started by the androidx.startup initializers
 * (com.jalrorex.startup) before [onCreate]; this class keeps the app's running and foreground
 * state, registers the receivers that only work when registered at run time, and restarts the app
 * from its login screen when asked.
 */
open class NabApplication : Application() {

    companion object {
        /** Set by the login screen once the app's UI runs; pushes are dropped while it is false. */
        @JvmStatic
        var mIsAppRunning = false

        /** Whether any of the app's screens is started, kept from the process lifecycle. */
        @JvmStatic
        var inForeground = false
            /**
             * Only the process lifecycle observer below writes it.
             */
            private set

        /**
         * Drops the running mode's scope, selects the last used server again and shows the login
         * screen in a new task. [restart] clears every screen of the app's task (a switched
         * server); otherwise the screens above the login screen are closed (after a logout).
         */
        @JvmStatic
        fun reInitApplication(context: Context, restart: Boolean) {
            // Cleared first, so pushes are dropped until the login screen sets it again.
            mIsAppRunning = false
            AppRunningModeScope.close()
            Vault.restoreLastUsedServer(context, BuildConfig.DEFAULT_SERVER)
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context,
            // and CLEAR_TASK works only together with it.
            val flags = if (restart) Intent.FLAG_ACTIVITY_CLEAR_TASK else Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(
                Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or flags)
            )
        }
    }

    override fun onCreate() {
        super.onCreate()
        // onStart comes when the first screen starts; onStop comes with a short delay after the
        // last one stops.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                inForeground = true
            }

            override fun onStop(owner: LifecycleOwner) {
                inForeground = false
            }
        })
        // SCREEN_ON and SCREEN_OFF reach only receivers registered at run time.
        registerReceiver(ScreenStateReceiver(), IntentFilter(Intent.ACTION_SCREEN_ON).apply {
            addAction(Intent.ACTION_SCREEN_OFF)
        })
        // Every cart line takes its id from here; nothing else gives it the context.
        com.jalrorex.api.UniqueCartItemIdGenerator.init(this)
    }
}
