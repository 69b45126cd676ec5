/*
 * Stand-in for koin-android-compat's SharedViewModelCompat (Java-friendly lookup of a view model
 * shared with the host activity), which is not served for Koin 3.1.2. It delegates to Koin 3.1.2's
 * Fragment.sharedViewModel.
 */
package org.koin.android.compat

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Lazily gets the Koin view model of a fragment's activity, from Java. */
object SharedViewModelCompat {

    @JvmStatic
    @JvmOverloads
    fun <T : ViewModel> sharedViewModel(
        fragment: Fragment,
        clazz: Class<T>,
        qualifier: Qualifier? = null,
        parameters: ParametersDefinition? = null
    ): Lazy<T> = fragment.sharedViewModel(qualifier, clazz.kotlin, parameters)
}
