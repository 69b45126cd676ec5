/*
 * Exposes the view state that the screen renders.
 */
package com.jalrorex.presentation.viewmodels

interface ViewModelState<VS : ViewModelViewState> {
    val viewState: VS
}
