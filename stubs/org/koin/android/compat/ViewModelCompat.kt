/*
 * Stand-in for koin-android-compat's ViewModelCompat (Java-friendly view model lookup), which is not
 * served for Koin 3.1.2. It delegates to Koin 3.1.2's ViewModelStoreOwner.viewModel.
 */
package org.koin.android.compat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Lazily gets a Koin view model owned by a [ViewModelStoreOwner], from Java. */
object ViewModelCompat {

    @JvmStatic
    @JvmOverloads
    fun <T : ViewModel> viewModel(
        owner: ViewModelStoreOwner,
        clazz: Class<T>,
        qualifier: Qualifier? = null,
        parameters: ParametersDefinition? = null
    ): Lazy<T> = owner.viewModel(qualifier, clazz.kotlin, parameters = parameters)
}
