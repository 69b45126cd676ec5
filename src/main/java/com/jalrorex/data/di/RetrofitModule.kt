/*
 * Registers a Koin module that wires the network layer: four Retrofit singletons keyed by ApiType,
 * plus the Retrofit service interfaces and the repositories and use cases built on them. Each
 * service interface is created from currentServerScope.retrofit(type) for V2, PROXY or
 * UNAUTHENTICATEDV4, not from the qualified Retrofit singles declared at the top. Repositories and
 * use cases obtain those services with get, so every definition they need must be in the graph
 * before the first request. Apart from RemoteCustomerDataSource, every definition is a single,
 * built on first request and then reused.
 */
package com.jalrorex.data.di

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.helpers.SharingApi
import com.jalrorex.api.interfaces.CustomerInterface
import com.jalrorex.api.model.uploadCategory.CreateCategoryUseCase
import com.jalrorex.api.model.uploadCategory.UpdateCategoryUseCase
import com.jalrorex.core.log.NABLogger
import com.jalrorex.data.customer.CustomerRepository
import com.jalrorex.data.customer.CustomerRepositoryImpl
import com.jalrorex.data.customer.RemoteCustomerDataSource
import com.jalrorex.data.ebt.EbtRepositoryImpl
import com.jalrorex.data.ebt.EbtService
import com.jalrorex.data.loyalty.LoyaltyProgramApi
import com.jalrorex.data.network.retrofit.ApiType
import com.jalrorex.data.network.retrofit.CategoryServiceApi
import com.jalrorex.data.network.retrofit.DeviceServiceApi
import com.jalrorex.data.network.retrofit.GeoTaxServiceApi
import com.jalrorex.data.network.retrofit.GiftCardRetrofitApi
import com.jalrorex.data.network.retrofit.ImageRetrofitApi
import com.jalrorex.data.network.retrofit.NativeReportService
import com.jalrorex.data.network.retrofit.QsrPrintersRetrofitApi
import com.jalrorex.data.network.retrofit.ResetPasswordRetrofitApi
import com.jalrorex.data.network.retrofit.SemiIntegrationRetrofitApi
import com.jalrorex.data.network.retrofit.SettingsProxyRetrofitApi
import com.jalrorex.data.network.retrofit.SettingsRetrofitApi
import com.jalrorex.data.network.retrofit.TransactionRetrofitApi
import com.jalrorex.data.network.retrofit.UploadKdsService
import com.jalrorex.data.network.retrofit.UploadQsrCategoryService
import com.jalrorex.data.network.retrofit.createRetrofit
import com.jalrorex.data.network.retrofit.currentServerScope
import com.jalrorex.data.network.retrofit.tickets.TicketRetrofitApi
import com.jalrorex.data.settings.ImagesRepositoryImpl
import com.jalrorex.data.settings.SettingsRepositoryImpl
import com.jalrorex.data.tickets.TicketIdentifierSetsRetrofitApi
import com.jalrorex.data.user.retrofit.UserRetrofitApi
import com.jalrorex.data.user.retrofit.UserV4RetrofitApi
import com.jalrorex.domain.ebt.EbtRepository
import com.jalrorex.domain.images.ImagesRepository
import com.jalrorex.domain.settings.SettingsRepository
import com.jalrorex.domain.util.CoroutineDispatchers
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * Load this together with the modules that provide CoroutineDispatchers, CustomerInterface,
 * NABLogger, GeneralApi, SettingsApi, LoginApi and InventoryApi, because this module resolves them
 * but does not declare them, and a get for an undeclared type throws.
 */
val retrofitModule =
    module {
        // Retrofit for v2 API
        single<Retrofit>(qualifier = named(ApiType.V2)) {
            // Each of these four is reachable only by get<Retrofit>(named(ApiType.X)) with the
            // matching type; an unqualified get<Retrofit>() matches none of them.
            createRetrofit(ApiType.V2)
        }
        // Retrofit for v4 API
        single<Retrofit>(qualifier = named(ApiType.V4)) {
            createRetrofit(ApiType.V4)
        }
        // Retrofit for centralized API
        single<Retrofit>(qualifier = named(ApiType.PROXY)) {
            createRetrofit(ApiType.PROXY)
        }
        // Retrofit for unauthenticated v4 API
        single<Retrofit>(qualifier = named(ApiType.UNAUTHENTICATEDV4)) {
            createRetrofit(ApiType.UNAUTHENTICATEDV4)
        }
        // Server based settings retrofit api
        single<SettingsRetrofitApi> {
            // The proxy is created once, on first resolution, so it keeps whatever Retrofit
            // currentServerScope returned at that moment for the life of the Koin context.
            currentServerScope.retrofit(ApiType.V2).create(SettingsRetrofitApi::class.java)
        }
        // Proxy settings retrofit api
        single<SettingsProxyRetrofitApi> {
            currentServerScope.retrofit(ApiType.PROXY).create(SettingsProxyRetrofitApi::class.java)
        }
        // Image retrofit api
        single<ImageRetrofitApi> {
            currentServerScope.retrofit(ApiType.V2).create(ImageRetrofitApi::class.java)
        }
        // Gift card retrofit api
        single<GiftCardRetrofitApi> {
            currentServerScope.retrofit(ApiType.PROXY).create(GiftCardRetrofitApi::class.java)
        }
        // Transaction retrofit api
        single<TransactionRetrofitApi> {
            currentServerScope.retrofit(ApiType.V2).create(TransactionRetrofitApi::class.java)
        }
        // EBT service
        single<EbtService> {
            currentServerScope.retrofit(ApiType.V2).create(EbtService::class.java)
        }
        // Geo tax service api
        single<GeoTaxServiceApi> {
            currentServerScope.retrofit(ApiType.V2).create(GeoTaxServiceApi::class.java)
        }
        // Device service api
        single<DeviceServiceApi> {
            // The V2 and PROXY services are split by the Retrofit they are bound to, so moving a
            // service to another ApiType here changes where all its calls go.
            currentServerScope.retrofit(ApiType.PROXY).create(DeviceServiceApi::class.java)
        }
        // Native report service
        single<NativeReportService> {
            currentServerScope.retrofit(ApiType.PROXY).create(NativeReportService::class.java)
        }

        // Repositories
        single<EbtRepository> {
            // Resolution is driven by demand: the first request for EbtRepository builds
            // EbtService through the definition above if it does not exist yet.
            EbtRepositoryImpl(get<EbtService>())
        }

        single<SettingsRepository> {
            // Receives the same SettingsRetrofitApi singleton as every other consumer, and
            // dispatchers from outside this module.
            SettingsRepositoryImpl(
                get<SettingsRetrofitApi>(),
                get<CoroutineDispatchers>(),
            )
        }
        single<ImagesRepository> {
            ImagesRepositoryImpl(get<ImageRetrofitApi>(), get<CoroutineDispatchers>())
        }

        // Ticket retrofit api
        single<TicketRetrofitApi> {
            currentServerScope.retrofit(ApiType.V2).create(TicketRetrofitApi::class.java)
        }
        // A factory yields a new RemoteCustomerDataSource on every get. The CustomerRepository
        // single below calls get only once, though, so the repository keeps that one data source
        // for its whole life.
        factory {
            RemoteCustomerDataSource(get<CustomerInterface>(), get<NABLogger>())
        }
        single<CustomerRepository> {
            CustomerRepositoryImpl(get<RemoteCustomerDataSource>())
        }
        // Loyalty Program retrofit api
        single<LoyaltyProgramApi> {
            currentServerScope.retrofit(ApiType.PROXY).create(LoyaltyProgramApi::class.java)
        }
        single<TicketIdentifierSetsRetrofitApi> {
            currentServerScope.retrofit(ApiType.V2).create(TicketIdentifierSetsRetrofitApi::class.java)
        }
        // Both category use cases below share this single CategoryServiceApi, which is bound to
        // the V2 Retrofit.
        single<CategoryServiceApi> { currentServerScope.retrofit(ApiType.V2).create(CategoryServiceApi::class.java) }
        single<CreateCategoryUseCase> {
            // The four general APIs and the category service are passed positionally, so their
            // order here must match the constructor's parameter order.
            CreateCategoryUseCase(
                get<GeneralApi>(),
                get<SettingsApi>(),
                get<LoginApi>(),
                get<InventoryApi>(),
                get<CategoryServiceApi>(),
            )
        }
        single<UpdateCategoryUseCase> {
            // Takes the same inputs as CreateCategoryUseCase except InventoryApi, which this
            // constructor does not receive.
            UpdateCategoryUseCase(
                get<GeneralApi>(),
                get<SettingsApi>(),
                get<LoginApi>(),
                get<CategoryServiceApi>(),
            )
        }
        // Uses the PROXY Retrofit like the user API below, while the unauthenticated user calls go
        // through UNAUTHENTICATEDV4.
        single<ResetPasswordRetrofitApi> { currentServerScope.retrofit(ApiType.PROXY).create(ResetPasswordRetrofitApi::class.java) }
        // User retrofit api
        single<UserRetrofitApi> {
            currentServerScope.retrofit(ApiType.PROXY).create(UserRetrofitApi::class.java)
        }
        // User v4 retrofit api without authentication
        single<UserV4RetrofitApi>(qualifier = named("UnauthenticatedV4")) {
            currentServerScope.retrofit(ApiType.UNAUTHENTICATEDV4).create(UserV4RetrofitApi::class.java)
        }
        // Upload KDS retrofit api
        single<UploadKdsService> {
            currentServerScope.retrofit(ApiType.PROXY).create(UploadKdsService::class.java)
        }
        // QSR printers retrofit api
        single<QsrPrintersRetrofitApi> {
            currentServerScope.retrofit(ApiType.PROXY).create(QsrPrintersRetrofitApi::class.java)
        }
        // Upload QSR category retrofit api
        single<UploadQsrCategoryService> {
            currentServerScope.retrofit(ApiType.PROXY).create(UploadQsrCategoryService::class.java)
        }
        // SharingApi
        single<SharingApi> {
            currentServerScope.retrofit(ApiType.V2).create(SharingApi::class.java)
        }

        // Like the other PROXY services, this is built from
        // currentServerScope.retrofit(ApiType.PROXY) on first request and then cached as a
        // singleton.
        single<SemiIntegrationRetrofitApi> {
            currentServerScope.retrofit(ApiType.PROXY).create(SemiIntegrationRetrofitApi::class.java)
        }
    }
