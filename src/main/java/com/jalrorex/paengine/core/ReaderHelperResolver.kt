/*
 * Looks up a ReaderHelper in the component's default Koin scope, packaged as a () -> ReaderHelper
 * callable.
 */
package com.jalrorex.paengine.core

import android.content.ComponentCallbacks
import com.jalrorex.reader.utils.ReaderHelper
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ReaderHelperResolver(private val callbacks : ComponentCallbacks, private val qualifier : Qualifier?, private val parameters : (() -> ParametersHolder)?) : () -> ReaderHelper
{
    // The qualifier and parameters given at construction are reused for every lookup.
    override fun invoke() : ReaderHelper = callbacks.getDefaultScope().get(qualifier, parameters)
}
