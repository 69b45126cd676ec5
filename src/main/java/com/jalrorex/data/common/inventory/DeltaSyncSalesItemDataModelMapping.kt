/*
 * Converts domain SalesItemData into the delta-sync data model, field by field.
 */
@file:JvmName("DeltaSyncSalesItemDataModelKt")

package com.jalrorex.data.common.inventory

import com.jalrorex.domain.common.SalesItemData

/**
 * Null category and tag lists stay null, and other lists are mapped element by element;
 * usesFractionalQuantity is not passed, so it takes the model's constructor default.
 */
fun SalesItemData.toDeltaSyncDataModel(): DeltaSyncSalesItemDataModel {
    return DeltaSyncSalesItemDataModel(
        createdDate = createdDate,
        optionSetIds = optionSetIds,
        id = id,
        name = name,
        description = description,
        price = price,
        receiptMessage = receiptMessage,
        taxable = taxable,
        trackable = trackable,
        allowOutOfStock = allowOutOfStock,
        favorite = favorite,
        active = active,
        categories = categories?.map { it.toDataModel() },
        imageId = imageId,
        tags = tags?.map { it.toDataModel() },
        isGC = isGC,
    )
}
