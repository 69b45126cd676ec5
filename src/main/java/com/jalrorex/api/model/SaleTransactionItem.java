package com.jalrorex.api.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.api.UniqueCartItemIdGenerator;
import com.jalrorex.data.R;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.TransactionItem;

import org.koin.java.KoinJavaComponent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * A line of the cart: an {@link InventoryItem} at a quantity and a unit price, with its selected
 * option members, its own discount (an amount per unit or a percent), and the amounts that
 * {@link CartTotalsCalculator} writes back into it (service fee, applied discounts, subtotal, tax
 * and total).
 */
public class SaleTransactionItem extends InventoryItem implements TransactionItem {
    /**
     * The item passed to the first constructor; null for a line rebuilt from a receipt.
     */
    @Nullable
    private InventoryItem _inventory_item;
    @NonNull
    private ItemQuantity _quantity = ItemQuantity.ONE;
    /**
     * Null only after setSelectedOptionMembers(null) or a copy of such a line; the constructors
     * otherwise start with a list.
     */
    @Nullable
    private ArrayList<DbOptionSetMembers> _selected_option_members = new ArrayList<>();
    @NonNull
    private Money _discount_amount = new Money();
    @NonNull
    private BigDecimal _discount_percent = BigDecimal.ZERO;
    /**
     * Picks which of the two discount fields is in force; the other is ignored even when it is
     * nonzero.
     */
    private boolean _is_discount_percent;
    @NonNull
    private Money _service_fee_amount = new Money();
    private boolean _is_service_fee_added;
    @NonNull
    private Money _applied_discount_amount = new Money();
    @NonNull
    private Money _applied_discount_amount_wo_service_fee = new Money();
    @NonNull
    private Money _price_total_amount = new Money();
    @NonNull
    private Money _subtotal_amount = new Money();
    @NonNull
    private Money _tax_amount = new Money();
    @NonNull
    private Money _total_amount = new Money();
    @Nullable
    private BigDecimal _tax_rate;
    @Nullable
    private Money _express_modifier_adjusted_price;
    @Nullable
    private Money _express_modifier_service_fee;
    /** The line's order line id on the kitchen display, set when the line comes from a ticket. */
    @Nullable
    public String kitchenDisplayOrderLineItemId;

    /**
     * A new line for item. A null discountValue means no line discount; discountPercent tells
     * whether it is a percent or an amount per unit.
     */
    public SaleTransactionItem(InventoryItem item, ItemQuantity quantity, Money price, long priceId,
                               @Nullable ArrayList<DbOptionSetMembers> modifiers,
                               @Nullable BigDecimal discountValue, boolean discountPercent) {
        // super(item) copies the item's fields, including its cart id and express modifier; the
        // lines below then set the chosen price, price id and a new cart id.
        super(item);
        _inventory_item = item;
        _quantity = quantity;
        _price = new Money(price);
        _price_id = priceId;
        // A null list becomes empty; a given list is kept, not copied, so later changes the caller
        // makes to it show in the line.
        _selected_option_members = modifiers != null ? modifiers : new ArrayList<>();
        // Set even when discountValue is null, so a percent line with no value has a zero percent.
        _is_discount_percent = discountPercent;
        // Only the field the flag selects is filled; the other stays zero.
        if (discountValue != null) {
            if (discountPercent) {
                _discount_percent = discountValue;
            } else {
                _discount_amount = new Money(discountValue);
            }
        }
        // Every new line gets a fresh cart id in place of the one copied from item; the copy
        // constructors keep the source's.
        _unique_cart_id = UniqueCartItemIdGenerator.getInstance().getUniqueId();
    }

    /** A line for a stored sale item at its base price. */
    public SaleTransactionItem(DbSaleItem saleItem, ItemQuantity quantity, @Nullable Category category) {
        // The sale item's base price with price id -1, no option members and no discount; the
        // category is set afterwards because a row-built InventoryItem has none.
        this(new InventoryItem(saleItem), quantity, new Money(saleItem.getPrice()), -1L, null, null, false);
        setCategory(category);
    }

    /** A line for item at its own price. */
    public SaleTransactionItem(InventoryItem item, ItemQuantity quantity) {
        this(item, quantity, item.getPrice(), item.getPriceId(), null, null, false);
        _express_modifier_name = item.getExpressModifierName();
        _express_modifier_price = item.getExpressModifierPrice();
    }

    /** A copy of the line other, keeping its unique cart id. */
    public SaleTransactionItem(SaleTransactionItem other) {
        this(other, true);
    }

    /**
     * A copy of the line other, keeping its unique cart id; with deepCopy the option members and
     * the amounts are new objects, so changing the copy leaves other as it is.
     */
    public SaleTransactionItem(SaleTransactionItem other, boolean deepCopy) {
        // super(other) also copies _unique_cart_id, so the copy and other share one cart id.
        super(other);
        _inventory_item = other._inventory_item;
        _quantity = other._quantity;
        // A null list stays null; deepCopy copies the list but still shares its members.
        _selected_option_members = other._selected_option_members == null ? null
                : deepCopy ? new ArrayList<>(other._selected_option_members) : other._selected_option_members;
        _discount_amount = copy(other._discount_amount, deepCopy);
        // BigDecimal is immutable, so sharing it is the same in both modes.
        _discount_percent = other._discount_percent;
        _is_discount_percent = other._is_discount_percent;
        _service_fee_amount = copy(other._service_fee_amount, deepCopy);
        _is_service_fee_added = other._is_service_fee_added;
        _applied_discount_amount = copy(other._applied_discount_amount, deepCopy);
        _applied_discount_amount_wo_service_fee = copy(other._applied_discount_amount_wo_service_fee, deepCopy);
        _price_total_amount = copy(other._price_total_amount, deepCopy);
        _subtotal_amount = copy(other._subtotal_amount, deepCopy);
        _tax_amount = copy(other._tax_amount, deepCopy);
        _total_amount = copy(other._total_amount, deepCopy);
        _tax_rate = other._tax_rate;
        // These two Money values are shared even with deepCopy.
        _express_modifier_adjusted_price = other._express_modifier_adjusted_price;
        _express_modifier_service_fee = other._express_modifier_service_fee;
        kitchenDisplayOrderLineItemId = other.kitchenDisplayOrderLineItemId;
    }

    /**
     * A line rebuilt from a receipt line: name, unit price, quantity, taxability, category,
     * discount and the express modifier (the modifier without an id).
     */
    public SaleTransactionItem(ReceiptItem receiptItem) {
        // No inventory item or stored row backs this line: getInventoryItem and getSaleItem return
        // null, and favorite, out-of-stock and fractional flags stay at their defaults.
        super();
        _pk = receiptItem.getSalesItemPK();
        _nab_pk = receiptItem.getSalesItemId();
        _name = receiptItem.getName();
        _price = new Money(receiptItem.getUnitPrice());
        _price_id = receiptItem.getPriceId();
        _quantity = receiptItem.getQuantity();
        _is_taxable = receiptItem.isTaxable();
        _tax_rate = receiptItem.getTaxRate();
        _is_active = receiptItem.getActive();
        _is_trackable = receiptItem.getTrackable();
        _is_gc = receiptItem.isGC();
        _category = receiptItem.getCategory();
        _is_discount_percent = receiptItem.isDiscountPercent();
        // Only the field the receipt's flag picks is filled; the other stays zero.
        if (receiptItem.isDiscountPercent()) {
            _discount_percent = receiptItem.getDiscountValue();
        } else {
            _discount_amount = new Money(receiptItem.getDiscountValue());
        }
        _service_fee_amount = new Money(receiptItem.getServiceFee());
        _subtotal_amount = new Money(receiptItem.getSubTotalAmount());
        _tax_amount = new Money(receiptItem.getItemTaxAmount());
        _total_amount = new Money(receiptItem.getTotalAmount());
        // Without a price total on the receipt, the line keeps zero.
        if (receiptItem.getPriceTotalAmount() != null) {
            _price_total_amount = new Money(receiptItem.getPriceTotalAmount());
        }
        for (ReceiptItemModifiers modifier : receiptItem.getItemModifiers()) {
            // The express modifier is the one with id -1, and the last such wins; other receipt
            // modifiers do not become option members.
            if (modifier.getId() == -1L) {
                _express_modifier_name = modifier.getName();
                _express_modifier_price = modifier.getPrice();
            }
        }
        kitchenDisplayOrderLineItemId = receiptItem.getKitchenDisplayOrderLineItemId();
        // A rebuilt line gets a new cart id, not one taken from the receipt.
        _unique_cart_id = UniqueCartItemIdGenerator.getInstance().getUniqueId();
    }

    /**
     * Shares money unless deepCopy is set.
     */
    private static Money copy(Money money, boolean deepCopy) {
        return deepCopy ? new Money(money) : money;
    }

    /** The inventory item the line was made from. */
    @Nullable
    public InventoryItem getInventoryItem() {
        return _inventory_item;
    }

    @NonNull
    public ItemQuantity getQuantity() {
        return _quantity;
    }

    public void setQuantity(@NonNull ItemQuantity quantity) {
        _quantity = quantity;
    }

    public ArrayList<DbOptionSetMembers> getSelectedOptionMembers() {
        return _selected_option_members;
    }

    public void setSelectedOptionMembers(@Nullable ArrayList<DbOptionSetMembers> members) {
        // Null is allowed; hasModsOrDiscounts and itemTotalWithoutDiscount treat it as no members.
        _selected_option_members = members;
    }

    /** The amount discount per unit. */
    @NonNull
    public Money getDiscountAmount() {
        return _discount_amount;
    }

    public void setDiscountAmount(Money amount) {
        // Null becomes zero so getDiscountAmount never returns null.
        _discount_amount = amount != null ? amount : new Money();
    }

    @NonNull
    public BigDecimal getDiscountPercent() {
        return _discount_percent;
    }

    public void setDiscountPercent(BigDecimal percent) {
        // Null becomes zero so getDiscountPercent never returns null.
        _discount_percent = percent != null ? percent : BigDecimal.ZERO;
    }

    public boolean getIsDiscountPercent() {
        return _is_discount_percent;
    }

    public void setIsDiscountPercent(boolean isPercent) {
        _is_discount_percent = isPercent;
    }

    public boolean isDiscountPercentExists() {
        // Only a positive value counts, and only for the kind the flag selects; a leftover amount
        // under a percent flag is ignored.
        return _is_discount_percent && _discount_percent.compareTo(BigDecimal.ZERO) > 0;
    }

    public boolean isDiscountAmountExists() {
        return !_is_discount_percent && _discount_amount.isGreaterThanZero();
    }

    public boolean isDiscountExists() {
        return isDiscountPercentExists() || isDiscountAmountExists();
    }

    /** The amount discount of the whole line (per unit times quantity), zero for a percent one. */
    @NonNull
    public Money getDiscountAmountOnly() {
        // Example: 1.50 off per unit at quantity 3 gives 4.50.
        return isDiscountAmountExists()
                ? Money.multiply(_discount_amount, _quantity.toBigDecimal())
                : new Money();
    }

    public boolean hasModsOrDiscounts() {
        // An express modifier counts when its name is set, even with a null price.
        return (_selected_option_members != null && !_selected_option_members.isEmpty())
                || _express_modifier_name != null
                || isDiscountExists();
    }

    /** Unit price times quantity, in cents. */
    @NonNull
    public Money getTotal() {
        // Option members and the express modifier are left out. Rounded half up to cents: 1.99 at
        // quantity 0.5 is 0.995, giving 1.00.
        return new Money(_price.toBigDecimal().multiply(_quantity.toBigDecimal()).setScale(2, RoundingMode.HALF_UP));
    }

    /** The line before its discount: price and modifiers times quantity. */
    @NonNull
    public Money itemTotalWithoutDiscount() {
        // Sums unrounded and rounds once at the end. Example: price 2.00, a member at 0.50 and an
        // express modifier at 0.25, quantity 2, give 5.50.
        BigDecimal quantity = _quantity.toBigDecimal();
        BigDecimal total = _price.toBigDecimal().multiply(quantity);
        if (_selected_option_members != null) {
            for (DbOptionSetMembers member : _selected_option_members) {
                // Null members and members without a price add nothing.
                if (member != null && member.getPrice() != null) {
                    total = total.add(member.getPrice().multiply(quantity));
                }
            }
        }
        if (_express_modifier_price != null) {
            total = total.add(_express_modifier_price.toBigDecimal().multiply(quantity));
        }
        return new Money(total.setScale(2, RoundingMode.HALF_UP));
    }

    /** A line that carries the service fee or non-cash adjustment itself, found by its name. */
    public boolean isServiceFeeItem() {
        // Names are compared with localized strings, so the match follows the current language,
        // and a Context must be registered in Koin.
        Context context = KoinJavaComponent.get(Context.class);
        // Blank names never match.
        return _name != null && !_name.trim().isEmpty()
                && (_name.equalsIgnoreCase(context.getString(R.string.non_cash_adj))
                || _name.equalsIgnoreCase(context.getString(R.string.service_fee)));
    }

    @NonNull
    public Money getServiceFeeAmount() {
        return _service_fee_amount;
    }

    public void setServiceFeeAmount(@NonNull Money amount) {
        _service_fee_amount = amount;
    }

    public boolean getIsServiceFeeAdded() {
        return _is_service_fee_added;
    }

    public void setIsServiceFeeAdded(boolean added) {
        _is_service_fee_added = added;
    }

    @NonNull
    public Money getAppliedDiscountAmount() {
        return _applied_discount_amount;
    }

    public void setAppliedDiscountAmount(@NonNull Money amount) {
        _applied_discount_amount = amount;
    }

    @NonNull
    public Money getAppliedDiscountAmountWoServiceFee() {
        return _applied_discount_amount_wo_service_fee;
    }

    public void setAppliedDiscountAmountWoServiceFee(@NonNull Money amount) {
        _applied_discount_amount_wo_service_fee = amount;
    }

    @NonNull
    public Money getPriceTotalAmount() {
        return _price_total_amount;
    }

    public void setPriceTotalAmount(@NonNull Money amount) {
        _price_total_amount = amount;
    }

    @NonNull
    public Money getSubtotalAmount() {
        return _subtotal_amount;
    }

    public void setSubtotalAmount(@NonNull Money amount) {
        _subtotal_amount = amount;
    }

    @NonNull
    public Money getTaxAmount() {
        return _tax_amount;
    }

    public void setTaxAmount(@NonNull Money amount) {
        _tax_amount = amount;
    }

    @NonNull
    public Money getTotalAmount() {
        return _total_amount;
    }

    public void setTotalAmount(@NonNull Money amount) {
        _total_amount = amount;
    }

    @Nullable
    public BigDecimal getTaxRate() {
        return _tax_rate;
    }

    public void setTaxRate(@Nullable BigDecimal taxRate) {
        _tax_rate = taxRate;
    }

    @Nullable
    public Money getExpressModifierAdjustedPrice() {
        return _express_modifier_adjusted_price;
    }

    public void setExpressModifierAdjustedPrice(@Nullable Money price) {
        _express_modifier_adjusted_price = price;
    }

    @Nullable
    public Money getExpressModifierServiceFee() {
        return _express_modifier_service_fee;
    }

    public void setExpressModifierServiceFee(@Nullable Money fee) {
        _express_modifier_service_fee = fee;
    }

    @Nullable
    public String getKitchenDisplayOrderLineItemId() {
        return kitchenDisplayOrderLineItemId;
    }

    /**
     * Whether the cart line and the receipt line stand for the same priced item: the same item
     * id, price id, name and unit price, as {@code toReceiptItem} copies them.
     */
    public static boolean isSameItem(@NonNull SaleTransactionItem item, @NonNull ReceiptItem receiptItem) {
        // Quantity, option members and discount are not compared; prices match when compareTo
        // returns 0.
        return item.getNabPk() == receiptItem.getSalesItemId()
                && item.getPriceId() == receiptItem.getPriceId()
                && java.util.Objects.equals(item.getName(), receiptItem.getName())
                && item.getPrice().compareTo(receiptItem.getUnitPrice()) == 0;
    }
}
