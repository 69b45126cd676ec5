/*
 * Empty marker interface with no methods, used only as a type tag.
 */
package com.jalrorex.presentation.viewmodels;

public interface ViewModelViewState {
}
