/*
 * Declares two logout operations: loginApiLogout runs on the Main dispatcher by default, while
 * logout takes an Android Context and defaults to IO.
 */
package com.jalrorex.domain.interfaces

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

interface ILogoutController {
    fun loginApiLogout(
        forced: Boolean,
        launchContext: CoroutineDispatcher = Dispatchers.Main
    )

    fun logout(
        androidContext: Context,
        forced: Boolean,
        launchContext: CoroutineDispatcher = Dispatchers.IO
    )
}
