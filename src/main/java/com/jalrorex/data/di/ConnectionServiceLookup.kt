/*
 * A no-argument function that resolves IConnectionService from the given Koin scope on each call,
 * with no qualifier or parameters.
 */
package com.jalrorex.data.di

import com.jalrorex.api.connection.interfaces.IConnectionService
import org.koin.core.scope.Scope

internal class ConnectionServiceLookup(private val receiver: Scope) : Function0<Any> {
    override fun invoke(): Any {
        return receiver.get<IConnectionService>(
            IConnectionService::class,
            null,
            null)
    }
}
