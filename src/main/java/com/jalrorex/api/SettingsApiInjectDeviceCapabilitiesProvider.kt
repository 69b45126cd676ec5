/*
 * Wraps a Koin lookup of DeviceCapabilitiesProvider in a function object; calling it picks a scope
 * from the component, then asks that scope for the instance.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.data.interfaces.DeviceCapabilitiesProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@OptIn(KoinInternalApi::class)
class SettingsApiInjectDeviceCapabilitiesProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> DeviceCapabilitiesProvider {
    override operator fun invoke(): DeviceCapabilitiesProvider {
        val scope: Scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // The parameters lambda is passed unevaluated, so Koin calls it only if it builds the
        // instance; a missing definition makes get throw.
        return scope.get(DeviceCapabilitiesProvider::class, qualifier, parameters)
    }

}
