/*
 * Stand-in for a `defaultScope` extension property on Android components, which Koin 3.1.2 offers
 * only as the function getDefaultScope(). It delegates to that function.
 */
@file:JvmName("DefaultScopeExt")

package org.koin.android.ext.android

import android.content.ComponentCallbacks
import org.koin.core.scope.Scope

/** The component's default Koin scope (the root scope). */
val ComponentCallbacks.defaultScope: Scope
    get() = getDefaultScope()
