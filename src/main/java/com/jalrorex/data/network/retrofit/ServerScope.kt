/*
 * Picks the base URLs for one backend environment and builds or looks up Retrofit instances for it
 * through Koin. Each sealed subclass supplies a storefront host and a proxy host, and system
 * properties read on every access can replace either. open and close load and unload
 * retrofitModule, so a scope is opened before its Koin lookups are used and closed when
 * ServerScopeKt swaps in another. createRetrofit chooses the base URL and OkHttp client per
 * ApiType, while retrofit and the helper getters fetch objects already registered in Koin.
 */
package com.jalrorex.data.network.retrofit

import com.jalrorex.data.di.retrofitModule
import com.jalrorex.domain.common.ServerTypes
import com.jalrorex.domain.images.ImagesRepository
import com.jalrorex.domain.settings.SettingsRepository
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.core.qualifier.named
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Basic server scope item. Other server types are overrides of this base type.
 */
sealed class ServerScope(
    private val storefrontBaseUrl: String,
    private val proxyBaseUrl: String,
    val serverType: ServerTypes,
) : KoinComponent {

    /**
     * Loads retrofitModule into the global Koin context; replaceCurrentServerScope calls it on the
     * new scope right after closing the old one.
     */
    internal fun open() {
        loadKoinModules(retrofitModule)
    }

    internal fun close() {
        unloadKoinModules(retrofitModule)
    }

    /**
     * V4 and UNAUTHENTICATEDV4 share the v4 path and differ only in the OkHttp client chosen
     * below. Example: a storefront base ending in '/' gives '<base>/v4', which has no trailing
     * slash, so '/' is appended before building. A proxy base has its slashes trimmed by
     * baseProxyUrl, so it always gets exactly one added back.
     */
    internal fun createRetrofit(apiType: ApiType): Retrofit {
        val baseUrl = when (apiType) {
            ApiType.V4 -> baseUrlV4
            ApiType.V2 -> baseUrlV2
            ApiType.UNAUTHENTICATEDV4 -> baseUrlV4
            ApiType.PROXY -> baseProxyUrl
        }

        // Unauthenticated V4 calls use their own OkHttp client.
        val client = when (apiType) {
            ApiType.UNAUTHENTICATEDV4 -> get<OkHttpClient>(qualifier = named("UnauthenticatedV4"))
            else -> get<OkHttpClient>()
        }

        // Retrofit requires the base URL to end with '/'.
        return Retrofit.Builder()
            .addConverterFactory(MoshiConverterFactory.create(get<Moshi>()))
            .baseUrl(if (baseUrl.last() != '/') "$baseUrl/" else baseUrl)
            .client(client)
            .build()
    }

    /**
     * Builds nothing: it looks up the Retrofit that Koin holds under the qualifier named after
     * apiType, so Koin throws if no such definition is loaded.
     */
    fun retrofit(apiType: ApiType): Retrofit {
        return get<Retrofit>(qualifier = named(apiType))
    }

    /**
     * Reified T lets the interface class reach Retrofit.create at runtime, so callers write
     * createRetrofitService<SomeApi>(ApiType.V4).
     */
    inline fun <reified T: RetrofitService> createRetrofitService(apiType : ApiType): T {
        return retrofit(apiType).create(T::class.java)
    }

    /**
     * Relies on storefrontUrl ending in '/', so a base ending in '/' plus 'v2' yields '<base>/v2'
     * with no doubled or missing slash.
     */
    val baseUrlV2: String
        get() = "${storefrontUrl}v2"

    val baseUrlV4: String
        get() = "${storefrontUrl}v4"

    /**
     * The storefront base, or the one set under [STOREFRONT_URL_PROPERTY] (read on each call, so a
     * run can point every server at another host), always ending in '/'.
     */
    private val storefrontUrl: String
        get() = System.getProperty(STOREFRONT_URL_PROPERTY)?.let { it.trimEnd('/') + "/" } ?: storefrontBaseUrl

    /**
     * These getters resolve from Koin on every call rather than caching, so they return whatever
     * the loaded modules currently provide.
     */
    fun settingsRepo() = get<SettingsRepository>()

    fun settingsApi() = get<SettingsRetrofitApi>()

    fun imageRepo() = get<ImagesRepository>()

    fun imageApi() = get<ImageRetrofitApi>()

    /**
     * Unlike storefrontUrl, trailing slashes are stripped here, so a property value 'x//' becomes
     * 'x'; createRetrofit then appends the single '/' that Retrofit needs.
     */
    val baseProxyUrl: String
        get() = System.getProperty(PROXY_URL_PROPERTY)?.trimEnd('/') ?: proxyBaseUrl

    companion object {
        /** System property that replaces the storefront host of every server. */
        const val STOREFRONT_URL_PROPERTY = "pos.storefront.url"

        /** System property that replaces the proxy host of every server. */
        const val PROXY_URL_PROPERTY = "pos.proxy.url"
    }

    /**
     * Each subclass only fixes the two default hosts and its ServerTypes value; createServerScope
     * maps each ServerTypes value back to one of these.
     */
    class PROD() :
        ServerScope(
            storefrontBaseUrl = "https://prod-storefrontapi.pay-platform.example/",
            proxyBaseUrl = "https://proxy.pay-public.example",
            serverType = ServerTypes.PROD
        )

    class PILOT() :
        ServerScope(
            storefrontBaseUrl = "https://beta-storefrontapi.pay-platform.example/",
            proxyBaseUrl = "https://beta-proxy.pay-public.example",
            serverType = ServerTypes.PILOT
        )

    class DEV() : ServerScope(
        storefrontBaseUrl = "https://dev-storefrontapi.pay-platform.example/",
        proxyBaseUrl = "https://dev-proxy.pay-platform.example",
        serverType = ServerTypes.DEV
    )

    class DEV2() : ServerScope(
        storefrontBaseUrl = "https://dev2-storefrontapi.pay-platform.example/",
        proxyBaseUrl = "https://dev2-proxy.pay-platform.example",
        serverType = ServerTypes.DEV2
    )

    class DEV3() : ServerScope(
        storefrontBaseUrl = "https://dev3-storefrontapi.pay-platform.example/",
        proxyBaseUrl = "https://dev3-proxy.pay-platform.example",
        serverType = ServerTypes.DEV3
    )

    class DEV4() : ServerScope(
        storefrontBaseUrl = "https://dev4-storefrontapi.pay-platform.example/",
        proxyBaseUrl = "https://dev4-proxy.pay-platform.example",
        serverType = ServerTypes.DEV4
    )

    class DR() :
        ServerScope(
            storefrontBaseUrl = "https://mobile-api-ext-prod-e2.pay-platform.example/",
            proxyBaseUrl = "https://app-proxy-ext-prod-e2.pay-platform.example",
            serverType = ServerTypes.DR
        )

    class STRESS() :
        ServerScope(
            storefrontBaseUrl = "https://storefrontapi.stress.pay-platform.example/",
            proxyBaseUrl = "https://proxy.stress.pay-platform.example",
            serverType = ServerTypes.STRESS
        )

    class SANDBOX() :
        ServerScope(
            storefrontBaseUrl = "https://storefrontapi.pay-sandbox.example/",
            proxyBaseUrl = "https://proxy.pay-sandbox.example",
            serverType = ServerTypes.SANDBOX
        )
}
