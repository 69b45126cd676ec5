package com.jalrorex.ui.login

import android.os.Looper
import backend.BackendStandIn
import backend.BackendStore
import com.jalrorex.api.LoginApi
import com.jalrorex.domain.login.LoginResult
import com.jalrorex.presentation.usecase.merchantAccountsSignIn.MerchantAccountsSignInUseCase
import com.jalrorex.presentation.usecase.merchantAccountsSignIn.MerchantAccountsSignInUseCase.SignInParams
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in on loopback with the app pointed at it, and its owner logged in to the
 * merchant account as the login screen and the account step do it (no screens), after [prepare]
 * has set the stand-in up; [stop] after the test.
 */
class OwnerSession(prepare: BackendStore.() -> Unit = {}) {

    val backend = BackendStandIn("owner@example.com", "secret").start().apply { pointAppHere(); store.prepare() }

    init {
        grantRequestedPermissions()
        val koin = GlobalContext.get()
        val login = koin.get<LoginApi>()
        assertEquals(LoginResult.LOGIN_SUCCESSFUL, login.logInUserAccount("owner@example.com", "secret", null, null, false).loginResult)
        // The account step posts to the main thread, which runs here while it works.
        @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
        val signIn = GlobalScope.async(Dispatchers.IO) {
            koin.get<MerchantAccountsSignInUseCase>().run(SignInParams(login.getMerchantAccounts().first()))
        }
        while (!signIn.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(MerchantAccountsSignInUseCase.RESULT_TC_ACCEPTED, signIn.getCompleted())
    }

    fun stop() = backend.stop()
}
