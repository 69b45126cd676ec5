/*
 * Registers a Koin module that wires the terminal's hardware services: reader firmware, printer,
 * scanner, images, device monitoring, the card reader repository and EBT use cases. Most bindings
 * are singletons, so one instance is shared for the app's lifetime. The barcode scanner factory
 * and the EBT use cases are built fresh on each request. Several singletons also answer lookups
 * for extra interfaces through bind or binds, and UniversalReaderFactory is created eagerly when
 * Koin starts.
 */
package com.jalrorex.di

import com.jalrorex.BarcodeScannerFactory
import com.jalrorex.api.ImageApi
import com.jalrorex.api.connection.interfaces.IConnectionService
import com.jalrorex.api.devices.PADeviceApi
import com.jalrorex.api.devices.interfaces.IDeviceApi
import com.jalrorex.api.interfaces.IHardwareApi
import com.jalrorex.appaction.interfaces.AppActionService
import com.jalrorex.appaction.services.AppActionServiceBroadcast
import com.jalrorex.barcodescanner.ScannerApiImpl
import com.jalrorex.barcodescanner.interfaces.ScannerApi
import com.jalrorex.data.interfaces.ConnectedReaderCapabilities
import com.jalrorex.data.interfaces.DeviceCapabilitiesProvider
import com.jalrorex.data.interfaces.DeviceIdProvider
import com.jalrorex.data.interfaces.ICCDataParser
import com.jalrorex.data.interfaces.ImageScaler
import com.jalrorex.data.interfaces.MultimediaFetcher
import com.jalrorex.data.interfaces.PrinterDataApi
import com.jalrorex.data.interfaces.SecondScreenUpdateProvider
import com.jalrorex.data.network.retrofit.currentServerScope
import com.jalrorex.devicemonitor.interfaces.IDeviceMonitorService
import com.jalrorex.domain.common.AppSourceProvider
import com.jalrorex.domain.ebt.EbtRepository
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.features.core.HardwareApiFactory
import com.jalrorex.firmware.PAReaderFirmwareApi
import com.jalrorex.firmware.interfaces.ReaderFirmwareApi
import com.jalrorex.printer.core.PrinterActionFactory
import com.jalrorex.printer.core.PrinterActionFactoryImpl
import com.jalrorex.printer.core.PrinterApiFactory
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.reader.CardReaderRepository
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.services.PADeviceMonitorService
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.reader.utils.EmvTLVParserImpl
import com.jalrorex.reader.utils.ReaderUtil
import com.jalrorex.usecase.ebt.GetEbtBalance
import com.jalrorex.usecase.ebt.GetPinBlock
import com.jalrorex.usecase.ebt.PrintEbtBalance
import com.jalrorex.usecase.ebt.ProcessEbtTransaction
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.EventBusWrapper
import com.squareup.moshi.Moshi
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.get
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

val apiModule = module {
    single { EventBusWrapper() }
    single<ReaderFirmwareApi> {
        PAReaderFirmwareApi(
            get<IConnectionService>(),
            get<DeviceUtil>(),
            get<Moshi>()
        )
    }
    single<IDeviceApi> { PADeviceApi() }
    // The six arguments are resolved by type. The same instance is also returned when
    // PrinterDataApi is requested, so printer state is never split between two objects.
    single<IPrinterApi> {
        PrinterApiFactory.getPrinterApi(
            get(),
            get(),
            get(),
            get(),
            get(),
            get<CoroutineDispatchers>()
        )
    } bind (PrinterDataApi::class)

    single<PrinterActionFactory> {
        PrinterActionFactoryImpl(
            get(), get(), get()
        )
    }
    single<ScannerApi> { ScannerApiImpl() }
    // A factory yields a new BarcodeScannerFactory on every get, unlike the singletons around it.
    factory {
        BarcodeScannerFactory(
            get(), get(), get(), get()
        )
    }

    // The third argument is a lambda, so UniversalReaderFactory is looked up only when DeviceUtil
    // invokes it. Resolving it directly here would loop, because the UniversalReaderFactory
    // definition below itself resolves DeviceUtil.
    single<DeviceUtil> {
        DeviceUtil(get(), get()) { get<UniversalReaderFactory>() }
    } binds(arrayOf(
        AppSourceProvider::class,
        DeviceCapabilitiesProvider::class,
        DeviceIdProvider::class))
    single {
        ReaderUtil(get(), get())
    } binds(arrayOf(ICCDataParser::class))
    single<EmvTLVParser> { EmvTLVParserImpl() }

    // With createdAtStart the definition runs as soon as Koin starts, not on first use.
    // setupReaderController runs only when DeviceUtil matches one of the two terminal checks; on
    // any other device the object is registered without that setup.
    single<UniversalReaderFactory>(createdAtStart = true) {
        val deviceUtil = get<DeviceUtil>()
        UniversalReaderFactory.apply {
            if(deviceUtil.isPaxTerminal() || deviceUtil.isSunmiTerminal()) {
                setupReaderController()
            }
        }
    }

    single<IHardwareApi> {
        HardwareApiFactory.getHardwareApi(get())
    }
    single<ImageApi> { ImageApi(get(), get()) } binds(arrayOf(
        ImageScaler::class,
        MultimediaFetcher::class
    ))

    single<AppActionService> {
        AppActionServiceBroadcast(androidContext())
    }

    // ApplicationScope is passed as the object itself rather than resolved from the container.
    single<IDeviceMonitorService> {
        PADeviceMonitorService(get(), get(), get(), get(), get(), get(), ApplicationScope, get())
    }

    // This returns the UniversalReaderFactory object itself, so this lookup and the one below
    // share its state with the reader factory binding.
    single<SecondScreenUpdateProvider> { UniversalReaderFactory }
    single<ConnectedReaderCapabilities> { UniversalReaderFactory }

    single { CardReaderRepository(androidContext()) }

    // Each EBT use case is a factory, so callers get a new instance per request.
    factory<PrintEbtBalance> { PrintEbtBalance(androidContext(), get(), get()) }
    factory<ProcessEbtTransaction> { ProcessEbtTransaction(get(), get()) }
    // EbtRepository is resolved from the current server scope
    factory<GetEbtBalance> { GetEbtBalance(currentServerScope.get<EbtRepository>(), get(), get(), androidContext()) }
    factory<GetPinBlock> { GetPinBlock() }
}
