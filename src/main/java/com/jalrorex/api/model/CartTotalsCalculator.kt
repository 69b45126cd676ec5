/*
 * Computes cart and single-price totals: per-item service fees, item and cart-level discounts, tax
 * and grand totals, writing per-item results back onto each SaleTransactionItem, each selected
 * option member and each Discount's appliedDollarAmount. getCartCalculatedTotals picks a service
 * fee type from the settings and the raw subtotal, then hands off to calculateTotals, which walks
 * the items, sums taxable and non-taxable amounts with and without the fee, spreads cart-level
 * discounts over both through applyWeightedCartLevelDiscounts, and taxes the discounted taxable
 * part. calculateTotalsByItemPrice and calculateTotalsExpressItemMode work on a single price
 * without items. The settings-backed properties are read again on each access, and taxExempt must
 * be set before a calculation for its tax to come out zero. Money is rounded to two decimals
 * half-up through roundCents.
 */
package com.jalrorex.api.model

import androidx.annotation.VisibleForTesting
import com.jalrorex.api.CartApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.util.toMoney
import com.jalrorex.domain.common.Money
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The only mutable field is taxExempt; fee and tax settings come from settings at call time, and
 * per-calculation results are written onto the passed items and discounts.
 */
class CartTotalsCalculator(val settings: SettingsApi) {
    /**
     * When true, the tax getter returns zero, so every tax amount this instance computes
     * afterwards is zero until the flag is changed back.
     */
    var taxExempt = false     

    /**
     * Chooses how calculateTotals charges the fee: PERCENT applies serviceFeePercentage to each
     * item, FIXED spreads serviceFeeFixedAmount over items by their share of the cart, NONE
     * charges nothing.
     */
    enum class ServiceFeeType {
        FIXED, PERCENT, NONE
    }

    /**
     * Calculate Cart Totals from cart items
     *
     * @param items Cart Items in Cart
     * @param percentDiscounts List of percent discount
     * @param fixedAmountDiscounts List of fixed amount discount
     * @param adjustment adjustment amount at cart level
     * @return the calculated amounts
     */
    fun getCartCalculatedTotals(
        items: List<SaleTransactionItem>,
        percentDiscounts: List<Discount>,
        fixedAmountDiscounts: List<Discount>,
        adjustment: Money? = null
    ): CalculatedAmounts {
        // Only the fee type is chosen here; every path ends in calculateTotals, with no carry-over
        // on the first pass.
        if (serviceFeeEnabled) {
            val cartRawSubTotalBeforeDiscount = getRawCartSubtotal(items)
            // Cart discounts are applied in full to the raw subtotal (GC items included) just to
            // test for zero, which also writes their appliedDollarAmount before calculateTotals
            // writes it again; a 30.00 amount discount on a 25.00 cart gives zero here.
            val cartRawSubTotalToCompare =
                applyCartLevelDiscounts(cartRawSubTotalBeforeDiscount.toBigDecimal(), percentDiscounts, fixedAmountDiscounts)

            // no service fee when the subtotal of the cart after discounts is zero
            if (Money(cartRawSubTotalToCompare) == Money.ZERO) {
                return calculateTotals(
                    ServiceFeeType.NONE,
                    null,
                    items,
                    percentDiscounts,
                    fixedAmountDiscounts,
                    adjustment
                )
            }

            // With both settings positive, the percentage is taken on the subtotal without GC
            // items and before cart discounts: at fixed 2.00 and 3%, 100.00 of items gives 3.00
            // and PERCENT, while 50.00 gives 1.50 and FIXED. A fixed amount that is not positive
            // falls to the last branch, which uses PERCENT even when the percentage is zero and so
            // yields zero fees.
            if (serviceFeeFixedAmount > BigDecimal.ZERO && serviceFeePercentage > BigDecimal.ZERO) {
                // service fee is for item & cart, choose the maximum service fee
                val cartPercentServiceFeeAmount = calculateCartPercentageServiceFeeAmount(items)
                // The comparison is strict, so a percent fee equal to the fixed amount selects
                // FIXED.
                return if (cartPercentServiceFeeAmount > serviceFeeFixedAmount) {
                    // service fee for each item & cart
                    calculateTotals(
                        ServiceFeeType.PERCENT,
                        null,
                        items,
                        percentDiscounts,
                        fixedAmountDiscounts,
                        adjustment
                    )
                } else
                    calculateTotals(
                        ServiceFeeType.FIXED,
                        null,
                        items,
                        percentDiscounts,
                        fixedAmountDiscounts,
                        adjustment
                    )
            } else if (serviceFeeFixedAmount > BigDecimal.ZERO) {
                // add fixed amount service fee to the cart
                return calculateTotals(
                    ServiceFeeType.FIXED,
                    null,
                    items,
                    percentDiscounts,
                    fixedAmountDiscounts,
                    adjustment
                )
            } else {
                // add percent amount service fee to the cart
                return calculateTotals(
                    ServiceFeeType.PERCENT,
                    null,
                    items,
                    percentDiscounts,
                    fixedAmountDiscounts,
                    adjustment
                )
            }
        }

        // cart does not add service fee to cart
        return calculateTotals(
            ServiceFeeType.NONE,
            null,
            items,
            percentDiscounts,
            fixedAmountDiscounts,
            adjustment
        )
    }

    /**
     * Totals for one express-mode price with no discounts and no service fee: tax is charged only
     * when taxEnabled is true (the settings' tax flag is not consulted, though taxExempt still
     * applies through tax), and both totals come out as price plus tax. At a 0.08 rate, 12.50
     * gives 1.00 tax and a 13.50 total.
     */
    fun calculateTotalsExpressItemMode(
        itemPrice: BigDecimal,
        taxEnabled: Boolean,
        adjustment: Money? = null
    ): CalculatedAmounts {
        var taxAmountAfterDiscount = Money(0L)
        var originalTaxAmount = Money(0L)
        val netSubtotal = Money(0L)
        val grossSubtotal = Money(0L)
        var serviceFeeTotal: Money
        var appliedDiscountAmount = Money(0L)
        var appliedDiscountAmountWoServiceFee = Money(0L)

        // No fee is charged in this mode, so this stays zero.
        serviceFeeTotal = Money(0L)

        // Both subtotals are given the same price, so the tax amounts computed from them match as
        // well.
        netSubtotal.add(itemPrice)
        grossSubtotal.add(itemPrice)

        if (taxEnabled) {
            taxAmountAfterDiscount = Money(calculateTaxAmount(netSubtotal.toBigDecimal()))
            originalTaxAmount = Money(calculateTaxAmount(grossSubtotal.toBigDecimal()))
        }

        val totalAmount = Money.add(grossSubtotal, originalTaxAmount)
        var totalAmountAfterDiscount = totalAmount
        // Net and gross sums hold the same price and tax here, so this switch does not change the
        // amount.
        if(serviceFeeEnabled)
            totalAmountAfterDiscount = Money.add(netSubtotal, taxAmountAfterDiscount)

        // The two discount slots and the service fee slot receive zero.
        return CalculatedAmounts(
            appliedDiscountAmount,
            appliedDiscountAmountWoServiceFee,
            serviceFeeTotal,
            netSubtotal,
            grossSubtotal,
            taxAmountAfterDiscount,
            adjustment,
            originalTaxAmount,
            totalAmountAfterDiscount,
            totalAmount
        )

    }

    /**
     * Calculate the totals for item price not including quantity
     *
     * @param itemPrice the total amount
     * @param cartLevelDiscounts discounts at cart level
     * @param taxOverride tax enabled state to use instead of the settings
     * @param adjustment adjustment amount at cart level
     * @return CalculatedAmounts
     */
    fun calculateTotalsByItemPrice(
        itemPrice: Money,
        cartLevelDiscounts: List<Discount>,
        taxOverride: Boolean? = null,
        adjustment: Money? = null
    ): CalculatedAmounts {
        // when price is zero
        if (itemPrice == Money.ZERO) {
            // A zero price returns default amounts before any discount is applied, so discounts
            // keep whatever appliedDollarAmount they already had.
            return CalculatedAmounts()
        }

        // An explicit taxOverride wins and null falls back to the settings' tax flag; taxExempt
        // still forces zero tax through tax.
        val calTaxEnabled = taxOverride ?: settings.isTaxEnabled

        var originalTaxAmount = Money(0L)
        val netSubtotal = Money(0L)
        val grossSubtotal = Money(0L)
        var subtotal: Money
        var taxAmountAfterDiscount = Money(0L)
        val grossSubtotalDiscountedTotal: Money
        var grossSubtotalDiscountedTotalNoTax: Money

        val serviceFeeTotal = Money(0L)

        val itemPriceBD = itemPrice.toBigDecimal()
        var itemPriceWithServiceFeeBD = itemPrice.toBigDecimal()

        if (serviceFeeEnabled) {
            // Same selection as getCartCalculatedTotals but on this single price: with fixed 0.50
            // and 3%, a 10.00 price gives 0.30 so 0.50 is charged, while 40.00 gives 1.20, which
            // is charged. A fixed amount that is not positive leaves the percentage, even a zero
            // one.
            val serviceFeeAmount = if (serviceFeeFixedAmount > BigDecimal.ZERO && serviceFeePercentage > BigDecimal.ZERO) {
                // find the maximum service fee amongst amount and percentage
                if (serviceFeeAmountFromPercent(itemPriceBD) > serviceFeeFixedAmount)
                    serviceFeeAmountFromPercent(itemPriceBD)
                else
                    serviceFeeFixedAmount
            } else if (serviceFeeFixedAmount > BigDecimal.ZERO) {
                serviceFeeFixedAmount
            } else {
                serviceFeeAmountFromPercent(itemPriceBD)
            }


            // Only the net side carries the fee; grossSubtotal below receives the bare price.
            itemPriceWithServiceFeeBD = itemPriceWithServiceFeeBD.add(serviceFeeAmount)
            serviceFeeTotal.add(serviceFeeAmount)
        }

        netSubtotal.add(itemPriceWithServiceFeeBD)
        grossSubtotal.add(itemPriceBD)

        // Discounts are split by their flags: one flagged as neither is ignored, and one flagged
        // as both lands in both lists.
        val percentDiscounts = cartLevelDiscounts.filter { it.isPercentDiscount }.toList()
        val fixedAmountDiscounts = cartLevelDiscounts.filter { it.isAmountDiscount }.toList()

        // get subtotals after discounts are applied
        subtotal = applyCartLevelDiscounts(
            netSubtotal.toBigDecimal(),
            percentDiscounts,
            fixedAmountDiscounts
        ).toMoney()

        // The same Discount objects run a second time on the gross side, so their
        // appliedDollarAmount ends up from this fee-free pass. With 10.50 net, 10.00 gross and a
        // 1.00 amount discount, subtotal is 9.50 and this is 9.00.
        grossSubtotalDiscountedTotalNoTax =
            applyCartLevelDiscounts(
                grossSubtotal.toBigDecimal(),
                percentDiscounts,
                fixedAmountDiscounts
            ).toMoney()
        grossSubtotalDiscountedTotal = grossSubtotalDiscountedTotalNoTax


        // Tax is taken separately on the discounted net amount (with fee) and the discounted gross
        // amount (without fee).
        if (calTaxEnabled) {
            taxAmountAfterDiscount = Money(calculateTaxAmount(subtotal.toBigDecimal()))
            originalTaxAmount =
                Money(
                    calculateTaxAmount(grossSubtotalDiscountedTotalNoTax.toBigDecimal())
                )
        }

        // totalAmount never includes the fee; the after-discount total switches to the fee-bearing
        // subtotal only when the fee is enabled, and otherwise is the same value.
        val totalAmount = Money.add(grossSubtotalDiscountedTotal, originalTaxAmount)
        var totalAmountAfterDiscount = totalAmount
        if(serviceFeeEnabled)
            totalAmountAfterDiscount = Money.add(subtotal, taxAmountAfterDiscount)

        // Both discount slots are zero here; discount effects show only through the subtotals.
        return CalculatedAmounts(
            Money(0L),
            Money(0L),
            serviceFeeTotal,
            subtotal,
            grossSubtotalDiscountedTotal,
            taxAmountAfterDiscount,
            adjustment,
            originalTaxAmount,
            totalAmountAfterDiscount,
            totalAmount
        )
    }


    /**
     * Calculate tax based on a given amount.
     *
     * @param taxableAmount The amount to tax.
     * @return The tax amount of the specified amount.
     */
    @VisibleForTesting
    fun calculateTaxAmount(taxableAmount: BigDecimal): BigDecimal {
        // With a rate of 0.0825, 10.00 × 0.0825 = 0.825, rounded half-up to 0.83; with taxExempt
        // set the result is 0.00.
        return taxableAmount.multiply(tax).roundCents()
    }

    /**
     * Evaluated on every access, so a change to taxExempt or to settings.taxRate applies to the
     * next calculation.
     */
    private val tax: BigDecimal
        private get() {
            if (taxExempt) {
                return BigDecimal.ZERO
            }
            return settings.taxRate
        }

    /**
     * Take a subtotal and apply any amount/percentage discounts.
     *
     * @param currentTotal The subtotal prior to applying the discounts.
     * @param percentDiscounts List of percentage discounts to apply to the subtotal.
     * @param amountDiscounts List of dollar amount discounts to apply to the subtotal.
     * @return The new subtotal.
     */
    @VisibleForTesting
    fun applyCartLevelDiscounts(
        currentTotal: BigDecimal,
        percentDiscounts: List<Discount>?,
        amountDiscounts: List<Discount>?
    ): BigDecimal {
        // Local copy shadows the parameter so the loops below can reassign it.
        var currentTotal = currentTotal

        // A total of zero or below is returned unchanged and no discount's appliedDollarAmount is
        // written.
        if (currentTotal.compareTo(BigDecimal.ZERO) > 0) {
            val zeroOrLess: BigDecimal = BigDecimal.ZERO
            // Amount discounts go first, in list order, with the total rounded to cents after each
            // subtraction; a discount that leaves zero or more is credited its full value.
            amountDiscounts?.forEach { discount ->

                currentTotal = currentTotal.subtract(discount.value).roundCents()
                if (currentTotal >= zeroOrLess) {

                    discount.appliedDollarAmount = Money(discount.value)
                    return@forEach
                }

                // This discount overdrew the total, so it is credited only what was left before
                // it, and the return leaves the whole method (forEach is inline): later amount
                // discounts and every percent discount keep their previous appliedDollarAmount.
                // With 5.00 left and discounts of 3.00 then 4.00, the second is credited 2.00 and
                // zero is returned.
                discount.appliedDollarAmount = Money(currentTotal.add(discount.value))
                return zeroOrLess
            }
            // Percent discounts compound on the already reduced total: 100.00 with 10% and then
            // 10% takes 10.00 and then 9.00, leaving 81.00.
            percentDiscounts?.forEach { discount ->
                val value = applyPercentDiscounts(currentTotal, discount)
                discount.appliedDollarAmount = Money(value)
                currentTotal = currentTotal.subtract(value).roundCents()
            }
        }

        return currentTotal
    }

    @VisibleForTesting
    fun applyPercentDiscounts(
        currentTotal: BigDecimal,
        percentDiscount: Discount
    ): BigDecimal {
        // Dividing by 100 always terminates, so the exact divide cannot throw: 15 becomes 0.15,
        // and on 33.33 the product 4.9995 rounds to 5.00.
        val discountPercentage =
            percentDiscount.value.divide(BigDecimal(100))
        return discountPercentage.multiply(currentTotal).roundCents()
    }

    /**
     * Applies cart discounts to a taxable and a non-taxable total together, splitting each amount
     * discount by the totals' shares and applying percent discounts to both sides, and returns the
     * two remainders in that order. Unlike applyCartLevelDiscounts, an overdrawing amount discount
     * zeros both sides and the loop goes on, crediting later amount discounts an empty Money.
     */
    @VisibleForTesting
    fun applyWeightedCartLevelDiscounts(
        taxableAmountTotal: BigDecimal,
        nonTaxableAmountTotal: BigDecimal,
        percentDiscounts: List<Discount>?,
        amountDiscounts: List<Discount>?
    ):
            Pair<BigDecimal, BigDecimal> {
        val subtotal = taxableAmountTotal.add(nonTaxableAmountTotal)
        var taxableTotal = taxableAmountTotal
        var nonTaxableTotal = nonTaxableAmountTotal
        var totalDiscountDollar = BigDecimal.ZERO


        // no need to proceed if total is 0
        if (subtotal <= BigDecimal.ZERO) {
            return Pair(taxableTotal, nonTaxableTotal)
        }

        if (taxableTotal > BigDecimal.ZERO || nonTaxableTotal > BigDecimal.ZERO) {

            // divide with only a rounding mode keeps the dividend's scale, so two-decimal totals
            // give two-decimal shares: 60.00 of 100.00 is 0.60 and 40.00 of it is 0.40.
            val taxablePercentage =
                taxableTotal.divide(subtotal, RoundingMode.HALF_EVEN)
            val nonTaxablePercentage =
                nonTaxableTotal.divide(subtotal, RoundingMode.HALF_EVEN)
            // amount discounts are split between the taxable and non-taxable totals by their share
            amountDiscounts?.forEach { discount ->
                if (taxableTotal == BigDecimal.ZERO && nonTaxableTotal == BigDecimal.ZERO) {
                    discount.appliedDollarAmount = Money()
                    return@forEach
                }

                totalDiscountDollar = totalDiscountDollar.add(discount.value)
                // Each side loses its share of the discount without rounding: 10.00 on 60.00 and
                // 40.00 leaves 54.0000 and 36.0000. totalDiscountDollar counts the full value even
                // if this discount later overdraws.
                taxableTotal = taxableTotal.subtract(discount.value.multiply(taxablePercentage))
                nonTaxableTotal =
                    nonTaxableTotal.subtract(discount.value.multiply(nonTaxablePercentage))

                if (taxableTotal >= BigDecimal.ZERO && nonTaxableTotal >= BigDecimal.ZERO) {
                    discount.appliedDollarAmount = Money(discount.value)
                    return@forEach
                }

                // A side fell below zero, so the discount is credited what the two sides held
                // before it and both are reset. With 54.00 and 36.00 left, a 100.00 discount makes
                // them -6.0000 and -4.0000 and is credited 90.00.
                val overPayedAmount = taxableTotal.add(nonTaxableTotal)
                discount.appliedDollarAmount = Money(overPayedAmount.add(discount.value))
                taxableTotal = BigDecimal.ZERO
                nonTaxableTotal = BigDecimal.ZERO

            }

            // nothing left to apply the percent discounts on
            if (taxableTotal == BigDecimal.ZERO && nonTaxableTotal == BigDecimal.ZERO) {
                percentDiscounts?.forEach { discount ->
                    discount.appliedDollarAmount = Money()
                }

                // The zeros are returned without the leftover step or the final rounding.
                return Pair(taxableTotal, nonTaxableTotal)
            }

            val remainingTotal = taxableTotal.add(nonTaxableTotal)
            // Compares what the full amount discounts should leave with what the share split
            // actually left; the shares are rounded half-even to the dividend's scale and can
            // miss. setScale brings the expected value to the remainders' scale so equals is not
            // tripped by scale alone.
            val leftOverSubtotal = subtotal.subtract(totalDiscountDollar)
            if (leftOverSubtotal.setScale(remainingTotal.scale()) != remainingTotal) {
                // put the difference left by the split on the larger share
                val leftOvers = subtotal.subtract(totalDiscountDollar).subtract(remainingTotal)
                // On equal shares the leftover goes to the taxable side.
                if (taxablePercentage >= nonTaxablePercentage) {
                    taxableTotal = taxableTotal.add(leftOvers)
                } else {
                    nonTaxableTotal = nonTaxableTotal.add(leftOvers)
                }
            }
            // Each percent discount cuts both sides from their current values, so several
            // compound; each side's cut is rounded to cents and the discount is credited the sum
            // of both cuts.
            percentDiscounts?.forEach { discount ->
                val taxableValue = applyPercentDiscounts(taxableTotal, discount)
                val nonTaxableValue = applyPercentDiscounts(nonTaxableTotal, discount)
                val totalValue = taxableValue.add(nonTaxableValue)
                discount.appliedDollarAmount = Money(totalValue)
                taxableTotal = taxableTotal.subtract(taxableValue)
                nonTaxableTotal = nonTaxableTotal.subtract(nonTaxableValue)
            }

            // Remainders are rounded to cents only here, after the unrounded amount-discount
            // splits.
            taxableTotal = taxableTotal.roundCents()
            nonTaxableTotal = nonTaxableTotal.roundCents()
        }

        return Pair(taxableTotal, nonTaxableTotal)
    }

    /**
     * Sums, per item, price × quantity plus selected and express modifiers, less the item's own
     * discount, each part rounded. Two units at 4.50 with 1.00 of selected modifiers per unit and
     * a 10% item discount give 9.00 + 2.00 − 1.10 = 9.90.
     */
    private fun getRawCartSubtotal(items: List<SaleTransactionItem>, excludeGcProducts: Boolean = false): Money {
        val money = Money(0L)
        for (item in items) {
            // raw = price * qty + modifiers(express + selected) - product discount
            val totalItemCost = getItemTotalCost(item)
            val totalModifiersCost =
                getTotalFromSelectedModifiers(item)
                    .add(getTotalFromExpressModifiers(item))
            val grossItemTotal = totalItemCost.add(totalModifiersCost)
            val totalItemCostAfterDiscount =
                grossItemTotal.subtract(
                    itemCostAfterIndDiscount(
                        item,
                        grossItemTotal
                    )
                )
            // GC items are left out only when excludeGcProducts is true; otherwise every item
            // counts.
            if (!item.isGC || !excludeGcProducts) {
                money.add(totalItemCostAfterDiscount)
            }
        }
        return money
    }

    /**
     * Percent fee on the subtotal without GC items, used by getCartCalculatedTotals to compare
     * against the fixed fee.
     */
    private fun calculateCartPercentageServiceFeeAmount(items: List<SaleTransactionItem>): BigDecimal {
        return serviceFeeAmountFromPercent(getRawCartSubtotal(items, true).toBigDecimal())
    }

    /**
     * Read from settings.cashDiscountFixedAmount on each access and rounded to cents, so 1.255
     * becomes 1.26; calculateTotals compares its fee total against this value with equals.
     */
    private val serviceFeeFixedAmount: BigDecimal
        private get() {
            val fee = settings.cashDiscountFixedAmount
            return fee.setScale(2, RoundingMode.HALF_UP)
        }

    /**
     * Share of the fixed service fee per unit of the cart total.
     *
     * @param cartTotal The cart's subtotal.
     * @return the fixed service fee divided by the cart total
     */
    @VisibleForTesting
    fun calculateWeightedServiceFee(cartTotal: BigDecimal): BigDecimal {
        // Fee per unit of cart value at six decimals: 2.00 over 80.00 is 0.025000, so a 40.00 item
        // carries 1.00. A zero cartTotal makes divide throw ArithmeticException.
        return serviceFeeFixedAmount.divide(
            cartTotal,
            6,
            RoundingMode.HALF_UP
        )
    }

    /**
     * PERCENT always gets the settings percentage as a fraction; FIXED gets the weighted share
     * only for an item with a positive price total and the flag set, and zero otherwise; NONE gets
     * zero.
     */
    private fun calculateServiceFeePerItem(
        shouldCalculateWeightedServiceFee: Boolean,
        type: ServiceFeeType,
        itemPriceTotal: BigDecimal,
        cartSubtotal: BigDecimal
    ): BigDecimal {
        var serviceFeePerUnit =
            if (type == ServiceFeeType.PERCENT) serviceFeePercentage else BigDecimal.ZERO
        if (type == ServiceFeeType.FIXED && itemPriceTotal > BigDecimal.ZERO && shouldCalculateWeightedServiceFee) {
            serviceFeePerUnit = calculateWeightedServiceFee(cartSubtotal)
        }
        return serviceFeePerUnit
    }


    /**
     * Converts settings.cashDiscountAmountByPercent to a fraction on each access: 3.5 becomes
     * 0.035.
     */
    private val serviceFeePercentage: BigDecimal
        private get() = settings.cashDiscountAmountByPercent.divide(
            BigDecimal(100)
        )

    /**
     * Two decimals, half-up: 0.825 becomes 0.83 and 2.344 becomes 2.34.
     */
    private fun BigDecimal.roundCents(): BigDecimal = setScale(2, RoundingMode.HALF_UP)

    /**
     * Copies one item's computed figures onto it; the item's total is always its subtotal plus its
     * tax. Express modifier fields are set to null unless the adjusted express price is positive.
     */
    private fun setAmountsIntoItem(
        item: SaleTransactionItem,
        serviceFee: BigDecimal,
        appliedDiscount: BigDecimal,
        appliedDiscountWoServiceFee: BigDecimal,
        priceTotal: BigDecimal,
        subtotal: BigDecimal,
        tax: BigDecimal,
        expressModifierAdjustedPrice: BigDecimal,
        expressModifierServiceFee: BigDecimal
    ) {
        item.serviceFeeAmount = Money(serviceFee)
        item.appliedDiscountAmount = Money(appliedDiscount)
        item.appliedDiscountAmountWoServiceFee = Money(appliedDiscountWoServiceFee)
        item.priceTotalAmount = Money(priceTotal)
        item.subtotalAmount = Money(subtotal)
        item.taxAmount = Money(tax)
        item.totalAmount = Money.add(item.subtotalAmount, item.taxAmount)
        if (expressModifierAdjustedPrice > BigDecimal.ZERO) {
            item.expressModifierAdjustedPrice = Money(expressModifierAdjustedPrice)
            item.expressModifierServiceFee = Money(expressModifierServiceFee)
        } else {
            item.expressModifierAdjustedPrice = null
            item.expressModifierServiceFee = null
        }
    }

    @VisibleForTesting
    fun getItemTotalCost(item: SaleTransactionItem): BigDecimal {
        // Rounded once after multiplying: 2.99 × 3 = 8.97.
        return item.price.toBigDecimal().multiply(item.quantity.toBigDecimal()).roundCents()
    }

    @VisibleForTesting
    fun getTotalFromSelectedModifiers(item: SaleTransactionItem): BigDecimal {
        // Each member's price × item quantity is rounded before summing; a null list, null members
        // and null prices add nothing.
        var modifierTotal = BigDecimal.ZERO
        if (item.selectedOptionMembers != null) {
            for (itemModifier in item.selectedOptionMembers) {
                itemModifier ?: continue
                val priceOfOptionMember =
                    itemModifier.price ?: continue
                modifierTotal = modifierTotal.add(
                    priceOfOptionMember.multiply(item.quantity.toBigDecimal()).roundCents()
                )
            }
        }
        return modifierTotal
    }

    @VisibleForTesting
    fun getTotalFromExpressModifiers(item: SaleTransactionItem): BigDecimal {
        // A missing express price gives zero; otherwise price × quantity, rounded.
        return item.expressModifierPrice?.toBigDecimal()?.multiply(item.quantity.toBigDecimal())
            ?.roundCents() ?: BigDecimal.ZERO
    }


    /**
     * Get the individual discount amount of an item.
     *
     * @param item Cart item in cart
     * @param totalItemCost Cost of an item, including selected modifiers.
     * @return the discount amount of the item
     */
    @VisibleForTesting
    fun itemCostAfterIndDiscount(item: SaleTransactionItem, totalItemCost: BigDecimal): BigDecimal {
        // A percent discount takes precedence over an amount discount. The percent applies to the
        // full cost including modifiers (10% of 25.00 gives 2.50), while the amount is per unit
        // times quantity (1.00 on three units gives 3.00).
        var discountAmount = BigDecimal.ZERO
        if (item.isDiscountPercentExists) {
            val discountPercentage = item.discountPercent
            discountAmount =
                discountPercentage.multiply(totalItemCost).divide(BigDecimal(100))
        } else if (item.isDiscountAmountExists) {
            discountAmount =
                item.discountAmount.toBigDecimal().multiply(item.quantity.toBigDecimal())
        }
        return discountAmount.roundCents()
    }

    @VisibleForTesting
    fun serviceFeeAmountFromPercent(itemCost: BigDecimal): BigDecimal {
        // 10.00 at 3% is 0.30; 0.10 at 3% is 0.0030, which rounds to 0.00.
        return itemCost.multiply(serviceFeePercentage).roundCents()
    }

    /**
     * Read from settings on each access, so each check in one calculation sees the current value.
     */
    val serviceFeeEnabled: Boolean
        get() = settings.serviceFeeEnabledPerCheckout

    /**
     * Calculate amounts corresponding to item level quantities
     *
     * @param type The service fee type used for the calculation.
     * @param carryOver Service fee difference added to the first item.
     * @param items All the items in the cart.
     * @param percentDiscounts List of percentage discounts.
     * @param fixedAmountDiscounts List of fixed amount discounts.
     * @param adjustment Adjustment amount.
     * @return CalculatedAmounts
     */
    private fun calculateTotals(
        type: ServiceFeeType,
        carryOver: BigDecimal?,
        items: List<SaleTransactionItem>,
        percentDiscounts: List<Discount>,
        fixedAmountDiscounts: List<Discount>,
        adjustment: Money? = null,
    ): CalculatedAmounts {
        val taxableSubtotal = Money(0L)
        val taxableSubtotalWoServiceFee = Money(0L)
        val nonTaxableSubtotal = Money(0L)
        val nonTaxableSubtotalWoServiceFee = Money(0L)
        val serviceFeeTotal = Money(0L)
        val grossSubtotal = Money(0L)
        val netSubtotal = Money(0L)

        // Subtotal without GC items; for FIXED each item's share is the fixed fee divided by this
        // value rounded to cents.
        val cartRawSubtotal: Money = getRawCartSubtotal(items, true)

        // Holds the carry-over until the first item takes it; null means none is pending.
        var carryOverHandled = carryOver

        // calculates the service fee and the tax of every item in the cart
        for (item in items) {
            val itemPriceTotal = getItemTotalCost(item)

            // Read before the reset below, which (when the modifiers total is positive) rewrites
            // each selected member's appliedPrice to price × quantity with zero serviceAmount, so
            // NONE leaves no fees from an earlier pass on the members.
            val selectedModifiersTotal = getTotalFromSelectedModifiers(item)
            // resets the service fee on the selected modifiers
            distributeServiceIntoSelectedModifiers(BigDecimal.ZERO, item)
            val expressModifiersTotal = getTotalFromExpressModifiers(item)
            val matrixOfCost =
                itemPriceTotal
                    .add(selectedModifiersTotal)
                    .add(expressModifiersTotal)

            // The item discount is taken on the full cost, including both kinds of modifier.
            val discountApplied = itemCostAfterIndDiscount(item, matrixOfCost)
            val totalItemCostAfterDiscount = matrixOfCost.subtract(discountApplied)

            var serviceFee: BigDecimal
            val expressServiceFeesApplied: BigDecimal
            val expressModifierAdjustedPrice: BigDecimal
            val discountAppliedWithServiceFee: BigDecimal
            val total: BigDecimal
            val priceTotalCalculated: BigDecimal

            // Fees apply only with the setting on and a type other than NONE; GC items get a zero
            // rate but still pass through this branch, so one at the head of the list still takes
            // the carry-over.
            if (serviceFeeEnabled && type != ServiceFeeType.NONE) {
                val serviceFeePerUnit = if (item.isGC) {
                    BigDecimal.ZERO
                } else {
                    // The weighted share is skipped when the post-discount cost equals
                    // discountAmountOnly; this is BigDecimal equals, so 5.00 and 5.0 count as
                    // different.
                    val shouldCalculateWeightedServiceFee =
                        totalItemCostAfterDiscount != item.discountAmountOnly.toBigDecimal()
                    calculateServiceFeePerItem(
                        shouldCalculateWeightedServiceFee,
                        type,
                        itemPriceTotal,
                        cartRawSubtotal.toBigDecimal().roundCents()
                    )
                }

                // Fee on the price part, on express modifiers and on the item discount, each
                // rounded: at 3%, a 20.00 price total gives 0.60 and a 2.50 discount gives 0.075,
                // rounded to 0.08.
                val priceTotalServiceFee = itemPriceTotal.multiply(serviceFeePerUnit).roundCents()
                val itemDiscountServiceFee = discountApplied.multiply(serviceFeePerUnit).roundCents()
                expressServiceFeesApplied = expressModifiersTotal.multiply(serviceFeePerUnit).roundCents()

                val itemServiceFee = when (type) {
                    ServiceFeeType.FIXED -> distributeServiceIntoSelectedModifiers(serviceFeePerUnit, item)
                    ServiceFeeType.PERCENT -> applyServiceFeePercentForModifiers(serviceFeePerUnit, item)
                    else -> BigDecimal.ZERO
                }

                // The fee on the discount is taken back out: at 3% with a 20.00 price total, 5.00
                // of selected modifiers and a 2.50 discount, 0.60 + 0.15 − 0.08 = 0.67.
                serviceFee = priceTotalServiceFee
                    .add(itemServiceFee)
                    .add(expressServiceFeesApplied)
                    .subtract(itemDiscountServiceFee)

                var itemPriceWithCarryOver = itemPriceTotal
                // only add the carry over into the first item
                if (carryOverHandled != null && items.indexOf(item) == 0) {
                    // The carry-over lifts both the price and the fee of the first item: three
                    // 0.33 shares of a 1.00 fixed fee leave 0.01, making the first item's fee
                    // 0.34.
                    itemPriceWithCarryOver = itemPriceTotal.add(carryOverHandled)
                    serviceFee = serviceFee.add(carryOverHandled)
                    carryOverHandled = null
                }

                discountAppliedWithServiceFee = discountApplied.add(itemDiscountServiceFee)
                val selectedModifiersWithServiceFee = selectedModifiersTotal.add(itemServiceFee)
                expressModifierAdjustedPrice = expressModifiersTotal.add(expressServiceFeesApplied)
                priceTotalCalculated = itemPriceWithCarryOver.add(priceTotalServiceFee)
                // In the example above, 20.00 + 0.60 + 5.15 + 0 − 2.58 = 23.17, which is the 22.50
                // fee-free cost plus the 0.67 fee.
                total =
                    itemPriceWithCarryOver.add(
                        priceTotalServiceFee
                            .add(selectedModifiersWithServiceFee)
                            .add(expressModifierAdjustedPrice)
                            .subtract(discountAppliedWithServiceFee)
                    )
                serviceFeeTotal.add(serviceFee)
            } else {
                // Without a fee the total is the discounted cost, and every fee-bearing figure
                // equals its bare counterpart.
                total = totalItemCostAfterDiscount
                serviceFee = BigDecimal.ZERO
                expressServiceFeesApplied = BigDecimal.ZERO
                priceTotalCalculated = itemPriceTotal
                discountAppliedWithServiceFee = discountApplied
                expressModifierAdjustedPrice = expressModifiersTotal
            }

            val itemTaxAmountWithServiceFee: BigDecimal
            val itemTaxAmountWithoutServiceFee: BigDecimal
            // The item's own flag and the cart-wide switch both decide taxability; the with-fee
            // and without-fee sums are each split into taxable and non-taxable so cart discounts
            // can be weighted on both.
            if (item.isTaxable && !CartApi.isTaxDisabledOnCart()) {
                taxableSubtotal.add(total)
                taxableSubtotalWoServiceFee.add(totalItemCostAfterDiscount)
                itemTaxAmountWithServiceFee = calculateTaxAmount(total)
                itemTaxAmountWithoutServiceFee = calculateTaxAmount(totalItemCostAfterDiscount)
            } else {
                nonTaxableSubtotal.add(total)
                nonTaxableSubtotalWoServiceFee.add(totalItemCostAfterDiscount)
                itemTaxAmountWithoutServiceFee = BigDecimal.ZERO
                itemTaxAmountWithServiceFee = itemTaxAmountWithoutServiceFee
            }

            // With NONE the item records a zero fee, and its discount with and without fee are
            // both the plain discount.
            if (type == ServiceFeeType.NONE) {
                setAmountsIntoItem(
                    item,
                    BigDecimal.ZERO,
                    discountApplied,
                    discountApplied,
                    itemPriceTotal,
                    total,
                    itemTaxAmountWithoutServiceFee,
                    expressModifiersTotal,
                    BigDecimal.ZERO
                )
            } else {
                setAmountsIntoItem(
                    item,
                    serviceFee,
                    discountAppliedWithServiceFee,
                    discountApplied,
                    priceTotalCalculated,
                    total,
                    itemTaxAmountWithServiceFee,
                    expressModifierAdjustedPrice,
                    expressServiceFeesApplied
                )
            }

            grossSubtotal.add(total)
            netSubtotal.add(itemPriceTotal)

        }

        // Per-item fees rounded separately may not sum to the fixed amount; when they are positive
        // and differ, the whole calculation reruns with the difference as carry-over, and every
        // item, member and discount is written again. equals compares scale as well as value.
        if (type == ServiceFeeType.FIXED &&
            serviceFeeTotal.isGreaterThanZero() &&
            !serviceFeeTotal.toBigDecimal().equals(serviceFeeFixedAmount)
        ) {
            // recalculate with the difference to the fixed service fee carried over
            return calculateTotals(
                ServiceFeeType.FIXED,
                serviceFeeFixedAmount.subtract(
                    serviceFeeTotal.toBigDecimal()
                ),
                items,
                percentDiscounts,
                fixedAmountDiscounts,
                adjustment
            )
        }

        // Discounts are weighted twice, on the fee-free sums and then on the fee-bearing ones;
        // both passes write the same Discount objects, so their appliedDollarAmount ends up from
        // the second pass wherever it writes them.
        val subTotalWoServiceFeeAfterDiscount =
            applyWeightedCartLevelDiscounts(
                taxableSubtotalWoServiceFee.toBigDecimal(),
                nonTaxableSubtotalWoServiceFee.toBigDecimal(),
                percentDiscounts,
                fixedAmountDiscounts
            )
        val subTotalAfterDiscount =
            applyWeightedCartLevelDiscounts(
                taxableSubtotal.toBigDecimal(),
                nonTaxableSubtotal.toBigDecimal(),
                percentDiscounts,
                fixedAmountDiscounts
            )

        val discountedSubTotal =
            Money(subTotalAfterDiscount.first.add(subTotalAfterDiscount.second))
        val taxableAfterDiscount = Money(subTotalAfterDiscount.first)
        val nonTaxableAfterDiscount = Money(subTotalAfterDiscount.second)
        val discountedSubTotalWoServiceFee =
            Money(subTotalWoServiceFeeAfterDiscount.first.add(subTotalWoServiceFeeAfterDiscount.second))
        val taxableAfterDiscountWoServiceFee = Money(subTotalWoServiceFeeAfterDiscount.first)
        val nonTaxableAfterDiscountWoServiceFee = Money(subTotalWoServiceFeeAfterDiscount.second)

        // Cart tax is recomputed on the discounted taxable remainder, not summed from the per-item
        // taxes stored on the items: at a 0.08 rate, 50.00 left gives 4.00.
        val taxAmountAfterDiscount =
            Money(taxableAfterDiscount.toBigDecimal().multiply(tax).roundCents())
        val originalTaxAmount =
            Money(taxableAfterDiscountWoServiceFee.toBigDecimal().multiply(tax).roundCents())

        var totalAmountAfterDiscount = Money.add(discountedSubTotal, taxAmountAfterDiscount)
        val totalAmount = Money.add(discountedSubTotalWoServiceFee, originalTaxAmount)
        // With the fee disabled, the fee-free total is reported in both places.
        if (!serviceFeeEnabled)
            totalAmountAfterDiscount = totalAmount

        // The first two positions receive the non-taxable remainders, with and without the fee.
        return CalculatedAmounts(
            nonTaxableAfterDiscount,
            nonTaxableAfterDiscountWoServiceFee,
            serviceFeeTotal,
            discountedSubTotal,
            discountedSubTotalWoServiceFee,
            taxAmountAfterDiscount,
            adjustment,
            originalTaxAmount,
            totalAmountAfterDiscount,
            totalAmount
        )
    }

    /**
     * Writes each selected member's appliedPrice (price × quantity plus its fee) and
     * serviceAmount, using serviceFeePerUnit as a rate on that extended price; calculateTotals
     * calls it with zero to reset members and with the FIXED share to charge them. Nothing is
     * written for a null or empty list or a modifiers total that is not positive. 2.00 × 2 at
     * 0.025 gives a 0.10 fee and 4.10 appliedPrice.
     */
    private fun distributeServiceIntoSelectedModifiers(
        serviceFeePerUnit: BigDecimal,
        item: SaleTransactionItem
    ): BigDecimal {
        if (item.selectedOptionMembers == null || item.selectedOptionMembers.isEmpty()) {
            return BigDecimal.ZERO
        }
        val selectedOptionMembersFiltered: List<DbOptionSetMembers> =
            item.selectedOptionMembers
                .filterNotNull()

        // most expensive options first
        val possiblyServiceFreeItems = selectedOptionMembersFiltered.sortedByDescending { it.price.toDouble() }
        // The descending sort only decides which member is written first; the sum of per-member
        // rounded fees is the same in any order.
        var totalServiceFee = BigDecimal.ZERO
        val retrievedSelectedModifiersTotal = getTotalFromSelectedModifiers(item)
        if (retrievedSelectedModifiersTotal > BigDecimal.ZERO) {
            possiblyServiceFreeItems.forEach {
                val priceOfOption: BigDecimal = it.price
                val quantity: BigDecimal = item.quantity.toBigDecimal()
                val priceAcuumulated = priceOfOption.multiply(quantity).roundCents()
                val serviceFeeUnrounded: BigDecimal = priceAcuumulated.multiply(serviceFeePerUnit)
                val serviceFeeMenu = serviceFeeUnrounded.roundCents()
                val itemPricePlusServiceFee: BigDecimal = priceAcuumulated.add(serviceFeeMenu)
                it.appliedPrice = itemPricePlusServiceFee.roundCents()
                it.serviceAmount = serviceFeeMenu
                totalServiceFee = totalServiceFee.add(serviceFeeMenu)
            }
        }
        // Each fee is already rounded, so this only settles the scale of the sum.
        return totalServiceFee.roundCents()
    }


    /**
     * Same per-member formula as distributeServiceIntoSelectedModifiers, without the sort or the
     * positive-total guard, so members are written even when the modifiers total is zero; used for
     * PERCENT with the fee percentage as rate. 1.50 × 3 at 0.03 gives 4.50, a 0.14 fee (0.135
     * rounded half-up) and 4.64 appliedPrice.
     */
    private fun applyServiceFeePercentForModifiers(
        serviceFeePerUnit: BigDecimal,
        item: SaleTransactionItem
    ): BigDecimal {
        if (item.selectedOptionMembers == null ||
            item.selectedOptionMembers.isEmpty()
        ) {
            return BigDecimal.ZERO
        }

        val selectedOptionsFiltered: List<DbOptionSetMembers> =
            item.selectedOptionMembers
                .filterNotNull()

        var serviceFeeTotal = BigDecimal.ZERO

        selectedOptionsFiltered.forEach {
            val priceOfMember = it.price
            val qtyOfItems = item.quantity.toBigDecimal()

            val servicePerQty = priceOfMember.multiply(qtyOfItems).roundCents()

            val serviceAmountApplied = servicePerQty.multiply(serviceFeePerUnit)

            it.serviceAmount = (serviceAmountApplied.roundCents())
            val roundedServiceAmountApplied = it.serviceAmount

            val appliedPriceService = servicePerQty.add(roundedServiceAmountApplied)
            it.appliedPrice = (appliedPriceService.roundCents())

            serviceFeeTotal = serviceFeeTotal.add(it.serviceAmount)

        }

        // Returned without a final rounding; each summand already has two decimals.
        return serviceFeeTotal
    }

}
