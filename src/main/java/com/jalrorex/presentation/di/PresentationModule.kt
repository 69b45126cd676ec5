/*
 * Registers the presentation layer's Koin definitions. The module value runs one extension that
 * declares singletons, factories and view models, and each one hands off to a private Scope
 * builder that pulls its dependencies from the container with get(). Lookups are lazy: a builder
 * runs only when its type is first requested, so the order of declarations here does not affect
 * what can be resolved. Singletons such as the dialog creator, batches repository and settings
 * sync manager are shared by everyone who asks for them. Use cases and the overlay dialog manager
 * are built fresh on each request, and view models live as long as their owner. Some definitions
 * chain: the tips-and-sign view model receives a composed use case built from two factory use
 * cases over SaleRepository, and the open-transaction view model reaches the single batches
 * repository through two batch use cases.
 */
package com.jalrorex.presentation.di

import android.content.Context
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.helpers.ShareReceiptHelper
import com.jalrorex.api.interfaces.CustomerInterface
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.CartTotalsCalculator
import com.jalrorex.api.model.Customer
import com.jalrorex.api.util.TipsUtil
import com.jalrorex.cardreader.CardReaderViewModel
import com.jalrorex.core.log.BugTracker
import com.jalrorex.core.log.NABLogger
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.data.CustomerTransactionState
import com.jalrorex.data.category.UploadKdsCategorySettingUseCase
import com.jalrorex.data.category.UploadPrinterCategorySettingUseCase
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.data.kitchendisplay.GetRegisteredKdsUseCase
import com.jalrorex.data.loyalty.LoyaltyProgram
import com.jalrorex.data.network.retrofit.QsrPrintersRetrofitApi
import com.jalrorex.data.network.retrofit.ResetPasswordRetrofitApi
import com.jalrorex.data.network.retrofit.UploadKdsService
import com.jalrorex.data.network.retrofit.UploadQsrCategoryService
import com.jalrorex.data.repository.SaleRepository
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.util.AppCoroutineDispatchers
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.datasync.MerchantSettingsSyncManager
import com.jalrorex.presentation.dialog.overlay.OverlayDialogFragment
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManagerImpl
import com.jalrorex.presentation.dialog.overlay.viewmodel.OverlayDialogViewModel
import com.jalrorex.presentation.secondscreen.SecondScreenStringProvider
import com.jalrorex.presentation.secondscreen.SecondScreenStringProviderImpl
import com.jalrorex.presentation.usecase.UploadKitchenDisplayUseCase
import com.jalrorex.presentation.usecase.UploadPrintersUseCase
import com.jalrorex.presentation.usecase.category.AddCategoryUseCase
import com.jalrorex.presentation.usecase.merchantAccountsSignIn.MerchantAccountsSignInUseCase
import com.jalrorex.presentation.usecase.transaction.ProcessRefundUseCase
import com.jalrorex.presentation.usecase.transactions.SaveSplitTenderUseCase
import com.jalrorex.presentation.usecases.sale.sign.ProcessSignUseCase
import com.jalrorex.presentation.usecases.sale.tips.ProcessTipsUseCase
import com.jalrorex.presentation.usecases.sale.tipssign.ProcessTipsSignUseCase
import com.jalrorex.presentation.util.DuplicateTransactionHandler
import com.jalrorex.presentation.util.IntentGenerator
import com.jalrorex.presentation.util.IntentGeneratorImpl
import com.jalrorex.presentation.util.SaleTransactionDataParser
import com.jalrorex.presentation.util.SaleTransactionDataParserImpl
import com.jalrorex.presentation.viewmodels.cash.discount.CashDiscountViewModel
import com.jalrorex.presentation.viewmodels.customer.CustomerCreationViewModel
import com.jalrorex.presentation.viewmodels.customer.CustomerDetailsViewModel
import com.jalrorex.presentation.viewmodels.ebt.EbtSnapVM
import com.jalrorex.presentation.viewmodels.giftcard.GiftCardSwipeViewModel
import com.jalrorex.presentation.viewmodels.giftcard.ManualGiftCardViewModel
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewModel
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportViewModel
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportsComparisonViewModel
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportsCustomDatesViewModel
import com.jalrorex.presentation.viewmodels.navigation.InventoryCategoriesViewModel
import com.jalrorex.presentation.viewmodels.resetpassword.ResetPasswordViewModel
import com.jalrorex.presentation.viewmodels.sale.AddGiftCardToCartViewModel
import com.jalrorex.presentation.viewmodels.sale.SaleViewModel
import com.jalrorex.presentation.viewmodels.sale.cart.CartViewModel
import com.jalrorex.presentation.viewmodels.sale.terminal.cart.TerminalCartViewModel
import com.jalrorex.presentation.viewmodels.share.PrintDialogViewModel
import com.jalrorex.presentation.viewmodels.share.ReceiptOptionsViewModel
import com.jalrorex.presentation.viewmodels.share.ShareReceiptViewModel
import com.jalrorex.presentation.viewmodels.tipssign.TipsSignVM
import com.jalrorex.presentation.views.interfaces.NavHelperType
import com.jalrorex.presentation.views.interfaces.TransactionNavHelper
import com.jalrorex.printer.PrinterFunctions
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.utils.ReaderUtil
import com.jalrorex.repositories.BatchesRepository
import com.jalrorex.repositories.IBatchesRepository
import com.jalrorex.transaction.OpenTransactionListenerErrorHandler
import com.jalrorex.transaction.OpenTransactionViewModel
import com.jalrorex.transaction.OpenTransactionsListFragment
import com.jalrorex.transaction.usecases.BatchCloseUseCase
import com.jalrorex.transaction.usecases.ClosedBatchesWithDetailsUseCase
import com.jalrorex.transaction.vm.TransactionListViewModel
import com.jalrorex.usecase.ebt.GetEbtBalance
import com.jalrorex.usecase.ebt.GetPinBlock
import com.jalrorex.usecase.ebt.PrintEbtBalance
import com.jalrorex.usecase.ebt.ProcessEbtTransaction
import com.jalrorex.usecase.printing.PrintQrReceipt
import com.jalrorex.usecase.printing.PrintReceipt
import com.jalrorex.util.DeviceUtil
import com.squareup.moshi.Moshi
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Top-level value that is passed to Koin at start-up. Building it only records the definitions
 * below and creates none of their instances.
 */
val presentationModule = module {
    defineModuleDefinitions()
}

/**
 * Declared on Module so that single, factory and viewModel register into the module being built.
 * Every get() inside the lambdas runs later, at resolution, within the requesting Scope, which is
 * why the builders below are Scope extensions.
 */
private fun Module.defineModuleDefinitions() {
    // Sale transaction data parser as a single shared instance.
    single<SaleTransactionDataParser> { createSaleTransactionDataParser() }

    // Intent generator for creating activity intents
    single<IntentGenerator> { createIntentGenerator() }

    // Dialog creator, also injectable as CommonDialogCreator.
    single { createDialogCreator() } bind CommonDialogCreator::class

    // Handles errors for Open Transaction Fragment
    single<OpenTransactionsListFragment.IOpenTransactionListenerErrorHandler> { createOpenTransactionListenerErrorHandler() }

    // Manages merchant settings synchronization
    single { createMerchantSettingsSyncManager() }

    //Duplicate transaction handler, created with a void action parameter
    factory { params -> createDuplicateTransactionHandler(get(), params[0]) }

    //Manages overlay dialogs
    factory { createOverlayDialogManager() }

    //ViewModels
    viewModel { (args: OverlayDialogFragment.OverlayDialogArguments) -> createOverlayDialogViewModel(args) }
    viewModel { createTipsSignViewModel() }
    // The NavHelperType arrives through the caller's parametersOf. The manual gift card builder
    // uses it as a qualifier, so omitting it or passing a value with no matching
    // TransactionNavHelper makes creation of the view model fail.
    viewModel { (navType: NavHelperType) -> createGiftCardSwipeViewModel(navType) }
    viewModel { (navType: NavHelperType) -> createManualGiftCardViewModel(navType) }
    viewModel { createEbtSnapViewModel() }
    viewModel { createAddGiftCardToCartViewModel() }
    viewModel { createCartViewModel() }
    viewModel { createTerminalCartViewModel() }
    viewModel { createInventoryCategoriesViewModel() }
    // The Customer comes from the caller, not the container, so each owner gets a view model bound
    // to the customer it passed.
    viewModel { (customer: Customer) -> createCustomerDetailsViewModel(customer) }
    viewModel { createCustomerCreationViewModel() }
    viewModel { createLoyaltyProgramViewModel() }
    // The three report view models are independent definitions. The comparison and custom-dates
    // ones need only dispatchers and a context.
    viewModel { createNativeReportViewModel() }
    viewModel { createNativeReportsComparisonViewModel() }
    viewModel { createNativeReportsCustomDatesViewModel() }
    viewModel { createSaleViewModel() }
    viewModel { createReceiptOptionsViewModel() }
    viewModel { createResetPasswordViewModel() }
    // Depends on the two batch use-case factories declared below, so each of these view models
    // gets its own pair of use cases.
    viewModel { createOpenTransactionViewModel() }
    viewModel { createTransactionListViewModel() }

    //Use cases
    factory { createProcessTipsUseCase() }
    // Factories: every lookup builds a new use case, so no two consumers share an instance.
    factory { createProcessSignUseCase() }
    // Stays resolvable only while the two tips and sign factories are registered, because its
    // builder asks for both of them.
    factory { createProcessTipsSignUseCase() }
    factory { createAddCategoryUseCase() }
    factory { createSaveSplitTenderUseCase() }
    // Reads the batches repository singleton registered further down. Registration order does not
    // matter because the lookup happens at call time.
    factory { createBatchCloseUseCase() }
    factory { createClosedBatchesWithDetailsUseCase() }
    factory { createMerchantAccountsSignInUseCase() }
    factory { createProcessRefundUseCase() }
    // This definition and the next one both build on UploadKdsService and LoginApi, so a change to
    // either binding affects both.
    factory { createUploadKitchenDisplayUseCase() }
    factory { createGetRegisteredKdsUseCase() }
    factory { createPrintReceipt() }
    factory { createPrintQrReceipt() }
    factory { createUploadPrintersUseCase() }
    // The KDS and printer category-setting use cases take the same four dependencies, including
    // UploadQsrCategoryService.
    factory { createUploadKdsCategorySettingUseCase() }
    factory { createUploadPrinterCategorySettingUseCase() }

    //Utils
    single { provideCoroutineDispatchers() }

    // The inner get() resolves SettingsApi because the builder's parameter is typed. The provider
    // is then created once and kept.
    single { createSecondScreenStringProvider(get()) }

    // Registered under IBatchesRepository, the builder's return type, so consumers must ask for
    // the interface. A lookup for BatchesRepository itself would not match this definition.
    single { createBatchesRepository() }

    // This builder resolves Context with get<Context>() rather than androidContext(); both reach
    // the Context registered with the Koin application.
    viewModel { createCardReaderViewModel() }

    // The Boolean comes from the caller's parametersOf and is passed as the fourth constructor
    // argument, between the resolved dependencies and the context.
    viewModel { (isOpenTransactionFlow: Boolean) ->
        createPrintDialogViewModel(
            isOpenTransactionFlow
        )
    }

    viewModel { createShareReceiptViewModel() }

    viewModel { createCashDiscountViewModel() }
}

/**
 * Registered as SaleTransactionDataParser, so consumers such as the tips-and-sign view model see
 * only the interface.
 */
private fun Scope.createSaleTransactionDataParser(): SaleTransactionDataParser {
    return SaleTransactionDataParserImpl()
}

/**
 * Same pattern as the parser: TipsSignVM receives this through the IntentGenerator interface.
 */
private fun Scope.createIntentGenerator(): IntentGenerator {
    return IntentGeneratorImpl()
}

/**
 * Returned as DialogCreator and also bound to CommonDialogCreator, so both lookups yield the one
 * instance. The duplicate-transaction factory receives that same instance.
 */
private fun Scope.createDialogCreator(): DialogCreator {
    return DialogCreator(get())
}

/**
 * As a single, every lookup of the fragment's error-handler interface returns this one handler.
 */
private fun Scope.createOpenTransactionListenerErrorHandler(): OpenTransactionsListFragment.IOpenTransactionListenerErrorHandler {
    return OpenTransactionListenerErrorHandler()
}

/**
 * Each bare get() resolves the declared type of the named constructor parameter. One of these is
 * the merchant settings sync manager, which is a single, so sign-in shares it with every other
 * consumer.
 */
private fun Scope.createMerchantAccountsSignInUseCase(): MerchantAccountsSignInUseCase {
    return MerchantAccountsSignInUseCase(
        loginApi = get(),
        generalApi = get(),
        noticeApi = get(),
        dispatcher = get(),
        deviceMonitorService = get(),
        merchantSettingsSyncManager = get()
    )
}

/**
 * Explicit type arguments pin each lookup. If the constructor's parameter types change
 * incompatibly, the build fails instead of the lookup silently resolving a different type.
 */
private fun Scope.createAddCategoryUseCase(): AddCategoryUseCase {
    return AddCategoryUseCase(
        ctx = get<Context>(),
        loginApi = get<LoginApi>(),
        generalApi = get<GeneralApi>(),
        inventoryApi = get<InventoryApi>()
    )
}

private fun Scope.createSaveSplitTenderUseCase(): SaveSplitTenderUseCase {
    return SaveSplitTenderUseCase(
        customerHelper = get<CustomerInterface>(),
        transactionService = get<ITransactionService>()
    )
}

/**
 * batchRepo is filled by the type BatchCloseUseCase declares. If that type is IBatchesRepository,
 * it receives the single registered in this module; the same applies to the next use case.
 */
private fun Scope.createBatchCloseUseCase(): BatchCloseUseCase {
    return BatchCloseUseCase(
        batchRepo = get(),
        context = androidContext()
    )
}

/**
 * OpenTransactionViewModel receives one instance of this use case and one of the batch-close use
 * case, each built on request.
 */
private fun Scope.createClosedBatchesWithDetailsUseCase(): ClosedBatchesWithDetailsUseCase {
    return ClosedBatchesWithDetailsUseCase(batchRepo = get())
}


/**
 * Composes the tips and sign use cases. Because those are factories, each composed instance gets
 * its own pair, while all three resolve SaleRepository from the same definition.
 */
private fun Scope.createProcessTipsSignUseCase(): ProcessTipsSignUseCase {
    return ProcessTipsSignUseCase(
        processTipsUseCase = get<ProcessTipsUseCase>(),
        processSignUseCase = get<ProcessSignUseCase>(),
        saleRepository = get<SaleRepository>()
    )
}

// The navigation type parameter is required but not used here.
private fun Scope.createGiftCardSwipeViewModel(navType: NavHelperType): GiftCardSwipeViewModel {
    // Unlike the manual-entry variant, this one also takes UniversalReaderFactory and ReaderUtil,
    // and it takes no TransactionNavHelper.
    return GiftCardSwipeViewModel(
        androidContext(),
        get<CoroutineDispatchers>(),
        get<SettingsApi>(),
        get<GeneralApi>(),
        get<InventoryApi>(),
        get<ConnectivityVerifier>(),
        get<Moshi>(),
        get<UniversalReaderFactory>(),
        get<ReaderUtil>(),
        get<IPrinterApi>(),
        get<PrinterFunctions>(),
        get<GiftCardRepository>()
    )
}

/**
 * navType becomes the Koin qualifier for TransactionNavHelper, so a TransactionNavHelper must be
 * registered under a matching qualifier for each NavHelperType value that callers pass.
 */
private fun Scope.createManualGiftCardViewModel(navType: NavHelperType): ManualGiftCardViewModel {
    return ManualGiftCardViewModel(
        androidContext(),
        get<CoroutineDispatchers>(),
        get<SettingsApi>(),
        get<GeneralApi>(),
        get<InventoryApi>(),
        get<ConnectivityVerifier>(),
        get<TransactionNavHelper>(named(navType)),
        get<Moshi>(),
        get<IPrinterApi>(),
        get<PrinterFunctions>(),
        get<DeviceUtil>(),
        get<GiftCardRepository>()
    )
}

/**
 * Sixteen positional arguments, each resolved by an explicit type, whose order must match the
 * EbtSnapVM constructor. PrintReceipt resolves to the factory registered in this module, so each
 * view model gets a new one.
 */
private fun Scope.createEbtSnapViewModel(): EbtSnapVM {
    return EbtSnapVM(
        androidContext(),
        get<GeneralApi>(),
        get<SettingsApi>(),
        get<UniversalReaderFactory>(),
        get<DeviceUtil>(),
        get<ReaderUtil>(),
        get<PrintEbtBalance>(),
        get<GetPinBlock>(),
        get<GetEbtBalance>(),
        get<PrintReceipt>(),
        get<ProcessEbtTransaction>(),
        get<CoroutineDispatchers>(),
        get<IPrinterApi>(),
        get<EbtSnapVM.NavigationProvider>(),
        get<CashDiscountingState>(),
        get<CartTotalsCalculator>()
    )
}

/**
 * Each bare get() takes its type from the constructor parameter at that position, so these lookups
 * follow the constructor's signature without edits here.
 */
private fun Scope.createAddGiftCardToCartViewModel(): AddGiftCardToCartViewModel {
    return AddGiftCardToCartViewModel(
        androidContext(),
        get(),
        get(),
        get()
    )
}

private fun Scope.createCartViewModel(): CartViewModel {
    return CartViewModel(
        settingsApi = get(),
        cartTotalsCal = get(),
        cart = get(),
        context = androidContext(),
        coroutineDispatchers = get()
    )
}

private fun Scope.createTerminalCartViewModel(): TerminalCartViewModel {
    return TerminalCartViewModel(
        get(),
        get(),
        androidContext(),
        get()
    )
}

/**
 * The observer is attached before the view model is returned, so InventoryApi category changes are
 * tracked from creation. Every new instance attaches its own observer.
 */
private fun Scope.createInventoryCategoriesViewModel(): InventoryCategoriesViewModel {
    val viewModel = InventoryCategoriesViewModel(
        settingsApi = get(),
        context = androidContext(),
        coroutineDispatchers = get()
    )
    viewModel.observeCategoryChangesFromInventoryApi(inventoryApi = get())

    return viewModel
}

private fun Scope.createCustomerDetailsViewModel(customer: Customer): CustomerDetailsViewModel {
    return CustomerDetailsViewModel(
        loginApi = get(),
        customerRepository = get(),
        customer = customer,
        context = androidContext(),
        dispatchers = get()
    )
}

private fun Scope.createCustomerCreationViewModel(): CustomerCreationViewModel {
    return CustomerCreationViewModel(
        get(),
        get(),
        get(),
        get()
    )
}

/**
 * LoyaltyProgram and BugTracker are the same types SaleViewModel asks for, so both view models
 * resolve the same container definitions.
 */
private fun Scope.createLoyaltyProgramViewModel(): LoyaltyProgramViewModel {
    return LoyaltyProgramViewModel(
        loyaltyProgram = get(),
        context = androidContext(),
        coroutineDispatchers = get(),
        generalApi = get(),
        bugTracker = get()
    )
}

private fun Scope.createNativeReportViewModel(): NativeReportViewModel {
    return NativeReportViewModel(
        nativeReportsRepository = get(),
        merchantIdProvider = get(),
        dispatchers = get(),
        context = androidContext(),
        fileApi = get(),
        repo = get(),
    )
}

private fun Scope.createNativeReportsComparisonViewModel(): NativeReportsComparisonViewModel {
    return NativeReportsComparisonViewModel(
        dispatchers = get(),
        context = androidContext()
    )
}

private fun Scope.createNativeReportsCustomDatesViewModel(): NativeReportsCustomDatesViewModel {
    return NativeReportsCustomDatesViewModel(
        dispatchers = get(),
        context = androidContext()
    )
}

/**
 * The card reader view model needs only the repository, the reader utility, a context and
 * dispatchers.
 */
private fun Scope.createCardReaderViewModel(): CardReaderViewModel {
    return CardReaderViewModel(
        cardReaderRepository = get(),
        readerUtil = get(),
        context = get<Context>(),
        dispatchers = get<CoroutineDispatchers>()
    )
}

/**
 * Takes SettingsApi as an argument instead of calling get() itself; the registration resolves it
 * and passes it in.
 */
private fun Scope.createSecondScreenStringProvider(settingsApi: SettingsApi): SecondScreenStringProvider {
    return SecondScreenStringProviderImpl(settingsApi)
}

/**
 * The repository is built over the container's transaction service. Because it is registered as a
 * single, both batch use cases resolve this one instance.
 */
private fun Scope.createBatchesRepository(): IBatchesRepository {
    return BatchesRepository(transactionService = get())
}

private fun Scope.createPrintDialogViewModel(isOpenTransactionFlow: Boolean): PrintDialogViewModel {
    return PrintDialogViewModel(
        get(),
        get(),
        get(),
        isOpenTransactionFlow,
        androidContext(),
        get()
    )
}

/**
 * customerState uses the same CustomerTransactionState definition that ReceiptOptionsViewModel
 * receives, so both view models get whatever instance the container supplies for it.
 */
private fun Scope.createSaleViewModel(): SaleViewModel {
    return SaleViewModel(
        context = androidContext(),
        dispatchers = get<CoroutineDispatchers>(),
        customerState = get<CustomerTransactionState>(),
        loyaltyProgram = get<LoyaltyProgram>(),
        generalApi = get<GeneralApi>(),
        bugTracker = get<BugTracker>()
    )
}

private fun Scope.createReceiptOptionsViewModel(): ReceiptOptionsViewModel {
    return ReceiptOptionsViewModel(
        context = androidContext(),
        coroutineDispatchers = get<CoroutineDispatchers>(),
        transactionState = get<CustomerTransactionState>()
    )
}

/**
 * Unlike most view models here, this one takes a NABLogger and a ShareReceiptHelper, both resolved
 * by explicit type.
 */
private fun Scope.createShareReceiptViewModel(): ShareReceiptViewModel {
    return ShareReceiptViewModel(
        get<NABLogger>(),
        get<GeneralApi>(),
        get<ShareReceiptHelper>(),
        androidContext(),
        get<CoroutineDispatchers>()
    )
}

private fun Scope.createResetPasswordViewModel(): ResetPasswordViewModel {
    return ResetPasswordViewModel(
        get<ResetPasswordRetrofitApi>(),
        androidContext(),
        get<CoroutineDispatchers>()
    )
}

/**
 * The only view model here that takes the two batch use cases, so it is the path from the UI to
 * the batches repository.
 */
private fun Scope.createOpenTransactionViewModel(): OpenTransactionViewModel {
    return OpenTransactionViewModel(
        context = androidContext(),
        dispatchers = get<CoroutineDispatchers>(),
        batchCloseUseCase = get<BatchCloseUseCase>(),
        closedBatchesWithDetailsUseCase = get<ClosedBatchesWithDetailsUseCase>()
    )
}

private fun Scope.createTransactionListViewModel(): TransactionListViewModel {
    return TransactionListViewModel(
        settingsApi = get<SettingsApi>(),
        dispatchers = get<CoroutineDispatchers>(),
        context = androidContext()
    )
}

private fun Scope.createCashDiscountViewModel(): CashDiscountViewModel {
    return CashDiscountViewModel(
        context = androidContext(),
        dispatchers = get<CoroutineDispatchers>(),
        settingsApi = get<SettingsApi>(),
        loginApi = get<LoginApi>()
    )
}

/**
 * dialogCreator comes from the container and voidAction from the caller's first parameter.
 * Resolving the factory without that parameter fails at params[0].
 */
private fun Scope.createDuplicateTransactionHandler(
    dialogCreator: DialogCreator,
    voidAction: DuplicateTransactionHandler.VoidAction
): DuplicateTransactionHandler {
    return DuplicateTransactionHandler(dialogCreator, voidAction)
}

/**
 * Built as a factory, so every consumer gets a separate manager.
 */
private fun Scope.createOverlayDialogManager(): OverlayDialogManager {
    return OverlayDialogManagerImpl()
}

/**
 * args come from the fragment's parametersOf; only the dispatchers are resolved from the
 * container.
 */
private fun Scope.createOverlayDialogViewModel(args: OverlayDialogFragment.OverlayDialogArguments): OverlayDialogViewModel {
    return OverlayDialogViewModel(
        args,
        dispatchers = get<CoroutineDispatchers>()
    )
}

/**
 * Receives a newly built ProcessTipsSignUseCase along with the parser and intent generator
 * singletons. The context is resolved with get<Context>().
 */
private fun Scope.createTipsSignViewModel(): TipsSignVM {
    return TipsSignVM(
        get<ProcessTipsSignUseCase>(),
        get<TipsUtil>(),
        get<SaleTransactionDataParser>(),
        get<IntentGenerator>(),
        get<Context>(),
        get<CoroutineDispatchers>()
    )
}

/**
 * The tips and sign use cases both depend only on SaleRepository, resolved by explicit type.
 */
private fun Scope.createProcessTipsUseCase(): ProcessTipsUseCase {
    return ProcessTipsUseCase(
        saleRepository = get<SaleRepository>()
    )
}

private fun Scope.createProcessSignUseCase(): ProcessSignUseCase {
    return ProcessSignUseCase(
        saleRepository = get<SaleRepository>()
    )
}

/**
 * Depends only on ISaleService, so refunds resolve independently of the SaleRepository-based tips
 * and sign use cases.
 */
private fun Scope.createProcessRefundUseCase(): ProcessRefundUseCase {
    return ProcessRefundUseCase(
        saleService = get<ISaleService>()
    )
}

private fun Scope.createUploadKitchenDisplayUseCase(): UploadKitchenDisplayUseCase {
    return UploadKitchenDisplayUseCase(
        networkClient = get<UploadKdsService>(),
        loginApi = get<LoginApi>()
    )
}

private fun Scope.createGetRegisteredKdsUseCase(): GetRegisteredKdsUseCase {
    return GetRegisteredKdsUseCase(
        networkClient = get<UploadKdsService>(),
        loginApi = get<LoginApi>()
    )
}

/**
 * The receipt printers need only the Android context. As factories, each consumer gets a new
 * instance.
 */
private fun Scope.createPrintReceipt(): PrintReceipt {
    return PrintReceipt(androidContext())
}

private fun Scope.createPrintQrReceipt(): PrintQrReceipt {
    return PrintQrReceipt(androidContext())
}

/**
 * Pulls DeviceUtil in addition to the printers API and LoginApi.
 */
private fun Scope.createUploadPrintersUseCase(): UploadPrintersUseCase {
    return UploadPrintersUseCase(
        qsrPrintersRetrofitApi = get<QsrPrintersRetrofitApi>(),
        loginApi = get<LoginApi>(),
        deviceUtil = get<DeviceUtil>()
    )
}

private fun Scope.createUploadKdsCategorySettingUseCase(): UploadKdsCategorySettingUseCase {
    return UploadKdsCategorySettingUseCase(
        networkClient = get<UploadQsrCategoryService>(),
        loginApi = get<LoginApi>(),
        inventoryApi = get<InventoryApi>(),
        dispatchers = get<CoroutineDispatchers>()
    )
}

private fun Scope.createUploadPrinterCategorySettingUseCase(): UploadPrinterCategorySettingUseCase {
    return UploadPrinterCategorySettingUseCase(
        networkClient = get<UploadQsrCategoryService>(),
        loginApi = get<LoginApi>(),
        inventoryApi = get<InventoryApi>(),
        dispatchers = get<CoroutineDispatchers>()
    )
}

/**
 * The coroutine scope is looked up by the exact string qualifier "ApplicationCoroutineScope"; an
 * unqualified definition or one under another name will not match. Because this builder backs a
 * single, only one manager is created per container.
 */
private fun Scope.createMerchantSettingsSyncManager(): MerchantSettingsSyncManager {
    return MerchantSettingsSyncManager(
        applicationContext = get<Context>(),
        generalApi = get(),
        dispatchers = get(),
        scope = get(qualifier = named("ApplicationCoroutineScope")),
        reportAlarmManager = get()
    )
}

/**
 * Returns the shared AppCoroutineDispatchers value instead of building one, so the single
 * definition and direct references to AppCoroutineDispatchers give the same dispatchers.
 */
private fun Scope.provideCoroutineDispatchers(): CoroutineDispatchers {
    return AppCoroutineDispatchers
}
