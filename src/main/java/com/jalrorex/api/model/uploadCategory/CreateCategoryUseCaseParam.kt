/*
 * Input for CreateCategoryUseCase; a null category makes its run return ERROR.
 */
package com.jalrorex.api.model.uploadCategory

import com.jalrorex.api.model.Category

data class CreateCategoryUseCaseParam(val category: Category?)
