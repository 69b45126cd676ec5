package com.jalrorex.presentation.viewmodels;

import org.jetbrains.annotations.NotNull;

/**
 * Exposes the current view state; implementations must never return null.
 */
public interface ViewModelState<VS extends ViewModelViewState> {
    @NotNull
    VS getViewState();
}
