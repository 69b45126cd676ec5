/*
 * Acts as a function that fetches IFileApi from the component's Koin default scope each time it is
 * invoked, using the stored qualifier and parameter supplier.
 */
package com.jalrorex.ui.inventory.search

import android.content.ComponentCallbacks
import com.jalrorex.api.interfaces.IFileApi
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ItemSearchFragmentFileApiGetter(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> IFileApi {
    /**
     * Every call repeats the lookup; nothing is kept between calls.
     */
    override operator fun invoke(): IFileApi = callbacks.getDefaultScope().get(IFileApi::class, qualifier, function)
}
