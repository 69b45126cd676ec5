/*
 * Carries the category to update and flags for whether its KDS or printer links changed.
 */
package com.jalrorex.api.model.uploadCategory

import com.jalrorex.api.model.Category

data class UpdateCategoryUseCaseParam(val category: Category?,
                                      val isKdsUpdateDetected: Boolean,
                                      val isPrinterUpdateDetected: Boolean)
