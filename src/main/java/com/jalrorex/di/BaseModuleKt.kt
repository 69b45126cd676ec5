/*
 * Builds the Koin module that wires the app's shared services, navigation helpers, use cases and
 * view models. The baseModule value hands the module being built to registerBeans, which declares
 * each definition and points it at a private create function. Each create function builds one
 * object and takes its constructor arguments from the Koin scope by type; the two navigation
 * helpers and the typeface are picked out by qualifier. Singles are built once per container,
 * factories on every request, and view models once per owner, so the lifetime chosen at
 * registration decides which state is shared.
 */
package com.jalrorex.di

import android.graphics.Typeface
import com.jalrorex.analytics.AnalyticsManager
import com.jalrorex.analytics.FirebaseAnalyticsManager
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.helpers.DatabaseTableProvider
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.Category
import com.jalrorex.api.util.PermissionProvider
import com.jalrorex.core.broadcast.BroadcastPermissionProvider
import com.jalrorex.core.log.BugTracker
import com.jalrorex.core.log.NABLogger
import com.jalrorex.data.CustomerTransactionState
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.data.network.retrofit.NativeReportService
import com.jalrorex.di.services.PermissionProviderImpl
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.di.CommonTransactionState
import com.jalrorex.domain.interfaces.ILogoutController
import com.jalrorex.domain.login.LoginUseCase
import com.jalrorex.domain.push.PushRegistration
import com.jalrorex.domain.transaction.TransactionRepository
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.interfaces.ILockHandler
import com.jalrorex.kds.transactionstate.QsrTransactionState
import com.jalrorex.presentation.usecase.customer.CustomerSearchUseCase
import com.jalrorex.presentation.usecase.customer.GetAllCustomerUseCase
import com.jalrorex.presentation.viewmodels.ebt.EbtSnapVM
import com.jalrorex.presentation.views.interfaces.NavHelperType
import com.jalrorex.presentation.views.interfaces.ReceiptOptionsNavHelper
import com.jalrorex.presentation.views.interfaces.TransactionNavHelper
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.push.PushImplmentations
import com.jalrorex.tasks.transaction.TransactionSummaryUseCase
import com.jalrorex.tasks.transaction.TransactionSummaryViewModel
import com.jalrorex.transactionstate.TransactionState
import com.jalrorex.ui.customer.CustomerListViewModel
import com.jalrorex.ui.helpers.ReceiptOptionsNavHelperImpl
import com.jalrorex.ui.helpers.SplitTransactionNavHelperImpl
import com.jalrorex.ui.helpers.TransactionNavHelperImpl
import com.jalrorex.ui.inventory.AddCategoryViewModel
import com.jalrorex.ui.inventory.AddItemViewModel
import com.jalrorex.ui.inventory.DiscountViewModel
import com.jalrorex.ui.inventory.ManageStockViewModel
import com.jalrorex.ui.inventory.usecases.DeleteDiscountUseCase
import com.jalrorex.ui.inventory.usecases.DeleteInventoryItemUseCase
import com.jalrorex.ui.inventory.usecases.InventoryOptionSetUseCase
import com.jalrorex.ui.inventory.usecases.UpdateOptionSetsUseCase
import com.jalrorex.ui.inventory.usecases.UploadDiscountUseCase
import com.jalrorex.ui.inventory.usecases.UploadInventoryItemUseCase
import com.jalrorex.ui.membership.viewmodel.MembershipProfileViewModel
import com.jalrorex.ui.navigation.EbtNavigationProvider
import com.jalrorex.ui.navigation.GetCartTotalItemsUseCase
import com.jalrorex.ui.sale.AddItemToCartViewModel
import com.jalrorex.ui.sale.SellViewModel
import com.jalrorex.ui.sale.SoldByViewModel
import com.jalrorex.ui.sale.UpdateItemInCartViewModel
import com.jalrorex.ui.sale.invoice.SendAsInvoiceViewModel
import com.jalrorex.ui.sale.invoice.usecases.CreateReceiptUseCase
import com.jalrorex.ui.sale.split.viewmodel.SplitTenderCreditViewModel
import com.jalrorex.ui.sale.tickets.CreateTicketTabViewModel
import com.jalrorex.ui.semiintegration.SemiIntegrationViewModel
import com.jalrorex.ui.settings.InvoiceNumberingViewModel
import com.jalrorex.ui.settings.PaymentTypesViewModel
import com.jalrorex.ui.settings.barcodeScanners.BarcodeScannerSettingsViewModel
import com.jalrorex.ui.settings.manualcapture.ManualCaptureViewModel
import com.jalrorex.ui.settings.printer.usecase.PrintUseCase
import com.jalrorex.ui.transaction.CompletePreAuthViewModel
import com.jalrorex.ui.transaction.details.SplitTenderPaymentDetailsViewModel
import com.jalrorex.ui.transaction.details.usecases.ProcessVoidUseCase
import com.jalrorex.ui.transaction.details.usecases.UpdateTransactionUseCase
import com.jalrorex.ui.transaction.usecases.ProcessCompletePreAuthUseCase
import com.jalrorex.util.CartUtil
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.GeneralApiBugsnagErrorCallback
import com.jalrorex.util.LockHandler
import com.jalrorex.util.LogoutController
import com.jalrorex.util.PABugTracker
import com.jalrorex.util.PALogger
import com.jalrorex.util.Validator
import com.jalrorex.utils.BatchPrintingUtil
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Meant to be listed among the modules given to Koin at startup; the definitions themselves are
 * declared in registerBeans, so this block only passes along the module under construction.
 */
val baseModule: Module = module {
    registerBeans(this
    )
}

/**
 * Takes no dependencies, so scope and parameters go unused; every builder keeps the same
 * two-argument signature so each definition lambda can call it the same way.
 */
private fun createDatabaseTableProvider(scope: Scope, parameters: DefinitionParameters): DatabaseTableProvider {
    return BaseDatabaseTableProvider()
}

/**
 * Returns the PALogger value itself rather than constructing one, so every NABLogger lookup hands
 * out that same value.
 */
private fun createNABLogger(scope: Scope, parameters: DefinitionParameters): NABLogger {
    return PALogger
}

/**
 * Built eagerly (see its registration), so the scope lookups here run during Koin startup and a
 * missing definition shows up then rather than on first use.
 */
private fun createBugTracker(scope: Scope, parameters: DefinitionParameters): BugTracker {
    // The callback gets one dependency, resolved from the scope by its constructor's parameter
    // type.
    val errorCallback = GeneralApiBugsnagErrorCallback(scope.get())
    return PABugTracker(scope.androidContext(), scope.get(), errorCallback)
}

/**
 * Registered as a single, so one CartUtil serves every consumer for the container's lifetime.
 */
private fun createCartUtil(scope: Scope, parameters: DefinitionParameters): CartUtil {
    return CartUtil()
}

/**
 * Being a single, the one dependency passed to PermissionProviderImpl is resolved once, when this
 * provider is first built, and kept from then on.
 */
private fun createPermissionProvider(scope: Scope, parameters: DefinitionParameters): PermissionProvider {
    return PermissionProviderImpl(scope.get())
}

/**
 * One LockHandler instance answers every ILockHandler request.
 */
private fun createLockHandler(scope: Scope, parameters: DefinitionParameters): ILockHandler {
    return LockHandler()
}

private fun createBroadcastPermissionProvider(scope: Scope, parameters: DefinitionParameters): BroadcastPermissionProvider {
    return BaseBroadcastPermissionProvider()
}

/**
 * Inside each definition lambda, this is the resolving Scope and it is the DefinitionParameters
 * supplied by the caller; both are forwarded to the builder. Declaration order does not drive
 * creation, because definitions are lazy apart from the eager bug tracker, so a builder may depend
 * on a type registered further down.
 */
private fun registerBeans(module: Module) {
    module.single { createDatabaseTableProvider(this, it) }
    module.single { createNABLogger(this, it) }
    module.single { createLogoutController(this, it) }
    // createdAtStart makes Koin build this single as soon as the container starts, without waiting
    // for a first request.
    module.single(createdAtStart = true) { createBugTracker(this, it) }
    module.single { createCartUtil(this, it) }
    module.single { createPermissionProvider(this, it) }
    module.single { createLockHandler(this, it) }
    module.single { createBroadcastPermissionProvider(this, it) }
    module.single { createReceiptOptionsNavHelper(this, it) }
    // Both nav helper singles share the TransactionNavHelper type, so each carries a NavHelperType
    // qualifier and an injection site must name the same qualifier to get the default or the
    // split-transaction flow.
    module.single(named(NavHelperType.DEFAULT)) { createTransactionNavHelper(this, it) }
    module.single(named(NavHelperType.SPLIT_TRANSACTION)) { createSplitTransactionNavHelper(this, it) }
    // A factory, so every injection builds a fresh navigation provider instead of sharing one.
    module.factory { createEbtNavigationProvider(this, it) }
    // The same TransactionState instance is also registered under the three bound types, so code
    // asking for CustomerTransactionState, QsrTransactionState or CommonTransactionState reads and
    // writes one object. Each bound type has to be a supertype of TransactionState for those
    // lookups to cast.
    module.single { createTransactionState(this, it) } binds arrayOf(
        CustomerTransactionState::class,
        QsrTransactionState::class,
        CommonTransactionState::class
    )
    // A single, so the push backend is chosen once, at the first request, and kept after that.
    module.single { createPushRegistration(this, it) }
    // Use cases are factories: each injection gets a new instance and none is shared between
    // callers.
    module.factory { createGetCartTotalItemsUseCase(this, it) }
    module.factory { createPrintUseCase(this, it) }
    module.factory { createLoginUseCase(this, it) }
    // The string qualifier must match exactly where the typeface is injected; as a single, the
    // font asset is read at most once.
    module.single(named("Raleway-ExtraBold")) { createTypeface(this, it) }
    module.factory { createAnalyticsManager(this, it) }
    module.factory { createGetAllCustomerUseCase(this, it) }
    module.factory { createCustomerSearchUseCase(this, it) }
    // viewModel definitions give one instance per ViewModelStore owner, which survives
    // configuration changes and is released when that owner is cleared.
    module.viewModel { createCustomerListViewModel(this, it) }
    module.viewModel { createPaymentTypesViewModel(this, it) }
    module.viewModel { createSellViewModel(this, it) }
    module.viewModel { createInvoiceNumberingViewModel(this, it) }
    module.viewModel { createMembershipProfileViewModel(this, it) }
    module.viewModel { createDiscountViewModel(this, it) }
    // This builder is the one that asks for the default navigation helper by its qualifier.
    module.viewModel { createSemiIntegrationViewModel(this, it) }
    module.viewModel { createSplitTenderCreditViewModel(this, it) }
    module.factory { createUploadDiscountUseCase(this, it) }
    module.factory { createDeleteDiscountUseCase(this, it) }
    module.factory { createInventoryOptionSetUseCase(this, it) }
    module.factory { createUpdateOptionSetsUseCase(this, it) }
    module.factory { createCreateReceiptUseCase(this, it) }
    module.viewModel { createSendAsInvoiceViewModel(this, it) }
    module.factory { createDeleteInventoryItemUseCase(this, it) }
    module.factory { createUploadInventoryItemUseCase(this, it) }
    module.viewModel { createAddItemViewModel(this, it) }
    module.viewModel { createManageStockViewModel(this, it) }
    module.viewModel { createUpdateItemInCartViewModel(this, it) }
    module.viewModel { createAddItemToCartViewModel(this, it) }
    module.factory { createProcessVoidUseCase(this, it) }
    module.factory { createUpdateTransactionUseCase(this, it) }
    module.factory { createTransactionSummaryUseCase(this, it) }
    module.viewModel { createTransactionSummaryViewModel(this, it) }
    module.viewModel { createSplitTenderPaymentDetailsViewModel(this, it) }
    module.factory { createProcessCompletePreAuthUseCase(this, it) }
    module.viewModel { createCompletePreAuthViewModel(this, it) }
    module.viewModel { createManualCaptureViewModel(this, it) }
    module.viewModel { createCreateTicketTabViewModel(this, it) }
    module.viewModel { createBarcodeScannerSettingsViewModel(this, it) }
    // The caller has to supply a Category as a definition parameter (see the builder).
    module.viewModel { createAddCategoryViewModel(this, it) }
    module.viewModel { createSoldByViewModel(this, it) }
}

private fun createReceiptOptionsNavHelper(scope: Scope, parameters: DefinitionParameters):
    ReceiptOptionsNavHelper = ReceiptOptionsNavHelperImpl(scope.get(), scope.get())

/**
 * Six dependencies are resolved by the implementation's parameter types. A parameter type with no
 * definition still compiles and fails only at runtime, when this single is first requested.
 */
private fun createTransactionNavHelper(scope: Scope, parameters: DefinitionParameters):
    TransactionNavHelper = TransactionNavHelperImpl(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get())

private fun createSplitTransactionNavHelper(scope: Scope, parameters: DefinitionParameters):
    TransactionNavHelper = SplitTransactionNavHelperImpl(scope.get(), scope.get())

private fun createEbtNavigationProvider(scope: Scope, parameters: DefinitionParameters):
    EbtSnapVM.NavigationProvider = EbtNavigationProvider(scope.androidContext(),
    scope.get(), scope.get())

/**
 * Built with no arguments and registered as a single, so one transaction state lives for the whole
 * container and is shared through every type bound to it.
 */
private fun createTransactionState(scope: Scope, parameters: DefinitionParameters):
    TransactionState = TransactionState()

/**
 * The backend is chosen by the Validator check at creation time: true gives FirebaseRegistration,
 * false gives PushyRegistration, which also needs the android context.
 */
private fun createPushRegistration(scope: Scope, parameters: DefinitionParameters): PushRegistration {
    // Matching both Boolean values makes the when exhaustive, so its result can be returned
    // without an else branch.
    return when (Validator.isGooglePlayServicesAvailable(scope.androidContext())) {
        true -> PushImplmentations.FirebaseRegistration()
        false -> PushImplmentations.PushyRegistration(scope.androidContext())
    }
}

private fun createGetCartTotalItemsUseCase(scope: Scope, parameters: DefinitionParameters):
    GetCartTotalItemsUseCase = GetCartTotalItemsUseCase()

private fun createPrintUseCase(scope: Scope, parameters: DefinitionParameters):
    PrintUseCase = PrintUseCase(scope.get(), scope.get())

/**
 * The explicit LoginApi type argument pins the first lookup; the second argument is resolved from
 * the constructor's parameter type.
 */
private fun createLoginUseCase(scope: Scope, parameters: DefinitionParameters):
    LoginUseCase = LoginUseCase(scope.get<LoginApi>(), scope.get())

/**
 * Reads the font from the app's assets through the android context; the asset file name and the
 * qualifier it is registered under share the same base name.
 */
private fun createTypeface(scope: Scope, parameters: DefinitionParameters):
    Typeface =
    Typeface.createFromAsset(scope.androidContext().assets, "Raleway-ExtraBold.ttf")

/**
 * No dependencies are passed, and being a factory every request returns a new
 * FirebaseAnalyticsManager.
 */
private fun createAnalyticsManager(scope: Scope, parameters: DefinitionParameters): AnalyticsManager {
    return FirebaseAnalyticsManager()
}

private fun createGetAllCustomerUseCase(scope: Scope, parameters: DefinitionParameters):
    GetAllCustomerUseCase = GetAllCustomerUseCase(scope.get())

private fun createUpdateOptionSetsUseCase(scope: Scope, parameters: DefinitionParameters):
    UpdateOptionSetsUseCase = UpdateOptionSetsUseCase(scope.get(), scope.get(), scope.get(), scope.get())

private fun createLogoutController(scope: Scope, parameters: DefinitionParameters):
    ILogoutController = LogoutController()

private fun createCustomerSearchUseCase(scope: Scope, parameters: DefinitionParameters):
    CustomerSearchUseCase = CustomerSearchUseCase(scope.get())

/**
 * The argument list must follow the constructor's order, but each slot's declared type, not its
 * position, decides which definition is injected.
 */
private fun createCustomerListViewModel(scope: Scope, parameters: DefinitionParameters):
    CustomerListViewModel = CustomerListViewModel(scope.get(), scope.get(), scope.get(),
    scope.get(), scope.get(), scope.get()
)

private fun createPaymentTypesViewModel(scope: Scope, parameters: DefinitionParameters):
    PaymentTypesViewModel = PaymentTypesViewModel(scope.get(), scope.get(),
    scope.get(), scope.get(), scope.get()
)

/**
 * Seven scope lookups; adding a constructor parameter whose type has no definition compiles but
 * fails when the view model is created.
 */
private fun createSellViewModel(
        scope: Scope, parameters: DefinitionParameters
): SellViewModel = SellViewModel(
        scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get()
)

private fun createInvoiceNumberingViewModel(
        scope: Scope, parameters: DefinitionParameters
): InvoiceNumberingViewModel = InvoiceNumberingViewModel(scope.get(), scope.get(), scope.get())

private fun createMembershipProfileViewModel(
        scope: Scope, parameters: DefinitionParameters
): MembershipProfileViewModel = MembershipProfileViewModel(scope.get(), scope.get(), scope.get())

/**
 * Several view models here take the android context as their first argument, ahead of the scope
 * lookups.
 */
private fun createDiscountViewModel(
    scope: Scope, parameters: DefinitionParameters
): DiscountViewModel {
    return DiscountViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
    )
}

/**
 * The sixth argument is the default TransactionNavHelper looked up by qualifier. In this module
 * both helpers of that type carry a qualifier, so an unqualified lookup would match neither.
 */
private fun createSemiIntegrationViewModel(
    scope: Scope, parameters: DefinitionParameters
): SemiIntegrationViewModel {
    return SemiIntegrationViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(named(NavHelperType.DEFAULT)),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get()
    )
}

private fun createSplitTenderCreditViewModel(
        scope: Scope, parameters: DefinitionParameters
): SplitTenderCreditViewModel = SplitTenderCreditViewModel(scope.androidContext(), scope.get())

/**
 * Because this is a factory, its two dependencies are looked up again each time a new use case is
 * built.
 */
private fun createUploadDiscountUseCase(
    scope: Scope, parameters: DefinitionParameters
): UploadDiscountUseCase {
    return UploadDiscountUseCase(
        scope.get(),
        scope.get(),
    )
}

private fun createDeleteDiscountUseCase(
    scope: Scope, parameters: DefinitionParameters
): DeleteDiscountUseCase {
    return DeleteDiscountUseCase(
        scope.get(),
        scope.get(),
    )
}

private fun createInventoryOptionSetUseCase(
    scope: Scope, parameters: DefinitionParameters
): InventoryOptionSetUseCase {
    return InventoryOptionSetUseCase(
        scope.get(),
        scope.get(),
    )
}

private fun createCreateReceiptUseCase(
        scope: Scope, parameters: DefinitionParameters
): CreateReceiptUseCase = CreateReceiptUseCase(scope.get(), scope.get())

private fun createSendAsInvoiceViewModel(
        scope: Scope, parameters: DefinitionParameters
): SendAsInvoiceViewModel =
        SendAsInvoiceViewModel(scope.androidContext(), scope.get(), scope.get())

private fun createDeleteInventoryItemUseCase(
    scope: Scope, parameters: DefinitionParameters
): DeleteInventoryItemUseCase {
    return DeleteInventoryItemUseCase(
        scope.get(),
        scope.get(),
    )
}

private fun createUploadInventoryItemUseCase(
    scope: Scope, parameters: DefinitionParameters
): UploadInventoryItemUseCase {
    return UploadInventoryItemUseCase(
        scope.get(),
    )
}

private fun createAddItemViewModel(
    scope: Scope, parameters: DefinitionParameters
): AddItemViewModel {
    return AddItemViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get(),
    )
}

private fun createManageStockViewModel(
        scope: Scope, parameters: DefinitionParameters
): ManageStockViewModel {
    return ManageStockViewModel(
            scope.androidContext(),
            scope.get()
    )
}

private fun createUpdateItemInCartViewModel(
    scope: Scope, parameters: DefinitionParameters
): UpdateItemInCartViewModel {
    return UpdateItemInCartViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
    )
}

private fun createAddItemToCartViewModel(
    scope: Scope, parameters: DefinitionParameters
): AddItemToCartViewModel {
    return AddItemToCartViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get(),
    )
}

private fun createProcessVoidUseCase(
    scope: Scope, parameters: DefinitionParameters
): ProcessVoidUseCase {
    return ProcessVoidUseCase(
        scope.get(),
    )
}

private fun createUpdateTransactionUseCase(
    scope: Scope, parameters: DefinitionParameters
): UpdateTransactionUseCase {
    return UpdateTransactionUseCase(
        scope.get(),
    )
}

/**
 * Being a factory, the AppRunningModeScope lookup runs again each time a use case is built, so it
 * picks up whatever that scope holds at that moment.
 */
private fun createTransactionSummaryUseCase(
    scope: Scope, parameters: DefinitionParameters
): TransactionSummaryUseCase {
    return TransactionSummaryUseCase(
        // the transaction service comes from the running-mode scope, not from Koin
        AppRunningModeScope.get(ITransactionService::class.java),
        scope.get(),
    )
}

/**
 * Explicit type arguments name what each slot resolves to, and the android context comes last here
 * rather than first. The list must still follow the constructor's parameter order.
 */
private fun createTransactionSummaryViewModel(
    scope: Scope, parameters: DefinitionParameters
): TransactionSummaryViewModel {
    // The use case requested here comes from the factory registered above, so each view model gets
    // its own instance.
    return TransactionSummaryViewModel(
        scope.get<TransactionSummaryUseCase>(),
        scope.get<TransactionRepository>(),
        scope.get<SettingsApi>(),
        scope.get<BatchPrintingUtil>(),
        scope.get<IPrinterApi>(),
        scope.get<DeviceUtil>(),
        scope.get<NativeReportService>(),
        scope.get<MerchantIdProvider>(),
        scope.get<CoroutineDispatchers>(),
        scope.androidContext()
    )
}

private fun createSplitTenderPaymentDetailsViewModel(
    scope: Scope, parameters: DefinitionParameters
): SplitTenderPaymentDetailsViewModel {
    return SplitTenderPaymentDetailsViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get(),
    )
}

private fun createProcessCompletePreAuthUseCase(
    scope: Scope, parameters: DefinitionParameters
): ProcessCompletePreAuthUseCase {
    return ProcessCompletePreAuthUseCase(
        scope.get(),
    )
}


private fun createCompletePreAuthViewModel(
    scope: Scope, parameters: DefinitionParameters
): CompletePreAuthViewModel {
    return CompletePreAuthViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(),
    )
}

private fun createManualCaptureViewModel(
    scope: Scope, parameters: DefinitionParameters
): ManualCaptureViewModel {
    return ManualCaptureViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
    )
}

/**
 * The android context is the twelfth of thirteen arguments, not the first, so moving it to match
 * the other view models would break the call.
 */
private fun createCreateTicketTabViewModel(
    scope: Scope, parameters: DefinitionParameters
): CreateTicketTabViewModel {
    return CreateTicketTabViewModel(
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.androidContext(),
        scope.get(),
    )
}

private fun createBarcodeScannerSettingsViewModel(
    scope: Scope, parameters: DefinitionParameters
): BarcodeScannerSettingsViewModel {
    return BarcodeScannerSettingsViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
    )
}

private fun createAddCategoryViewModel(
        scope: Scope, parameters: DefinitionParameters
): AddCategoryViewModel {
    // Destructuring reads the first definition parameter as a Category. The caller must pass it,
    // for example with parametersOf(category); a missing or differently typed first parameter
    // makes creation fail.
    val (category: Category) = parameters
    // The category sits fifth, between scope lookups, and is the only argument here that is not
    // resolved by type.
    return AddCategoryViewModel(
            scope.androidContext(),
            scope.get(),
            scope.get(),
            scope.get(),
            category,
            scope.get()
    )
}

/**
 * Context first, then five lookups resolved by the constructor's parameter types.
 */
private fun createSoldByViewModel(
    scope: Scope, parameters: DefinitionParameters
): SoldByViewModel {
    return SoldByViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
    )
}
