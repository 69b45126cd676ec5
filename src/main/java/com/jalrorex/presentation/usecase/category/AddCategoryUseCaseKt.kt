/*
 * Holds the log tag for AddCategoryUseCase, taken from that class's simple name.
 */
@file:JvmName("AddCategoryUseCaseKt")

package com.jalrorex.presentation.usecase.category

internal val tag: String = AddCategoryUseCase::class.java.simpleName
