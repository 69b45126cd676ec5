package com.jalrorex.data.common.inventory

import com.jalrorex.domain.common.SalesItemData

/**
 * Maps positionally onto the constructor, so argument order must follow SalesItemDataModel's
 * parameters. Null category or tag lists stay null.
 */
fun SalesItemData.toDataModel(): SalesItemDataModel {
	return SalesItemDataModel(
		createdDate,
		optionSetIds,
		id,
		name,
		description,
		price,
		receiptMessage,
		taxable,
		trackable,
		allowOutOfStock,
		favorite,
		active,
		categories?.map { category -> category.toDataModel() },
		imageId,
		tags?.map { tag -> tag.toDataModel() },
		isGC,
		usesFractionalQuantity
	)
}
