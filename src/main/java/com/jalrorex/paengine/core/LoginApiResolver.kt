/*
 * Turns a LoginApi lookup in the component's default Koin scope into a callable function that
 * takes no arguments.
 */
package com.jalrorex.paengine.core

import android.content.ComponentCallbacks
import com.jalrorex.api.LoginApi
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LoginApiResolver(private val callbacks : ComponentCallbacks, private val qualifier : Qualifier?, private val parameters : (() -> ParametersHolder)?) : () -> LoginApi
{
    // The parameters lambda is handed to Koin as it is, not evaluated here.
    override fun invoke() : LoginApi = callbacks.getDefaultScope().get(qualifier, parameters)
}
