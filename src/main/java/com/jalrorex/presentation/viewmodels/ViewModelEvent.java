/*
 * Empty marker interface: it declares no methods, so any class may implement it.
 */
package com.jalrorex.presentation.viewmodels;

public interface ViewModelEvent {
}
