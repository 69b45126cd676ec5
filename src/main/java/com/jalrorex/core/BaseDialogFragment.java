/*
 * Base for dialog fragments that reach their host activity for nearly everything: most methods
 * check the activity's type and forward to it, falling back to a no-op, false, null or Money.ZERO
 * when the host is absent or of another type. Payment state such as the EMV flags, quick sale
 * amount and active ticket lives on the host, so all dialogs attached to one activity read and
 * write the same values. Some members cast without a check and so require a BaseActivity or
 * BaseReaderActivity host. Two static helpers validate phone and email fields in place, and
 * setTransactionServicePost must run while attached.
 */
package com.jalrorex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.Validator;
import com.jalrorex.api.interfaces.CustomerInterface;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.Printer;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.UserActions;
import com.jalrorex.domain.payments.PayMode;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.paengine.core.PACoreDialogFragment;
import com.jalrorex.paengine.interfaces.ITransactionServicePost;
import com.jalrorex.tasks.customer.CreateCustomerTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;
import com.jalrorex.ui.helpers.FragmentHelper;
import com.jalrorex.ui.transaction.BaseTransactionsActivity;
import com.jalrorex.ui.transaction.factory.TransactionServicePostFactory;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.koin.java.KoinJavaComponent;

public class BaseDialogFragment extends PACoreDialogFragment {
    public static final String EXTRA_TICKET_ACTIVE = "isTicketActive";
    public static final String EXTRA_TAB_ACTIVE = "isTabActive";
    public static final String EXTRA_ACTIVE_RECEIPT = "activeReceipt";
    protected boolean mIsTicketActive;
    /**
     * May stay null; setSaleHeaderAndTicketLabelText relabels it only when it has been set.
     */
    protected Button mCRUTicketButton;
    /**
     * Null until setTransactionServicePost runs; the constructor does not fill it.
     */
    protected ITransactionServicePost mTransactionServicePost;
    /**
     * Binds a FragmentHelper to this fragment in the inherited fragmentService field at
     * construction, before any lifecycle callback can use it.
     */
    public BaseDialogFragment() {
        this.fragmentService = new FragmentHelper(this);
    }

    /**
     * Acts only on tablets and only once a dialog exists: outside touches stop cancelling it, and
     * its window drops the title bar and gets soft-input flags. Android accepts requestFeature
     * only before the window's content is set, so this must be called early in the dialog's setup.
     */
    public void setTabletWindowSpecs() {
        if (this.deviceUtil.isTablet() && this.getDialog() != null) {
            this.getDialog().setCanceledOnTouchOutside(false);
            if (this.getDialog().getWindow() != null) {
                Window window = this.getDialog().getWindow();
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }

        }
    }

    public void setChargeCardLabel(@NotNull TextView view, @NotNull String label) {
        if (this.getActivity() instanceof BaseReaderActivity) {
            ((BaseActivity)this.getActivity()).setChargeCardLabel(view, label);
        }

    }

    /**
     * Tip entry is forwarded only to a BaseTransactionsActivity host; with any other host the call
     * silently does nothing.
     */
    public void openAddTipUI(@Nullable ReceiptTransaction transaction, @Nullable String selectedFragmentTag, @NotNull BaseDialogFragment fragment) {
        if (this.getActivity() instanceof BaseTransactionsActivity) {
            ((BaseTransactionsActivity)this.getActivity()).openAddTipUI(transaction, selectedFragmentTag, fragment);
        }

    }

    /**
     * Receipt printing, kitchen resend and sharing below follow the same rule: they reach only a
     * BaseTransactionsActivity host and are ignored elsewhere.
     */
    protected void openPrintReceipt(@Nullable Receipt mlastReceiptAccessed, long mSaleTransactionReferenceNumber) {
        if (this.getActivity() instanceof BaseTransactionsActivity) {
            ((BaseTransactionsActivity)this.getActivity()).openPrintReceipt(mlastReceiptAccessed, mSaleTransactionReferenceNumber);
        }

    }

    protected void resendOrderToKitchen(@Nullable Receipt receipt) {
        if (this.getActivity() instanceof BaseTransactionsActivity) {
            ((BaseTransactionsActivity)this.getActivity()).resendOrderToKitchen(receipt);
        }

    }

    protected void openShareReceipt(@NotNull Receipt mlastReceiptAccessed, @NotNull ReceiptTransaction mlastReceiptTransactionAccessed, @Nullable Customer customer, @Nullable BaseDialogFragment fragment) {
        if (this.getActivity() instanceof BaseTransactionsActivity) {
            ((BaseTransactionsActivity)this.getActivity()).openShareReceipt(mlastReceiptAccessed, mlastReceiptTransactionAccessed, customer, fragment);
        }

    }

    /**
     * Only a null check guards this cast, so a host that is not a BaseReaderActivity throws
     * ClassCastException here.
     */
    public void openCreateTicket(@NotNull CreditCard creditCard) {
        if (this.getActivity() != null) {
            ((BaseReaderActivity)this.getActivity()).openCreateTicket(creditCard);
        }

    }

    /**
     * False when detached or when the host is not a BaseReaderActivity; otherwise the host
     * decides. isSinglePaymentViewMode uses the same rule, so with no reader host both return
     * false at once.
     */
    public boolean isMultiPaymentViewMode() {
        if (this.getActivity() == null) {
            return false;
        } else {
            return this.getActivity() instanceof BaseReaderActivity ? ((BaseReaderActivity)this.getActivity()).isMultiPaymentViewMode() : false;
        }
    }

    public boolean isSinglePaymentViewMode() {
        if (this.getActivity() == null) {
            return false;
        } else {
            return this.getActivity() instanceof BaseReaderActivity ? ((BaseReaderActivity)this.getActivity()).isSinglePaymentViewMode() : false;
        }
    }

    /**
     * False for any non-reader host, so callers then treat tip-on-screen as not required.
     */
    public boolean isTipOnScreenRequired() {
        if (this.getActivity() instanceof BaseReaderActivity) {
            return ((BaseReaderActivity)this.getActivity()).isTipOnScreenRequired();
        } else {
            return false;
        }
    }

    /**
     * The callback is passed through unchanged; with a host that is not a BaseActivity nothing is
     * started and the callback is never handed on.
     */
    public void executeOpenLastTransactionTask(@Nullable TaskCallBackWithResponse callback) {
        if (this.getActivity() instanceof BaseActivity) {
            ((BaseActivity)this.getActivity()).executeOpenLastTransactionTask(callback);
        }

    }

    public void handleOpenLastTransactionResponse(@Nullable Object response) {
        if (this.getActivity() instanceof BaseActivity) {
            ((BaseActivity)this.getActivity()).handleOpenLastTransactionResponse(response);
        }

    }

    /**
     * All five arguments, including setVoid, go to the host as given; other hosts ignore the call.
     */
    public void openVoidDialog(@NotNull ReceiptTransaction receipt, @NotNull Money headerAmount, @Nullable BaseDialogFragment fragment, @NotNull View tabLayout, boolean setVoid) {
        if (this.getActivity() instanceof BaseTransactionsActivity) {
            ((BaseTransactionsActivity)this.getActivity()).openVoidDialog(receipt, headerAmount, fragment, tabLayout, setVoid);
        }

    }

    public void closeActiveTicket(@NotNull Receipt receipt) {
        if (this.getActivity() instanceof BaseReaderActivity) {
            ((BaseReaderActivity)this.getActivity()).closeActiveTicket(receipt);
        }

    }

    /**
     * The toolbar text, the cart-based reader status and the ticket info in the reader section are
     * all owned by a BaseReaderActivity host and left untouched elsewhere.
     */
    protected void setCDPerTransactionActionText(@Nullable MaterialToolbar toolbar) {
        if (this.getActivity() instanceof BaseReaderActivity) {
            ((BaseReaderActivity)this.getActivity()).setCDPerTransactionActionText(toolbar);
        }

    }

    protected void updateReaderStatusBasedOnCart() {
        if (this.getActivity() instanceof BaseReaderActivity) {
            ((BaseReaderActivity)this.getActivity()).updateReaderStatusBasedOnCart();
        }

    }

    public void updateReaderSectionWithTicketInfo(@Nullable Receipt ticket) {
        if (this.getActivity() instanceof BaseReaderActivity) {
            ((BaseReaderActivity)this.getActivity()).updateReaderSectionWithTicketInfo(ticket);
        }

    }

    /**
     * Chooses the header text in three cases: tickets disabled gives proceed_to_checkout; enabled
     * and active gives close, plus save_ticket on the ticket button after the host's active ticket
     * is pushed into the reader section; enabled but inactive gives charge and create_ticket. The
     * isTicketActive argument decides, not the mIsTicketActive field, and the inherited
     * mSettingsApi must be non-null.
     */
    public void setSaleHeaderAndTicketLabelText(TextView saleTxt, boolean isTicketActive) {
        if (this.mSettingsApi.getTicketsEnabled()) {
            if (isTicketActive) {
                // With a non-reader host the active ticket comes back null and the update is
                // itself a no-op.
                this.updateReaderSectionWithTicketInfo(this.getActiveTicketReceipt());
                saleTxt.setText(R.string.close);

                if (this.mCRUTicketButton != null) {
                    this.mCRUTicketButton.setText(R.string.save_ticket);
                }
            } else {
                saleTxt.setText(R.string.charge);

                if (this.mCRUTicketButton != null) {
                    this.mCRUTicketButton.setText(R.string.create_ticket);
                }
            }
        } else {
            saleTxt.setText(R.string.proceed_to_checkout);
        }

    }

    /**
     * Reads the host's field directly and returns false for a non-reader host; since
     * setAllowEmvProcessing is then ignored, a set followed by a get can still return false.
     */
    public boolean getAllowEmvProcessing() {
        if (this.getActivity() instanceof BaseReaderActivity) {
            return ((BaseReaderActivity)this.getActivity()).mAllowEmvProcessing;
        } else {
            return false;
        }
    }

    public void setAllowEmvProcessing(boolean allow) {
        if (this.getActivity() instanceof BaseReaderActivity) {
            ((BaseReaderActivity)this.getActivity()).mAllowEmvProcessing = allow;
        }

    }

    /**
     * Writes the host's field with no type check: a detached fragment throws NullPointerException
     * and a host that is not a BaseActivity throws ClassCastException.
     */
    public void setIsEmv(boolean isEmv) {
        ((BaseActivity)this.getActivity()).isEmv = isEmv;
    }

    /**
     * Same unchecked access as setIsEmv; because the host field is the only store, the value
     * survives this dialog being dismissed while the activity lives.
     */
    public boolean getIsEmv() {
        return ((BaseActivity)this.getActivity()).isEmv;
    }

    public boolean getIsSplitTender() {
        return ((BaseActivity)this.getActivity()).isSplitTender;
    }

    /**
     * Looks up CustomerInterface from the global Koin container on every call, builds the task
     * with the contact fields, and assigns both conflict flags before execute() so the task starts
     * with them already in place. Nothing is returned here; the result goes through whatever the
     * task does with responseCallback.
     */
    protected void createCustomer(@NotNull TaskCallBackWithResponse responseCallback, @Nullable String firstName, @Nullable String lastName, @NotNull List<String> emails, @NotNull String billingPostalCode, boolean overwriteOnConflict, boolean returnCustomerOnConflict) {
        CustomerInterface ci = KoinJavaComponent.get(CustomerInterface.class);
        CreateCustomerTask task = new CreateCustomerTask(ci, responseCallback, firstName, lastName, emails, billingPostalCode);
        task.overwriteOnConflict = overwriteOnConflict;
        task.returnCustomerOnConflict = returnCustomerOnConflict;
        task.execute();
    }

    protected void setActionIdentifierByState(boolean isStore, @NotNull UserActions discoverActionWithStore, @NotNull UserActions noDiscoverActionForCustomer) {
        if (this.getActivity() instanceof CoreActivity) {
            ((CoreActivity)this.getActivity()).setActionIdentifierByState(isStore, discoverActionWithStore, noDiscoverActionForCustomer);
        }

    }

    public void showAccountSetupErrorDialog(@Nullable Activity activity) {
        if (this.getActivity() instanceof BaseActivity) {
            ((BaseActivity)this.getActivity()).showAccountSetupErrorDialog(activity);
        }

    }

    /**
     * Null for a non-reader host, and setActiveTicketReceipt is then ignored, so ticket state
     * exists only on a BaseReaderActivity host.
     */
    @Nullable
    public Receipt getActiveTicketReceipt() {
        if (this.getActivity() instanceof BaseReaderActivity) {
            return ((BaseReaderActivity)this.getActivity()).getActiveTicketReceipt();
        } else {
            return null;
        }
    }

    public void setActiveTicketReceipt(@Nullable Receipt ticket) {
        if (this.getActivity() instanceof BaseReaderActivity) {
            ((BaseReaderActivity)this.getActivity()).setActiveTicketReceipt(ticket);
        }

    }

    /**
     * Unchecked cast; the host must be a BaseReaderActivity. The host's sale service checks the keyed card.
     */
    public CreditCard createNewCard(@NotNull String cardNumber, @NotNull String expirationDate, @NotNull String cvvCid, @NotNull String zipCode, @NotNull String address) throws NabException {
        return ((BaseReaderActivity)this.getActivity()).getSaleService().newCreditCard(cardNumber, expirationDate, zipCode, address, cvvCid, true);
    }

    /**
     * Null for any host that is not a BaseReaderActivity.
     */
    @Nullable
    public String getTransactionAmountForReaderCallback() {
        return this.getActivity() instanceof BaseReaderActivity ? ((BaseReaderActivity)this.getActivity()).getTransactionAmountForReaderCallback() : null;
    }

    @Override
    public void openCashDrawer(@Nullable Printer printer) {
        if (this.getActivity() instanceof BaseActivity) {
            ((BaseActivity)this.getActivity()).openCashDrawer(printer);
        }

    }

    /**
     * The host's value passes through as is, which is why the result is nullable, while a host
     * that is not a BaseActivity yields Money.ZERO rather than null.
     */
    @Nullable
    protected Money getQuickSaleAmount() {
        if (this.getActivity() instanceof BaseActivity) {
            return ((BaseActivity)this.getActivity()).getQuickSaleAmount();
        } else {
            return Money.ZERO;
        }
    }

    /**
     * Unlike the getter, the setter and clear cast without a check and need an attached
     * BaseActivity host.
     */
    protected void setQuickSaleAmount(@Nullable Money quickSaleAmount) {
        ((BaseActivity)this.getActivity()).setQuickSaleAmount(quickSaleAmount);
    }

    protected void clearQuickSaleAmount() {
        ((BaseActivity)this.getActivity()).clearQuickSaleAmount();
    }

    /**
     * Asks the host twice through the getter; true only for a non-null amount above zero. For
     * example, a non-BaseActivity host gives Money.ZERO, so this returns false.
     */
    protected boolean isQuickSaleAmountReady() {
        return this.getQuickSaleAmount() != null && this.getQuickSaleAmount().isGreaterThanZero();
    }

    /**
     * False unless the host is a BaseActivity.
     */
    public boolean isAmountOrCartReady() {
        return this.getActivity() instanceof BaseActivity ? ((BaseActivity)this.getActivity()).isAmountOrCartReady() : false;
    }

    /**
     * Non-tablets call the inherited finish(); tablets call dialogDismiss() instead.
     */
    public void finishOrDismiss() {
        if (!this.deviceUtil.isTablet()) {
            this.finish();
        } else {
            this.dialogDismiss();
        }

    }

    /**
     * True only when attached to an activity that is neither destroyed nor finishing; for example,
     * once finish() has been called on the host, isFinishing() is true and this returns false.
     */
    public boolean isParentActivityAlive() {
        boolean isAlive;
        if (this.getActivity() != null && !this.getActivity().isDestroyed() && !this.getActivity().isFinishing()) {
            isAlive = true;
        } else {
            isAlive = false;
        }

        return isAlive;
    }

    public void appendMappedUserAction(@NotNull UserActions action) {
        if (this.getActivity() instanceof CoreActivity) {
            ((CoreActivity)this.getActivity()).appendMappedUserAction(action);
        }

    }

    /**
     * Strips every character except digits and dots, clears any earlier error, then validates. For
     * example, "(555) 123-4567" becomes "5551234567" before the check. On failure the field shows
     * invalid_phone and "" is returned, and a null field also gives "". An empty field is still
     * passed to isPhoneNumber like any other value.
     */
    public static String validateCustomerPhoneNumberField(@Nullable EditText customerPhoneNumberField) {
        String CustomerPhoneNumber = "";
        if (customerPhoneNumberField != null) {
            // The pattern keeps dots, so "555.123.4567" reaches the validator unchanged.
            CustomerPhoneNumber = customerPhoneNumberField.getText().toString().replaceAll("[^\\d.]", "");
            customerPhoneNumberField.setError(null);
            if (!Validator.isPhoneNumber(CustomerPhoneNumber)) {
                CharSequence error = customerPhoneNumberField.getResources().getString(R.string.invalid_phone);
                customerPhoneNumberField.setError(error);
                CustomerPhoneNumber = "";
            }
        }

        return CustomerPhoneNumber;
    }

    public static String validateCustomerEmailAddressField(@Nullable EditText customerEmailAddressField) {
        String customerEmailAddress = "";
        if (customerEmailAddressField != null) {
            customerEmailAddress = customerEmailAddressField.getText().toString();
            customerEmailAddressField.setError(null);
            if (!customerEmailAddress.isEmpty() && !Validator.isEmailAddress(customerEmailAddress)) {
                CharSequence error = customerEmailAddressField.getResources().getString(R.string.invalid_email);
                customerEmailAddressField.setError(error);
                customerEmailAddress = "";
            }
        }

        return customerEmailAddress;
    }

    /**
     * Reads the inherited connectionServiceUtil and mSaleService at call time, so they must be set
     * first. requireActivity throws IllegalStateException when detached, and the host must be a
     * BaseActivity for the cast.
     */
    public void setTransactionServicePost() {

        mTransactionServicePost = TransactionServicePostFactory.getTransactionServicePost(
                connectionServiceUtil, (BaseActivity) requireActivity(), mSaleService);
    }

    /**
     * Forwarded only to a BaseReaderActivity host; elsewhere the fragment is not closed by this
     * call.
     */
    public void closeProperly() {
        if (getActivity() instanceof BaseReaderActivity) {
            ((BaseReaderActivity) getActivity()).closeProperly();
        }
    }

    public void startTransactionListOfflineSummaryActivity(@Nullable Intent prepaidOfflineResultIntent) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startTransactionListOfflineSummaryActivity(prepaidOfflineResultIntent);
        }
    }

    /**
     * The navigation helpers here differ only in which host method they call; each reaches a
     * BaseActivity host alone and is ignored otherwise.
     */
    public void startHomeActivityClearTask() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startHomeActivityClearTask();
        }
    }

    public void startHomeActivityClearTop() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startHomeActivityClearTop();
        }
    }

    public void startHomeActivityClearTopAndTask() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startHomeActivityClearTopAndTask();
        }
    }

    public void startTransactionListActivityClearTop() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startTransactionListActivityClearTop();
        }
    }

    /**
     * The list is handed to the host as is; non-reader hosts ignore the call.
     */
    public void showOrSelectEMVApplication(@Nullable Context context, @NotNull List<String> list) {
        if (getActivity() instanceof BaseReaderActivity) {
            ((BaseReaderActivity) getActivity()).showOrSelectEMVApplication(context, list);
        }
    }

    /**
     * These field readers cast without a check and need an attached BaseReaderActivity host; the
     * host reads and interprets each EditText.
     */
    public String getBilling(@Nullable EditText v) {
        return ((BaseReaderActivity) getActivity()).getBilling(v);
    }

    public String getCVVorCID(@Nullable EditText v) {
        return ((BaseReaderActivity) getActivity()).getCVVorCID(v);
    }

    public String getCardNumber(EditText v) {
        return ((BaseReaderActivity) getActivity()).getCardNumber(v);
    }

    public String getExpDate(EditText v) {
        return ((BaseReaderActivity) getActivity()).getExpDate(v);
    }

    public String getZip(EditText v) {
        return ((BaseReaderActivity) getActivity()).getZip(v);
    }

    /**
     * Forwarded only to a BaseReaderActivity host; elsewhere the click has no effect.
     */
    protected void chargeButtonClicked(View view, CreditCard creditCard, TransactionMode transactionMode) {
        if (getActivity() instanceof BaseReaderActivity) {
            ((BaseReaderActivity) getActivity()).chargeButtonClicked(view, creditCard, transactionMode);
        }
    }

    /**
     * False for non-reader hosts, so with such a host no reader approval is required through this
     * check.
     */
    public boolean isTransactionRequiredReaderApproval(PayMode payMode, CreditCard creditCard) {
        if (getActivity() instanceof BaseReaderActivity) {
            return ((BaseReaderActivity) getActivity()).isTransactionRequiredReaderApproval(payMode, creditCard);
        }
        return false;
    }

    /**
     * False unless the host is a BaseActivity, regardless of what the cart holds.
     */
    public boolean getIsCartHasRegularOrFreeItemForSale() {
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).getIsCartHasRegularOrFreeItemForSale();
        }
        return false;
    }

}
