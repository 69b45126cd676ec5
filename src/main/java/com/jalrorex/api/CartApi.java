/*
 * Holds one process-wide cart in static state and gives a sale screen the operations it needs on
 * it: adding express amounts, inventory items and gift card loads, applying and removing flat and
 * percent discounts, and reading totals, tax and service fee. Most mutating calls change a map
 * inside mCurrentCart while holding that map's lock, then ask the cart to recalculate its totals.
 * They can pass a runnable that tells the registered OnCartChangedListeners, and many then refresh
 * the customer-facing second screen. Service fee amounts come from cash discount settings, and a
 * copy of the cart can have its fee spread across its priced lines. Reopening a saved receipt
 * rebuilds the cart and then tracks line additions and quantity changes, so isTicketChanged can
 * tell whether the open ticket differs.
 */
package com.jalrorex.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.jalrorex.api.interfaces.ItemOptionsApiInterface;
import com.jalrorex.api.listeners.OnCartChangedListener;
import com.jalrorex.api.membership.model.Coupon;
import com.jalrorex.api.model.CartKt;
import com.jalrorex.api.model.Category;
import com.jalrorex.api.model.DbOptionSetMembers;
import com.jalrorex.api.model.Discount;
import com.jalrorex.api.model.InventoryItem;
import com.jalrorex.api.model.ListState;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptDiscount;
import com.jalrorex.api.model.ReceiptItem;
import com.jalrorex.api.model.ReceiptItemModifiers;
import com.jalrorex.api.model.SaleTransactionItem;
import com.jalrorex.api.model.TerminalCart;
import com.jalrorex.api.util.ServiceFeeHelper;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.CustomerTransactionStateKt;
import com.jalrorex.data.R;
import com.jalrorex.data.interfaces.SecondScreenUpdateProvider;
import com.jalrorex.data.interfaces.SecondScreenUpdater;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.LoadGiftCardData;
import com.jalrorex.domain.common.Money;


import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.koin.java.KoinJavaComponent;

/**
 * All members are static, so the cart, listeners, flags and ticket tracking are shared by the
 * whole process; the nested Cart only holds data and totals.
 */
public class CartApi {
    private static String TAG = "CartApi";
    /**
     * In-memory per-checkout service fee switch. setInitialServiceFeeFlag seeds it from settings
     * and is called by init and clearCart; the setters overwrite it, and setUpCartFromReceipt sets
     * it through setServiceFeeEnabledAndRecalculate.
     */
    private static boolean mServiceFeeEnabled;

    /**
     * Always reports true; isCartExists, by contrast, checks that the cart holds lines or
     * discounts.
     */
    public static boolean cartExists() {
        return true;
    }

    /**
     * Value holder for one cart. It has four insertion-ordered maps (lines, flat discounts,
     * percent discounts, gift card loads) plus the totals that recalculateTotals fills in. CartApi
     * reaches the private maps through the static accessors below and locks each map it changes.
     */
    public static class Cart {
        /**
         * Null means no tip has been set.
         */
        @Nullable protected Money tip;
        protected Boolean disableTaxOnCart;
        protected Money total;
        protected int totalItemCount;
        protected Money cartDiscountTotal;
        protected Money itemDiscountTotal;
        protected Money taxTotal;
        protected Money serviceFee;
        protected Money subtotal;
        /**
         * Keyed by each line's unique cart id; LinkedHashMap keeps the order lines were added,
         * which getCurrentItemsAsList and getCartItems preserve.
         */
        private final LinkedHashMap<Long, SaleTransactionItem> mCurrentItems;
        private final LinkedHashMap<Long, Discount> mCurrentAmountDiscounts;
        /**
         * Keyed by unique cart id when a discount is added, but sortPercentDiscountsDescending
         * rewrites the keys as sorted positions.
         */
        private final LinkedHashMap<Long, Discount> mCurrentPercentDiscounts;
        /**
         * Load data is keyed by the unique cart id of the gift card line it belongs to, so
         * removeFromCart can drop it together with that line.
         */
        private final LinkedHashMap<Long, LoadGiftCardData> mCurrentLoadGiftCardData;
        /**
         * Read by getTotalWOServiceFee; neither constructor copies it from another cart.
         */
        protected Money totalWithoutServiceFee;


        /**
         * Builds a detached copy, as spreadServiceFeeIntoEachItem uses. Each line and discount is
         * rebuilt through its own constructor into new maps, while the totals are the same Money
         * references the source's getters return. Tip, the tax-off flag, gift card loads and the
         * without-fee total are not copied and keep the fresh values set above. A null source
         * yields an empty cart, like the no-argument constructor.
         */
        public Cart(Cart itemsFromCart) {
            mCurrentItems = new LinkedHashMap<>();
            mCurrentAmountDiscounts = new LinkedHashMap<>();
            mCurrentPercentDiscounts = new LinkedHashMap<>();
            mCurrentLoadGiftCardData = new LinkedHashMap<>();
            totalItemCount = 0;
            cartDiscountTotal = new Money();
            itemDiscountTotal = new Money();
            taxTotal = new Money();
            serviceFee = new Money();
            subtotal = new Money();
            tip = null;
            disableTaxOnCart = Boolean.FALSE;
            total = new Money();
            this.totalWithoutServiceFee = new Money();

            if (itemsFromCart != null) {
                // Locks the source line map while walking it, so an add or removal on the live
                // cart from another thread cannot break the iteration.
                synchronized (itemsFromCart.mCurrentItems) {
                    for (Long key : itemsFromCart.mCurrentItems.keySet()) {
                        mCurrentItems.put(key, new SaleTransactionItem(itemsFromCart.getCurrentItems().get(key), true));
                    }
                }
                synchronized (mCurrentAmountDiscounts) {
                    for (Long key : itemsFromCart.mCurrentAmountDiscounts.keySet()) {
                        mCurrentAmountDiscounts.put(key, new Discount(itemsFromCart.getCurrentAmountDiscounts().get(key)));
                    }
                }
                synchronized (mCurrentPercentDiscounts) {
                    for (Long key : itemsFromCart.mCurrentPercentDiscounts.keySet()) {
                        mCurrentPercentDiscounts.put(key, new Discount(itemsFromCart.getCurrentPercentDiscounts().get(key)));
                    }
                }
                // Totals are assigned rather than recalculated, so the copy reports the source's
                // figures until its own recalculateTotals runs.
                totalItemCount = itemsFromCart.getTotalItemCount();
                cartDiscountTotal = itemsFromCart.getCartDiscountTotal();
                itemDiscountTotal = itemsFromCart.getItemDiscountTotal();
                taxTotal = itemsFromCart.getTaxTotal();
                serviceFee = itemsFromCart.getServiceFee();
                subtotal = itemsFromCart.getSubtotal();
                total = itemsFromCart.getTotal();
            }
        }

        /**
         * Starts with empty maps, zero Money totals, no tip and tax not disabled.
         */
        public Cart() {
            mCurrentItems = new LinkedHashMap<>();
            mCurrentAmountDiscounts = new LinkedHashMap<>();
            mCurrentPercentDiscounts = new LinkedHashMap<>();
            mCurrentLoadGiftCardData = new LinkedHashMap<>();

            totalItemCount = 0;
            cartDiscountTotal = new Money();
            itemDiscountTotal = new Money();
            taxTotal = new Money();
            serviceFee = new Money();
            subtotal = new Money();
            tip = null;
            disableTaxOnCart = Boolean.FALSE;
            total = new Money();
            totalWithoutServiceFee = new Money();
        }

        /**
         * Package-level access to the private maps; callers synchronize on the returned map when
         * changing it, as CartApi does throughout.
         */
        static LinkedHashMap<Long, Discount> amountDiscountsOf(Cart cart) {
            return cart.mCurrentAmountDiscounts;
        }

        static LinkedHashMap<Long, SaleTransactionItem> itemsOf(Cart cart) {
            return cart.mCurrentItems;
        }

        static LinkedHashMap<Long, LoadGiftCardData> giftCardDataOf(Cart cart) {
            return cart.mCurrentLoadGiftCardData;
        }

        static LinkedHashMap<Long, Discount> percentDiscountsOf(Cart cart) {
            return cart.mCurrentPercentDiscounts;
        }

        public Money getCartDiscountTotal() {
            return cartDiscountTotal;
        }

        /**
         * Counts lines whose total is above zero, the same test spreadServiceFeeIntoEachItem uses
         * when it hands out fee shares; line totals 5.00, 0.00 and 2.00 give a count of 2.
         */
        public int getCountOfApplicableItemsForServiceFee() {
            synchronized (mCurrentItems) {
                int totalApplicableItemS = 0;
                for (SaleTransactionItem item : mCurrentItems.values()) {
                    if (item.getTotal().isGreaterThanZero()) {
                        totalApplicableItemS += 1;
                    }
                }
                return totalApplicableItemS;
            }
        }

        public LinkedHashMap<Long, Discount> getCurrentAmountDiscounts() {
            return mCurrentAmountDiscounts;
        }

        /**
         * These getters return the live maps, not copies; changes made through them skip
         * recalculation until some caller recalculates.
         */
        public LinkedHashMap<Long, SaleTransactionItem> getCurrentItems() {
            return mCurrentItems;
        }

        /**
         * Copies the map while holding its lock, then builds the list from that copy, giving an
         * insertion-ordered snapshot that still holds the same line objects as the cart.
         */
        public List<SaleTransactionItem> getCurrentItemsAsList() {
            final List<SaleTransactionItem> current = new ArrayList<>();
            synchronized (mCurrentItems) {
                LinkedHashMap<Long, SaleTransactionItem> items = new LinkedHashMap<>(mCurrentItems);
                Set<Long> allKeys = items.keySet();
                for (Long keys : allKeys) {
                    current.add(items.get(keys));
                }
            }
            return current;
        }

        /**
         * Returns a new list ordered by line total, highest first; an empty cart gives an empty
         * list without sorting.
         */
        public List<SaleTransactionItem> getCurrentItemsAsSortedList() {
            final List<SaleTransactionItem> current;

            synchronized (mCurrentCart.mCurrentItems) {

                if (mCurrentItems.isEmpty()) {
                    return new ArrayList<>();
                }

                current = new ArrayList<SaleTransactionItem>(mCurrentItems.values());

                // The first line's total is held in m2 and the second's in m1, so a larger first
                // total returns -1 and sorts earlier: totals 3.00, 8.00, 5.00 come out 8.00, 5.00,
                // 3.00. Equal totals return 0, and Collections.sort is stable, so they keep
                // insertion order.
                Collections.sort(current, new Comparator<SaleTransactionItem>() {
                    @Override
                    public int compare(SaleTransactionItem first, SaleTransactionItem second) {
                        Money m1 = second.getTotal();
                        Money m2 = first.getTotal();
                        if (m2.equals(m1)) {
                            return 0;
                        } else if (m2.isGreaterThan(m1)) {
                            return -1;
                        }
                        return 1;
                    }
                });

            }
            return current;
        }

        public LinkedHashMap<Long, Discount> getCurrentPercentDiscounts() {
            return mCurrentPercentDiscounts;
        }

        public Money getItemDiscountTotal() {
            return itemDiscountTotal;
        }

        public Money getServiceFee() {
            return serviceFee;
        }

        /**
         * Excludes the service fee; getSubtotal(true) adds it.
         */
        public Money getSubtotal() {
            return getSubtotal(false);
        }

        public Money getTaxTotal() {
            return taxTotal;
        }

        public Money getTotal() {
            return total;
        }

        public int getTotalItemCount() {
            return totalItemCount;
        }

        /**
         * Only one discount is checked. If any flat discounts exist, the first flat one decides
         * and percent discounts are not looked at; otherwise the first percent one decides. No
         * discounts gives false.
         */
        public boolean isContainsCoupon() {
            if (!mCurrentAmountDiscounts.isEmpty()) {
                Iterator iterator = mCurrentAmountDiscounts.values().iterator();
                if (iterator.hasNext()) {
                    Discount discount = (Discount) iterator.next();
                    return discount.isCouponDiscount();
                }
            } else if (!mCurrentPercentDiscounts.isEmpty()) {
                Iterator iterator = mCurrentPercentDiscounts.values().iterator();
                if (iterator.hasNext()) {
                    Discount discount = (Discount) iterator.next();
                    return discount.isCouponDiscount();
                }
            }
            return false;
        }

        /**
         * The arithmetic is done by CartExtensions.recalculateTotalsV2, which gets the runnable
         * that notifies listeners, or null when no notification is wanted.
         */
        public void recalculateTotals(@Nullable Runnable cartListenerRunnable) {
            CartExtensions.recalculateTotalsV2(this, cartListenerRunnable);
        }

        public void setServiceFee(Money serviceFee) {
            this.serviceFee = serviceFee;
        }

        /**
         * A null subtotal is stored as zero Money, so getSubtotal(true) always has a value to pass
         * to Money.add.
         */
        public void setSubtotal(Money subtotal) {
            if(subtotal == null) {
                this.subtotal = new Money();
            } else {
                this.subtotal = subtotal;
            }
        }

        public void setTaxTotal(Money total) {
            this.taxTotal = total;
        }

        public void setTotal(Money total) {
            this.total = total;
        }

        /**
         * With the flag set, returns Money.add of subtotal and fee, so 20.00 and 0.60 give 20.60;
         * otherwise returns the stored subtotal itself.
         */
        public Money getSubtotal(boolean includeServiceFee) {
            if (includeServiceFee) {
                return Money.add(subtotal, serviceFee);
            } else {
                return subtotal;
            }

        }
    }

    /**
     * The single live cart every static method works on; clearCart empties it in place rather than
     * replacing it, so its maps also serve as the locks callers synchronize on.
     */
    protected static Cart mCurrentCart = new Cart();

    private static final ArrayList<OnCartChangedListener> cartListenersList = new ArrayList<>();
    /**
     * Listeners are stored in cartListenersList and reached through this synchronized wrapper;
     * iterating the wrapper still needs its monitor, which onCartChanged takes.
     */
    private static final List<OnCartChangedListener> CART_LISTENERS =
        Collections.synchronizedList(cartListenersList);
    /**
     * Running sum of per-line discount amounts. It grows when a line is added or updated with a
     * discount amount and shrinks when a line is removed; clearCart leaves it, and destroyCart
     * resets it.
     */
    private static Money mLineItemDiscountBin = new Money();
    /**
     * App-level tax switch read by isTaxEnabled, separate from the per-cart disableTaxOnCart flag.
     */
    private static boolean taxEnabled = true;
    /**
     * Upper bound on quantity that applies only when modifyMultiPriceItemQuantity adds to a
     * quantity; a quantity that is set directly is not clamped.
     */
    private static final ItemQuantity CART_MAX_ITEMS = new ItemQuantity(999);
    /**
     * Decides whether updateSecondScreen may call showCart; it starts false, so a non-empty cart
     * is not shown until something sets it.
     */
    private static boolean mShowCartOnSecondScreen;


    /**
     * Looks SettingsApi up through Koin on every call rather than caching it.
     */
    private static SettingsApi getSettingsApi() {
        return KoinJavaComponent.<SettingsApi>get(SettingsApi.class);
    }

    public static void addAmountDiscount(Discount flatDiscount) {
        addAmountDiscount(flatDiscount, true);
    }

    /**
     * setUniqueCartId must run before the put because its result becomes the map key.
     * Recalculation then notifies listeners, and the second screen is refreshed only when asked.
     */
    public static void addAmountDiscount(Discount discount, boolean refreshSecondScreen) {
        synchronized (mCurrentCart.mCurrentAmountDiscounts) {
            discount.setUniqueCartId();
            mCurrentCart.mCurrentAmountDiscounts.put(discount.getUniqueCartId(), discount);
        }
        recalculateCartTotals(true);
        if (refreshSecondScreen) {
            updateSecondScreen();
        }

    }

    /**
     * Adds a one-off priced line built by InventoryApi.newManualItem; null or non-positive amounts
     * are ignored. When cartHasItem is set, showing the cart on the second screen is switched off
     * around the add, so the updateSecondScreen call inside addItem does not call showCart; the
     * flag is set again afterwards.
     */
    public static void addAmountToCart(Money amount, String name, ItemQuantity quantity, Category category, boolean taxableItem, boolean serviceFeeAmountEnabled, boolean enableTax, boolean cartHasItem) {

        if (amount != null && amount.isGreaterThanZero()) {
            String expressItemName = KoinJavaComponent.<Context>get(Context.class).getString(R.string.express_item);
            // An empty or null name falls back to the localized express item label.
            if (TextUtils.isEmpty(name)) {
                name = expressItemName;
            }

            if (cartHasItem) {
                setShowCartOnSecondScreen(false);
            }

            InventoryApi api = KoinJavaComponent.<InventoryApi>get(InventoryApi.class);
            InventoryItem expressItem = api.newManualItem(name, amount, taxableItem,
                null, category, false,
                quantity, false, false
            );
            CartApi.addItem(expressItem, quantity, amount, -1, null, false, null);
            // Sets the service fee flag and recalculates; the enableTax argument is only passed on
            // as the notify-listeners switch.
            setServiceFeeEnabledAndRecalculate(serviceFeeAmountEnabled, enableTax);

            if (cartHasItem) {
                setShowCartOnSecondScreen(true);
            }
        }

    }

    /**
     * The same express line add without the service fee or second screen handling; the caller's
     * taxable flag, category and quantity go onto both the manual item and the cart line.
     */
    public static void addAmountToCart(Money amount, String name, boolean taxableItem, Category category, ItemQuantity quantity) {
        if (amount != null && amount.isGreaterThanZero()) {
            String expressItemName = KoinJavaComponent.<Context>get(Context.class).getString(R.string.express_item);
            if (TextUtils.isEmpty(name)) {
                name = expressItemName;
            }

            InventoryApi api = KoinJavaComponent.<InventoryApi>get(InventoryApi.class);
            InventoryItem expressItem = api.newManualItem(name, amount, taxableItem,
                null, category, false,
                quantity, false, false
            );
            CartApi.addItem(expressItem, quantity, amount, -1, null, false, null);
        }
    }

    /**
     * Always uses the express item label, a quantity of one and no category.
     */
    public static void addAmountToCart(Money amount, boolean taxableItem) {
        if (amount != null && amount.isGreaterThanZero()) {
            String expressItemName = KoinJavaComponent.<Context>get(Context.class).getString(R.string.express_item);
            InventoryApi api = KoinJavaComponent.<InventoryApi>get(InventoryApi.class);
            InventoryItem expressItem = api.newManualItem(expressItemName, amount, taxableItem,
                null, null, false,
                ItemQuantity.ONE, false, false
            );
            CartApi.addItem(expressItem, ItemQuantity.ONE, amount, -1, null, false, null);
        }
    }

    /**
     * Named single express line that is always created as not taxable.
     */
    public static void addAmountToCart(Money amount, String name) {
        if (amount != null && amount.isGreaterThanZero()) {
            String expressItemName = KoinJavaComponent.<Context>get(Context.class).getString(R.string.express_item);
            if (TextUtils.isEmpty(name)) {
                name = expressItemName;
            }

            InventoryApi api = KoinJavaComponent.<InventoryApi>get(InventoryApi.class);
            InventoryItem expressItem = api.newManualItem(name, amount, false,
                null, null, false,
                ItemQuantity.ONE, false, false
            );
            CartApi.addItem(expressItem, ItemQuantity.ONE, amount, -1, null, false, null);
        }
    }



    /**
     * Wraps the coupon in a Discount and routes it by kind through addDiscount.
     */
    public static void addCouponDiscount(Coupon coupon) {
        addDiscount(new Discount(coupon));
    }

    /**
     * Routes by kind; a discount that is neither amount nor percent is dropped with no change and
     * no recalculation.
     */
    public static void addDiscount(Discount discount) {
        if (discount.isAmountDiscount()) {
            addAmountDiscount(discount);
        } else if (discount.isPercentDiscount()) {
            addPercentDiscount(discount);
        }
    }

    /**
     * Unlike the one-argument form, any non-amount discount goes to the percent map. The refresh
     * flag only reaches the amount path, so percent discounts always refresh the second screen.
     */
    public static void addDiscount(Discount discount, boolean refreshSecondScreen) {
        if (discount.isAmountDiscount()) {
            addAmountDiscount(discount, refreshSecondScreen);
        } else {
            addPercentDiscount(discount);
        }
    }

    /**
     * Builds a new discount from a raw value and type, names it with the localized express
     * discount label, and routes it like any other discount.
     */
    public static void addExpressDiscount(BigDecimal value, Discount.DiscountType type) {
        Discount discount = new Discount(value, type);
        discount.setName(KoinJavaComponent.<Context>get(Context.class).getString(R.string.express_discount));
        addDiscount(discount);
    }

    /**
     * Adds a quantity-one manual line named Gift Card, priced at the load amount. It then files
     * the load data under that line's unique cart id and points the data back at the line's pk.
     * cartHasAGiftCardItem checks for the same literal name. When addItem returns null, no load
     * data is stored.
     */
    public static void addGiftCard(LoadGiftCardData giftCardLoad) {
        NABLog.d(TAG, "addGiftCard(" + giftCardLoad + ")");
        InventoryItem giftCardItem = KoinJavaComponent.<InventoryApi>get(InventoryApi.class).newManualItem(
            "Gift Card", new Money(giftCardLoad.getAmount()),
            false, null, null, false,
            ItemQuantity.ONE, false, true
        );
        // The returned SaleTransactionItem is held through the InventoryItem type here.
        final InventoryItem addedItem = CartApi.addItem(giftCardItem, ItemQuantity.ONE, new Money(giftCardLoad.getAmount()), -1, null, false, null);
        if (addedItem != null) {
            NABLog.d("GC: Loaded giftcard associated with item " + addedItem.getPk());
            CartApi.Cart.giftCardDataOf(CartApi.mCurrentCart).put(addedItem.getUniqueCartId(), giftCardLoad);
            giftCardLoad.setSalesItemId(addedItem.getPk());
        }
    }

    /**
     * Adds a line or merges into an existing one. Only when discountValue is null does it search
     * for a matching line; a match goes to updateItem with increment on, which adds the quantity
     * and caps it at CART_MAX_ITEMS. Otherwise a new SaleTransactionItem is stored under its
     * unique cart id, its discount amount goes into the bin, the add is recorded for ticket
     * tracking, and totals are recalculated with listeners told. A null inventoryItem adds nothing
     * and returns null, but the second screen is still refreshed.
     */
    public static SaleTransactionItem addItem(InventoryItem inventoryItem, ItemQuantity quantity, Money price, long priceId, BigDecimal discountValue, boolean discountPercent, ArrayList<DbOptionSetMembers> modifiers
    ) {
        SaleTransactionItem addedItem = null;

        if (discountValue == null) {
            synchronized (mCurrentCart.mCurrentItems) {
                // Iterates a copy of the entries, so updateItem writing back into the same map
                // does not disturb this loop.
                ArrayList<Map.Entry<Long, SaleTransactionItem>> currentItems = new ArrayList(mCurrentCart.mCurrentItems.entrySet());

                for (Map.Entry<Long, SaleTransactionItem> entry : currentItems) {
                    if ((entry != null) && (entry.getValue() != null)) {
                        SaleTransactionItem item = entry.getValue();
                        // A line matches only when pk, price id, price, name and option members
                        // all agree, and the stored option members must be non-null.
                        if (
                            (item != null) &&
                                (item.getInventoryItem() != null) &&
                                (inventoryItem != null) &&
                                (item.getInventoryItem().getPk() == inventoryItem.getPk()) &&
                                (item.getPriceId() == priceId) &&
                                (item.getPrice().equals(price)) &&
                                (item.getName().equals(inventoryItem.getName())) &&
                                (item.getSelectedOptionMembers() != null) &&
                                (item.getSelectedOptionMembers().equals(modifiers))
                        ) {
                            // Express modifiers decide the last step. When both sides have one,
                            // name and price must both be equal, or the search moves on; when
                            // neither has one it is a match; when only one side has one, the line
                            // is skipped.
                            if ((item.getExpressModifierName() != null) && (inventoryItem.getExpressModifierName() != null)) {
                                if (
                                    (item.getExpressModifierName().equals(inventoryItem.getExpressModifierName())) &&
                                        (item.getExpressModifierPrice().equals(inventoryItem.getExpressModifierPrice()))
                                ) {
                                    return updateItem(item, quantity, price, priceId, modifiers, discountValue, discountPercent, true);
                                }
                                continue;
                            }
                            if ((item.getExpressModifierName() == null) && (inventoryItem.getExpressModifierName() == null)) {
                                return updateItem(item, quantity, price, priceId, modifiers, discountValue, discountPercent, true);
                            }
                        }
                    }
                }
            }
        }
        if (inventoryItem != null) {
            // A line with a discount value is always new, so repeated adds of a discounted item
            // give separate lines.
            addedItem = new SaleTransactionItem(inventoryItem, quantity, price, priceId, modifiers, discountValue, discountPercent);
            addedItem.setCategory(inventoryItem.getCategory());

            synchronized (CartApi.Cart.itemsOf(mCurrentCart)) {
                CartApi.Cart.itemsOf(mCurrentCart).put(addedItem.getUniqueCartId(), addedItem);
            }

            // A null discount amount leaves the bin unchanged.
            if (addedItem.getDiscountAmount() != null) {
                mLineItemDiscountBin.add(addedItem.getDiscountAmount());
            }

            recordItemAdded(addedItem);
            recalculateCartTotals(true, inventoryItem);
        }
        updateSecondScreen();

        return addedItem;
    }

    /**
     * A listener already in the list is not added again.
     */
    public static void addOnCartChangedListener(OnCartChangedListener cartChangedListener) {
        if (!CART_LISTENERS.contains(cartChangedListener)) {
            CART_LISTENERS.add(cartChangedListener);
        }
    }

    public static void addPercentDiscount(Discount discount) {
        addPercentDiscount(discount, true);
    }

    /**
     * Keyed by the freshly assigned unique cart id; the next getCartPercentDiscounts call rewrites
     * the keys as sorted positions.
     */
    public static void addPercentDiscount(Discount discount, boolean refreshSecondScreen) {
        synchronized (mCurrentCart.mCurrentPercentDiscounts) {
            discount.setUniqueCartId();
            mCurrentCart.mCurrentPercentDiscounts.put(discount.getUniqueCartId(), discount);
        }
        recalculateCartTotals(true);
        if (refreshSecondScreen) {
            updateSecondScreen();
        }
    }

    /**
     * A line counts as a gift card when it is flagged as one, or when its name is exactly the Gift
     * Card label addGiftCard uses; the name check is case-sensitive.
     */
    public static boolean cartHasAGiftCardItem() {
        for (SaleTransactionItem item : getCartItems()) {
            if (item.isGC()) {
                return true;
            }
            if (item.getName().equals("Gift Card")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the live cart in place. First come total, tip and the tax-off flag, then each map
     * under its own lock. Then it re-reads the service fee flag from settings, runs a notifying
     * recalculation, refreshes the second screen and resets the linked customer state. The line
     * discount bin, the listeners and ticket tracking are left as they are.
     */
    public static void clearCart() {
        mCurrentCart.total = new Money();
        mCurrentCart.tip = null;
        mCurrentCart.disableTaxOnCart = Boolean.FALSE;

        synchronized (CartApi.Cart.itemsOf(mCurrentCart)) {
            CartApi.Cart.itemsOf(mCurrentCart).clear();
            // The count is zeroed under the same lock as the lines, so getTotalItemCount, which
            // takes that lock, does not report lines that are already gone.
            mCurrentCart.totalItemCount = 0;
        }

        synchronized (CartApi.Cart.amountDiscountsOf(mCurrentCart)) {
            CartApi.Cart.amountDiscountsOf(mCurrentCart).clear();
        }

        synchronized (CartApi.Cart.percentDiscountsOf(mCurrentCart)) {
            CartApi.Cart.percentDiscountsOf(mCurrentCart).clear();
        }

        synchronized (CartApi.Cart.giftCardDataOf(mCurrentCart)) {
            CartApi.Cart.giftCardDataOf(mCurrentCart).clear();
        }

        // Re-reads the per-checkout service fee setting, so a flag changed during the last sale
        // does not carry into the next one.
        CartApi.setInitialServiceFeeFlag();

        recalculateCartTotals(true);
        updateSecondScreen();
        CustomerTransactionStateKt.resetLinkedCustomerState(true);
    }

    /**
     * Removes only the lines; discounts, gift card load data and the bin stay. The flag controls
     * only whether listeners hear of the recalculation.
     */
    public static void clearItems(boolean notifyListeners) {
        synchronized (CartApi.Cart.itemsOf(mCurrentCart)) {
            CartApi.Cart.itemsOf(mCurrentCart).clear();
            mCurrentCart.totalItemCount = 0;
        }
        recalculateCartTotals(notifyListeners);
    }

    /**
     * Zeroes the stored fee without recalculating, so the totals keep any fee until the next
     * recalculation.
     */
    public static void clearServiceFee() {
        mCurrentCart.serviceFee = new Money();
    }

    /**
     * Tears down the session while holding the line map lock. Listeners are cleared first, so the
     * notifying recalculation inside clearCart reaches nobody. It then resets the bin, clears the
     * TerminalCart through CartKt, resets customer state with the opposite flag to clearCart's,
     * and stops ticket tracking.
     */
    public static void destroyCart() {
        synchronized (CartApi.Cart.itemsOf(mCurrentCart)) {
            CART_LISTENERS.clear();
            CartApi.clearCart();
            mLineItemDiscountBin = new Money();
            CartKt.clearFromLegacy(KoinJavaComponent.<TerminalCart>get(TerminalCart.class));
            CustomerTransactionStateKt.resetLinkedCustomerState(false);
            trackUpdatedOrAddedItemsForActiveTicket(false);
        }
    }

    /**
     * Acts only when getTotalItemCount is above zero, and that count includes discounts, so a cart
     * holding just a discount still toggles.
     */
    public static void disableTaxOnCart() {
        if (CartApi.isCartHasItem()) {
            mCurrentCart.disableTaxOnCart = Boolean.TRUE;
            recalculateCartTotals(true);
        }
    }

    public static void enableTaxOnCart() {
        if (CartApi.isCartHasItem()) {
            mCurrentCart.disableTaxOnCart = Boolean.FALSE;
            recalculateCartTotals(true);
        }
    }

    /**
     * Computes a cash discount service fee for an amount from settings; a zero amount gives zero.
     * With only a fixed amount set, that amount is returned; with only a rate set, the result is
     * the amount times the rate with tax rounding. When both or neither are set, the larger of the
     * fixed amount and the rate-based value wins: fixed 1.00 against a rate-based 0.75 returns
     * 1.00, and with both zero the rate-based zero is returned.
     */
    public static Money getCalculatedServiceFree(Money chargeAmount) {
        Money serviceFee = new Money();
        Money emptyMoney = new Money();
        SettingsApi settingsApi = getSettingsApi();
        Money serviceFixedAmount = new Money(settingsApi.getCashDiscountFixedAmount());
        Money serviceFixedRate = new Money(settingsApi.getCashDiscountAmountByPercentRate());
        Money amountToCharge = chargeAmount;
        if (chargeAmount.isEqualToZero()) {
            amountToCharge = emptyMoney;
        }

        if (!amountToCharge.isEqualToZero()) {
            if (serviceFixedAmount.isGreaterThanZero() && (serviceFixedRate.isEqualToZero())) {
                return serviceFixedAmount;
            } else if (serviceFixedAmount.isEqualToZero() && (serviceFixedRate.isGreaterThanZero())) {
                Money serviceByPercentRate = Money.multiplyTaxRounding(amountToCharge, settingsApi.getCashDiscountAmountByPercentRate());
                return serviceByPercentRate;
            }

            Money serviceByPercentRate = Money.multiplyTaxRounding(amountToCharge, settingsApi.getCashDiscountAmountByPercentRate());
            if (serviceFixedAmount.isGreaterThan(serviceByPercentRate)) {
                return serviceFixedAmount;
            }
            return serviceByPercentRate;
        }

        return serviceFee;
    }

    /**
     * Read-only snapshot of flat discounts in insertion order; the Discount objects in it are the
     * live ones.
     */
    public static List<Discount> getCartAmountDiscounts() {
        final List<Discount> amountDiscounts = new ArrayList<>();
        synchronized (CartApi.Cart.amountDiscountsOf(mCurrentCart)) {
            amountDiscounts.addAll(CartApi.Cart.amountDiscountsOf(mCurrentCart).values());
        }
        return Collections.unmodifiableList(amountDiscounts);
    }

    /**
     * Flat discounts come first, then percent discounts in descending value order; building the
     * percent part also rewrites the live percent map's keys.
     */
    public static List<Discount> getCartDiscounts() {
        final List<Discount> discounts = new ArrayList<>();
        discounts.addAll(CartApi.getCartAmountDiscounts());
        discounts.addAll(CartApi.getCartPercentDiscounts());
        return Collections.unmodifiableList(discounts);
    }

    /**
     * Read-only snapshot in insertion order; it does not change when the cart does, but the lines
     * in it are the live objects.
     */
    @NonNull
    public static List<SaleTransactionItem> getCartItems() {
        final List<SaleTransactionItem> arrayList = new ArrayList<>();
        arrayList.addAll(mCurrentCart.getCurrentItemsAsList());
        return Collections.unmodifiableList(arrayList);
    }

    /**
     * Read-only snapshot sorted by line total, highest first.
     */
    @NonNull
    public static List<SaleTransactionItem> getCartItemsAsSorted() {
        final List<SaleTransactionItem> sortedItems = new ArrayList<>();
        sortedItems.addAll(mCurrentCart.getCurrentItemsAsSortedList());
        return Collections.unmodifiableList(sortedItems);
    }

    public static Money getCartLevelDiscountTotal() {
        return mCurrentCart.getCartDiscountTotal();
    }

    /**
     * Sorts the live percent map while holding its lock before copying it, so callers get
     * discounts from largest to smallest value.
     */
    public static List<Discount> getCartPercentDiscounts() {
        List<Discount> percentDiscounts = new ArrayList<>();
        synchronized (CartApi.Cart.percentDiscountsOf(mCurrentCart)) {
            sortPercentDiscountsDescending();
            percentDiscounts.addAll(CartApi.Cart.percentDiscountsOf(mCurrentCart).values());
        }
        return Collections.unmodifiableList(percentDiscounts);
    }

    /**
     * When a fee above zero is stored, returns a detached copy with the fee spread over its lines
     * and added to its subtotal. Otherwise it returns the live cart itself, so changes to the
     * result then change the real cart.
     */
    protected static Cart getCartWithServiceFeeSpread() {
        if (CartApi.isServiceFeeAmountExist()) {
            return spreadServiceFeeIntoEachItem(getCurrentCart());
        }
        return getCurrentCart();
    }

    protected static Cart getCurrentCart() {
        return mCurrentCart;
    }

    /**
     * Adds the service fee and the tax to a copy of total. Both are computed on the original
     * total, so tax is not charged on the fee: total 10.00 with a fee of 0.30 and tax of 0.80
     * gives 11.10. Each part stays zero when its flag is off.
     */
    @NonNull
    public static Money getDisplayTotal(Money total, boolean addServiceFeeAmount, boolean isForTax) {
        Money displayTotal = new Money(total.toBigDecimal());
        Money serviceFeeAmount = new Money();
        Money taxAmount = new Money();
        if (addServiceFeeAmount) {
            // Computed before anything is added, so the fee base equals total.
            serviceFeeAmount = getServiceFeeForGivenAmount(displayTotal);
        }
        if (isForTax) {
            taxAmount = getTaxForAmount(total);
        }
        displayTotal.add(serviceFeeAmount);
        displayTotal.add(taxAmount);
        return displayTotal;
    }

    /**
     * Returns a label and a signed amount for a discount. The label is the discount's name, or the
     * express discount text when it is unnamed but express, followed by a localized off phrase. In
     * that phrase a FLAT value shows as money, and a PERCENT value shows as its plain string with
     * a trailing .00 dropped, so 15.00 becomes 15% while 12.50 stays 12.50%. The amount is the
     * applied dollar amount with a leading minus.
     */
    public static Pair<String, String> getFormattedDiscountTitleAndAmount(Discount discount) {
        String discountValStr = null;
        String discountTitle = null;
        String discountAmountStr = null;
        switch (discount.getType()) {
            case FLAT:
                discountTitle = new Money(discount.getValue()).toString();
                discountAmountStr = "-" + discount.getAppliedDollarAmount().toString();
                break;
            case PERCENT:
                String val = discount.getValue().toPlainString();
                if (val.endsWith(".00")) {
                    val = val.substring(0, val.length() - 3);
                }
                discountTitle = val + "%";
                discountAmountStr = "-" + discount.getAppliedDollarAmount().toString();
                break;
        }
        String prefix = " (" + KoinJavaComponent.<Context>get(Context.class).getString(R.string.discount_s_off, discountTitle) + ")";

        if (discount.isNameExists()) {
            discountValStr = discount.getName();
        } else if (discount.isExpressDiscount()) {
            discountValStr = KoinJavaComponent.<Context>get(Context.class).getString(R.string.express_discount);
        }

        discountValStr = discountValStr + prefix;

        return new Pair<>(discountValStr, discountAmountStr);
    }

    /**
     * Snapshot list of pending loads in the order they were added.
     */
    @NonNull
    public static List<LoadGiftCardData> getGiftCardsToLoad() {
        if (mCurrentCart != null) {
            return new ArrayList(CartApi.Cart.giftCardDataOf(mCurrentCart).values());
        } else {
            return Collections.emptyList();
        }
    }

    public static Money getItemLevelDiscountTotal() {
        return mCurrentCart.getItemDiscountTotal();
    }

    /**
     * Returns the live bin object rather than a copy.
     */
    public static Money getLineItemDiscountBin() {
        return mLineItemDiscountBin;
    }

    private static SecondScreenUpdateProvider getSecondScreenUpdateProvider() {
        return KoinJavaComponent.<SecondScreenUpdateProvider>get(SecondScreenUpdateProvider.class);
    }

    @Nullable
    public static Money getServiceFee() {
        return mCurrentCart.getServiceFee();
    }

    /**
     * Charges a fee only when cash discount is enabled and the per-checkout service fee setting is
     * on; otherwise returns zero.
     */
    public static Money getServiceFeeForGivenAmount(Money chargeAmount) {
        Money serviceFee = new Money();

        SettingsApi settingsApi = KoinJavaComponent.<SettingsApi>get(SettingsApi.class);
        if (settingsApi.getCashDiscountEnabled() && settingsApi.getServiceFeeEnabledPerCheckout()) {
            return getCalculatedServiceFree(chargeAmount);
        }

        return serviceFee;
    }

    /**
     * Pre-auth completion only requires cash discount to be enabled; the per-checkout setting is
     * not consulted.
     */
    public static Money getServiceFeeForPreAuthComplete(Money chargeAmount) {
        Money serviceFee = new Money();

        SettingsApi settingsApi = KoinJavaComponent.<SettingsApi>get(SettingsApi.class);
        if (settingsApi.getCashDiscountEnabled()) {
            return getCalculatedServiceFree(chargeAmount);
        }
        return serviceFee;
    }

    public static Money getSubtotal() {
        return mCurrentCart != null ? mCurrentCart.getSubtotal() : new Money();
    }

    /**
     * Chooses between the two subtotal forms; both fall back to zero Money when there is no cart.
     */
    public static Money getSubtotal(boolean includeServiceFee) {
        if (includeServiceFee) {
            return CartApi.getSubtotalWithServiceFee();
        }
        return CartApi.getSubtotalWOServiceFee();
    }

    public static Money getSubtotalWOServiceFee() {
        return mCurrentCart != null ? mCurrentCart.getSubtotal(false) : new Money();
    }

    public static Money getSubtotalWithServiceFee() {
        return mCurrentCart != null ? mCurrentCart.getSubtotal(true) : new Money();
    }

    public static Money getTax() {
        return mCurrentCart.getTaxTotal();
    }

    /**
     * Applies the settings tax rate to any amount, with the same tax rounding used for the fee;
     * the cart's tax-off flags are not consulted.
     */
    public static Money getTaxForAmount(Money amount) {
        SettingsApi settingsApi = getSettingsApi();
        return Money.multiplyTaxRounding(amount, settingsApi.getTaxRate());
    }

    @Nullable
    public static Money getTip() {
        return mCurrentCart == null ? null : mCurrentCart.tip;
    }

    public static Money getTotal() {
        return mCurrentCart.getTotal();
    }

    /**
     * With the fee, returns the cart total; without it, returns the separately kept
     * totalWithoutServiceFee.
     */
    @NonNull
    public static Money getTotal(boolean includeServiceFee) {
        new Money();
        if (includeServiceFee) {
            return getTotal();
        }
        return getTotalWOServiceFee();
    }

    /**
     * Returns the cart's totalItemCount plus one per cart-level discount, so 3 and 2 discounts
     * give 5. Every has-item check below goes through this, so a cart holding only a discount
     * counts as non-empty. Reading it also sorts the percent map, through getCartDiscounts.
     */
    public static int getTotalItemCount() {
        int totalItemCount = 0;
        if (mCurrentCart == null) {
            return 0;
        }
        synchronized (mCurrentCart.mCurrentItems) {
            final List<Discount> discounts = CartApi.getCartDiscounts();
            totalItemCount = mCurrentCart.getTotalItemCount();
            if (!discounts.isEmpty()) {
                totalItemCount += discounts.size();
            }
        }
        return totalItemCount;
    }

    public static Money getTotalWOServiceFee() {
        return mCurrentCart.totalWithoutServiceFee;
    }

    public static boolean hasGiftCardsToLoad() {
        return mCurrentCart != null && !mCurrentCart.mCurrentLoadGiftCardData.isEmpty();
    }

    public static void init() {
        init(true);
    }

    /**
     * True for a cart that has something in it and whose total is zero or unset.
     */
    public static boolean isCartContainFreeItemAndTotalIsZero() {
        return isCartHasItem() && isCartTotalZero();
    }

    public static boolean isCartEmpty() {
        return !isCartHasItem();
    }

    public static boolean isCartExists() {
        return isCartHasItem();
    }

    public static boolean isCartHasItem() {
        return getTotalItemCount() > 0;
    }

    /**
     * Needs something in the cart and a total strictly above zero; isTicketChanged compares
     * against a receipt only in that case.
     */
    public static boolean isCartReady() {
        return isCartHasItem() && isTotalGreaterThenZero();
    }

    /**
     * An unset total counts as zero.
     */
    public static boolean isCartTotalZero() {
        Money totalInCart = getTotal();
        if (totalInCart == null) {
            return true;
        }

        if (totalInCart.isEqualToZero()) {
            return true;
        }

        return false;
    }

    /**
     * A null total satisfies both this check and the less-than-or-equal check below.
     */
    public static boolean isCartTotalZeroOrGreaterThanZero() {
        Money totalInCart = getTotal();
        if (totalInCart == null) {
            return true;
        }

        if (totalInCart.isGreaterThanOrEqualZero()) {
            return true;
        }

        return false;
    }

    public static boolean isCartTotalZeroOrLessThanZero() {
        Money totalInCart = getTotal();
        if (totalInCart == null) {
            return true;
        }

        if (totalInCart.isLessThanOrEqualZero()) {
            return true;
        }

        return false;
    }

    /**
     * Checks the cart's first discount only, and only when getTotalItemCount is above zero.
     */
    public static boolean isContainsCoupon() {
        return isCartExists() && mCurrentCart.isContainsCoupon();
    }

    /**
     * Synchronized on CartApi.class, like updateSecondScreen; true when the provider currently has
     * an updater.
     */
    private static synchronized Boolean isSecondScreenAvailable() {
        return getSecondScreenUpdateProvider().getSecondScreenUpdater() != null;
    }

    /**
     * True for a stored fee above zero, whether or not the fee flag is on or the cart has lines.
     */
    public static boolean isServiceFeeAmountExist() {
        return mCurrentCart.serviceFee != null && mCurrentCart.serviceFee.isGreaterThan(Money.ZERO);
    }

    public static boolean isServiceFeeEnabled() {
        return mServiceFeeEnabled;
    }

    /**
     * Stricter than isServiceFeeAmountExist: it also needs something in the cart.
     */
    public static boolean isServiceFeeExists() {
        return !isCartHasItem() || mCurrentCart.serviceFee == null || !mCurrentCart.serviceFee.isGreaterThanZero() ? false : true;
    }

    /**
     * All three must hold: the in-memory flag, the settings per-checkout option, and a stored fee
     * above zero.
     */
    public static boolean isServiceFeeFlagSettingsAndAmtSet() {
        return isServiceFeeEnabled() && getSettingsApi().getServiceFeeEnabledPerCheckout() && isServiceFeeAmountExist();
    }

    /**
     * A null subtotal counts as not positive.
     */
    public static boolean isSubttotalGreaterThenZero() {
        Money subTotal = getSubtotal();
        if (subTotal == null) {
            return false;
        }

        if (subTotal.isGreaterThanZero()) {
            return true;
        }
        return false;
    }

    public static boolean isTaxDisabledOnCart() {
        return mCurrentCart.disableTaxOnCart;
    }

    public static boolean isTaxEnabled() {
        return taxEnabled;
    }

    /**
     * Answers whether the cart differs from the active receipt. Any tracked line that was added,
     * or whose quantity differs from its starting quantity, makes it true at once. Otherwise, only
     * for a non-null receipt and a ready cart, it compares line counts, discount counts, grand
     * total, and the fee's presence and amount. ignoreServiceFee also drops the total comparison.
     * With ignoreAddedDiscount, exactly one more cart discount than receipt discounts returns
     * false before the other results are weighed.
     */
    public static boolean isTicketChanged(Receipt activeReceipt, boolean ignoreServiceFee, boolean ignoreAddedDiscount) {

        Iterator iterator = itemsUpdatedOrAddedToActiveTicket.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<SaleTransactionItem, TicketItemChanges> entry = (Map.Entry<SaleTransactionItem, TicketItemChanges>) iterator.next();
            TicketItemChanges ticketItemChanges = entry.getValue();
            // Lines carried over from the receipt with their starting quantity are skipped.
            if (!ticketItemChanges.added && (ticketItemChanges.quantity == ticketItemChanges.quantityWhenTicketActivated)) {
                continue;
            }
            return true;
        }

        if ((activeReceipt != null) && isCartReady()) {

            boolean itemsChanged = activeReceipt.getReceiptItems().size() != getCartItems().size();

            int discountCount = getCartDiscounts().size();
            boolean discountsChanged = activeReceipt.getReceiptLevelDiscounts().size() != discountCount;

            boolean grandTotalChanged = !activeReceipt.getReceiptTotal().equals(CartApi.getTotal());

            boolean serviceFeeChanged = false;
            if (!ignoreServiceFee) {
                // A fee on only one side counts as a change; when both sides have a fee, the
                // amounts must be equal.
                if (activeReceipt.isServiceFeeExist() != CartApi.isServiceFeeAmountExist()) {
                    serviceFeeChanged = true;
                } else if (activeReceipt.isServiceFeeExist() && !activeReceipt.getServiceFee().equals(CartApi.getServiceFee())) {
                    serviceFeeChanged = true;
                }
            } else {
                grandTotalChanged = false;
            }

            if (ignoreAddedDiscount) {
                // With a receipt holding 2 discounts and a cart holding 3, this returns false even
                // if lines or total also differ.
                if (discountCount - activeReceipt.getReceiptLevelDiscounts().size() == 1) {
                    return false;
                }
            }

            if (itemsChanged || discountsChanged || serviceFeeChanged || grandTotalChanged) {
                return true;
            }
        }

        return false;
    }

    public static boolean isTotalGreaterThenZero() {
        Money total = CartApi.getTotal();
        if (total == null) {
            return false;
        }
        if (total.isGreaterThanZero()) {
            return true;
        }
        return false;
    }

    /**
     * Sets the line's quantity either by adding to it, clamped to CART_MAX_ITEMS (995 plus 10
     * gives 999), or by replacing it with the given value. With recalculate on, totals are
     * recalculated and listeners are told about changedItem, which may be null.
     */
    private static SaleTransactionItem modifyMultiPriceItemQuantity(SaleTransactionItem item, ItemQuantity itemQuantity, boolean recalculate, boolean incrementQuantity, SaleTransactionItem changedItem) {
        if (incrementQuantity) {
            item.setQuantity(item.getQuantity().add(itemQuantity).min(CART_MAX_ITEMS));
        } else {
            item.setQuantity(itemQuantity);
        }
        if (recalculate) {
            recalculateCartTotals(true, changedItem);
        }
        return item;
    }

    /**
     * Holds the synchronized list's monitor for the whole loop, as iterating a synchronizedList
     * requires. Listeners must not add or remove listeners from inside the callback, since that
     * would change the list being walked.
     */
    private static void onCartChanged(InventoryItem changedItem) {
        synchronized (CART_LISTENERS) {
            for (OnCartChangedListener listener : CART_LISTENERS) {
                listener.onCartChanged(changedItem);
            }
        }
    }

    private static void recalculateCartTotals(boolean notifyListeners) {
        recalculateCartTotals(notifyListeners, null);
    }

    public static void recalculateForTaxExemptChange() {
        CartApi.recalculateCartTotals(true);
    }

    /**
     * While tracking is on, records a new line as added, with its quantity and an unset starting
     * quantity.
     */
    private static void recordItemAdded(SaleTransactionItem itemToRecord) {
        if (!recordUpdatedOrAddedItemsForActiveTicket) {
            return;
        }
        TicketItemChanges ticketItemChanges = new TicketItemChanges(
            true,
            itemToRecord.getQuantity(),
            TicketItemChanges.ITEM_QUANTITY_UNSET
        );

        itemsUpdatedOrAddedToActiveTicket.put(itemToRecord, ticketItemChanges);
    }

    /**
     * Finds the tracked entry by unique cart id rather than by map key. An increment adds exactly
     * one whatever quantity was passed, so adding 3 to a tracked line records one more; otherwise
     * the new quantity replaces the recorded one. A line not yet tracked is recorded as added.
     */
    private static void recordItemUpdated(SaleTransactionItem itemToRecord, boolean increaseQuantity, ItemQuantity newQuantity) {
        if (!recordUpdatedOrAddedItemsForActiveTicket) {
            return;
        }
        Iterator it = itemsUpdatedOrAddedToActiveTicket.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Map.Entry<SaleTransactionItem, TicketItemChanges> me = (Map.Entry) it.next();
            if (me.getKey().getUniqueCartId() == itemToRecord.getUniqueCartId()) {
                TicketItemChanges itemChanges = me.getValue();
                if (increaseQuantity) {
                    itemChanges.quantity = itemChanges.quantity.add(ItemQuantity.ONE);
                } else {
                    itemChanges.quantity = newQuantity;
                }
                return;
            }
        }

        recordItemAdded(itemToRecord);
    }

    public static void refreshSecondScreen() {
        updateSecondScreen();
    }

    /**
     * Removes the first flat discount whose pk equals the given one. The break right after remove
     * is needed, because continuing over the key set after a removal would throw
     * ConcurrentModificationException. Totals are always recalculated; the flag only decides
     * whether listeners are told.
     */
    public static void removeAmountFromCart(Discount discount, boolean recalculateCart) {
        synchronized (CartApi.Cart.amountDiscountsOf(mCurrentCart)) {
            Set<Long> discountItems = CartApi.Cart.amountDiscountsOf(mCurrentCart).keySet();

            for (Long item : discountItems) {
                Discount itemDiscount = CartApi.Cart.amountDiscountsOf(mCurrentCart).get(item);
                if (itemDiscount.getPk() == discount.getPk()) {
                    CartApi.Cart.amountDiscountsOf(mCurrentCart).remove(item);
                    break;
                }
            }
        }
        recalculateCartTotals(recalculateCart);
    }

    public static void removeAmountFromCart(Discount discount) {
        CartApi.removeAmountFromCart(discount, true);
    }

    /**
     * Routes by kind; a discount that is neither does nothing and triggers no recalculation.
     */
    public static void removeDiscount(Discount discount, boolean recalculateCart) {
        if (discount.isAmountDiscount()) {
            removeAmountFromCart(discount, recalculateCart);
        } else if (discount.isPercentDiscount()) {
            removePercentFromCart(discount, recalculateCart);
        }
    }

    /**
     * Ignores a null line. Otherwise it drops the line's gift card load data if it is a gift card,
     * subtracts its discount amount from the bin and removes it by unique cart id. It then
     * recalculates with the removed line passed to listeners and refreshes the second screen.
     */
    public static void removeFromCart(SaleTransactionItem saleItem) {
        if (saleItem == null) {
            return;
        }
        synchronized (CartApi.Cart.itemsOf(mCurrentCart)) {

            if (saleItem.isGC()) {
                CartApi.Cart.giftCardDataOf(mCurrentCart).remove(saleItem.getUniqueCartId());
            }

            mLineItemDiscountBin.subtract(saleItem.getDiscountAmount());
            CartApi.Cart.itemsOf(mCurrentCart).remove(saleItem.getUniqueCartId());
        }
        recalculateCartTotals(true, saleItem);
        updateSecondScreen();
    }

    public static void removeOnCartChangedListener(OnCartChangedListener cartChangedListener) {
        CART_LISTENERS.remove(cartChangedListener);
    }

    /**
     * Uses the same pk match as removeAmountFromCart, but also refreshes the second screen.
     * Matching by pk is needed because the map keys may already be sorted positions rather than
     * cart ids.
     */
    public static void removePercentFromCart(Discount discount, boolean recalculateCart) {
        synchronized (CartApi.Cart.percentDiscountsOf(mCurrentCart)) {
            Set<Long> discountItems = CartApi.Cart.percentDiscountsOf(mCurrentCart).keySet();

            for (Long item : discountItems) {
                Discount itemDiscount = CartApi.Cart.percentDiscountsOf(mCurrentCart).get(item);
                if (itemDiscount.getPk() == discount.getPk()) {
                    CartApi.Cart.percentDiscountsOf(mCurrentCart).remove(item);
                    break;
                }
            }
        }

        recalculateCartTotals(recalculateCart);
        updateSecondScreen();
    }

    public static void removePercentFromCart(Discount percent) {
        removePercentFromCart(percent, true);
    }

    /**
     * Reads the per-checkout setting into the in-memory flag without recalculating.
     */
    public static void setInitialServiceFeeFlag() {
        mServiceFeeEnabled = getSettingsApi().getServiceFeeEnabledPerCheckout();
        NABLog.d(TAG, "setInitialServiceFeeFlag " + mServiceFeeEnabled);
    }

    public static void setInitialServiceFeeFlag(boolean value) {
        NABLog.d(TAG, "setInitialServiceFeeFlag " + value);
        mServiceFeeEnabled = value;
    }

    public static void setServiceFee(Money serviceFee) {
        mCurrentCart.setServiceFee(serviceFee);
    }

    public static void setServiceFeeEnabled(boolean v) {
        NABLog.d(TAG, "setServiceFeeEnabled " + v);
        mServiceFeeEnabled = v;
    }

    /**
     * Unlike setServiceFeeEnabled, recalculates right away.
     */
    public static void setServiceFeeEnabledAndRecalculate(boolean v, boolean notifyListeners) {
        NABLog.d(TAG, "setServiceFeeEnabledAndRecalculate " + v);
        mServiceFeeEnabled = v;
        recalculateCartTotals(notifyListeners);
    }

    public static void setShowCartOnSecondScreen(boolean showCartOnSecondScreen) {
        mShowCartOnSecondScreen = showCartOnSecondScreen;
    }

    public static void setTax(Money tax) {
        mCurrentCart.setTaxTotal(tax);
    }

    public static void setTaxEnabled(boolean isTaxEnabled) {
        taxEnabled = isTaxEnabled;
    }

    /**
     * Stores the tip and recalculates without notifying listeners; a null amount means no tip.
     */
    public static void setTip(Money amount, boolean updateDisplay) {
        mCurrentCart.tip = amount;
        recalculateCartTotals(false);
        if (updateDisplay) {
            updateSecondScreen();
        }
    }

    /**
     * Rebuilds the cart from a saved receipt, with showing the cart on the second screen turned
     * off during the rebuild. Each receipt line is matched to inventory by its sales item id or
     * recreated as a manual item; its modifiers become option members or an express modifier, and
     * it goes in through addItem. Receipt-level discounts are matched to defined discounts or
     * recreated as express ones. Then the fee and its setting are restored, totals recalculated
     * and tracking started. The second screen is shown and refreshed at the end in either outcome,
     * if available.
     */
    public static void setUpCartFromReceipt(Receipt activeReceipt) {
        Context context = KoinJavaComponent.<Context>get(Context.class);
        InventoryApi inventoryApi = KoinJavaComponent.<InventoryApi>get(InventoryApi.class);
        boolean enableSecondScreenUpdate = isSecondScreenAvailable();
        boolean enableServiceFee;

        if (enableSecondScreenUpdate) {
            CartApi.setShowCartOnSecondScreen(false);
        }

        try {
            // A receipt with no lines changes nothing, including discounts, the fee flag and
            // tracking.
            if ((activeReceipt.getReceiptItems() != null) && !activeReceipt.getReceiptItems().isEmpty()) {

                for (ReceiptItem singleItem : activeReceipt.getReceiptItems()) {
                    InventoryItem inventoryItem = inventoryApi.getItemByNabPk(singleItem.getSalesItemId());

                    // Lines no longer in inventory are rebuilt as manual items from the receipt's
                    // name, unit price, taxable flag, category and quantity.
                    if (inventoryItem == null) {
                        inventoryItem = inventoryApi.newManualItem(
                            singleItem.getName(), singleItem.getUnitPrice(), singleItem.isTaxable(),
                            null, singleItem.getCategory(), false,
                            singleItem.getQuantity(), false, false
                        );
                    }

                    if (inventoryItem != null) {
                        inventoryItem.setCategory(singleItem.getCategory());
                    }

                    ArrayList<DbOptionSetMembers> modifierMembers = new ArrayList<>();
                    for (ReceiptItemModifiers modifierAdd : singleItem.getItemModifiers()) {
                        long modifierPK = modifierAdd.getId();
                        Money modifierPrice = modifierAdd.getPrice();

                        // An id of -1 marks an express modifier, which is stored on the inventory
                        // item itself rather than as an option member.
                        if (modifierPK != -1) {
                            ItemOptionsApiInterface itemOptionsApi = KoinJavaComponent.<ItemOptionsApiInterface>get(ItemOptionsApi.class);
                            DbOptionSetMembers optionSetMember = itemOptionsApi.getOptionSetMemberByOptionNabPkAndPrice(modifierPK, modifierPrice);
                            long setModifierId = modifierAdd.receiptLineItemId;
                            // The receipt line id is copied only when it is positive.
                            if (setModifierId > 0) {
                                optionSetMember.receiptLineItemId = setModifierId;
                            }
                            modifierMembers.add(optionSetMember);
                        } else {
                            inventoryItem.setExpressModifierName(modifierAdd.getName());
                            inventoryItem.setExpressModifierPrice(modifierPrice);
                        }
                    }

                    // The receipt's discount value is passed in, so a discounted line is always
                    // added as a new line rather than merged.
                    SaleTransactionItem addedItem = CartApi.addItem(
                        inventoryItem,
                        singleItem.getQuantity(),
                        singleItem.getUnitPrice(),
                        singleItem.getPriceId(),
                        singleItem.getDiscountValue(),
                        singleItem.isDiscountPercent(),
                        modifierMembers
                    );

                    // Copies the kitchen display line id onto the new cart line.
                    addedItem.kitchenDisplayOrderLineItemId = singleItem.getKitchenDisplayOrderLineItemId();
                }

                for (ReceiptDiscount singleReceiptDiscount : activeReceipt.getReceiptLevelDiscounts()) {

                    ListState<Discount> discountApiState = inventoryApi.getDiscounts();
                    boolean discountAdded = false;
                    // A defined discount is used only when name (ignoring case), type and value
                    // all agree: FLAT compares its value with the receipt amount, PERCENT with the
                    // receipt rate.
                    if (!discountApiState.getItems().isEmpty()) {
                        for (Discount definedDiscount : discountApiState.getItems()) {
                            if (
                                definedDiscount.getName().equalsIgnoreCase(singleReceiptDiscount.getName()) &&
                                    (definedDiscount.getType() == singleReceiptDiscount.getDiscountType())
                            ) {
                                long receiptLineItemId = singleReceiptDiscount.receiptLineItemId;
                                if (receiptLineItemId > 0) {
                                    definedDiscount.receiptLineItemId = receiptLineItemId;
                                }

                                switch (definedDiscount.getType()) {
                                    case FLAT:
                                        if (
                                            Money.isBigDecimalEqual(
                                                definedDiscount.getValue(),
                                                singleReceiptDiscount.getDiscountAmount().toBigDecimal()
                                            )
                                        ) {
                                            CartApi.addAmountDiscount(definedDiscount);
                                            discountAdded = true;
                                        }
                                        break;
                                    case PERCENT:
                                        if (Money.isBigDecimalEqual(definedDiscount.getValue(), singleReceiptDiscount.getDiscountRate())) {
                                            CartApi.addPercentDiscount(definedDiscount);
                                            discountAdded = true;
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    // With no defined match, an express discount is built from the receipt's
                    // amount or rate; any type other than FLAT is treated as percent.
                    if (!discountAdded) {
                        Discount expressDiscount = null;
                        if (singleReceiptDiscount.getDiscountType() == Discount.DiscountType.FLAT) {
                            expressDiscount = new Discount(
                                singleReceiptDiscount.getDiscountAmount().toBigDecimal(),
                                Discount.DiscountType.FLAT
                            );
                        } else {
                            expressDiscount = new Discount(
                                singleReceiptDiscount.getDiscountRate(),
                                Discount.DiscountType.PERCENT
                            );
                        }
                        expressDiscount.setName(context.getString(R.string.express_discount));
                        long receiptLineItemId = singleReceiptDiscount.receiptLineItemId;
                        if (receiptLineItemId > 0) {
                            expressDiscount.receiptLineItemId = receiptLineItemId;
                        }
                        CartApi.addDiscount(expressDiscount);
                    }
                }

                if (activeReceipt.isServiceFeeExist()) {
                    CartApi.setServiceFee(activeReceipt.getServiceFee());
                }

                // The per-checkout fee option is turned on when the receipt carried a fee or had
                // cash discount active, and it is stored both in settings and in the in-memory
                // flag.
                enableServiceFee = false;
                if (activeReceipt.isServiceFeeExist() || activeReceipt.isCdActivated()) {
                    enableServiceFee = true;
                }
                getSettingsApi().setServiceFeeEnabledPerCheckout(enableServiceFee);
                CartApi.setServiceFeeEnabledAndRecalculate(enableServiceFee, true);
                // Tracking starts only after every line is in, so the rebuilt lines become the
                // baseline instead of being recorded as additions.
                trackUpdatedOrAddedItemsForActiveTicket(true);
            }
        } catch (Exception ex) {
            NABLog.e(TAG, ex);
            // A partly rebuilt cart is not kept; the cart is emptied instead.
            CartApi.clearCart();
        }

        if (isSecondScreenAvailable()) {
            CartApi.setShowCartOnSecondScreen(true);
            updateSecondScreen();
        }
    }

    /**
     * Reorders the percent map by discount value, largest first, and rewrites it with keys 0, 1, 2
     * and so on: values 5, 20 and 10 end up as 0→20, 1→10, 2→5, and the unique cart ids are no
     * longer the keys. A null cart, a null map or fewer than two entries return early.
     */
    protected static void sortPercentDiscountsDescending() {
        if ( (mCurrentCart == null) || (mCurrentCart.getCurrentPercentDiscounts() == null) || (mCurrentCart.getCurrentPercentDiscounts().size() <= 1) ) {
            return;
        }

        synchronized (CartApi.Cart.percentDiscountsOf(mCurrentCart)) {

            List<Discount> discounts = new ArrayList<Discount>(CartApi.Cart.percentDiscountsOf(mCurrentCart).values());
            Collections.sort(discounts, new Comparator<Discount>() {
                @Override
                public int compare(Discount a, Discount b) {
                    BigDecimal valA = a.getValue();
                    BigDecimal valB = b.getValue();

                    // Equality uses BigDecimal.equals, which also compares scale; values that are
                    // not equal are ordered by their double values.
                    if (valA.equals(valB)) {
                        return 0;
                    } else if (valA.doubleValue() > valB.doubleValue()) {
                        return -1;
                    }
                    return 1;
                }
            });

            CartApi.Cart.percentDiscountsOf(mCurrentCart).clear();

            for (int i = 0; i < discounts.size(); i++) {
                CartApi.Cart.percentDiscountsOf(mCurrentCart).put((long) i, discounts.get(i));
            }
        }

    }

    /**
     * Returns a copy of the given cart with its fee spread over lines whose total is above zero;
     * the copy's fee is zeroed and its subtotal raised by the whole fee. ServiceFeeHelper supplies
     * a per-line share, a leftover, and how many lines take part of the leftover. That many lines,
     * first in insertion order, get the share plus the leftover divided by their count. With 0.33
     * per line and 0.01 left for one line, three lines get 0.34, 0.33 and 0.33.
     */
    public static Cart spreadServiceFeeIntoEachItem(Cart newCurrentCart) {
        Cart spreadServiceFeeCart = new Cart(newCurrentCart);
        DecimalFormat formatter = new DecimalFormat(".##");

        Money totalServiceFee = spreadServiceFeeCart.getServiceFee();
        spreadServiceFeeCart.setServiceFee(new Money());

        int totalItems = spreadServiceFeeCart.getCountOfApplicableItemsForServiceFee();

        ServiceFeeHelper serviceFeeHelper = new ServiceFeeHelper();
        double amountPerItem = serviceFeeHelper.calculateSplitAmount(totalServiceFee.toDouble(), totalItems, formatter);
        double penny = serviceFeeHelper.calculateRemainingAmount(totalServiceFee.toDouble(), totalItems, formatter, amountPerItem);
        int itemsInPenny = serviceFeeHelper.calculateNumOfItemsNeedPenny(penny);
        // When no line is to take the leftover, the whole leftover is used as is, which avoids
        // dividing by zero.
        double penniesPerItem = itemsInPenny != 0 ? penny / itemsInPenny : penny;

        Money itemServiceFee = new Money(BigDecimal.valueOf(amountPerItem));
        Money itemServiceFeeWithPenny = new Money(BigDecimal.valueOf(amountPerItem + penniesPerItem));
        int services = 0;
        // Works on the copy's lines, which the copy constructor created as new objects, so the
        // live cart's line objects are not the ones changed.
        for (SaleTransactionItem item : spreadServiceFeeCart.getCurrentItems().values()) {
            if (item.getTotal().isGreaterThanZero()) {
                if (services < itemsInPenny) {
                    item.setServiceFeeAmount(itemServiceFeeWithPenny);
                    services++;
                } else {
                    item.setServiceFeeAmount(itemServiceFee);
                }
                item.setIsServiceFeeAdded(true);
            }
        }
        Money newSubTotal = Money.add(spreadServiceFeeCart.getSubtotal(), totalServiceFee);
        spreadServiceFeeCart.setSubtotal(newSubTotal);

        return spreadServiceFeeCart;
    }

    /**
     * Turned on by trackUpdatedOrAddedItemsForActiveTicket; while it is off, recordItemAdded and
     * recordItemUpdated do nothing.
     */
    private static boolean recordUpdatedOrAddedItemsForActiveTicket = false;
    /**
     * Keyed by line object; each entry says whether the line was added since tracking began and
     * holds its current and starting quantities. isTicketChanged reads it.
     */
    public static LinkedHashMap<SaleTransactionItem, TicketItemChanges> itemsUpdatedOrAddedToActiveTicket = new LinkedHashMap<>();

    /**
     * Loads the fee flag from settings and recalculates; the argument only decides whether
     * listeners are told.
     */
    public static void init(boolean init) {
        NABLog.d(TAG, "init");
        setInitialServiceFeeFlag();
        recalculateCartTotals(init);
    }

    /**
     * Reads mCurrentCart once into a local. With notifyListeners on, it wraps the listener
     * notification in a runnable that captures changedItem and hands it to the cart's
     * recalculation; with it off, it passes null.
     */
    private static void recalculateCartTotals(boolean notifyListeners, @Nullable InventoryItem changedItem) {
        final Cart cart = mCurrentCart;
        if (cart != null) {
            Runnable listeners;
            if (notifyListeners) {
                listeners = () -> CartApi.onCartChanged(changedItem);
            } else {
                listeners = null;
            }

            cart.recalculateTotals(listeners);
        }
    }


    /**
     * Resets the second screen when the cart has no lines, shows the cart when lines exist and
     * showing is enabled, and otherwise leaves the screen alone. Nothing happens without an
     * updater.
     */
    private static synchronized void updateSecondScreen() {
        SecondScreenUpdater secondScreenUpdater = getSecondScreenUpdateProvider().getSecondScreenUpdater();
        if (secondScreenUpdater == null) {
            return;
        }
        if (CartApi.getCartItems().isEmpty()) {
            secondScreenUpdater.reset();

        } else if (mShowCartOnSecondScreen) {
            secondScreenUpdater.showCart();
        }
    }

    /**
     * Always clears the tracked entries first. Turning tracking on records every current line as
     * not added, with its current quantity as both its live and starting quantity, so only later
     * changes count in isTicketChanged.
     */
    public static void trackUpdatedOrAddedItemsForActiveTicket(boolean enableTracking) {
        NABLog.d(TAG, "trackUpdatedOrAddedItemsForActiveTicket(" + enableTracking + ")");
        itemsUpdatedOrAddedToActiveTicket.clear();
        recordUpdatedOrAddedItemsForActiveTicket = enableTracking;
        if (enableTracking) {
            NABLog.breadcrumb("Started tracking item changes for ticket");
            List<SaleTransactionItem> cartItems = getCartItems();
            for (SaleTransactionItem item : cartItems) {
                ItemQuantity itemQuantity = item.getQuantity();
                TicketItemChanges ticketItemChanges = new TicketItemChanges(false, itemQuantity, itemQuantity);
                itemsUpdatedOrAddedToActiveTicket.put(item, ticketItemChanges);
            }
        }
    }

    /**
     * Updates the line whose unique cart id matches item. The discount is reset, then set to the
     * given percent or amount, and the option members are replaced. If the line's price and nab pk
     * match the update, only the quantity changes; otherwise price and price id are overwritten
     * first. The quantity is added (capped at 999) or replaced, per increaseQuantity. Then it
     * records the change, copies the express modifier from item, adds any discount amount to the
     * bin and recalculates. Returns null when no line matches.
     */
    public static SaleTransactionItem updateItem(SaleTransactionItem item, ItemQuantity updateQuantity, Money updatePrice, long updatePriceId, ArrayList<DbOptionSetMembers> selectedOptionMembers, BigDecimal discountValue, boolean discountPercent, boolean increaseQuantity) {
        NABLog.d(TAG, "updateItem(). quantity=" + updateQuantity + " incrementQuantity=" + increaseQuantity);
        SaleTransactionItem itemToUpdate = null;
        LinkedHashMap<Long, SaleTransactionItem> currentItems;
        // Only the map reference is read under the lock; the loop below walks the live map.
        synchronized (CartApi.Cart.itemsOf(mCurrentCart)) {
            currentItems = CartApi.Cart.itemsOf(mCurrentCart);
        }

        Iterator it = currentItems.entrySet().iterator();
        while (true) {
            if (it.hasNext()) {
                Map.Entry<Long, SaleTransactionItem> me = (Map.Entry) it.next();
                if (me.getValue().getUniqueCartId() == item.getUniqueCartId()) {
                    SaleTransactionItem entryItem = me.getValue();

                    entryItem.setIsDiscountPercent(discountPercent);
                    // Zeroing both discount fields first means switching between percent and
                    // amount leaves no old value in the other field.
                    entryItem.setDiscountAmount(new Money("0"));
                    entryItem.setDiscountPercent(BigDecimal.ZERO);
                    if (discountPercent) {
                        entryItem.setDiscountPercent(discountValue);
                    } else {
                        entryItem.setIsDiscountPercent(false);
                        entryItem.setDiscountAmount(new Money(discountValue));
                    }

                    entryItem.setSelectedOptionMembers(selectedOptionMembers);

                    // This path compares updatePriceId with the line's nab pk rather than its
                    // stored price id.
                    if ((me.getValue().getPrice().equals(updatePrice)) && (me.getValue().getNabPk() == updatePriceId)) {
                        itemToUpdate = modifyMultiPriceItemQuantity(
                            me.getValue(),
                            updateQuantity,
                            true,
                            increaseQuantity,
                            null
                        );

                        synchronized (CartApi.Cart.itemsOf(mCurrentCart)) {
                            CartApi.Cart.itemsOf(mCurrentCart).put(itemToUpdate.getUniqueCartId(), itemToUpdate);
                        }
                    } else {
                        SaleTransactionItem target = me.getValue();

                        target.setPrice(updatePrice);
                        target.setPriceId(updatePriceId);

                        itemToUpdate = modifyMultiPriceItemQuantity(
                            target,
                            updateQuantity,
                            true,
                            increaseQuantity,
                            item
                        );

                        synchronized (CartApi.Cart.itemsOf(mCurrentCart)) {
                            CartApi.Cart.itemsOf(mCurrentCart).put(itemToUpdate.getUniqueCartId(), itemToUpdate);
                        }
                    }

                    // Recorded with the caller's item; recordItemUpdated finds the entry by unique
                    // cart id.
                    recordItemUpdated(item, increaseQuantity, updateQuantity);

                    itemToUpdate.setExpressModifierName(item.getExpressModifierName());
                    itemToUpdate.setExpressModifierPrice(item.getExpressModifierPrice());

                    // Both branches recalculate; the bin grows only when a discount amount exists.
                    if (itemToUpdate.getDiscountAmount() != null) {
                        mLineItemDiscountBin.add(itemToUpdate.getDiscountAmount());
                        recalculateCartTotals(true, item);
                    } else {
                        recalculateCartTotals(true, item);
                    }
                    break;
                }
            } else {
                break;
            }
        }

        updateSecondScreen();
        return itemToUpdate;
    }
}
