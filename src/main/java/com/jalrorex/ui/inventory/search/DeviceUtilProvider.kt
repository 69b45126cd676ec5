/*
 * Resolves DeviceUtil from the Koin default scope of the supplied component each time it is
 * invoked. The optional qualifier and parameters are forwarded, so it can act as a lazy
 * initializer.
 */
package com.jalrorex.ui.inventory.search

import android.content.ComponentCallbacks
import com.jalrorex.util.DeviceUtil
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DeviceUtilProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
): Function0<DeviceUtil> {
    override fun invoke(): DeviceUtil = callbacks.getDefaultScope().get(DeviceUtil::class, qualifier, function)
}
