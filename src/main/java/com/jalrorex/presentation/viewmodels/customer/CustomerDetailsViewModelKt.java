/*
 * Empty final class with no fields or methods, so it holds no state.
 */
package com.jalrorex.presentation.viewmodels.customer;

public final class CustomerDetailsViewModelKt {
}
