package com.jalrorex.ui.customer

import android.os.Looper
import backend.BackendStandIn
import com.jalrorex.api.LoginApi
import com.jalrorex.data.network.retrofit.ServerScope
import com.jalrorex.ui.login.grantRequestedPermissions
import java.time.Duration
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/**
 * Starts the backend stand-in with one owner, points the app at it and logs the owner in to the
 * merchant account as the login screen does (permissions granted, user login, then the merchant
 * account's sign-in).
 */
fun loggedInStandIn(): BackendStandIn {
    grantRequestedPermissions()
    val backend = BackendStandIn("owner@example.com", "secret").start().apply { pointAppHere() }
    val loginApi = GlobalContext.get().get<LoginApi>()
    loginApi.logInUserAccount("owner@example.com", "secret", null, null, false)
    loginApi.logInMerchantAccount(loginApi.getMerchantAccounts().single())
    check(loginApi.isUserLoggedIn())
    return backend
}

fun BackendStandIn.stopAndForget() {
    stop()
    System.clearProperty(ServerScope.STOREFRONT_URL_PROPERTY)
    System.clearProperty(ServerScope.PROXY_URL_PROPERTY)
}

/** Runs the main looper for about [seconds] while the screens' background calls come back. */
fun idleWhileCallsReturn(seconds: Int = 3) = repeat(seconds * 8) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    Thread.sleep(25)
}
