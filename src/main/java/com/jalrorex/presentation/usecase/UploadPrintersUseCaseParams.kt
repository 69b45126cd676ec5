/*
 * Holds the printers that the printer upload maps and then sends.
 */
package com.jalrorex.presentation.usecase

import com.jalrorex.api.model.Printer

data class UploadPrintersUseCaseParams(
    val printers: List<Printer>
)
