/*
 * Generic callback that pushes a state value of type T into its implementer.
 */
package com.jalrorex.presentation.views.helpers;

public interface StateBinder<T> {
    void bindState(T state);
}
