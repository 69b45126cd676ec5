/*
 * A zero-argument function that, on each invoke, obtains CompletePreAuthViewModel through Koin for
 * the given ViewModelStoreOwner and passes the optional qualifier and parameters through, so the
 * instance lives in that owner's store.
 */
package com.jalrorex.ui.transaction

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CompletePreAuthViewModelInjection(
	private val viewModelStoreOwner: ViewModelStoreOwner,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
) : Function0<CompletePreAuthViewModel>, Lambda<CompletePreAuthViewModel>(0) {
	override fun invoke(): CompletePreAuthViewModel = viewModelStoreOwner.getViewModel(qualifier, CompletePreAuthViewModel::class, parameters)
}
