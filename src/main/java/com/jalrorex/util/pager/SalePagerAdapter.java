/*
 * Supplies the sale screen's four tabs to a view pager and relays commands from the sale screen to
 * whichever tab fragments exist. getItem builds a new fragment only when the fragment manager
 * holds none for that position, while instantiateItem runs for both new and restored fragments, so
 * that is where the fields are kept current. Each relay method skips a tab whose fragment is still
 * null, so such a call is dropped; the sale mode is the one value also stored for a discount tab
 * created later.
 */
package com.jalrorex.util.pager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ban.card.payanywhere.R;

import com.jalrorex.api.model.CreditCard;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.enums.ItemDisplayMode;
import com.jalrorex.enums.SellListContentType;
import com.jalrorex.ui.sale.ItemLibraryFragment;
import com.jalrorex.ui.sale.discount.DiscountListFragment;
import com.jalrorex.ui.sale.express.ExpressSaleFragment;
import com.jalrorex.ui.sale.tickets.TicketsListFragment;

/**
 * Four sale tabs: 0 tickets, 1 item library, 2 express sale, 3 discounts. Fragment fields hold the
 * most recent instance from instantiateItem and stay null until that tab is created or restored.
 */
public class SalePagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = SalePagerAdapter.class.getSimpleName();
    private final Context context;
    private final Boolean showMenuTab;
    private DiscountListFragment discountListFragment;
    private ItemLibraryFragment itemLibraryFragment;
    private TicketsListFragment ticketsListFragment;
    private ExpressSaleFragment expressSaleFragment;
    /**
     * Starts as SALE and is handed to the discount tab when getItem creates it.
     */
    private TransactionMode saleMode = TransactionMode.SALE;

    /**
     * Uses the FragmentPagerAdapter constructor that takes only the manager; showMenuTab decides
     * the title of tab 1.
     */
    public SalePagerAdapter(Context context, FragmentManager fm, Boolean showMenuTab) {
        super(fm);
        this.context = context;
        this.showMenuTab = showMenuTab;
    }

    public void changeItemDisplay(ItemDisplayMode itemDisplayMode) {
        if (itemLibraryFragment != null) {
            itemLibraryFragment.changeItemDisplay(itemDisplayMode);
        }
    }

    public void changeListContents(SellListContentType sellListContentType) {
        if (itemLibraryFragment != null) {
            itemLibraryFragment.changeListContents(sellListContentType);
        }
    }

    public ExpressSaleFragment getExpressSaleFragment() {
        return expressSaleFragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 1 and any position outside 0 to 3 fall to the default case and get the item
        // library.
        switch (position) {
            case 0:
                ticketsListFragment = new TicketsListFragment();
                return ticketsListFragment;
            case 2:
                expressSaleFragment = new ExpressSaleFragment();
                return expressSaleFragment;
            case 3:
                discountListFragment = new DiscountListFragment();
                discountListFragment.setSaleMode(saleMode);
                return discountListFragment;
            default:
                itemLibraryFragment = new ItemLibraryFragment();
                return itemLibraryFragment;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass returns the fragment the manager already holds for this position, such as
        // one restored after the activity is recreated, and calls getItem only when there is none,
        // so the fields are reassigned here rather than relying on getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                ticketsListFragment = (TicketsListFragment) fragment;
                break;
            case 2:
                expressSaleFragment = (ExpressSaleFragment) fragment;
                break;
            case 3:
                discountListFragment = (DiscountListFragment) fragment;
                break;
            default:
                itemLibraryFragment = (ItemLibraryFragment) fragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the positions handled in getItem, instantiateItem and getPageTitle.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // Only the tickets title is upper-cased here; the other titles use the resource
                // text as is.
                return context.getResources().getString(R.string.tickets).toUpperCase();
            case 2:
                return context.getResources().getString(R.string.express_item);
            case 3:
                return context.getResources().getString(R.string.discounts_caps);
            default:
                // The item library tab is titled menu or inventory depending on the flag given at
                // construction.
                if (showMenuTab) {
                    return context.getResources().getString(R.string.menu);
                } else {
                    return context.getResources().getString(R.string.inventory);
                }
        }
    }

    public void refresh(boolean showTicketActives) {
        NABLog.d(TAG, "refresh");
        // Tickets refresh only when the caller asks for active tickets; discounts refresh whenever
        // their tab exists.
        if (ticketsListFragment != null && showTicketActives) ticketsListFragment.refresh();
        if (discountListFragment != null) discountListFragment.refresh();
    }

    public void setCreditCard(CreditCard creditCard) {
        if (expressSaleFragment != null) expressSaleFragment.setCreditCard(creditCard);
        // The card goes only to the express sale and discount tabs.
        if (discountListFragment != null) discountListFragment.setCreditCard(creditCard);
    }

    public void setSaleMode(TransactionMode saleMode) {
        // Stored first so that a discount tab created after this call still starts in the new
        // mode.
        this.saleMode = saleMode;
        if (expressSaleFragment != null) expressSaleFragment.setSaleMode(saleMode);
        if (discountListFragment != null) discountListFragment.setSaleMode(saleMode);
    }

    public void toggleCategoryDrawer(boolean show) {
        if (itemLibraryFragment != null) {
            itemLibraryFragment.setCategoriesDrawerVisible(show);
        }
    }
}
