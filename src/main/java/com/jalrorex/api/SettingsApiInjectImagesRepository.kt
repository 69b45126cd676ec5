/*
 * Provides ImagesRepository on demand from Koin; the object holds only the component, qualifier
 * and parameter factory, and resolves through them whenever it is invoked.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.domain.images.ImagesRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@OptIn(KoinInternalApi::class)
class SettingsApiInjectImagesRepository(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> ImagesRepository {
    override operator fun invoke(): ImagesRepository {
        val scope: Scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // A null qualifier selects the unqualified definition; the lookup throws if no matching
        // one is registered.
        return scope.get(ImagesRepository::class, qualifier, parameters)
    }

}
