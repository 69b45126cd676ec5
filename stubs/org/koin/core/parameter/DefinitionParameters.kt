/*
 * Stand-in for Koin's DefinitionParameters (Koin 3.0.x), which Koin 3.1.2 calls ParametersHolder.
 * The code names the old type; this alias points it at the new one.
 */
package org.koin.core.parameter

/** The parameters handed to a definition: Koin 3.1.2's [ParametersHolder]. */
typealias DefinitionParameters = ParametersHolder
