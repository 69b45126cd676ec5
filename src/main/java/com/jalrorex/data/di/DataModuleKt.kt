/*
 * Registers the data layer's Koin definitions: the Moshi instance, two OkHttp clients with their
 * interceptors and certificate pins, repositories, encryption services, API wrappers, carts, and
 * database helpers and queries kept per running-mode scope. The dataModule value calls
 * registerDataDefinitions, which declares each entry as single, factory or scoped and hands
 * construction to a private Scope extension. In those extensions each get() resolves a constructor
 * argument from the graph when the instance is first built, not when it is declared. Singletons
 * live for the container, factories are rebuilt on every request, and scoped entries live as long
 * as one AppRunningModeScope.Live or .Test scope. Sale and customer services pick a live or
 * test-drive implementation from GeneralApi flags at the moment they are resolved.
 */
@file:JvmName("DataModuleKt")

package com.jalrorex.data.di

import android.content.SharedPreferences
import android.os.Build
import androidx.preference.PreferenceManager
import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.chuckerteam.chucker.api.RetentionManager
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.CashDiscountingStateImpl
import com.jalrorex.api.CloudMessagingToken
import com.jalrorex.api.ConnectionServiceUtil
import com.jalrorex.api.FileApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.HttpHelper2
import com.jalrorex.api.IdentifierSetsApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.PAProxyApi
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.StockAdjustUtil
import com.jalrorex.api.TaxRateService
import com.jalrorex.api.UpdateCloudMessagingToken
import com.jalrorex.api.Validator
import com.jalrorex.api.citi.CitiApi
import com.jalrorex.api.connection.factory.ConnectionServiceFactory
import com.jalrorex.api.connection.factory.ConnectionServiceFactoryImpl
import com.jalrorex.api.connection.interfaces.IConnectionService
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.helpers.CustomersHelper
import com.jalrorex.api.helpers.CustomersTestDriveHelper
import com.jalrorex.api.helpers.OfflineSaleHelper
import com.jalrorex.api.helpers.SaleHelper
import com.jalrorex.api.helpers.SaleTestDriveHelper
import com.jalrorex.api.helpers.ShareReceiptHelper
import com.jalrorex.api.helpers.TransactionHelper
import com.jalrorex.api.helpers.TransactionTestDriveHelper
import com.jalrorex.api.interfaces.CustomerInterface
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.membership.interfaces.IMembershipApi
import com.jalrorex.api.membership.lava.LavaMembershipApi
import com.jalrorex.api.model.Cart
import com.jalrorex.api.model.CartImpl
import com.jalrorex.api.model.CartTotalsCalculator
import com.jalrorex.api.model.CoreTestDriveDbHelper
import com.jalrorex.api.model.TerminalCart
import com.jalrorex.api.model.TerminalCartImpl
import com.jalrorex.api.notice.PANoticeApi
import com.jalrorex.api.notice.interfaces.NoticeApi
import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.api.security.core.CryptoServiceImpl
import com.jalrorex.api.security.core.EncryptionServiceFactory
import com.jalrorex.api.security.core.EncryptionServiceFactoryImpl
import com.jalrorex.api.security.encryption.MD5HashingService
import com.jalrorex.api.security.interfaces.HashingService
import com.jalrorex.api.security.util.EncryptionUtil
import com.jalrorex.api.ticketstabs.TicketsAndTabsApi
import com.jalrorex.api.transaction.factory.TransactionServiceFactory
import com.jalrorex.api.transaction.factory.TransactionServiceFactoryImpl
import com.jalrorex.api.util.JsonUtil
import com.jalrorex.api.util.SaleTransactionUtil
import com.jalrorex.api.util.SessionValidator
import com.jalrorex.api.util.TestDriveDbHelper
import com.jalrorex.api.util.TipsUtil
import com.jalrorex.data.auth.CredentialManagerImpl
import com.jalrorex.data.auth.PACredentialManager
import com.jalrorex.data.common.MappedActionsProvider
import com.jalrorex.data.db.CategoryQueries
import com.jalrorex.data.db.InventoryQueries
import com.jalrorex.data.db.PriceQueries
import com.jalrorex.data.db.SaleItemQueries
import com.jalrorex.data.fingerprint.FingerprintFactory
import com.jalrorex.data.giftcard.GiftCardRepositoryImpl
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.data.interfaces.LocationProvider
import com.jalrorex.data.interfaces.ReceiptProvider
import com.jalrorex.data.interfaces.TransactionRequestFactory
import com.jalrorex.data.inventory.InventoryRepoImpl
import com.jalrorex.data.location.LocationProviderImpl
import com.jalrorex.data.loyalty.LoyaltyProgram
import com.jalrorex.data.loyalty.LoyaltyProgramImpl
import com.jalrorex.data.nativereports.NativeReportsRepositoryImpl
import com.jalrorex.data.network.NetworkTypeHelper
import com.jalrorex.data.network.TokenHandlerImpl
import com.jalrorex.data.network.adapters.BigDecimalAdapter
import com.jalrorex.data.network.adapters.CategoryAdapter
import com.jalrorex.data.network.adapters.ItemQuantityAdapter
import com.jalrorex.data.network.adapters.LocalDateTimeAdapter
import com.jalrorex.data.network.adapters.PaymentDataModelV2Factory
import com.jalrorex.data.network.adapters.ZonedDateTimeAdapter
import com.jalrorex.data.network.interceptors.AccessForbiddenInterceptor
import com.jalrorex.data.network.interceptors.NABInfoInterceptor
import com.jalrorex.data.network.interceptors.TokenHandler
import com.jalrorex.data.network.interceptors.TokenInterceptor
import com.jalrorex.data.network.retrofit.tickets.TicketRetrofitApi
import com.jalrorex.data.repository.SaleRepository
import com.jalrorex.data.repository.SaleRepositoryImpl
import com.jalrorex.data.tickets.TicketIdentifierSetsRepo
import com.jalrorex.data.tickets.TicketRepositoryImpl
import com.jalrorex.data.transaction.TransactionRepositoryImpl
import com.jalrorex.data.transaction.TransactionRequestFactoryImpl
import com.jalrorex.data.user.UserRepositoryImpl
import com.jalrorex.data.util.ConnectivityVerifierImpl
import com.jalrorex.data.util.JWTManager
import com.jalrorex.data.util.LockoutManager
import com.jalrorex.data.util.ReceiptProviderImpl
import com.jalrorex.domain.common.AppSourceProvider
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.interfaces.UserLoginComponent
import com.jalrorex.domain.inventory.InventoryRepo
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.tickets.TicketRepository
import com.jalrorex.domain.transaction.TransactionRepository
import com.jalrorex.domain.user.UserRepository
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module
import org.koin.dsl.onClose

/**
 * Built once when the property is first read; because Koin resolves lazily, a get() here for a
 * type no loaded module declares only fails when that definition is first created.
 */
val dataModule: Module =
    module {
        registerDataDefinitions()
    }

/**
 * Read timeout in seconds for both OkHttp clients; the connect timeout is not set, so OkHttp's
 * default of 10 seconds applies.
 */
private const val readTimeoutSeconds = 60L
/**
 * Write timeout in seconds, also shared by both clients.
 */
private const val writeTimeoutSeconds = 10L

/**
 * Three SHA-256 pins, all given to every host below; OkHttp accepts a connection when any
 * certificate in the verified chain matches any one pin for that host.
 */
private val certificatePins =
    arrayOf(
        "sha256/ZLxK552bCgJPjyWRrqk1Q798YAZ8rMl+IzgaT/zjtGA=",
        "sha256/aX6n87mpGcgAh+aEHvGYnbqWn62jWjpGEt77QtfqwtM=",
        "sha256/9Y3YtpNf0dt9TFlnyWS51zRdkpAkQgkY91mJsfxwZmQ="
    )

/**
 * Maps exact host names to their pins; a host missing from this map is not pinned at all, and no
 * wildcard patterns are used here.
 */
private val certificatePinsByHost =
    hashMapOf(
        "dev-storefrontapi.pos.example" to certificatePins,
        "beta-storefrontapi.pos.example" to certificatePins,
        "prod-storefrontapi.pos.example" to certificatePins
    )

/**
 * Written as a Module extension so the body uses the Koin DSL directly, and dataModule stays a
 * single call.
 */
private fun Module.registerDataDefinitions() {
    // Network & Api

    single { createMoshi() }

    // The unqualified OkHttpClient is the authenticated one, so a plain get<OkHttpClient>()
    // anywhere returns it; the client without a token has to be asked for by its qualifier.
    single { createAuthenticatedOkHttpClient() }

    // Requested by name in createUserRepository, so login-time calls go out without the
    // TokenInterceptor.
    single(named("UnauthenticatedV4")) { createUnauthenticatedOkHttpClient() }

    single { createChuckerInterceptor() }

    // One instance shared by both client chains, since each client resolves it with
    // get<NABInfoInterceptor>().
    single { createNabInfoInterceptor() }

    single { createHttpLoggingInterceptor() }

    // Repositories
    single {
        // Rebuilds nothing later: the ISaleService it receives is a factory, so this singleton
        // keeps whichever sale implementation was chosen when it was first created.
        createSaleRepository()
    }

    single {
        createGiftCardRepository()
    }

    single {
        createNativeReportsRepository()
    }

    single {
        createTransactionRepository()
    }

    single {
        createTicketRepository()
    }

    single {
        createInventoryRepository()
    }

    single { createReceiptProvider() }

    single { createTransactionRequestFactory() }

    // Encryption
    single { createCryptoService() }
    single {
        createEncryptionServiceFactory()
    }
    single { createEncryptionUtil() }
    single { createHashingService() }

    single { createTransactionServiceFactory() }

    // A factory, so every request makes a new HttpHelper2, and the bind lets
    // get<IConnectionService>() return a fresh one as well.
    factory {
        createHttpHelper()
    } bind IConnectionService::class
    single { createTokenHandler() }
    single { createNetworkTypeHelper() }
    single { createMappedActionsProvider() }
    single { createNoticeApi() }
    single { createMembershipApi() }
    single { createShareReceiptHelper() }
    single { createSaleTransactionUtil() }
    single {
        createTipsUtil()
    }
    single { createJsonUtil() }
    single {
        createGeneralApi()
    }
    single { createLocationProvider() }
    // Created when Koin starts rather than on first use, so its three dependencies must resolve at
    // startup; binds exposes this single instance as MerchantIdProvider and UserLoginComponent
    // too, so those lookups and get<LoginApi>() share one object.
    single(createdAtStart = true) {
        createLoginApi()
    } binds arrayOf(
        MerchantIdProvider::class,
        UserLoginComponent::class
    )
    single { createSettingsApi() }
    single {
        createReceiptInfoApi()
    }
    single { createSharedPreferences() }
    single { createConnectionServiceFactory() }
    single { createConnectionServiceUtil() }
    single {
        createInventoryApi()
    }
    single { createTicketsAndTabsApi() }
    single {
        createFileApi()
    }
    // A named CoroutineScope; onClose cancels it when the definition is closed, as when Koin
    // stops, which also cancels any coroutine still running in it.
    single(named("ProxyScope")) { createProxyCoroutineScope() }
        .onClose { it?.cancel() }
    // The qualifier is passed on so createPaProxyApi resolves the same named scope as above rather
    // than an unqualified CoroutineScope.
    single { createPaProxyApi(named("ProxyScope")) }

    single { createSessionValidator() }

    single { createCitiApi() }

    single { createItemOptionsApi() }

    single {
        createTicketIdentifierSetsRepo()
    }
    single {
        createIdentifierSetsApi()
    }

    // ------ Factories -------------

    factory {
        // A factory, so the isLiveMode check in createSaleService runs again on each resolution.
        createSaleService()
    }

    // Only reachable by the OfflineSaleService qualifier; a plain get<ISaleService>() still
    // returns the result of createSaleService.
    factory<ISaleService>(named("OfflineSaleService")) {
        createOfflineSaleService()
    }

    // Entries here exist once per Live scope instance; a get() inside them looks in the scope
    // first, so a CoreDbHelper argument resolves to this scope's helper.
    scope<AppRunningModeScope.Live> {
        scoped {
            // Closing the Live scope closes this helper through onClose; a new scope builds a new
            // one.
            createCoreDbHelper()
        }.onClose { it?.close() }
        scoped {
            createInventoryQueries()
        }

        scoped {
            createPriceQueries()
        }

        scoped {
            createSaleItemQueries()
        }

        scoped {
            createCategoryQueries()
        }
    }

    factory {
        createTransactionService()
    }

    // Mirrors the Live scope with test-drive builders; createTestDriveDbHelper also returns
    // CoreDbHelper, so the same query classes attach to the test-drive database in this scope.
    scope<AppRunningModeScope.Test> {
        scoped {
            createTestDriveDbHelper()
        }.onClose { it?.close() }
        // Resolved from a Test scope, this factory is found before the root-level
        // ITransactionService factory, so test-drive callers get TransactionTestDriveHelper.
        factory {
            createTestDriveTransactionService()
        }
        scoped {
            createTestDriveInventoryQueries()
        }
        scoped {
            createTestDrivePriceQueries()
        }
        scoped {
            createTestDriveSaleItemQueries()
        }
        scoped {
            createTestDriveCategoryQueries()
        }
    }

    factory {
        createStockAdjustUtil()
    }

    factory {
        createCustomerInterface()
    }

    single { createConnectivityVerifier() }

    single { createTaxRateService() }

    single { createCartTotalsCalculator() }

    // A singleton, so every consumer shares one cart state for the life of the container.
    single { createCart() }

    single { createTerminalCart() }

    single { createCashDiscountingState() }

    single { createCloudMessagingToken() }

    // A factory, so each caller gets its own updater over the shared singletons it depends on.
    factory { createUpdateCloudMessagingToken() }

    // Fingerprint
    single { createFingerprintFactory() }

    // Loyalty
    single { createLoyaltyProgram() }

    // Credential and Auth
    single { createUserRepository() }
    single { createJwtManager() }
    single { createLockoutManager() }
    single { createCredentialManager() }
}

/**
 * Moshi consults adapters in the order they are added and before its built-in ones, so these six
 * override default handling for their types.
 */
private fun Scope.createMoshi(): Moshi =
    Moshi
        .Builder()
        .add(BigDecimalAdapter())
        .add(ItemQuantityAdapter())
        .add(ZonedDateTimeAdapter())
        .add(LocalDateTimeAdapter())
        .add(PaymentDataModelV2Factory())
        .add(CategoryAdapter())
        .build()

/**
 * Only registered inside the Live scope, so it must be resolved through that scope.
 */
private fun Scope.createInventoryQueries(): InventoryQueries = InventoryQueries(get())

/**
 * Takes the Android context plus six graph dependencies; built once and shared by both clients.
 */
private fun Scope.createNabInfoInterceptor(): NABInfoInterceptor =
    NABInfoInterceptor(
        androidContext(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get()
    )

private fun Scope.createPriceQueries(): PriceQueries = PriceQueries(get())

private fun Scope.createHttpLoggingInterceptor(): HttpLoggingInterceptor =
    HttpLoggingInterceptor().apply {
        // BODY level logs request and response lines, headers and full bodies.
        level = HttpLoggingInterceptor.Level.BODY
    }

private fun Scope.createSaleItemQueries(): SaleItemQueries = SaleItemQueries(get())

private fun Scope.createSaleRepository(): SaleRepository =
    SaleRepositoryImpl(
        saleService = get(),
        dispatchers = get()
    )

private fun Scope.createCategoryQueries(): CategoryQueries = CategoryQueries(get())

private fun Scope.createGiftCardRepository(): GiftCardRepository =
    GiftCardRepositoryImpl(
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get()
    )

private fun Scope.createTransactionService(): ITransactionService =
    TransactionHelper(
        get(),
        get(),
        get(),
        get()
    )

private fun Scope.createNativeReportsRepository(): NativeReportsRepository =
    NativeReportsRepositoryImpl(
        get(),
        get()
    )

/**
 * The test-drive database is initialized before the helper is built, so the helper opens a
 * prepared database; being scoped, this runs once per Test scope.
 */
private fun Scope.createTestDriveDbHelper(): CoreDbHelper {
    TestDriveDbHelper.initializeTestDriveDatabase(androidContext())
    return CoreTestDriveDbHelper(
        androidContext(),
        get(),
        get()
    )
}

private fun Scope.createTransactionRepository(): TransactionRepository =
    TransactionRepositoryImpl(
        get(),
        get(),
        get(),
        get()
    )

/**
 * All four dependencies are resolved once here; the ISaleService factory is asked only at this
 * moment, so the repository keeps that one live or test-drive instance.
 */
private fun Scope.createTicketRepository(): TicketRepository {
    val merchantIdProvider = get<MerchantIdProvider>()
    val appSourceProvider = get<AppSourceProvider>()
    val ticketRetrofitApi = get<TicketRetrofitApi>()
    val saleService = get<ISaleService>()
    return TicketRepositoryImpl(
        appSourceProvider,
        ticketRetrofitApi,
        merchantIdProvider,
        saleService
    )
}

/**
 * Takes a single dependency, unlike the four the live TransactionHelper receives.
 */
private fun Scope.createTestDriveTransactionService(): ITransactionService = TransactionTestDriveHelper(get())

private fun Scope.createInventoryRepository(): InventoryRepo =
    InventoryRepoImpl(
        inventoryApi = get(),
        dispatchers = get()
    )

// Database name and version keep their defaults
private fun Scope.createCoreDbHelper(): CoreDbHelper =
    CoreDbHelper(androidContext(), get(), get())

/**
 * Same class as the Live version, but resolved in the Test scope, so its argument comes from the
 * test-drive helper.
 */
private fun Scope.createTestDriveInventoryQueries(): InventoryQueries = InventoryQueries(get())

private fun Scope.createReceiptProvider(): ReceiptProvider =
    ReceiptProviderImpl(
        get()
    )

private fun Scope.createTestDrivePriceQueries(): PriceQueries = PriceQueries(get())

private fun Scope.createTransactionRequestFactory(): TransactionRequestFactory =
    TransactionRequestFactoryImpl(
        get(),
        get(),
        get(),
        get(),
        get(),
        get()
    )

private fun Scope.createTestDriveSaleItemQueries(): SaleItemQueries = SaleItemQueries(get())

private fun Scope.createCryptoService(): CryptoService =
    CryptoServiceImpl(
        get(),
        get(),
        get()
    )

private fun Scope.createTestDriveCategoryQueries(): CategoryQueries = CategoryQueries(get())

/**
 * Two dependencies, both resolved from the graph on first use.
 */
private fun Scope.createEncryptionServiceFactory(): EncryptionServiceFactory = EncryptionServiceFactoryImpl(get(), get())

private fun Scope.createStockAdjustUtil(): StockAdjustUtil =
    StockAdjustUtil(
        inventoryApi = get()
    )

private fun Scope.createEncryptionUtil(): EncryptionUtil =
    EncryptionUtil(
        get()
    )

/**
 * Resolved on every request as a factory, so the isTestDrive flag is read anew each time; the
 * test-drive helper receives only GeneralApi, while CustomersHelper also gets LoginApi and one
 * more dependency.
 */
private fun Scope.createCustomerInterface(): CustomerInterface {
    val generalApi = get<GeneralApi>()
    val loginApi = get<LoginApi>()
    return when {
        generalApi.isTestDrive ->
            CustomersTestDriveHelper(
                generalApi
            )

        else ->
            CustomersHelper(
                generalApi,
                loginApi,
                get()
            )
    }
}

private fun Scope.createHashingService(): HashingService = MD5HashingService()

private fun Scope.createConnectivityVerifier(): ConnectivityVerifier = ConnectivityVerifierImpl(androidContext())

/**
 * Its transactionService property is read by createLoyaltyProgram when the loyalty singleton is
 * built.
 */
private fun Scope.createTransactionServiceFactory(): TransactionServiceFactory =
    TransactionServiceFactoryImpl(
        get(),
        get(),
        get(),
        get(),
        get(),
        get()
    )

private fun Scope.createTaxRateService(): TaxRateService =
    TaxRateService(
        get(),
        get(),
        get(),
        get(),
        get(),
        get()
    )

private fun Scope.createHttpHelper(): HttpHelper2 = HttpHelper2()

private fun Scope.createCartTotalsCalculator(): CartTotalsCalculator = CartTotalsCalculator(get())

/**
 * Singleton consumed by TokenInterceptor through get() in the authenticated client.
 */
private fun Scope.createTokenHandler(): TokenHandler =
    TokenHandlerImpl(
        get(),
        get()
    )

/**
 * Built without TokenInterceptor; retryOnConnectionFailure(false) makes a failed connection
 * surface to the caller instead of being retried quietly by OkHttp.
 */
private fun Scope.createUnauthenticatedOkHttpClient(): OkHttpClient =
    OkHttpClient
        .Builder()
        .apply {
            retryOnConnectionFailure(false)
            readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
            if (Build.FINGERPRINT == "robolectric") {
            } else {
            }
            // Application interceptors run in the order added, so this one sees each request
            // before NABInfoInterceptor and each response after it.
            addInterceptor(
                AccessForbiddenInterceptor(
                    androidContext(),
                    get()
                )
            )
            addInterceptor(get<NABInfoInterceptor>())
            // Each host is registered with all three pins through the spread operator, giving one
            // pinner built from the whole map.
            val certificatePinnerBuilder = CertificatePinner.Builder()
            certificatePinsByHost.forEach { (host, pin) ->
                certificatePinnerBuilder.add(host, *pin)
            }
            certificatePinner(certificatePinnerBuilder.build())
        }.build()

private fun Scope.createNetworkTypeHelper(): NetworkTypeHelper =
    NetworkTypeHelper {
        Validator.getConnectedNetworkType(
            androidContext()
        )
    }

private fun Scope.createCart(): Cart = CartImpl(get())

private fun Scope.createTerminalCart(): TerminalCart = TerminalCartImpl(get())

private fun Scope.createMappedActionsProvider(): MappedActionsProvider =
    MappedActionsProvider {
        get<GeneralApi>().mappedUserActions
    }

private fun Scope.createCashDiscountingState(): CashDiscountingState = CashDiscountingStateImpl(get())

/**
 * getOrNull makes the second argument optional: if no definition matches, null is passed instead
 * of resolution failing.
 */
private fun Scope.createCloudMessagingToken(): CloudMessagingToken =
    CloudMessagingToken(
        get(),
        getOrNull()
    )

private fun Scope.createNoticeApi(): NoticeApi =
    PANoticeApi(
        connectionService = get(),
        deviceCapabilitiesProvider = get(),
        connectedReaderCapabilities = get(),
        moshi = get()
    )

private fun Scope.createUpdateCloudMessagingToken(): UpdateCloudMessagingToken =
    UpdateCloudMessagingToken(
        settingsApi = get(),
        loginApi = get(),
        cloudMessagingToken = get()
    )

private fun Scope.createMembershipApi(): IMembershipApi = LavaMembershipApi()

private fun Scope.createFingerprintFactory(): FingerprintFactory =
    FingerprintFactory(
        get(),
        get(),
        get()
    )

private fun Scope.createShareReceiptHelper(): ShareReceiptHelper =
    ShareReceiptHelper(
        get(),
        get(),
        get(),
        get(),
        get()
    )

/**
 * Uses the named ApplicationCoroutineScope, so both listener coroutines outlive this call and stop
 * only when that scope is cancelled.
 */
private fun Scope.createLoyaltyProgram(): LoyaltyProgram {
    val externalScope = get<CoroutineScope>(named("ApplicationCoroutineScope"))
    val transactionServiceFactory = get<TransactionServiceFactory>()
    val loyalty =
        LoyaltyProgramImpl(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            transactionServiceFactory.transactionService,
            get(),
            get()
        )

    // launch returns at once; the listeners may not have started when loyalty is returned, and
    // they run concurrently with its first use.
    externalScope.launch {
        AppliedDollarAmountListener(loyalty)
    }
    externalScope.launch {
        DiscountRemovedListener(loyalty)
    }

    return loyalty
}

private fun Scope.createSaleTransactionUtil(): SaleTransactionUtil = SaleTransactionUtil()

/**
 * The third argument is the unauthenticated client, so this repository's calls carry no token from
 * TokenInterceptor.
 */
private fun Scope.createUserRepository(): UserRepository =
    UserRepositoryImpl(
        get(),
        get(),
        get(named("UnauthenticatedV4"))
    )

private fun Scope.createTipsUtil(): TipsUtil =
    TipsUtil(
        get()
    )

private fun Scope.createJwtManager(): JWTManager = JWTManager(get())

private fun Scope.createJsonUtil(): JsonUtil =
    JsonUtil(
        settingsApi = get()
    )

private fun Scope.createLockoutManager(): LockoutManager = LockoutManager(get())

/**
 * Built from the Android context only; its isLiveMode and isTestDrive flags drive the sale and
 * customer choices below.
 */
private fun Scope.createGeneralApi(): GeneralApi =
    GeneralApi(
        context = androidContext()
    )

/**
 * Keeps captured calls for one week and shows a notification; content past 250000 is truncated,
 * and with alwaysReadResponseBody(false) only response bodies the app itself reads are recorded.
 */
private fun Scope.createChuckerInterceptor(): ChuckerInterceptor =
    ChuckerInterceptor
        .Builder(get())
        .collector(
            ChuckerCollector(
                context = get(),
                showNotification = true,
                retentionPeriod = RetentionManager.Period.ONE_WEEK
            )
        ).maxContentLength(250000L)
        .redactHeaders(emptySet())
        .alwaysReadResponseBody(false)
        .build()

private fun Scope.createLocationProvider(): LocationProvider = LocationProviderImpl(androidContext())

private fun Scope.createCredentialManager(): PACredentialManager =
    CredentialManagerImpl(
        get(),
        get()
    )

/**
 * Same settings as the unauthenticated client plus TokenInterceptor, added first so it handles
 * each request before the other two and its response last.
 */
private fun Scope.createAuthenticatedOkHttpClient(): OkHttpClient =
    OkHttpClient
        .Builder()
        .apply {
            retryOnConnectionFailure(false)
            readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
            if (Build.FINGERPRINT == "robolectric") {
            } else {
            }
            // TokenInterceptor gets the TokenHandler singleton through get().
            addInterceptor(TokenInterceptor(get()))
            addInterceptor(
                AccessForbiddenInterceptor(
                    androidContext(),
                    get()
                )
            )
            addInterceptor(get<NABInfoInterceptor>())
            val certificatePinnerBuilder = CertificatePinner.Builder()
            certificatePinsByHost.forEach { (host, pin) ->
                certificatePinnerBuilder.add(host, *pin)
            }
            certificatePinner(certificatePinnerBuilder.build())
        }.build()

private fun Scope.createLoginApi(): LoginApi =
    LoginApi(
        get(),
        get(),
        get()
    )

private fun Scope.createSettingsApi(): SettingsApi =
    SettingsApi(
        get(),
        get(),
        get()
    )

private fun Scope.createReceiptInfoApi(): ReceiptInfoApi =
    ReceiptInfoApi(
        get(),
        get()
    )

/**
 * Returns the app's default preferences file for the context; the singleton holds that one
 * instance.
 */
private fun Scope.createSharedPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(androidContext())

private fun Scope.createConnectionServiceFactory(): ConnectionServiceFactory = ConnectionServiceFactoryImpl()

private fun Scope.createConnectionServiceUtil(): ConnectionServiceUtil = ConnectionServiceUtil()

/**
 * Six graph dependencies followed by the Android context, matching the constructor order.
 */
private fun Scope.createInventoryApi(): InventoryApi =
    InventoryApi(
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        androidContext()
    )

private fun Scope.createTicketsAndTabsApi(): TicketsAndTabsApi =
    TicketsAndTabsApi(
        get(),
        get()
    )

private fun Scope.createFileApi(): IFileApi =
    FileApi(
        context = androidContext()
    )

/**
 * Runs on the IO dispatcher; CoroutineScope adds a plain Job, so an uncaught failure in one child
 * cancels the scope and its other children.
 */
private fun Scope.createProxyCoroutineScope(): CoroutineScope = CoroutineScope(Dispatchers.IO)

/**
 * The third argument is the named scope; the fourth is a lambda, so that dependency is resolved
 * each time PAProxyApi calls it rather than once at construction.
 */
private fun Scope.createPaProxyApi(scopeQualifier: StringQualifier): PAProxyApi =
    PAProxyApi(
        get(),
        get(),
        get(scopeQualifier),
        { get() },
        get()
    )

private fun Scope.createSessionValidator(): SessionValidator = SessionValidator(androidContext())

private fun Scope.createCitiApi(): CitiApi =
    CitiApi(
        get(),
        get(),
        get(),
        androidContext()
    )

private fun Scope.createItemOptionsApi(): ItemOptionsApi =
    ItemOptionsApi(
        get(),
        get(),
        get(),
        get()
    )

private fun Scope.createTicketIdentifierSetsRepo(): TicketIdentifierSetsRepo =
    TicketIdentifierSetsRepo(
        get(),
        get(),
        get(),
        get(),
        get()
    )

private fun Scope.createIdentifierSetsApi(): IdentifierSetsApi =
    IdentifierSetsApi(
        get(),
        get(),
        get()
    )

// ----- Factories ---------------------

private fun Scope.createOfflineSaleService(): ISaleService = OfflineSaleHelper(get(), get(), get(), get())

/**
 * Resolves the shared dependencies first, then branches on GeneralApi.isLiveMode; live mode gets
 * SaleHelper with context and thirteen more arguments, any other mode gets SaleTestDriveHelper
 * with six named ones.
 */
private fun Scope.createSaleService(): ISaleService {
    val saleService: ISaleService
    val paService = get<GeneralApi>()
    val loginApi = get<LoginApi>()
    val settingsApi = get<SettingsApi>()
    val appSourceProvider = get<AppSourceProvider>()
    val inventoryApi = get<InventoryApi>()
    // This branch reads isLiveMode while createCustomerInterface reads isTestDrive, so each
    // service follows its own flag.
    if (paService.isLiveMode) {
        saleService =
            SaleHelper(
                androidContext(),
                paService,
                loginApi,
                settingsApi,
                get(),
                appSourceProvider,
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                inventoryApi,
                get()
            )
    } else {
        // The test-drive branch reuses the same LoginApi, SettingsApi, AppSourceProvider,
        // GeneralApi and InventoryApi instances and adds a CryptoService.
        saleService =
            SaleTestDriveHelper(
                loginApi = loginApi,
                settingsApi = settingsApi,
                appSourceProvider = appSourceProvider,
                generalApi = paService,
                cryptoService = get(),
                inventoryApi = inventoryApi
            )
    }
    return saleService
}
