/*
 * Declares the Koin modules that build the card readers, second-screen services, the printer, the
 * sound pipeline and the features API for each supported terminal family. Each device model has
 * its own scope type that declares one IReader, so callers open the scope for the detected device
 * and resolve IReader from it. The POSLink-series and E-series definitions look up the named
 * coroutine scope and single-thread dispatcher declared in paxModule, so paxModule has to be
 * loaded together with either of them. Sound is built in a chain: the SoundPool is created first,
 * the beep is loaded into it, and the pool and beep id are then handed to the SoundManager.
 */
package com.jalrorex.di

import android.media.AudioAttributes
import android.media.SoundPool
import com.jalrorex.api.CartApi
import com.jalrorex.data.interfaces.SecondScreenUpdater
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.features.NonTerminalFeaturesApi
import com.jalrorex.features.SmartTerminalFeaturesApi
import com.jalrorex.paymentengine.R
import com.jalrorex.printer.sunmi.SunmiPrinter
import com.jalrorex.reader.bbpos.BBPOSReader
import com.jalrorex.reader.core.DefaultSoundManager
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.interfaces.ReaderCommandFactory
import com.jalrorex.reader.pax.a60.PaxA60Reader
import com.jalrorex.reader.pax.a77.PaxA77Reader
import com.jalrorex.reader.pax.a80.PaxA80Reader
import com.jalrorex.reader.pax.a80.PaxPosLinkSecondScreenService
import com.jalrorex.reader.pax.a920.PaxA920Reader
import com.jalrorex.reader.pax.core.interfaces.PaxProvider
import com.jalrorex.reader.pax.core.utils.PaxProviderImpl
import com.jalrorex.reader.pax.e500.PaxE500Reader
import com.jalrorex.reader.pax.e600.PaxE600Reader
import com.jalrorex.reader.pax.e600m.PaxE600MReader
import com.jalrorex.reader.pax.e700.PaxE700Reader
import com.jalrorex.reader.pax.eseries.PaxESeriesReader
import com.jalrorex.reader.pax.eseries.Q20Worker
import com.jalrorex.reader.pax.eseries.factory.PaxESeriesReaderCommandFactory
import com.jalrorex.reader.pax.eseries.interfaces.IPaxESeriesRequestResponseService
import com.jalrorex.reader.pax.eseries.service.PaxESeriesRequestResponseService
import com.jalrorex.reader.pax.eseries.service.PaxESeriesSecondScreenService
import com.jalrorex.reader.pax.eseries.wrapper.ManageRequestWrapper
import com.jalrorex.reader.pax.eseries.wrapper.RunFormWrapper
import com.jalrorex.reader.pax.eseries.wrapper.SetVarListWrapper
import com.jalrorex.reader.pax.poslinkseries.PaxPosLinkSeriesReader
import com.jalrorex.reader.pax.poslinkseries.factory.PosLinkSeriesReaderCommandFactory
import com.jalrorex.reader.pax.poslinkseries.interfaces.IPaxPosLinkSeriesRequestResponseService
import com.jalrorex.reader.pax.poslinkseries.service.PaxPosLinkSeriesRequestResponseService
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkAuthorizeCardWrapper
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkGetPINBockWrapper
import com.jalrorex.reader.pax.poslinkseries.wrapper.PosLinkInputAccountWrapper
import com.jalrorex.reader.paxexternal.D135Driver
import com.jalrorex.reader.sunmi.SunmiP2Reader
import com.jalrorex.reader.utils.ReaderHelper
import com.jalrorex.reader.utils.SoundManager
import com.pax.poslink.CommSetting
import com.pax.poslink.PosLink
import com.pax.poslink.poslink.POSLinkCreator
import com.tortebex.easylink.api.EasyLinkSdkManager
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module
import org.koin.dsl.onClose
import sunmi.paylib.SunmiPayKernel

/**
 * Passed to SoundPool.Builder, so at most three sounds from the shared pool can play at the same
 * time.
 */
private const val maxStreams = 3
/**
 * Passed as the priority argument of SoundPool.load when the beep is loaded.
 */
private const val loadPriority = 1

/**
 * Device-independent reader helpers, sound, BBPOS and D135 readers.
 */
val deviceModule: Module = module { defineDeviceModule(this) }

/** Shared PAX reader scope, dispatcher and POSLink wrappers. */
val paxModule: Module = module { definePaxModule(this) }

/** PAX POSLink-series terminals (A60, A77, A80, A920). */
val paxPosLinkSeriesModule: Module = module { definePosLinkSeriesModule(this) }

/** PAX E-series terminals (E500, E600, E600M, E700). */
val eSeriesModule: Module = module { defineESeriesModule(this) }

/** Sunmi readers. */
val sunmiModule: Module = module { defineSunmiModule(this) }

/** Sunmi printer. */
val sunmiPrinterModule: Module = module { defineSunmiPrinterModule(this) }

/**
 * Registers the POSLink-series PAX terminals. Each model scope declares its own reader, and all of
 * them share the request/response service and command factory singletons. The A80 is the only
 * model here that also gets a scoped second-screen service. Readers resolve their coroutine scope
 * and posDispatcher by the qualifiers from paxModule, so resolution fails when that module is not
 * loaded.
 */
private fun definePosLinkSeriesModule(module: Module) {
    val paxReaderScopeName = ReaderScope.Pax.paxReaderScopeName
    val singleThreadDispatcherName = ReaderScope.Pax.singleThreadDispatcherName

    // Built lazily on first request. It uses the AIDL communication type, while the E-series
    // module declares a USB CommSetting of the same type.
    module.single<CommSetting>(createdAtStart = false) {
        CommSetting().apply {
            setType("AIDL")
            setTimeOut("-1")
            setEnableProxy(true)
        }
    }
    // One instance is registered under both the interface and the concrete class, so a lookup by
    // either type returns the same object.
    module.single { PaxPosLinkSeriesRequestResponseService() } binds arrayOf(
        IPaxPosLinkSeriesRequestResponseService::class,
        PaxPosLinkSeriesRequestResponseService::class,
    )

    // One reader instance per Pax A60 scope
    module.scope<ReaderScope.Pax.PosLinkSeries.A60> {
        // Created on first resolution inside an A60 scope and cached for that scope's lifetime. A
        // new scope produces a new reader.
        scoped<IReader> {
            PaxA60Reader(
                generalApi = get(),
                deviceUtil = get(),
                emvTLVParser = get(),
                readerCommandFactory = get(),
                paxProvider = get(),
                context = androidContext(),
                coroutineScope = get(paxReaderScopeName),
                posDispatcher = get(singleThreadDispatcherName),
                dispatchers = get(),
                requestResponseService = get(),
                soundManager = get(),
                testUtility = get(),
            )
        }
    }
    // One reader instance per Pax A77 scope
    module.scope<ReaderScope.Pax.PosLinkSeries.A77> {
        // Wired exactly like the A60 reader. Only the reader class differs.
        scoped<IReader> {
            PaxA77Reader(
                generalApi = get(),
                deviceUtil = get(),
                emvTLVParser = get(),
                readerCommandFactory = get(),
                paxProvider = get(),
                context = androidContext(),
                coroutineScope = get(paxReaderScopeName),
                posDispatcher = get(singleThreadDispatcherName),
                dispatchers = get(),
                requestResponseService = get(),
                soundManager = get(),
                testUtility = get(),
            )
        }
    }
    // One reader instance per Pax A80 scope
    module.scope<ReaderScope.Pax.PosLinkSeries.A80> {
        // Binding the reader to PaxPosLinkSeriesReader as well as IReader lets lookups by either
        // type in the A80 scope return this same instance.
        scoped<IReader> {
            // Runs inside the definition, so it executes each time an A80 scope first creates its
            // reader, just before the reader is constructed.
            CartApi.setShowCartOnSecondScreen(true)
            PaxA80Reader(
                generalApi = get(),
                deviceUtil = get(),
                emvTLVParser = get(),
                readerCommandFactory = get(),
                paxProvider = get(),
                context = androidContext(),
                coroutineScope = get(paxReaderScopeName),
                posDispatcher = get(singleThreadDispatcherName),
                dispatchers = get(),
                requestResponseService = get(),
                soundManager = get(),
                testUtility = get(),
            )
        } binds arrayOf(IReader::class, PaxPosLinkSeriesReader::class)
        // Scoped, so every A80 scope gets its own second-screen service, built on the named PAX
        // coroutine scope. The extra SecondScreenUpdater binding makes both lookups return this
        // object.
        scoped<ISecondScreenService> {
            PaxPosLinkSecondScreenService(
                reader = get(),
                readerScope = get(paxReaderScopeName),
            )
        }.bind<SecondScreenUpdater>()
    }
    // One reader instance per Pax A920 scope
    module.scope<ReaderScope.Pax.PosLinkSeries.A920> {
        // Wired exactly like the A60 and A77 readers.
        scoped<IReader> {
            PaxA920Reader(
                generalApi = get(),
                deviceUtil = get(),
                emvTLVParser = get(),
                readerCommandFactory = get(),
                paxProvider = get(),
                context = androidContext(),
                coroutineScope = get(paxReaderScopeName),
                posDispatcher = get(singleThreadDispatcherName),
                dispatchers = get(),
                requestResponseService = get(),
                soundManager = get(),
                testUtility = get(),
            )
        }
    }
    // One command factory is shared by every POSLink-series reader. Its requestResponseService
    // resolves to the singleton declared above.
    module.single<ReaderCommandFactory<PaxPosLinkSeriesReader>> {
        PosLinkSeriesReaderCommandFactory(
            requestResponseService = get(),
            readerUtil = get(),
            dispatchers = get(),
            context = androidContext(),
        )
    }
}

/**
 * Registers the Sunmi device scopes. All four build a SunmiP2Reader from the same kernel instance
 * and a shared coroutine scope, and they differ only in the readerBrand they pass.
 */
private fun defineSunmiModule(module: Module) {
    // Because the scope uses a SupervisorJob, a failing child coroutine does not cancel its
    // siblings or the scope itself.
    module.single<CoroutineScope>(ReaderScope.Sunmi.sunmiReaderScopeName, createdAtStart = false) {
        CoroutineScope(
            // Catches any unhandled throwable from the Sunmi reader coroutines.
            SupervisorJob() + CoroutineExceptionHandler { _, _ -> },
        )
    }
    module.scope<ReaderScope.Sunmi.P2> {
        // Leaves readerBrand at its default, unlike the other Sunmi scopes, which set it
        // explicitly.
        scoped<IReader> {
            SunmiP2Reader(
                sunmiPayKernel = SunmiPayKernel.getInstance(),
                sunmiScope = get(ReaderScope.Sunmi.sunmiReaderScopeName),
                coroutineDispatchers = get(),
                generalApi = get(),
                deviceUtil = get(),
                tlvParser = get(),
                soundManager = get(),
                readerUtil = get(),
            )
        }
    }
    module.scope<ReaderScope.Sunmi.P2_LITE> {
        // Same reader class as P2, tagged as SUNMI_P2_LITE.
        scoped<IReader> {
            SunmiP2Reader(
                sunmiPayKernel = SunmiPayKernel.getInstance(),
                sunmiScope = get(ReaderScope.Sunmi.sunmiReaderScopeName),
                coroutineDispatchers = get(),
                generalApi = get(),
                deviceUtil = get(),
                tlvParser = get(),
                soundManager = get(),
                readerUtil = get(),
                readerBrand = ReaderBrand.SUNMI_P2_LITE,
            )
        }
    }
    module.scope<ReaderScope.Sunmi.P3> {
        // Same reader class as P2, tagged as SUNMI_P3.
        scoped<IReader> {
            SunmiP2Reader(
                sunmiPayKernel = SunmiPayKernel.getInstance(),
                sunmiScope = get(ReaderScope.Sunmi.sunmiReaderScopeName),
                coroutineDispatchers = get(),
                generalApi = get(),
                deviceUtil = get(),
                tlvParser = get(),
                soundManager = get(),
                readerUtil = get(),
                readerBrand = ReaderBrand.SUNMI_P3,
            )
        }
    }
    module.scope<ReaderScope.Sunmi.PAYPAD3> {
        // Same reader class as P2, tagged as SUNMI_PAYPAD3.
        scoped<IReader> {
            SunmiP2Reader(
                sunmiPayKernel = SunmiPayKernel.getInstance(),
                sunmiScope = get(ReaderScope.Sunmi.sunmiReaderScopeName),
                coroutineDispatchers = get(),
                generalApi = get(),
                deviceUtil = get(),
                tlvParser = get(),
                soundManager = get(),
                readerUtil = get(),
                readerBrand = ReaderBrand.SUNMI_PAYPAD3,
            )
        }
    }
}

/**
 * Registers the Sunmi printer singleton.
 */
private fun defineSunmiPrinterModule(module: Module) {
    // createdAtStart = true makes Koin build the printer when it starts, so its context and
    // dispatchers must already be resolvable at that point.
    module.single(createdAtStart = true) {
        SunmiPrinter(
            context = get(),
            dispatchers = get(),
        )
    }
}

/**
 * Registers the helpers that do not depend on a device family: the reader helper, the sound
 * pipeline, BBPOS and D135 readers, and the default FeaturesApi.
 */
private fun defineDeviceModule(module: Module) {
    // A new helper for every injection
    module.factory { ReaderHelper(readerFactory = get()) }
    // A single SoundPool is shared by everything that plays sound.
    module.single { createSoundPool(this, it) }
    // Id of the beep sound loaded into the shared SoundPool
    module.single(named("beepSoundId")) { loadBeepSoundId(this, it) }

    // Resolving the sound manager first creates the SoundPool, then loads the beep id into that
    // same pool.
    module.single<SoundManager> {
        DefaultSoundManager(get(), get(named("beepSoundId")))
    }

    // The five constructor arguments are resolved by type, in order.
    module.single {
        BBPOSReader(get(), get(), get(), get(), get(), androidContext())
    }
    // The scoped definition only returns the singleton, so every BBPOS scope hands out the same
    // reader, and closing a scope does not discard it.
    module.scope<ReaderScope.BBPOS> {
        scoped<IReader> {
            get<BBPOSReader>()
        }
    }

    // The application context is passed both to the driver and to the EasyLink SDK manager it
    // wraps.
    module.single {
        val applicationContext = androidContext().applicationContext
        D135Driver(applicationContext, EasyLinkSdkManager.getInstance(applicationContext))
    }
    // Like BBPOS, each D135 scope shares the single driver instance.
    module.scope<ReaderScope.D135> {
        scoped<IReader> {
            get<D135Driver>()
        }
    }
    module.single<FeaturesApi> {
        NonTerminalFeaturesApi(
            generalApi = get(),
            settingsApi = get(),
            loginApi = get(),
            encryptionUtil = get(),
            readerFactory = get(),
        )
    }
}

/**
 * Builds the shared pool, limited to maxStreams concurrent streams and tagged with the
 * notification audio usage.
 */
private fun createSoundPool(scope: Scope, parameters: DefinitionParameters): SoundPool =
    SoundPool.Builder()
        .setMaxStreams(maxStreams)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build(),
        )
        .build()

/**
 * SoundPool.load returns the sound id right away and decodes the file asynchronously, so a play
 * call made immediately after loading may not be heard yet.
 */
private fun loadBeepSoundId(scope: Scope, parameters: DefinitionParameters): Int =
    scope.get<SoundPool>().load(scope.androidContext(), R.raw.definite, loadPriority)

/**
 * Registers the E-series PAX terminals. Every E-series reader shares the USB CommSetting, the
 * Q20Worker and its request wrappers, one request/response service and one second-screen service,
 * all of them singletons.
 */
private fun defineESeriesModule(module: Module) {
    val paxReaderScopeName = ReaderScope.Pax.paxReaderScopeName
    val singleThreadDispatcherName = ReaderScope.Pax.singleThreadDispatcherName
    // E-series devices are reached over USB
    module.single<CommSetting>(createdAtStart = false) {
        CommSetting().apply {
            setType("USB")
            setTimeOut("-1")
            setEnableProxy(true)
        }
    }
    // A factory definition, so every lookup creates a new PosLink configured with the shared USB
    // CommSetting.
    module.factory<PosLink> {
        POSLinkCreator.createPoslink(androidContext()).apply {
            SetCommSetting(get<CommSetting>())
        }
    }
    // The worker runs on the same single-thread dispatcher that paxModule declares for the
    // readers, so its work is serialized with theirs.
    module.single {
        Q20Worker(
            dispatcher = get(singleThreadDispatcherName),
        )
    }
    // The lambda calls the PosLink factory on each invocation, so every call to posLinkFactory
    // receives a fresh PosLink.
    module.single {
        ManageRequestWrapper(
            posLinkFactory = { get<PosLink>() },
            q20Worker = get(),
        )
    }
    module.single {
        SetVarListWrapper(
            context = androidContext(),
            q20Worker = get(),
        )
    }
    // Unlike ManageRequestWrapper, it receives the CommSetting directly rather than a PosLink.
    module.single {
        RunFormWrapper(
            context = androidContext(),
            q20Worker = get(),
            commSetting = get(),
        )
    }
    // Registered under its concrete class and IPaxESeriesRequestResponseService, so both lookups
    // return one instance.
    module.single {
        PaxESeriesRequestResponseService(
            manageRequest = get(),
            runForm = get(),
            setVarList = get(),
        )
    } binds arrayOf(IPaxESeriesRequestResponseService::class)
    // One app-wide instance, unlike the A80's scoped service. Every E-series reader's
    // secondScreenService resolves to it, and lookups by either bound interface do too.
    module.single {
        PaxESeriesSecondScreenService(
            scope = get(paxReaderScopeName),
            paxESeriesRequestResponseService = get(),
            settingsApi = get(),
            context = androidContext(),
            deviceUtil = get(),
            coroutineDispatchers = get(),
        )
    } binds arrayOf(ISecondScreenService::class, SecondScreenUpdater::class)

    // One reader instance per Pax E500 scope
    module.scope<ReaderScope.Pax.ESeries.E500> {
        // This call is in the scope block, not in the definition, so it runs while eSeriesModule
        // is being built rather than when an E500 reader is resolved.
        CartApi.setShowCartOnSecondScreen(true)
        scoped<IReader> {
            PaxE500Reader(
                generalApi = get(),
                deviceUtil = get(),
                emvTLVParser = get(),
                readerCommandFactory = get(),
                soundManager = get(),
                coroutineScope = get(paxReaderScopeName),
                responseService = get(),
                secondScreenService = get(),
                dispatchers = get(),
            )
        }
    }
    // One reader instance per Pax E600 scope
    module.scope<ReaderScope.Pax.ESeries.E600> {
        // Runs while the module is built, the same as the E500 call.
        CartApi.setShowCartOnSecondScreen(true)
        scoped<IReader> {
            PaxE600Reader(
                generalApi = get(),
                deviceUtil = get(),
                emvTLVParser = get(),
                readerCommandFactory = get(),
                soundManager = get(),
                coroutineScope = get(paxReaderScopeName),
                responseService = get(),
                secondScreenService = get(),
                dispatchers = get(),
            )
        }
    }
    // One reader instance per Pax E600M scope
    module.scope<ReaderScope.Pax.ESeries.E600M> {
        // Runs while the module is built, the same as the E500 call.
        CartApi.setShowCartOnSecondScreen(true)
        scoped<IReader> {
            PaxE600MReader(
                generalApi = get(),
                deviceUtil = get(),
                emvTLVParser = get(),
                readerCommandFactory = get(),
                soundManager = get(),
                coroutineScope = get(paxReaderScopeName),
                responseService = get(),
                secondScreenService = get(),
                dispatchers = get(),
            )
        }
    }
    // One reader instance per Pax E700 scope
    module.scope<ReaderScope.Pax.ESeries.E700> {
        scoped<IReader> {
            // Here the call is inside the definition, so it runs when an E700 scope first creates
            // its reader.
            CartApi.setShowCartOnSecondScreen(true)
            PaxE700Reader(
                generalApi = get(),
                deviceUtil = get(),
                emvTLVParser = get(),
                readerCommandFactory = get(),
                soundManager = get(),
                coroutineScope = get(paxReaderScopeName),
                responseService = get(),
                secondScreenService = get(),
                dispatchers = get(),
            )
        }
    }
    // One command factory is shared by every E-series reader.
    module.single<ReaderCommandFactory<PaxESeriesReader>> {
        PaxESeriesReaderCommandFactory(
            readerUtil = get(),
            dispatchers = get(),
            context = androidContext(),
        )
    }
}

/**
 * Declares what POSLink-series and E-series readers share: a named coroutine scope, a named
 * single-thread dispatcher, the POSLink wrappers, the PaxProvider, and the smart-terminal
 * FeaturesApi.
 */
private fun definePaxModule(module: Module) {
    val paxReaderScopeName = ReaderScope.Pax.paxReaderScopeName
    val singleThreadDispatcherName = ReaderScope.Pax.singleThreadDispatcherName

    // Shared reader scope for all PAX devices, cancelled when the definition is closed
    module.single<CoroutineScope>(paxReaderScopeName, createdAtStart = false) {
        // MainScope combines a SupervisorJob with the main dispatcher, so reader coroutines
        // launched here start on the UI thread unless they switch dispatchers.
        MainScope()
    } onClose { it?.cancel() }

    // This dispatcher must only be used by the reader and its dependencies.
    module.single<CoroutineDispatcher>(singleThreadDispatcherName, createdAtStart = false) {
        // Backed by one thread, so blocks dispatched here run one at a time in the order they are
        // submitted. It is shared by the POSLink readers as posDispatcher and by the Q20Worker.
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    } onClose { it?.cancel() }
    // The three wrappers take no arguments and are app-wide singletons.
    module.single { PosLinkInputAccountWrapper() }
    module.single { PosLinkAuthorizeCardWrapper() }
    module.single { PosLinkGetPINBockWrapper() }
    // The four dependencies are resolved by type, in constructor order.
    module.single<PaxProvider> { PaxProviderImpl(get(), get(), get(), get()) }

    // Replaces the FeaturesApi bound in deviceModule with the smart-terminal one; Koin lets a later
    // definition override an earlier one, so this module must load after deviceModule to take
    // effect.
    module.single<FeaturesApi> {
        // Takes the same constructor parameters as NonTerminalFeaturesApi, so the two definitions
        // resolve the same set of dependencies.
        SmartTerminalFeaturesApi(
            generalApi = get(),
            settingsApi = get(),
            loginApi = get(),
            encryptionUtil = get(),
            readerFactory = get(),
        )
    }
}
