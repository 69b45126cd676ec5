/*
 * Payment-types report state: an error flag plus optional data, both unset by default.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.domain.reports.ReportsPaymentTypes

data class PaymentTypesState(val showError: Boolean = false, val reportsPaymentTypes: ReportsPaymentTypes? = null)
