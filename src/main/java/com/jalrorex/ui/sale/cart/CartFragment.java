/*
 * Shows the sale cart as a list of items with subtotal, tax and total rows, a charge button and a
 * ticket button, either as a full screen or as a read-only dialog. Cart contents come from
 * CartApi: change callbacks, registered in onResume and removed in onPause, run handleCartChange
 * on the UI thread to refresh the list, the labels and which buttons are enabled. Amounts and the
 * order name come from the shared CartViewModel's view state. User actions are sent to the view
 * model as CartEvents, and it answers with view effects that open checkout, close a ticket or
 * prompt for removal or clearing. onCreateView must read the arguments before building the views,
 * because initViews reads saleMode, creditCard and the ticket flag.
 */
package com.jalrorex.ui.sale.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.api.CartApi;
import com.jalrorex.api.CashDiscountingState;
import com.jalrorex.api.InventoryApi;
import com.jalrorex.api.listeners.OnCartChangedListener;
import com.jalrorex.api.model.CalculatedAmounts;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Discount;
import com.jalrorex.api.model.InventoryItem;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.SaleTransactionItem;
import com.jalrorex.core.BaseActivity;
import com.jalrorex.core.BaseDialogFragment;
import com.jalrorex.core.BaseReaderActivity;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.interfaces.ConnectivityVerifier;
import com.jalrorex.data.interfaces.SecondScreenUpdateProvider;
import com.jalrorex.data.interfaces.SecondScreenUpdater;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.UserActions;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.domain.util.CoroutineDispatchers;
import com.jalrorex.domain.util.SingleEvent;
import com.jalrorex.interfaces.ServiceFeeStateListener;
import com.jalrorex.kds.view.OrderNameEntryView;
import com.jalrorex.presentation.util.DialogExtensionsKt;
import com.jalrorex.presentation.viewmodels.ViewEffect;
import com.jalrorex.presentation.viewmodels.sale.cart.CartEvent;
import com.jalrorex.presentation.viewmodels.sale.cart.CartState;
import com.jalrorex.presentation.viewmodels.sale.cart.CartViewEffect;
import com.jalrorex.presentation.viewmodels.sale.cart.CartViewModel;
import com.jalrorex.tasks.interfaces.TaskCallBack;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;
import com.jalrorex.transactionstate.TransactionState;
import com.jalrorex.ui.sale.UpdateItemInCartActivity;
import com.jalrorex.ui.sale.UpdateItemInCartDialogFragment;
import com.jalrorex.ui.sale.tickets.CreateTicketActivity;
import com.jalrorex.ui.sale.tickets.CreateTicketDialogFragment;
import com.jalrorex.util.DeviceUtil;
import com.jalrorex.util.Extensions;
import com.jalrorex.util.list.CartAdapter;
import com.jalrorex.util.list.CartAdapterKt;
import com.jalrorex.util.list.CartAdapterListener;
import com.jalrorex.util.listeners.DollarPercentTextWatcher;

import extensions.ExtensionsKt;

import java.text.NumberFormat;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.text.StringsKt;

import org.koin.android.compat.SharedViewModelCompat;
import org.koin.java.KoinJavaComponent;

/**
 * Also acts as the cart change listener, the service fee toggle listener, and the callback for the
 * last-transaction task started from the menu.
 */
public class CartFragment extends BaseDialogFragment implements OnCartChangedListener, ServiceFeeStateListener, TaskCallBackWithResponse {

    private static final String logTag = CartFragment.class.getSimpleName();

    /**
     * Passed with the view lifecycle owner to CartAdapterKt.refreshCartItemListAsync each time the
     * cart changes.
     */
    private final CoroutineDispatchers coroutineDispatchers = KoinJavaComponent.get(CoroutineDispatchers.class);

    /**
     * Bundle keys read in readArguments; the quick express key is also written by the
     * ResultReceiver overload of newInstance.
     */
    private static final String ARG_CREDIT_CARD = "creditCard";
    private static final String ARG_SALE_MODE = "saleMode";
    private static final String ARG_QUICK_EXPRESS_CALLBACK = "quickExpressCallback";

    /**
     * Set only by newInstance. When true the cart is read-only: no menu is inflated, the adapter
     * is built non-editable, the ticket button is hidden and the charge button is disabled and
     * restyled as a plain total.
     */
    private boolean isDialogMode = false;
    private MaterialToolbar toolbar;
    private RecyclerView cartItemRecyclerList;
    private TextView cartSubtotalLabel, cartSubtotalAmount, taxLabel, taxAmount, chargeAmountTextView;
    private TextView chargeOrTotalTextView, quickSaleAmountNote;

    private View dividerTotals, chargeButtonLayout;

    /**
     * Created by taskStart and dismissed by taskComplete; onDestroyView also dismisses it and
     * drops the reference.
     */
    private ProgressDialog progressDialog;
    private CreditCard creditCard;
    /**
     * Starts as SALE; readArguments replaces it with the serialized mode from the arguments, and
     * setSaleMode can change it later.
     */
    private TransactionMode saleMode = TransactionMode.SALE;
    private CartAdapter cartAdapter;
    /**
     * Told taskComplete when the fragment is dismissed; cleared in onDestroyView.
     */
    private TaskCallBack taskCallBack;

    private final DeviceUtil injectedDeviceUtil = KoinJavaComponent.get(DeviceUtil.class);
    /**
     * When present, it is sent RESULT_OK with the fragment's arguments just before checkout or
     * ticket creation.
     */
    private ResultReceiver quickExpressCallback;

    /**
     * Resolved on first getValue() through Koin's sharedViewModel, so the state is shared with the
     * host activity rather than owned by this fragment.
     */
    private final Lazy<CartViewModel> cartViewModel = SharedViewModelCompat.sharedViewModel(this, CartViewModel.class);

    private final CashDiscountingState cashDiscountingState = KoinJavaComponent.get(CashDiscountingState.class);
    private final ConnectivityVerifier connectivityVerifier = KoinJavaComponent.get(ConnectivityVerifier.class);
    private final SecondScreenUpdateProvider secondScreenUpdateProvider = KoinJavaComponent.get(SecondScreenUpdateProvider.class);
    private final InventoryApi inventoryApi = KoinJavaComponent.get(InventoryApi.class);
    /**
     * Formats every displayed amount as US currency, e.g. a Money of 12.5 is shown as "$12.50".
     */
    private final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);

    /**
     * Retail and cash price rows; cartStateObserver shows them only when the state marks cash
     * discounting rows visible and the total is above zero.
     */
    private TextView retailPriceAmount;
    private TextView cashPriceAmount;
    private TextView retailPriceLabel;
    private TextView cashPriceLabel;

    /**
     * Registered only on tablets, in onCreateView, bound to the view lifecycle at STARTED, so the
     * toolbar menu exists only while the view is started.
     */
    MenuProvider cartMenuProvider = new MenuProvider() {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // A dialog-mode cart gets no menu at all.
            if (isDialogMode) return;
            menuInflater.inflate(R.menu.cart_menu, menu);

            // With sale items, the last-transaction action is hidden and clear cart is shown
            // unless a ticket is active; with none, last transaction is offered and clear cart is
            // hidden.
            if (getIsCartHasRegularOrFreeItemForSale()) {
                menu.findItem(R.id.action_show_last_transaction).setVisible(false);
                updateClearCartMenuItem();
            } else {
                menu.findItem(R.id.action_show_last_transaction).setVisible(true);
                menu.findItem(R.id.action_clear_cart).setVisible(false);
            }

            // The service fee toggle appears only with no active ticket, a reader that supports a
            // second screen, per-transaction cash discounting enabled, and a user who is not a
            // merchant cashier.
            if (!mIsTicketActive && isSecondScreenSupportedReader()
                    && mSettingsApi.getCashDiscountTransactionEnabled()
                    && !loginApi.getIsMerchantCashier()) {
                menu.findItem(R.id.actionEnableOrDisableServiceFee).setVisible(true);
                setCDPerTransactionActionText(toolbar);
            } else {
                menu.findItem(R.id.actionEnableOrDisableServiceFee).setVisible(false);
            }

            // The host activity decides how the tax toggle item looks, given whether a ticket is
            // active.
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).setUpDisableTaxOnCartMenuItem(menu.findItem(R.id.actionEnableOrDisableTax), mIsTicketActive);
            }
        }

        @Override
        public void onMenuClosed(@NonNull Menu menu) {
            MenuProvider.super.onMenuClosed(menu);
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            MenuProvider.super.onPrepareMenu(menu);
        }

        // Returns false only for items this provider does not own. Clear cart on an empty cart, or
        // the service fee item while the setting is off, reaches the final return and is still
        // reported as handled without doing anything.
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.action_clear_cart) {
                // Nothing is cleared until the user confirms; onClearCartConfirmed does the work.
                if (getIsCartHasRegularOrFreeItemForSale()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.dialog_clear_cart_title);
                    builder.setMessage(R.string.dialog_clear_cart_message);
                    builder.setPositiveButton(R.string.yes, (dialog, which) -> onClearCartConfirmed(dialog, which))
                            .setNegativeButton(R.string.no, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                }
            } else if (menuItem.getItemId() == R.id.action_show_last_transaction) {
                executeOpenLastTransactionTask(CartFragment.this);
                return true;
            } else if (menuItem.getItemId() == R.id.actionEnableOrDisableServiceFee) {
                if (mSettingsApi.getCashDiscountTransactionEnabled()) {
                    // After toggling, the current per-checkout setting is pushed to the view model
                    // so the totals are recalculated, and the action text is relabelled to match.
                    cashDiscountingState.userToggledCashDiscounting();

                    serviceFeeStateChanged(mSettingsApi.getServiceFeeEnabledPerCheckout());
                    setCDPerTransactionActionText(toolbar);
                    // The second screen is refreshed only on the terminal type that
                    // injectedDeviceUtil reports through isPaxESeriesTerminal.
                    if (injectedDeviceUtil.isPaxESeriesTerminal()){
                        CartApi.refreshSecondScreen();
                    }
                    return true;
                }
            } else if (menuItem.getItemId() == R.id.actionEnableOrDisableTax) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).handleTaxDisableOnCartToggle(menuItem);
                    if (injectedDeviceUtil.isPaxESeriesTerminal()){
                        CartApi.refreshSecondScreen();
                    }
                    return true;
                }
                return true;
            } else {
                return false;
            }
            return true;
        }

        // Clears through the view model, logs the user action and disables both buttons at once
        // instead of waiting for the cart change callback; on phones it then returns to the home
        // screen.
        private void onClearCartConfirmed(DialogInterface dialog, int which) {
            cartViewModel.getValue().dispatchEvent(CartEvent.ClearCart.INSTANCE);
            appendMappedUserAction(UserActions.ACTION_CLEAR_CART);

            chargeButtonLayout.setEnabled(false);
            mCRUTicketButton.setEnabled(false);
            if (!injectedDeviceUtil.isTablet()) {
                startHomeActivityClearTop();
            }
        }
    };

    /**
     * Called from menu creation and from setActiveTicketAndSupportedUI, which can run before the
     * view exists or after onDestroyView nulls the toolbar, hence the null checks. The item is
     * also absent when the menu was never inflated (phones or dialog mode).
     */
    private void updateClearCartMenuItem() {
        if (toolbar != null && toolbar.getMenu() != null) {
            MenuItem item = toolbar.getMenu().findItem(R.id.action_clear_cart);
            if (item != null) {
                item.setVisible(!mIsTicketActive);
            }
        }
    }

    /**
     * Runs on every view state emission. Example: cash discounting rows visible but a total of
     * 0.00 hides the price rows. The totals are refreshed every time; the title only when the
     * state carries a non-null order name.
     */
    private final Observer<CartState> cartStateObserver = new Observer<CartState>() {
        @Override
        public void onChanged(CartState state) {
            boolean showPriceText = state.getCdRowsVisible() && state.getCalculatedTotals().getTotal().isGreaterThanZero();

            var titleOn = state.getOrderName();

            if (showPriceText) {
                retailPriceLabel.setVisibility(View.VISIBLE);
                retailPriceAmount.setVisibility(View.VISIBLE);

                cashPriceLabel.setVisibility(View.VISIBLE);
                cashPriceAmount.setVisibility(View.VISIBLE);
                setPriceAmounts(state.getCalculatedTotals());
            } else {
                retailPriceLabel.setVisibility(View.GONE);
                retailPriceAmount.setVisibility(View.GONE);

                cashPriceLabel.setVisibility(View.GONE);
                cashPriceAmount.setVisibility(View.GONE);
            }
            displayCalculatedAmounts(state.getCashDiscountingEnabled(), state.getCalculatedTotals());

            if (titleOn != null) {
                updateOrderNameTitle(titleOn);
            }
        }
    };

    /**
     * When cash discounting is on, the amounts that include the service fee are shown; otherwise
     * the getters ending in WoServiceFee are used. Row visibility depends on cart contents, not on
     * the state, so an empty cart hides subtotal and tax even when amounts arrive.
     */
    private void displayCalculatedAmounts(Boolean cashDiscountingEnabled, CalculatedAmounts calculatedAmounts) {
        setTaxRowsVisible(getIsCartHasRegularOrFreeItemForSale());
        setSubtotalRowsVisible(getIsCartHasRegularOrFreeItemForSale());
        final Money subTotal = cashDiscountingEnabled ? calculatedAmounts.getSubTotal() : calculatedAmounts.getSubTotalWoServiceFee();
        final Money taxAmount = cashDiscountingEnabled ? calculatedAmounts.getTax() : calculatedAmounts.getTaxWoServiceFee();
        final Money total = cashDiscountingEnabled ? calculatedAmounts.getTotal() : calculatedAmounts.getTotalWoServiceFee();

        cartSubtotalAmount.setText(currencyFormat.format(subTotal.toDouble()));
        this.taxAmount.setText(currencyFormat.format(taxAmount.toDouble()));
        chargeAmountTextView.setText(currencyFormat.format(total.toDouble()));
    }

    /**
     * Effects arrive wrapped in SingleEvent so each one is acted on once; handleViewEffect
     * consumes it.
     */
    private final Observer<SingleEvent<ViewEffect>> viewEffectObserver = event -> handleViewEffect(event);

    /**
     * Does nothing unless mSettingsApi.getQsrMode() is true. A null or blank name falls back to
     * the create_order string, e.g. "   " becomes that label. Tablets with a toolbar set the
     * toolbar title; otherwise the support action bar title is set and the up arrow is enabled.
     */
    private void updateOrderNameTitle(@Nullable String inputValue) {
        if (mSettingsApi.getQsrMode()) {
            String finalTitle = inputValue;

            if (inputValue == null || StringsKt.isBlank(inputValue)) finalTitle = getString(R.string.create_order);

            if (injectedDeviceUtil.isTablet() && toolbar != null) {
                toolbar.setTitle(finalTitle);
            } else {
                if (getActivity() instanceof AppCompatActivity) {
                    final AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
                    if (compatActivity.getSupportActionBar() != null) {
                        compatActivity.getSupportActionBar().setTitle(finalTitle);
                        compatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Needs the toolbar from onCreateView and the values from readArguments: the non-QSR branch
     * sets the toolbar title, and the layout choices depend on saleMode, creditCard, isDialogMode
     * and the ticket flag.
     */
    private void initViews(View view) {
        cartItemRecyclerList = view.findViewById(R.id.cartItemRecyclerList);
        // Items are editable only outside dialog mode; the adapter also starts with the current
        // ticket and tax-disabled flags, which later calls update.
        cartAdapter = new CartAdapter(!isDialogMode, mIsTicketActive, CartApi.isTaxDisabledOnCart());
        cartAdapter.listener = cartAdapterListener;

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cartItemRecyclerList.setLayoutManager(horizontalLayoutManager);
        cartItemRecyclerList.setHasFixedSize(true);
        cartItemRecyclerList.setAdapter(cartAdapter);

        preauthCartView = view.findViewById(R.id.preauthCartView);

        OrderNameEntryView orderNameEntryView = view.findViewById(R.id.orderNameView);

        // The order name entry is shown only in QSR mode, seeded from the name already in
        // TransactionState.
        if (mSettingsApi.getQsrMode()) {
            orderNameEntryView.setVisibility(View.VISIBLE);
            orderNameEntryView.setOnNameEnteredListener(
                    name -> onOrderNameEntered(name)
            );

            TransactionState state = KoinJavaComponent.get(TransactionState.class);

            updateOrderNameTitle(state.getOrderName());
        } else {
            orderNameEntryView.setVisibility(View.GONE);
            toolbar.setTitle(R.string.invoice);
        }

        chargeButtonLayout = view.findViewById(R.id.chargeBtnLayout);
        mCRUTicketButton = view.findViewById(R.id.createTicketButton);
        if (mSettingsApi.getTicketsEnabled()) {
            mCRUTicketButton.setVisibility(View.VISIBLE);
        } else {
            mCRUTicketButton.setVisibility(View.GONE);
        }
        chargeAmountTextView = view.findViewById(R.id.chargeAmountTextView);
        chargeAmountTextView.addTextChangedListener(new DollarPercentTextWatcher(chargeAmountTextView, DollarPercentTextWatcher.EditMode.MODE_DOLLAR));
        // The starting amount is the CartApi total, with the service fee included according to the
        // per-checkout setting; the dollar text watcher attached just above formats it as it is
        // set.
        chargeAmountTextView.setText(CartApi.getTotal(mSettingsApi.getServiceFeeEnabledPerCheckout()).toString());

        chargeOrTotalTextView = view.findViewById(R.id.chargeOrTotalTextView);
        quickSaleAmountNote = view.findViewById(R.id.quickSaleAmtNote);
        cartSubtotalLabel = view.findViewById(R.id.cartSubtotal);
        taxLabel = view.findViewById(R.id.tax);
        dividerTotals = view.findViewById(R.id.dividerTotals);
        cartSubtotalAmount = view.findViewById(R.id.cartSubtotalAmount);
        taxAmount = view.findViewById(R.id.taxAmount);

        retailPriceLabel = view.findViewById(R.id.retailPrice);
        retailPriceAmount = view.findViewById(R.id.retailPriceAmount);
        cashPriceAmount = view.findViewById(R.id.cashPriceAmount);
        cashPriceLabel = view.findViewById(R.id.cashPrice);

        // First layout. Sale items outside dialog mode enable checkout. Otherwise the buttons are
        // disabled and, in PREAUTH mode, the pre-auth placeholder replaces the empty list.
        if (getIsCartHasRegularOrFreeItemForSale() && !isDialogMode) {
            setSaleHeaderAndTicketLabelText(chargeOrTotalTextView, mIsTicketActive);
            chargeButtonLayout.setEnabled(true);
            mCRUTicketButton.setEnabled(true);
            dividerTotals.setVisibility(View.VISIBLE);
            cartItemRecyclerList.setVisibility(View.VISIBLE);
            preauthCartView.setVisibility(View.GONE);
        } else {
            chargeOrTotalTextView.setText(getText(R.string.new_sale));
            chargeButtonLayout.setEnabled(false);
            mCRUTicketButton.setEnabled(false);

            dividerTotals.setVisibility(View.GONE);
            if (saleMode == TransactionMode.PREAUTH) {
                preauthCartView.setVisibility(View.VISIBLE);
                cartItemRecyclerList.setVisibility(View.GONE);
            } else {
                preauthCartView.setVisibility(View.GONE);
                cartItemRecyclerList.setVisibility(View.VISIBLE);
            }
        }
        // A card with known last four digits overrides the header with a charge-card label, except
        // in dialog mode.
        if (creditCard != null && creditCard.getLastFour() != null && !isDialogMode) {
            setChargeCardLabel(chargeOrTotalTextView, creditCard.getLastFour());
        }

        // Dialog mode turns the charge button into a grey, inert total row: disabled, no
        // background, ticket button hidden.
        if (isDialogMode) {
            mCRUTicketButton.setVisibility(View.GONE);
            chargeButtonLayout.setEnabled(false);
            chargeOrTotalTextView.setText(R.string.total_label);
            chargeOrTotalTextView.setTextColor(getResources().getColor(R.color.navigation_drawer_gray));
            chargeAmountTextView.setTextColor(getResources().getColor(R.color.navigation_drawer_gray));
            chargeButtonLayout.setBackgroundResource(0);
            view.findViewById(R.id.dividerTotals).setVisibility(View.VISIBLE);
        } else {
            if (getActivity() != null) {
                chargeButtonLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.primary_color_gray_round_button));
            }
        }

        View readerInstructionView = view.findViewById(R.id.readerInstructionView);
        TextView readerModelNameView = view.findViewById(R.id.statusTextView);
        ImageView readerBtConnectGifView = view.findViewById(R.id.reader_gif);
        Button btnReaderBtnConnect = view.findViewById(R.id.readerConnectButton);

        // Gives the host reader activity the views it uses to show reader status, an instruction
        // image and a connect button.
        if (getActivity() != null && getActivity() instanceof BaseReaderActivity) {
            ((BaseReaderActivity) getActivity()).setReaderInstructionLayout(readerInstructionView);
            ((BaseReaderActivity) getActivity()).setReaderStatusTextView(readerModelNameView);
            ((BaseReaderActivity) getActivity()).setReaderInstructionImageView(readerBtConnectGifView);
            ((BaseReaderActivity) getActivity()).setReaderConnectButton(btnReaderBtnConnect);
        }
        // Shows the active ticket's details, if any, using the receipt stored for this fragment.
        updateReaderSectionWithTicketInfo(getActiveTicketReceipt());

        // In dialog mode the back icon dismisses the fragment; onCreateView sets the same kind of
        // handler before this.
        if (isDialogMode) {
            toolbar.setNavigationIcon(R.drawable.back_darkblue);
            toolbar.setNavigationOnClickListener(v -> onBackButtonClicked(v));
        }
    }

    /**
     * Keeps three copies of the order name in step: the visible title, the TransactionState and
     * the view model.
     */
    private void onOrderNameEntered(String name) {
        updateOrderNameTitle(name);
        KoinJavaComponent.<TransactionState>get(TransactionState.class).setOrderName(name);
        cartViewModel.getValue().setOrderName(name);
    }

    /**
     * Refreshes the charge or total label from the credit card, the sale mode and the cart contents.
     */
    private void refreshChargeLabel() {
        if (creditCard != null && creditCard.getLastFour() != null && !isDialogMode) {
            setChargeCardLabel(chargeOrTotalTextView, creditCard.getLastFour());
        } else {
            if (saleMode == TransactionMode.PREAUTH) {
                // Pre-auth labels depend on the cart total being above zero, while the sale labels
                // depend on whether the cart holds sale items.
                if (CartApi.getTotal().isGreaterThanZero()) {
                    chargeOrTotalTextView.setText(R.string.charge_preauth);
                } else {
                    chargeOrTotalTextView.setText(R.string.new_preauth);
                }
            } else {
                if (getIsCartHasRegularOrFreeItemForSale()) {
                    setSaleHeaderAndTicketLabelText(chargeOrTotalTextView, mIsTicketActive);
                } else {
                    chargeOrTotalTextView.setText(R.string.new_sale);
                }
            }
        }
    }

    /**
     * Handles row taps and removals from the cart list. Item removal goes through the view model;
     * discount removal calls CartApi directly after its own confirmation.
     */
    private final CartAdapterListener cartAdapterListener = new CartAdapterListener() {
        @Override
        public void onItemClicked(@NonNull SaleTransactionItem saleTransactionItem) {
            NABLog.d(logTag, "onItemClicked(). item=" + saleTransactionItem);
            appendMappedUserAction(UserActions.ACTION_SELECT_CART_ITEM);

            // Phones edit the item in an activity, tablets in a dialog; both pass the item's
            // unique cart id under the "inventoryId" key.
            if (!deviceUtil.isTablet()) {
                Intent updateItemInCartActivityIntent = new Intent(requireContext(), UpdateItemInCartActivity.class);
                updateItemInCartActivityIntent.putExtra("inventoryId", saleTransactionItem.getUniqueCartId());
                requireContext().startActivity(updateItemInCartActivityIntent);
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("inventoryId", saleTransactionItem.getUniqueCartId());

                UpdateItemInCartDialogFragment.newInstance(bundle)
                        .show(getParentFragmentManager(), "");
            }
        }

        @Override
        public void onRemoveItem(@NonNull SaleTransactionItem saleTransactionItem) {
            NABLog.d(logTag, "onRemoveItem(). item=" + saleTransactionItem);
            // The ticket flag travels with the event. Confirmation, when the view model emits
            // PromptRemoveItem, is handled in handleViewEffect.
            final CartEvent.RemoveItem event = new CartEvent.RemoveItem(saleTransactionItem, mIsTicketActive);
            cartViewModel.getValue().dispatchEvent(event);
        }

        @Override
        public void onRemoveDiscount(@NonNull Discount discount) {
            NABLog.d(logTag, "onRemoveDiscount(). discount=" + discount);
            final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.dialog_remove_cart_item_title);
            builder.setMessage(R.string.dialog_remove_cart_item_message);
            builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                // The discount type picks the CartApi call: FLAT removes an amount discount,
                // PERCENT a percent discount.
                switch (discount.getType()) {
                    case FLAT -> CartApi.removeAmountFromCart(discount);
                    case PERCENT -> CartApi.removePercentFromCart(discount);
                }
            }).setNegativeButton(R.string.no, null);
            builder.create().show();
        }
    };

    /**
     * Sends the confirmed removal back to the view model and closes the prompt; on phones the
     * reader is restarted.
     */
    private void confirmRemoveItem(CartViewEffect.PromptRemoveItem viewEffect, DialogInterface dialog, int which) {
        cartViewModel.getValue().dispatchEvent(new CartEvent.ConfirmRemoveItem(viewEffect.getItem()));
        dialog.dismiss();
        if (!injectedDeviceUtil.isTablet()) {
            mReaderFactory.restartReader();
        }
    }

    /**
     * On phones the context must be a BaseActivity, because after resetting the second screen and
     * stopping the reader it is cast to return home and clear the task stack. Tablets only clear
     * the cart.
     */
    private void confirmClearCart(Context context, DialogInterface dialog, int which) {
        cartViewModel.getValue().dispatchEvent(CartEvent.ClearCart.INSTANCE);
        if (!injectedDeviceUtil.isTablet()) {
            SecondScreenUpdater secondScreenUpdater = secondScreenUpdateProvider.getSecondScreenUpdater();
            if (secondScreenUpdater != null) {
                secondScreenUpdater.reset();
            }
            mReaderFactory.stopReader();
            ((BaseActivity) context).startHomeActivityClearTopAndTask();
        }
        dialog.dismiss();
    }

    /**
     * Returns before consume() when the fragment has no context, so no dialog is built for a
     * detached fragment. Unknown effect types are consumed and ignored.
     */
    private void handleViewEffect(SingleEvent<ViewEffect> event) {
        Context context = getContext();
        if (context == null) return;
        ViewEffect viewEffect = event.consume();
        if (viewEffect instanceof CartViewEffect.CloseActiveTicket) {
            final Receipt receipt = ((CartViewEffect.CloseActiveTicket) viewEffect).getReceipt();
            closeTicket(receipt);
        } else if (viewEffect instanceof CartViewEffect.OpenCheckout) {
            openCheckout();
        } else if (viewEffect instanceof CartViewEffect.PromptRemoveItem) {
            final CartViewEffect.PromptRemoveItem promptRemoveItemViewEffect = (CartViewEffect.PromptRemoveItem) viewEffect;
            Dialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_remove_cart_item_title)
                    .setMessage(R.string.dialog_remove_cart_item_message)
                    .setPositiveButton(R.string.yes, (d, w) -> confirmRemoveItem(promptRemoveItemViewEffect, d, w))
                    .setNegativeButton(R.string.no, null)
                    .create();
            // Dismiss the dialog when the lifecycle is destroyed
            DialogExtensionsKt.dismissOnDestroy(dialog, getLifecycle());
            // dismissOnDestroy ties the dialog to the fragment lifecycle so it is not left showing
            // after the fragment is destroyed.
            dialog.show();
        } else if (viewEffect instanceof CartViewEffect.PromptClearCart) {
            Dialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_clear_cart_title)
                    .setMessage(R.string.dialog_clear_cart_message)
                    .setPositiveButton(R.string.yes, (d, w) -> confirmClearCart(context, d, w))
                    .setNegativeButton(R.string.no, null)
                    .create();
            // Dismiss the dialog when the lifecycle is destroyed
            DialogExtensionsKt.dismissOnDestroy(dialog, getLifecycle());
            dialog.show();
        }
    }

    /**
     * Placeholder shown instead of the item list when the cart holds no sale items and the mode is
     * PREAUTH.
     */
    private TextView preauthCartView;

    /**
     * Sets the transaction mode of the cart and refreshes the charge label.
     *
     * @param value the transaction mode, such as TransactionMode.SALE or TransactionMode.PREAUTH
     */
    public void setSaleMode(TransactionMode value) {
        saleMode = value;
        refreshChargeLabel();
    }

    /**
     * Needs initViews first, since both buttons are looked up there.
     */
    private void setUpListeners() {
        chargeButtonLayout.setOnClickListener(view -> onChargeClicked(view));
        mCRUTicketButton.setOnClickListener(view -> onCreateTicketButtonClicked(view));
    }

    /**
     * Later blocks can override earlier ones, so the last matching rule wins. Example: a ticket is
     * active and the cart holds items including a gift card; the item checks enable both buttons,
     * then the gift card check disables both again.
     */
    private void handleCartChange() {
        NABLog.d(logTag, "CartFragment.handleCartChange()");
        // invalidateMenu re-runs onCreateMenu so the clear cart and last-transaction items follow
        // the new contents.
        if (toolbar != null) {
            toolbar.invalidateMenu();
        }

        if (cartAdapter != null) {
            cartAdapter.setTaxDisabledOnTransaction(CartApi.isTaxDisabledOnCart());
        }
        // The item list reloads asynchronously for each change, scoped to the view lifecycle.
        CartAdapterKt.refreshCartItemListAsync(getViewLifecycleOwner(), cartAdapter, inventoryApi, coroutineDispatchers);

        if (getIsCartHasRegularOrFreeItemForSale() && !isDialogMode) {
            // While a quick sale amount above zero is pending, this block leaves the header and
            // buttons as they were.
            if (!getQuickSaleAmount().isGreaterThanZero()) {
                setSaleHeaderAndTicketLabelText(chargeOrTotalTextView, mIsTicketActive);
                chargeButtonLayout.setEnabled(true);
                mCRUTicketButton.setEnabled(true);
            }
        } else if (!isDialogMode) {
            chargeOrTotalTextView.setText(R.string.new_sale);
            chargeButtonLayout.setEnabled(false);
            mCRUTicketButton.setEnabled(false);
        }

        if (getIsCartHasRegularOrFreeItemForSale()) {
            chargeButtonLayout.setEnabled(true);
            mCRUTicketButton.setEnabled(true);
            dividerTotals.setVisibility(View.VISIBLE);
            cartItemRecyclerList.setVisibility(View.VISIBLE);
            preauthCartView.setVisibility(View.GONE);
        } else {
            dividerTotals.setVisibility(View.GONE);
            if (saleMode == TransactionMode.PREAUTH) {
                preauthCartView.setVisibility(View.VISIBLE);
                cartItemRecyclerList.setVisibility(View.GONE);
            } else {
                preauthCartView.setVisibility(View.GONE);
                cartItemRecyclerList.setVisibility(View.VISIBLE);
            }
        }
        // In PREAUTH mode the header depends only on whether sale items exist, replacing the
        // header chosen above.
        if (saleMode == TransactionMode.PREAUTH) {
            if (getIsCartHasRegularOrFreeItemForSale()) {
                chargeOrTotalTextView.setText(R.string.charge_preauth);
            } else {
                chargeOrTotalTextView.setText(R.string.new_preauth);
            }
        } else {
            if (getIsCartHasRegularOrFreeItemForSale()) {
                setSaleHeaderAndTicketLabelText(chargeOrTotalTextView, mIsTicketActive);
            } else {
                chargeOrTotalTextView.setText(R.string.new_sale);
                // With no sale items, a pending quick sale amount above zero still enables both
                // buttons, but only in multi-payment view mode.
                if (getQuickSaleAmount().isGreaterThanZero() && isMultiPaymentViewMode()) {
                    // A quick sale amount can be charged in multi-payment mode
                    chargeButtonLayout.setEnabled(true);
                    mCRUTicketButton.setEnabled(true);
                }
            }
        }
        // A known card replaces the header set above with a charge-card label, except in dialog
        // mode.
        if (creditCard != null && creditCard.getLastFour() != null && !isDialogMode) {
            setChargeCardLabel(chargeOrTotalTextView, creditCard.getLastFour());
        }

        // An empty cart with a zero total disables both buttons whatever the earlier blocks
        // decided.
        if (CartApi.isCartTotalZero() && CartApi.getCartItems().isEmpty()) {
            chargeButtonLayout.setEnabled(false);
            mCRUTicketButton.setEnabled(false);
        }

        // A gift card item always blocks ticket creation, and blocks charging too while a ticket
        // is active.
        if (CartApi.cartHasAGiftCardItem()) {
            mCRUTicketButton.setEnabled(false);
            if (mIsTicketActive) {
                chargeButtonLayout.setEnabled(false);
            }
        }
    }

    /**
     * Stores the card and relabels the header; the label only shows when the card has last four
     * digits and the cart is not in dialog mode.
     */
    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
        refreshChargeLabel();
    }

    /**
     * Retail price is the total with the service fee and cash price the total without it. Example:
     * totals of 10.40 and 10.00 show "$10.40" and "$10.00".
     */
    public void setPriceAmounts(CalculatedAmounts calculatedAmounts) {
        retailPriceAmount.setText(currencyFormat.format(calculatedAmounts.getTotal().toDouble()));
        cashPriceAmount.setText(currencyFormat.format(calculatedAmounts.getTotalWoServiceFee().toDouble()));
    }

    /**
     * Acts as a backspace: drops the last character of the displayed amount, so the text must not
     * be empty or substring throws. When the result equals the zero_dollar string, the quick sale
     * amount is cleared, and the buttons are disabled if the cart has an item.
     */
    public void setQuickSaleCartTotalText() {
        chargeAmountTextView.setText(chargeAmountTextView.getText().toString().substring(0, chargeAmountTextView.getText().toString().length() - 1));

        if (chargeAmountTextView.getText().toString().equals(getString(R.string.zero_dollar))) {
            if (CartApi.isCartHasItem()) {
                chargeButtonLayout.setEnabled(false);
                mCRUTicketButton.setEnabled(false);
            }
            clearQuickSaleAmount();
        }
    }

    /**
     * Shows the given quick sale amount on the charge button and stores it as the quick sale amount.
     */
    public void handleQuickSaleChargeButton(String amount) {
        chargeAmountTextView.setText(amount);
        if (isMultiPaymentViewMode()) {
            chargeButtonLayout.setEnabled(true);
            mCRUTicketButton.setEnabled(true);
        }

        handleQuickSaleLabelVisibility();

        // The stored amount is read back from the text view rather than taken from the argument,
        // so it matches whatever the text watcher leaves displayed.
        setQuickSaleAmount(new Money(chargeAmountTextView.getText().toString()));
    }

    /**
     * Called for the CloseActiveTicket view effect and by outside callers.
     */
    public void closeTicket(@NonNull Receipt receipt) {
        closeActiveTicket(receipt);
    }

    /**
     * Only ever shows the note; nothing here hides it again. It needs cash discounting on, the
     * service fee enabled per checkout, no active ticket and tickets turned off.
     */
    public void handleQuickSaleLabelVisibility() {
        if (mSettingsApi.getCashDiscountEnabled() && mSettingsApi.getServiceFeeEnabledPerCheckout()) {
            if (!mIsTicketActive && !mSettingsApi.getTicketsEnabled()) {
                quickSaleAmountNote.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called at the start of onChargeClicked, so the override applies before the checkout event is
     * dispatched.
     */
    private void overrideCashDiscountingForTicket() {
        // An active ticket without a service fee overrides the cash discounting state
        Receipt receipt = getActiveTicketReceipt();
        if (mIsTicketActive && receipt != null && !receipt.isServiceFeeExist()) {
            cashDiscountingState.ticketActiveOverrideCashDiscountingState();
        }
    }

    private void setTaxRowsVisible(boolean visible) {
        taxLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        taxAmount.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setSubtotalRowsVisible(boolean visible) {
        cartSubtotalLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        cartSubtotalAmount.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * "activeReceipt" is read before "isTicketActive" because the latter passes
     * getActiveTicketReceipt(), which needs the receipt already stored.
     */
    private void readArguments() {
        Bundle arguments = getArguments();

        if (arguments != null) {
            creditCard = arguments.getParcelable(ARG_CREDIT_CARD);
            // Replaces the default mode whenever arguments exist.
            saleMode = (TransactionMode) arguments.getSerializable(ARG_SALE_MODE);

            if (arguments.containsKey("activeReceipt")) {
                final Receipt receipt = arguments.getParcelable("activeReceipt");
                setActiveTicketReceipt(receipt);
            }
            if (arguments.containsKey("isTicketActive")) {
                setActiveTicketAndSupportedUI(arguments.getBoolean("isTicketActive", false), getActiveTicketReceipt());
            }
            quickExpressCallback = arguments.getParcelable(ARG_QUICK_EXPRESS_CALLBACK);
        }
    }

    /**
     * Order matters: arguments, then views, then listeners, then a first cart refresh, then the
     * view model's ticket and observers. Observers use the fragment as owner, not the view
     * lifecycle owner.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        toolbar = (MaterialToolbar) view.findViewById(R.id.toolbar);
        // Only tablets show this toolbar and its menu; in a dialog the window title is removed and
        // the toolbar margins are zeroed.
        if (injectedDeviceUtil.isTablet()) {
            disableTestDriveBanner();
            toolbar.setVisibility(View.VISIBLE);
            toolbar.addMenuProvider(cartMenuProvider, getViewLifecycleOwner(), Lifecycle.State.STARTED);

            if (isDialogMode && getDialog() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // Assumes the toolbar's parent is a LinearLayout; any other parent layout makes
                // this cast throw.
                final ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                toolbar.setLayoutParams(layoutParams);
            }
        }

        if (isDialogMode) {
            toolbar.setNavigationIcon(R.drawable.back_darkblue);
            toolbar.setNavigationOnClickListener(v -> onNavigationClicked(v));
        }

        readArguments();
        initViews(view);
        setUpListeners();
        handleCartChange();
        // Hands the active ticket to the view model before observing, so state emitted afterwards
        // reflects the ticket.
        if (getActiveTicketReceipt() != null) {
            cartViewModel.getValue().setActiveTicket(getActiveTicketReceipt());
        }
        cartViewModel.getValue().getViewEffects().observe(this, viewEffectObserver);
        cartViewModel.getValue().getViewState().observe(this, cartStateObserver);
        return view;
    }

    /**
     * Configures the instance before it is attached. setActiveTicketAndSupportedUI then runs with
     * no view: the label is skipped, showTicketInfo gets a null view, and any exception is caught
     * and logged.
     */
    public static CartFragment newInstance(final boolean isDialogMode, final boolean mIsTicketActive, final Receipt receipt) {
        CartFragment cartFragment = new CartFragment();
        cartFragment.isDialogMode = isDialogMode;
        cartFragment.setActiveTicketAndSupportedUI(mIsTicketActive, receipt);
        cartFragment.setActiveTicketReceipt(receipt);
        return cartFragment;
    }

    /**
     * The callback is told taskComplete when the fragment is dismissed.
     */
    public static CartFragment newInstance(final boolean isDialogMode, final boolean mIsTicketActive, final Receipt receipt, final TaskCallBack callBack) {
        CartFragment fragment = newInstance(isDialogMode, mIsTicketActive, receipt);
        fragment.taskCallBack = callBack;
        return fragment;
    }

    /**
     * The caller's bundle, which must not be null, becomes the arguments and also carries the
     * receiver; any arguments set by the basic factory are merged into it first.
     */
    public static CartFragment newInstance(ResultReceiver receiver, Bundle bundle) {
        final CartFragment cartFragment = newInstance(false, false, null);

        if (cartFragment.getArguments() != null) {
            bundle.putAll(cartFragment.getArguments());
        }

        bundle.putParcelable(ARG_QUICK_EXPRESS_CALLBACK, receiver);
        cartFragment.setArguments(bundle);
        return cartFragment;
    }

    /**
     * Checkout is not started here: the view model receives ProceedCheckout and answers with an
     * OpenCheckout effect that calls openCheckout.
     */
    private void onChargeClicked(View v) {
        overrideCashDiscountingForTicket();
        final CartEvent.ProceedCheckout proceedCheckout = new CartEvent.ProceedCheckout(isDialogMode, mIsTicketActive, getActiveTicketReceipt());
        cartViewModel.getValue().dispatchEvent(proceedCheckout);
    }

    private void onBackButtonClicked(View view) {
        dismiss();
    }

    private void onNavigationClicked(View view) {
        dismiss();
    }

    /**
     * Lets the code that opened this fragment resume once it closes.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (taskCallBack != null) {
            taskCallBack.taskComplete();
        }
    }

    /**
     * Ticket creation needs an internet connection; without one only a snack bar message is shown.
     * Tablets use a dialog, phones an activity with the receipt as an extra.
     */
    private void onCreateTicketClicked(Receipt receipt, View view) {
        if (connectivityVerifier.isConnectedToInternet()) {
            if (injectedDeviceUtil.isTablet()) {
                CreateTicketDialogFragment.newInstance(receipt)
                        .show(getParentFragmentManager(), "");
            } else {
                Intent intent = new Intent(getContext(), CreateTicketActivity.class);
                intent.putExtra("extra_update_card_receipt", receipt);
                startActivity(intent);
            }
        } else {
            showSnackBarMessage(R.string.no_internet);
        }
    }

    /**
     * With an active ticket the button updates that ticket through the host reader activity.
     * Otherwise the quick express receiver is notified before the create ticket flow opens with
     * the current card.
     */
    private void onCreateTicketButtonClicked(View view) {
        if (mIsTicketActive) {
            if (getActivity() instanceof BaseReaderActivity) {
                ((BaseReaderActivity) getActivity()).updateActiveTicket(getActiveTicketReceipt());
            }
            return;
        }
        if (quickExpressCallback != null) {
            quickExpressCallback.send(Activity.RESULT_OK, getArguments());
        }
        openCreateTicket(creditCard);
    }

    /**
     * Brings state changed while paused back in line: the service fee flag goes to the view model,
     * the tax flag to the adapter, and the listener is registered and run once with a null item to
     * force a refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        serviceFeeStateChanged(mSettingsApi.getServiceFeeEnabledPerCheckout());
        if (cartAdapter != null) {
            cartAdapter.setTaxDisabledOnTransaction(CartApi.isTaxDisabledOnCart());
        }
        CartApi.addOnCartChangedListener(this);
        onCartChanged(null);
        if (mSettingsApi.getQsrMode()) {
            TransactionState state = KoinJavaComponent.get(TransactionState.class);
            updateOrderNameTitle(state.getOrderName());
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onPause() {
        // Unregisters before the superclass pause, matching the registration in onResume, so no
        // cart callbacks arrive while paused.
        CartApi.removeOnCartChangedListener(this);
        super.onPause();
    }

    /**
     * On tablets the activity's support action bar is cleared. Nulling the toolbar is what the
     * toolbar null checks elsewhere rely on after the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (injectedDeviceUtil.isTablet()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setSupportActionBar(null);
            }
        }
        if (toolbar != null) {
            toolbar.removeAllViews();
            toolbar = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        taskCallBack = null;
        quickExpressCallback = null;
        super.onDestroyView();
    }

    /**
     * Does nothing for a cart without sale items. Carts with gift cards to load check out as
     * GIFT_CARD_LOAD in place of the current sale mode.
     */
    public void openCheckout() {
        appendMappedUserAction(UserActions.ACTION_PROCEED_TO_CHECKOUT_CART);

        if (this.getIsCartHasRegularOrFreeItemForSale()) {
            if (quickExpressCallback != null) {
                quickExpressCallback.send(Activity.RESULT_OK, getArguments());
            }
            TransactionMode txnMode = CartApi.hasGiftCardsToLoad() ? TransactionMode.GIFT_CARD_LOAD : saleMode;
            chargeButtonClicked(chargeButtonLayout, creditCard, txnMode);
        }
    }

    /**
     * Sends the flag to the view model, which recalculates the cart state; called from onResume
     * and the service fee menu toggle.
     */
    @Override
    public void serviceFeeStateChanged(boolean isEnabled) {
        cartViewModel.getValue().changeCdEnabledState(isEnabled);
    }

    /**
     * Can run before the view exists (from newInstance and readArguments) or after it, hence the
     * null checks and the catch that logs any exception instead of failing.
     */
    public void setActiveTicketAndSupportedUI(boolean isTicketActive, Receipt receipt) {
        this.mIsTicketActive = isTicketActive;

        if (chargeOrTotalTextView != null) {
            setSaleHeaderAndTicketLabelText(chargeOrTotalTextView, isTicketActive);
        }

        try {
            Extensions.showTicketInfo(getView(), receipt, view -> onCreateTicketClicked(receipt, view));
            // The adapter and view model are updated only on tablets and only once the list has an
            // adapter.
            if (cartItemRecyclerList != null && cartItemRecyclerList.getAdapter() != null && injectedDeviceUtil.isTablet()) {
                ((CartAdapter) cartItemRecyclerList.getAdapter()).setIsTicketActive(isTicketActive);
                if (receipt != null) {
                    cartViewModel.getValue().setActiveTicket(receipt);
                }
            }
            updateClearCartMenuItem();
        } catch (Exception e) {
            NABLog.e(logTag, e);
        }
    }

    /**
     * Receives the result of the last-transaction task started from the menu; a null payload is
     * ignored.
     */
    @Override
    public void handleResponse(Object payload) {
        if (payload != null) {
            handleOpenLastTransactionResponse(payload);
        }
    }

    /**
     * The changed item is ignored; the whole cart is redrawn on the UI thread. Nothing happens
     * while the fragment is detached from an activity.
     */
    @Override
    public void onCartChanged(@Nullable InventoryItem item) {
        NABLog.d(logTag, "CartFragment.onCartChanged");
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                handleCartChange();
            });
        }
    }

    @Override
    public void taskCancelled() {
        // nothing to undo when the task is cancelled
    }

    /**
     * Skipped when the fragment is finishing; otherwise shows a spinner that cannot be cancelled,
     * so the user waits for taskComplete.
     */
    @Override
    public void taskStart() {
        if (ExtensionsKt.finishedOrFinishing(this)) {
            return;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismisses the spinner but keeps the reference; onDestroyView dismisses it again and clears
     * the field.
     */
    @Override
    public void taskComplete() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
