/*
 * Whether a signature is present: NoSign or Signed, carrying no further data.
 */
package com.jalrorex.presentation.viewmodels.tipssign

sealed class SignState {
    object NoSign : SignState()
    object Signed : SignState()
}
