/*
 * Marker interface with no members, implemented by effect singletons such as
 * GenericNameErrorUpdated and ShowPromptSaveCustomer.
 */
package com.jalrorex.presentation.viewmodels;

public interface ViewEffect {
}
