/*
 * Marker interface with no members; implementing types are tagged as UI state values.
 */
package com.jalrorex.presentation.viewmodels;

public interface UiState {
}
