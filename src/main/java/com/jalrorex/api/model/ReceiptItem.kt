package com.jalrorex.api.model

import android.content.Context
import android.os.Parcelable
import com.jalrorex.api.GeneralApi
import com.jalrorex.data.R
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize
import org.koin.java.KoinJavaComponent
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.SettingsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

@Parcelize
class ReceiptItem @JvmOverloads constructor(
    var id: Long = -1,
    var name: String = "",
    var totalAmount: Money = Money(),
    val itemModifiers: MutableList<ReceiptItemModifiers> = mutableListOf(),
    var discountValue: BigDecimal = BigDecimal.ZERO,
    var taxRate: BigDecimal = BigDecimal.ZERO,
    var isDiscountPercent: Boolean = false,
    var quantity: ItemQuantity = ItemQuantity.ZERO,
    var imageId: Long = -1,
    var salesItemId: Long = -1,
    var salesItemPK: Long = -1,
    var unitPrice: Money = Money(),
    var priceTotalAmount: Money? = null,
    var serviceFee: Money = Money(),
    var priceId: Long = -1,
    var priceName: String = "",
    var discountType: String? = null,
    var category: Category? = null,
    var remainingStock: ItemQuantity = ItemQuantity.ZERO,
    var expressItem: Boolean = false,
    var active: Boolean = true,
    var trackable: Boolean = false,
    var serviceFeeAdded: Boolean = false,
    var isGC: Boolean = false,
    var subTotalAmount: Money = Money(),
    var itemTaxAmount: Money = Money(),
    var discountAmount: Money = Money(),
    var discountTotalAmount: Money? = null,
    var discountTotalAmountWoServiceFee: Money? = null,
    var kitchenDisplayOrderLineItemId: String? = null
) : Parcelable {

    /**
     * The modifier list is shared and mutable, so any added modifier changes every price and tax
     * result that follows.
     */
    fun addItemModifier(itemModifier: ReceiptItemModifiers) {
        itemModifiers.add(itemModifier)
    }

    /**
     * Calculates and returns item discount amount based on quantity
     *
     * @return [Money]
     */
    fun getItemDiscountTotal(quantity: ItemQuantity): Money {
        return Money.multiply(getItemDiscountAmount(), quantity.toBigDecimal())
    }

    /**
     * @return the item name, followed by the price name unless the price name is a default price
     * or is already part of the item name.
     */
    fun getItemAndPriceName(): String {
        // Strips everything after the first " - " so a default price label attached to the name is
        // not shown.
        val itemNameText: String = if (itemNameContainsDefaultValue()) {
            name.substringBefore(" - ")
        } else {
            name
        }

        // The price name is appended only when it is not a default label and not already in the
        // name, compared ignoring case, to avoid showing it twice.
        return if (!priceNameContainsDefaultValue() && !itemNameText.contains(priceName, true)) {
            // Used to display item name and price name.
            "$itemNameText - $priceName"
        } else {
            itemNameText
        }
    }

    /**
     * Returns the formatted item name
     *
     * @return item name
     */
    fun getItemName(): String {
        if (itemNameContainsDefaultValue()) {
            return name.substringBefore(" - ")
        }
        return name
    }

    private fun getItemPriceWithModifiers(): Money {
        var modifiersTotal = Money(0L)
        itemModifiers.forEach { modifiersTotal = Money.add(modifiersTotal, it.price) }
        return Money.add(unitPrice, modifiersTotal)
    }

    /**
     * The unit price with modifiers, minus the per-unit discount.
     */
    fun getItemTotal(): Money {
        val unitPriceWithModifiers = getItemPriceWithModifiers()
        return Money.subtract(unitPriceWithModifiers, getItemDiscountAmount())
    }

    /**
     * @return item total multiplied by the given quantity
     */
    fun getItemTotal(quantity: ItemQuantity): Money {
        return Money.multiply(getItemTotal(), quantity.toBigDecimal())
    }

    /**
     * @return item total amount with quantity, service fee and discount
     */
    private fun getItemTotalWithServiceFee(quantity: ItemQuantity): Money {
        // Modifier prices are added once, not per unit, the service fee is applied to the whole
        // line, and the per-unit discount is subtracted for every unit. This total can differ from
        // getItemTotal(quantity) for the same quantity.
        val productPricesTotal = Money.add(getSubtotalItemPriceWithModifiers(quantity), serviceFee)
        return Money.subtract(productPricesTotal, getItemDiscountTotal(quantity))
    }

    fun isServiceFeeItem(): Boolean {
        return isContainsServiceFeeName()
    }

    /**
     * Only the unit price times quantity; modifiers, discount and service fee are left out.
     */
    val subtotal: Money
        get() = Money.multiply(unitPrice, quantity.toBigDecimal())

    fun getSubtotal(withServiceFee: Boolean): Money {
        return if (withServiceFee) subtotalWithServiceFee else subtotal
    }

    val subtotalWithServiceFee: Money
        get() = Money.add(subtotal, serviceFee)

    val taxAmount: Money
        get() {
            return if (!isTaxable()) Money() else {
                // In test drive the stored rate is used as is, otherwise it is read as a
                // percentage, so 8.25 becomes 0.0825. Both tax getters repeat this rule and must
                // agree.
                val taxRate =
                    if (KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java).isTestDrive) this.taxRate else this.taxRate.divide(
                        BigDecimal(100)
                    )
                // Tax is taken on one unit's total after discount, not on the quantity.
                Money.multiplyTaxRounding(getItemTotal(), taxRate ?: BigDecimal.ZERO)
            }
        }

    /**
     * @return tax on the item total for the given quantity, including service fee and discount
     */
    fun getTaxAmount(quantity: ItemQuantity): Money {
        return if (!isTaxable()) Money() else {
            val taxRate =
                if (KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java).isTestDrive) this.taxRate else this.taxRate.divide(
                    BigDecimal(100)
                )
            // Tax here covers the whole line including the service fee, whereas the taxAmount
            // property taxes one unit without it.
            Money.multiplyTaxRounding(this.getItemTotalWithServiceFee(quantity), taxRate ?: BigDecimal.ZERO)
        }
    }

    private fun getItemDiscountAmount(): Money {
        // some of the discounts are defined as percentage percent, so that percent much be convered into money and then performed
        val unitPriceWithModifiers = getItemPriceWithModifiers()
        var discountAmount: BigDecimal? = null
        if (isDiscountExists()) {
            // A percent discount is taken from the unit price plus modifiers, so 10 percent of
            // 20.00 gives 2.00 per unit, with no further division below.
            discountAmount = if (isDiscountPercent) Money.multiply(
                unitPriceWithModifiers,
                discountValue.divide(BigDecimal(100))
            ).toBigDecimal() else discountValue
            return if (quantity > ItemQuantity.ZERO) {
                // A flat stored discount is treated as covering the whole quantity and is divided
                // down to one unit; the divide keeps one decimal place with the default rounding
                // mode, so 10.00 over 3 units gives 3.3 per unit. A zero or negative quantity
                // yields no discount rather than dividing by zero.
                Money(if (isDiscountPercent) discountAmount else discountAmount?.divide(quantity.toBigDecimal(), 1) ?: BigDecimal.ZERO)
            } else {
                Money()
            }
        } else {
            return Money()
        }
    }

    /**
     * Calculates the sum of prices for the item with the given quantity
     */
    private fun getSubtotalItemPriceWithModifiers(quantity: ItemQuantity): Money {
        var modifiersTotal = Money(0L)
        itemModifiers.forEach { modifiersTotal = Money.add(modifiersTotal, it.price) }
        val productPrices = Money.multiply(unitPrice, quantity.toBigDecimal())
        return Money.add(productPrices, modifiersTotal)
    }

    fun hasItemModifiers(): Boolean {
        return this.itemModifiers.isNotEmpty()
    }

    /**
     * @return true if the item name equals the non-cash adjustment or service fee label, ignoring case
     */
    fun isContainsServiceFeeName(): Boolean {
        val context = KoinJavaComponent.getKoin().get<Context>()
        // A blank name never counts as a service fee item; the match is against the whole
        // localized label, not a substring.
        return (name.isNotBlank() && (name.equals(context.getString(R.string.non_cash_adj), true)
                || name.equals(context.getString(R.string.service_fee), true)))
    }

    fun isRegularItem(): Boolean {
        return !this.expressItem
    }

    /**
     * @return true if discount exist for this item
     */
    fun isDiscountExists(): Boolean {
        // Zero or negative discount values count as no discount.
        return this.discountValue > BigDecimal.ZERO
    }

    /**
     * @return true if service fee exist for this item
     */
    fun isServiceFeeExist(): Boolean {
        return this.serviceFee.isGreaterThanZero()
    }

    /**
     * @return is taxable or not based on the tax rate
     */
    fun isTaxable(): Boolean {
        // A zero or negative rate makes the item untaxed, so both tax getters return zero Money.
        return taxRate > BigDecimal.ZERO
    }

    /**
     * @return true if item name contains the base price or cash price label
     */
    fun itemNameContainsDefaultValue(): Boolean {
        val context = KoinJavaComponent.getKoin().get<Context>()
        // Unlike the service fee check, this matches a substring and is case sensitive.
        return (name.isNotBlank() && (name.contains(context.getString(R.string.base_price))
                || name.contains(context.getString(R.string.cash_price))))
    }

    /**
     * @return true if price name contains the base price or cash price label
     */
    fun priceNameContainsDefaultValue(): Boolean {
        val context = KoinJavaComponent.getKoin().get<Context>()
        return (priceName.isNotBlank() && (priceName.contains(context.getString(R.string.base_price))
                || priceName.contains(context.getString(R.string.cash_price))))
    }
}

/**
 * Maps a stored sale line to a receipt item. Settings and inventory come from Koin, and the
 * price-name lookup blocks the calling thread.
 */
fun SaleTransactionItem.toReceiptItem(): ReceiptItem {
	val item = pk.let {
		ReceiptItem(
				salesItemPK = it,
				quantity = quantity,
				salesItemId = nabPk, // Item's Original Id
				name = name,
				category = category,
				unitPrice = price,
				expressItem = isManualItem,
				active = isActive,
				trackable = isTrackable,
				kitchenDisplayOrderLineItemId = kitchenDisplayOrderLineItemId,
				totalAmount = totalAmount,
				subTotalAmount = subtotalAmount,
				itemTaxAmount = taxAmount,
				discountAmount = discountAmount,
				serviceFee = serviceFeeAmount,
				isDiscountPercent = isDiscountPercent,
				discountTotalAmount = appliedDiscountAmount,
				discountTotalAmountWoServiceFee = appliedDiscountAmountWoServiceFee,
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
		item.taxRate = loginResponse.taxRate
	}

	// Name of the matching item price, falling back to the base price label.
	item.priceName = runBlocking(Dispatchers.Unconfined) {
		// runBlocking holds the caller until both inventory lookups return; Unconfined starts that
		// work on the same thread.
		val itemData = inventoryApi.getItemPrices(inventoryApi.getItemByNabPk(item.salesItemId))
		// A price matches only if priceId is set (not -1), its nabPk equals priceId, and its
		// amount equals the unit price.
		val prices = itemData
				.filter { this@toReceiptItem.priceId != -1L && it.nabPk == item.priceId && it.price?.compareTo(item.unitPrice.toBigDecimal()) == 0 }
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
			priceName = "Item Price",
			totalAmount = Money(extendedPrice),
			unitPrice = Money(unitPrice),
			priceTotalAmount = priceTotalAmount?.let { Money(priceTotalAmount) },
			serviceFee = Money(serviceFee),
			priceId = priceId,
			name = name,
			imageId = image?.nabPk ?: -1L,
			salesItemId = saleItem?.nabPk ?: -1L,
			salesItemPK = saleItem?.pk ?: -1L,
			isDiscountPercent = discountRate != null,
			discountValue = discount,
			subTotalAmount = Money(subtotalAmount),
			discountTotalAmount = discountTotalAmount?.let { Money(discountTotalAmount) },
			discountTotalAmountWoServiceFee = discountTotalAmountWoServiceFee?.let { Money(discountTotalAmountWoServiceFee) },
			taxRate = taxRate ?: BigDecimal.ZERO,
			serviceFeeAdded = isServiceFeeAdded,
			expressItem = !(saleItem?.isActive ?: false),
			active = saleItem?.isActive ?: false,
			trackable = isTrackable
	)

	receiptLineItemOptions.map {
		ReceiptItemModifiers(it)
	}.forEach {
		receiptItem.addItemModifier(it)
	}

	return receiptItem
}
