/*
 * Pairs a Printer with a mutable selected flag, false by default.
 */
package com.jalrorex.presentation.views.qsrprinters

import com.jalrorex.api.model.Printer

data class SelectablePrinter(val printer: Printer, var selected: Boolean = false)
