/*
 * Supplies the IConnectionService by resolving it from Koin on every call, so callers get whatever
 * instance the Koin definitions provide.
 */
package com.jalrorex.api.connection.factory;

import com.jalrorex.api.connection.interfaces.IConnectionService;

import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;

public final class ConnectionServiceFactoryImpl implements KoinComponent, ConnectionServiceFactory {
    @NotNull
    @Override
    public IConnectionService getConnectionService() {
        // The class is not a KoinScopeComponent, so the lookup always goes to the root scope, with
        // no qualifier and no parameters; Koin throws if no definition exists.
        return (IConnectionService) ((Object) this instanceof KoinScopeComponent ? ((KoinScopeComponent) (Object) this).getScope() : getKoin().getScopeRegistry().getRootScope()).get(Reflection.getOrCreateKotlinClass(IConnectionService.class), null,
                null);
    }

    @NotNull
    @Override
    public Koin getKoin() {
        // Uses the default KoinComponent lookup, which returns the global Koin context.
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
