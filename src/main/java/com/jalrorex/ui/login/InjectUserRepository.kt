/*
 * Resolves a UserRepository from the Koin default scope of the given Android component. The
 * optional qualifier and parameters are passed through unchanged.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import com.jalrorex.domain.user.UserRepository
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

fun InjectUserRepository(
    activityScope: ComponentCallbacks,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
): UserRepository {
    return activityScope.getDefaultScope().get(UserRepository::class, qualifier, parameters)
}
