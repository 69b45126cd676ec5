/*
 * Keeps the one active ServerScope for the process, starting opened on PROD, and swaps it under a
 * lock so that close, assignment and open happen together.
 */
@file:JvmName("ServerScopeKt")

package com.jalrorex.data.network.retrofit

import com.jalrorex.domain.common.ServerTypes
import org.koin.core.scope.Scope
import retrofit2.Retrofit

@get:Synchronized
var currentServerScope: ServerScope = ServerScope.PROD().apply { this.open() }
    private set

@Synchronized
private fun replaceCurrentServerScope(newServerScope: ServerScope) {
    // The old scope closes before the new one opens because both unload and load the same
    // retrofitModule; the reverse order would end with it unloaded.
    currentServerScope.close()
    currentServerScope = newServerScope
    currentServerScope.open()
}

/**
 * The Scope receiver is unused, and the current scope is read at each call, so definitions built
 * after a switch use the new hosts.
 */
fun Scope.createRetrofit(apiType: ApiType): Retrofit {
    return currentServerScope.createRetrofit(apiType)
}

inline fun<reified T: RetrofitService> Scope.createRetrofitService(apiType: ApiType): T {
    return currentServerScope.createRetrofitService(apiType)
}

/**
 * Returns a fresh, unopened scope; pass it to switchServerScope to make it active.
 */
fun ServerTypes.createServerScope(): ServerScope {
    return when (this) {
        ServerTypes.PROD -> ServerScope.PROD()
        ServerTypes.PILOT -> ServerScope.PILOT()
        ServerTypes.DEV -> ServerScope.DEV()
        ServerTypes.DEV2 -> ServerScope.DEV2()
        ServerTypes.DEV3 -> ServerScope.DEV3()
        ServerTypes.DEV4 -> ServerScope.DEV4()
        ServerTypes.DR -> ServerScope.DR()
        ServerTypes.STRESS -> ServerScope.STRESS()
        ServerTypes.SANDBOX -> ServerScope.SANDBOX()
    }
}

fun switchServerScope(newServerScope: ServerScope) {
    replaceCurrentServerScope(newServerScope = newServerScope)
}
