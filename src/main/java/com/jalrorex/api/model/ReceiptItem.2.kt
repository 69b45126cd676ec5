package com.jalrorex.api.model

import android.content.Context
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.Money
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent

/**
 * Maps a stored sale line to a receipt item. Settings and inventory come from Koin, and the
 * price-name lookup blocks the calling thread.
 */
fun SaleTransactionItem.toReceiptItem(): ReceiptItem {
	val item = pk.let {
		ReceiptItem(
				item = it,
				quantity = quantity,
				salesItemId = nabPk, // Item's Original Id
				name = name,
				category = category,
				unitPrice = price,
				isManualItem = isManualItem,
				isActive = isActive,
				isTrackable = isTrackable,
				kitchenDisplayOrderLineItemId = kitchenDisplayOrderLineItemId,
				totalAmount = totalAmount,
				subtotalAmount = subtotalAmount,
				taxAmount = taxAmount,
				discountAmount = discountAmount,
				serviceFeeAmount = serviceFeeAmount,
				isDiscountPercent = isDiscountPercent,
				appliedDiscountAmount = appliedDiscountAmount,
				appliedDiscountAmountWoServiceFee = appliedDiscountAmountWoServiceFee,
				priceId = priceId,
				priceTotalAmount = priceTotalAmount
		)
	}

	val loginResponse: SettingsApi = KoinJavaComponent.get(SettingsApi::class.java)
	val inventoryApi: InventoryApi = KoinJavaComponent.get(InventoryApi::class.java)

	// Itemwise TaxRate.
	if (isTaxable) {
		// Only taxable items get the tax rate from settings; others keep the ReceiptItem's own
		// value.
		item.taxRate = loginResponse.getTaxRate()
	}

	// Name of the matching item price, falling back to the base price label.
	item.priceName = runBlocking(Dispatchers.Unconfined) {
		// runBlocking holds the caller until both inventory lookups return; Unconfined starts that
		// work on the same thread.
		val itemData = inventoryApi.getItemPrices(inventoryApi.getItemByNabPk(item.salesItemId))
		// A price matches only if priceId is set (not -1), its nabPk equals priceId, and its
		// amount equals the unit price.
		val prices = itemData
				.filter { this@toReceiptItem.priceId != -1L && it.nabPk == item.priceId && it.price == item.unitPrice.toBigDecimal() }
				.map {
					if (!it.name.isNullOrBlank()) {
						it.name
					} else {
						KoinJavaComponent.getKoin().get<Context>().getString(com.jalrorex.data.R.string.base_price)
					}
				}
		// If several prices match, the first wins; no match gives an empty name.
		return@runBlocking prices.firstOrNull() ?: ""
	}
	// If discount is in percent then set discount percent otherwise set discount amount.
	item.discountValue = if (isDiscountPercentExists == true) {
		// A null isDiscountPercentExists counts as false, so the flat amount is used.
		discountPercent
	} else {
		(discountAmount).toBigDecimal()
	}

	// A null option list adds no modifiers.
	selectedOptionMembers?.forEach {
		val modifiers = ReceiptItemModifiers()
		modifiers.id = it.nabPk
		modifiers.name = it.option.name
		modifiers.price = Money(it.price)
		modifiers.totalAmount = Money(it.appliedPrice)
		modifiers.serviceFeeAmount = Money(it.serviceAmount)
		modifiers.receiptLineItemId = it.receiptLineItemId
		item.addItemModifier(modifiers)
	}
	// The express modifier goes after the option modifiers and carries no id.
	if (expressModifierName != null) {
		val modifiers = ReceiptItemModifiers()
		modifiers.name = expressModifierName
		modifiers.price = expressModifierPrice
		modifiers.totalAmount = expressModifierAdjustedPrice
		modifiers.serviceFeeAmount = expressModifierServiceFee
		item.addItemModifier(modifiers)
	}

	return item
}

fun SaleTransactionReceiptLineItem.toReceiptItem(): ReceiptItem {
	// If discount is in percent then set discount percent otherwise set discount amount.
	val discount = (discountRate != null).let {
		discountRate ?: discountAmount
	}

	val receiptItem = ReceiptItem(
			id = saleItem?.nabPk ?: -1L,
			quantity = quantity,
			itemName = "Item Price",
			totalAmount = Money(extendedPrice),
			unitPrice = Money(unitPrice),
			priceTotalAmount = priceTotalAmount?.let { Money(priceTotalAmount) },
			serviceFeeAmount = Money(serviceFee),
			priceId = priceId,
			name = name,
			imageId = image?.nabPk ?: -1L,
			salesItemId = saleItem?.nabPk ?: -1L,
			item = saleItem?.pk ?: -1L,
			isDiscountPercent = discountRate != null,
			discountValue = discount,
			subtotalAmount = Money(subtotalAmount),
			appliedDiscountAmount = discountTotalAmount?.let { Money(discountTotalAmount) },
			appliedDiscountAmountWoServiceFee = discountTotalAmountWoServiceFee?.let { Money(discountTotalAmountWoServiceFee) },
			taxRate = taxRate ?: BigDecimal.ZERO,
			isServiceFeeAdded = isServiceFeeAdded,
			isManualItem = !(saleItem?.isActive ?: false),
			isActive = saleItem?.isActive ?: false,
			isTrackable = isTrackable
	)

	receiptLineItemOptions.map {
		ReceiptItemModifiers(it)
	}.forEach {
		receiptItem.addItemModifier(it)
	}

	return receiptItem
}
