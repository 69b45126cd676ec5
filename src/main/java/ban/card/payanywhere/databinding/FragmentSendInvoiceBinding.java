/*
 * Holds typed references to 42 views inside one inflated fragment_send_invoice layout, plus that
 * layout's root. The inflate methods build the view tree and pass its root to bind. bind looks up
 * each child view in a fixed order and throws a NullPointerException naming the first ID it cannot
 * find. When every lookup succeeds, bind passes the root and all found views to the private
 * constructor, so an instance only exists with every field non-null. Callers then read the public
 * final fields and getRoot, and none of them is reassigned after construction.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * All 43 references, the root included, are final and set once by the private constructor, so a
 * binding stays tied to the one view tree it was bound to; references into a different tree need a
 * new inflate or bind call.
 */
public final class FragmentSendInvoiceBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot; it is the same object bind received, narrowed
     * to LinearLayout by the cast in bind.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * A ConstraintLayout Group rather than a container: changing its visibility changes that of
     * every view it references, in one call.
     */
    @NonNull
    public final Group addTipsContainer;

    @NonNull
    public final View allowTipDivider;

    @NonNull
    public final TextView allowTipTv;

    @NonNull
    public final TextView amountDueLabel;

    @NonNull
    public final TextView amountDueTV;

    @NonNull
    public final TextView chevron;

    @NonNull
    public final TextView chevronRepeat;

    @NonNull
    public final TextView createRecurringSeriesTv;

    @NonNull
    public final TextView customInvoiceNumberAlertTv;

    @NonNull
    public final View customerEmailDivider;

    @NonNull
    public final View customerLastNameDivider;

    @NonNull
    public final ImageView customerLookUp;

    @NonNull
    public final View customerMobileNumberDivider;

    @NonNull
    public final View customerNameDivider;

    @NonNull
    public final TextView customerTitleTv;

    @NonNull
    public final Spinner dueDateSpinner;

    @NonNull
    public final TextView dueDateTitleTv;

    @NonNull
    public final EditText emailAddressEditText;

    @NonNull
    public final SwitchCompat enableCustomerAddTip;

    @NonNull
    public final SwitchCompat enableRecurringSeries;

    @NonNull
    public final TextView endDateTv;

    @NonNull
    public final EditText firstNameEditText;

    @NonNull
    public final EditText invoiceEditText;

    @NonNull
    public final View invoiceNameDivider;

    @NonNull
    public final EditText invoiceNameEditText;

    @NonNull
    public final View invoiceNumberDivider;

    @NonNull
    public final EditText lastNameEditText;

    @NonNull
    public final TextView optionsTitleTv;

    @NonNull
    public final EditText phoneNumberEditText;

    @NonNull
    public final TextView purchaseDetailsTv;

    @NonNull
    public final View recurringEndDateDivider;

    @NonNull
    public final TextView recurringEndDateTV;

    @NonNull
    public final TextView recurringRepeatTV;

    /**
     * Also a Group, so showing or hiding it applies to all views it references rather than to a
     * single widget.
     */
    @NonNull
    public final Group recurringSeriesOptions;

    @NonNull
    public final View recurringStartDateDivider;

    @NonNull
    public final TextView recurringStartDateTV;

    @NonNull
    public final View repeatSeriesDivider;

    @NonNull
    public final TextView repeatSeriesTv;

    @NonNull
    public final TextView selectedDateView;

    @NonNull
    public final Button sendButton;

    @NonNull
    public final TextView startDateTv;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Private, so the only way to get an instance is through bind, which has already null-checked
     * every argument; the parameters follow the same order as the lookups there.
     */
    private FragmentSendInvoiceBinding(@NonNull LinearLayout rootView,
            @NonNull Group addTipsContainer, @NonNull View allowTipDivider,
            @NonNull TextView allowTipTv, @NonNull TextView amountDueLabel,
            @NonNull TextView amountDueTV, @NonNull TextView chevron,
            @NonNull TextView chevronRepeat, @NonNull TextView createRecurringSeriesTv,
            @NonNull TextView customInvoiceNumberAlertTv, @NonNull View customerEmailDivider,
            @NonNull View customerLastNameDivider, @NonNull ImageView customerLookUp,
            @NonNull View customerMobileNumberDivider, @NonNull View customerNameDivider,
            @NonNull TextView customerTitleTv, @NonNull Spinner dueDateSpinner,
            @NonNull TextView dueDateTitleTv, @NonNull EditText emailAddressEditText,
            @NonNull SwitchCompat enableCustomerAddTip, @NonNull SwitchCompat enableRecurringSeries,
            @NonNull TextView endDateTv, @NonNull EditText firstNameEditText,
            @NonNull EditText invoiceEditText, @NonNull View invoiceNameDivider,
            @NonNull EditText invoiceNameEditText, @NonNull View invoiceNumberDivider,
            @NonNull EditText lastNameEditText, @NonNull TextView optionsTitleTv,
            @NonNull EditText phoneNumberEditText, @NonNull TextView purchaseDetailsTv,
            @NonNull View recurringEndDateDivider, @NonNull TextView recurringEndDateTV,
            @NonNull TextView recurringRepeatTV, @NonNull Group recurringSeriesOptions,
            @NonNull View recurringStartDateDivider, @NonNull TextView recurringStartDateTV,
            @NonNull View repeatSeriesDivider, @NonNull TextView repeatSeriesTv,
            @NonNull TextView selectedDateView, @NonNull Button sendButton,
            @NonNull TextView startDateTv, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        // Only copies references: the constructor does no lookups or checks of its own and relies
        // on bind's null checks.
        this.addTipsContainer = addTipsContainer;
        this.allowTipDivider = allowTipDivider;
        this.allowTipTv = allowTipTv;
        this.amountDueLabel = amountDueLabel;
        this.amountDueTV = amountDueTV;
        this.chevron = chevron;
        this.chevronRepeat = chevronRepeat;
        this.createRecurringSeriesTv = createRecurringSeriesTv;
        this.customInvoiceNumberAlertTv = customInvoiceNumberAlertTv;
        this.customerEmailDivider = customerEmailDivider;
        this.customerLastNameDivider = customerLastNameDivider;
        this.customerLookUp = customerLookUp;
        this.customerMobileNumberDivider = customerMobileNumberDivider;
        this.customerNameDivider = customerNameDivider;
        this.customerTitleTv = customerTitleTv;
        this.dueDateSpinner = dueDateSpinner;
        this.dueDateTitleTv = dueDateTitleTv;
        this.emailAddressEditText = emailAddressEditText;
        this.enableCustomerAddTip = enableCustomerAddTip;
        this.enableRecurringSeries = enableRecurringSeries;
        this.endDateTv = endDateTv;
        this.firstNameEditText = firstNameEditText;
        this.invoiceEditText = invoiceEditText;
        this.invoiceNameDivider = invoiceNameDivider;
        this.invoiceNameEditText = invoiceNameEditText;
        this.invoiceNumberDivider = invoiceNumberDivider;
        this.lastNameEditText = lastNameEditText;
        this.optionsTitleTv = optionsTitleTv;
        this.phoneNumberEditText = phoneNumberEditText;
        this.purchaseDetailsTv = purchaseDetailsTv;
        this.recurringEndDateDivider = recurringEndDateDivider;
        this.recurringEndDateTV = recurringEndDateTV;
        this.recurringRepeatTV = recurringRepeatTV;
        this.recurringSeriesOptions = recurringSeriesOptions;
        this.recurringStartDateDivider = recurringStartDateDivider;
        this.recurringStartDateTV = recurringStartDateTV;
        this.repeatSeriesDivider = repeatSeriesDivider;
        this.repeatSeriesTv = repeatSeriesTv;
        this.selectedDateView = selectedDateView;
        this.sendButton = sendButton;
        this.startDateTv = startDateTv;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root takes no layout parameters from a container and is
     * attached nowhere; the caller must add getRoot to a hierarchy itself.
     */
    @NonNull
    public static FragmentSendInvoiceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, because the attach step calls
     * parent.addView directly.
     */
    @NonNull
    public static FragmentSendInvoiceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when parent is given: LayoutInflater still builds the
        // root's layout parameters from parent, and it returns the layout root itself, which bind
        // needs, instead of parent as it would with true.
        View root = inflater.inflate(R.layout.fragment_send_invoice, parent, false);
        // Attaching happens before bind, so if a view is missing, the root is already inside
        // parent when bind throws.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs on the freshly inflated tree, so the returned fields point at these new
        // views.
        return bind(root);
    }

    /**
     * Accepts any view tree that has already been inflated, not only one from the inflate methods;
     * its children must hold all 42 IDs with views of the field types.
     */
    @NonNull
    public static FragmentSendInvoiceBinding bind(@NonNull View rootView) {
        // Stops at the first missing view; id then holds that view's ID for the error message.
        int id;
        // The labelled block works as a single exit: each failed lookup breaks to the error path
        // after it, and only code that passes every check reaches the return.
        missingId: {
            // Setting id before each lookup is what lets the error path report the right view; a
            // lookup without its own id assignment would report the previous ID instead.
            id = R.id.addTipsContainer;
            // findChildViewById searches the children of rootView, not rootView itself, so the
            // root carrying one of these IDs would not satisfy a lookup; the result type is
            // inferred from the variable it is assigned to.
            Group addTipsContainer = ViewBindings.findChildViewById(rootView, id);
            if (addTipsContainer == null) {
                break missingId;
            }

            id = R.id.allow_tip_divider;
            // Divider lookups are typed as plain View, so a view of any class under this ID
            // passes, and only the null check can fail.
            View allowTipDivider = ViewBindings.findChildViewById(rootView, id);
            if (allowTipDivider == null) {
                break missingId;
            }

            id = R.id.allow_tip_tv;
            TextView allowTipTv = ViewBindings.findChildViewById(rootView, id);
            if (allowTipTv == null) {
                break missingId;
            }

            id = R.id.amountDueLabel;
            TextView amountDueLabel = ViewBindings.findChildViewById(rootView, id);
            if (amountDueLabel == null) {
                break missingId;
            }

            id = R.id.amountDueTV;
            TextView amountDueTV = ViewBindings.findChildViewById(rootView, id);
            if (amountDueTV == null) {
                break missingId;
            }

            id = R.id.chevron;
            // Order decides what gets reported: if both this view and toolbar are absent, id still
            // holds R.id.chevron when the break runs, so the message names chevron and toolbar is
            // never searched.
            TextView chevron = ViewBindings.findChildViewById(rootView, id);
            if (chevron == null) {
                break missingId;
            }

            id = R.id.chevronRepeat;
            TextView chevronRepeat = ViewBindings.findChildViewById(rootView, id);
            if (chevronRepeat == null) {
                break missingId;
            }

            id = R.id.create_recurring_series_tv;
            TextView createRecurringSeriesTv = ViewBindings.findChildViewById(rootView, id);
            if (createRecurringSeriesTv == null) {
                break missingId;
            }

            id = R.id.custom_invoice_number_alert_tv;
            TextView customInvoiceNumberAlertTv = ViewBindings.findChildViewById(rootView, id);
            if (customInvoiceNumberAlertTv == null) {
                break missingId;
            }

            id = R.id.customer_email_divider;
            View customerEmailDivider = ViewBindings.findChildViewById(rootView, id);
            if (customerEmailDivider == null) {
                break missingId;
            }

            id = R.id.customer_last_name_divider;
            View customerLastNameDivider = ViewBindings.findChildViewById(rootView, id);
            if (customerLastNameDivider == null) {
                break missingId;
            }

            id = R.id.customerLookUp;
            ImageView customerLookUp = ViewBindings.findChildViewById(rootView, id);
            if (customerLookUp == null) {
                break missingId;
            }

            id = R.id.customer_mobile_number_divider;
            View customerMobileNumberDivider = ViewBindings.findChildViewById(rootView, id);
            if (customerMobileNumberDivider == null) {
                break missingId;
            }

            id = R.id.customer_name_divider;
            View customerNameDivider = ViewBindings.findChildViewById(rootView, id);
            if (customerNameDivider == null) {
                break missingId;
            }

            id = R.id.customer_title_tv;
            TextView customerTitleTv = ViewBindings.findChildViewById(rootView, id);
            if (customerTitleTv == null) {
                break missingId;
            }

            id = R.id.dueDateSpinner;
            // Typed lookups like this one cast at the assignment: a view of another class under
            // this ID throws ClassCastException here instead of reaching the missing-view message.
            Spinner dueDateSpinner = ViewBindings.findChildViewById(rootView, id);
            if (dueDateSpinner == null) {
                break missingId;
            }

            id = R.id.due_date_title_tv;
            TextView dueDateTitleTv = ViewBindings.findChildViewById(rootView, id);
            if (dueDateTitleTv == null) {
                break missingId;
            }

            id = R.id.emailAddressEditText;
            EditText emailAddressEditText = ViewBindings.findChildViewById(rootView, id);
            if (emailAddressEditText == null) {
                break missingId;
            }

            id = R.id.enableCustomerAddTip;
            SwitchCompat enableCustomerAddTip = ViewBindings.findChildViewById(rootView, id);
            if (enableCustomerAddTip == null) {
                break missingId;
            }

            id = R.id.enableRecurringSeries;
            SwitchCompat enableRecurringSeries = ViewBindings.findChildViewById(rootView, id);
            if (enableRecurringSeries == null) {
                break missingId;
            }

            id = R.id.end_date_tv;
            TextView endDateTv = ViewBindings.findChildViewById(rootView, id);
            if (endDateTv == null) {
                break missingId;
            }

            id = R.id.firstNameEditText;
            EditText firstNameEditText = ViewBindings.findChildViewById(rootView, id);
            if (firstNameEditText == null) {
                break missingId;
            }

            id = R.id.invoiceEditText;
            EditText invoiceEditText = ViewBindings.findChildViewById(rootView, id);
            if (invoiceEditText == null) {
                break missingId;
            }

            id = R.id.invoice_name_divider;
            View invoiceNameDivider = ViewBindings.findChildViewById(rootView, id);
            if (invoiceNameDivider == null) {
                break missingId;
            }

            id = R.id.invoiceNameEditText;
            EditText invoiceNameEditText = ViewBindings.findChildViewById(rootView, id);
            if (invoiceNameEditText == null) {
                break missingId;
            }

            id = R.id.invoice_number_divider;
            View invoiceNumberDivider = ViewBindings.findChildViewById(rootView, id);
            if (invoiceNumberDivider == null) {
                break missingId;
            }

            id = R.id.lastNameEditText;
            EditText lastNameEditText = ViewBindings.findChildViewById(rootView, id);
            if (lastNameEditText == null) {
                break missingId;
            }

            id = R.id.options_title_tv;
            TextView optionsTitleTv = ViewBindings.findChildViewById(rootView, id);
            if (optionsTitleTv == null) {
                break missingId;
            }

            id = R.id.phoneNumberEditText;
            EditText phoneNumberEditText = ViewBindings.findChildViewById(rootView, id);
            if (phoneNumberEditText == null) {
                break missingId;
            }

            id = R.id.purchase_details_tv;
            TextView purchaseDetailsTv = ViewBindings.findChildViewById(rootView, id);
            if (purchaseDetailsTv == null) {
                break missingId;
            }

            id = R.id.recurring_end_date_divider;
            View recurringEndDateDivider = ViewBindings.findChildViewById(rootView, id);
            if (recurringEndDateDivider == null) {
                break missingId;
            }

            id = R.id.recurringEndDateTV;
            TextView recurringEndDateTV = ViewBindings.findChildViewById(rootView, id);
            if (recurringEndDateTV == null) {
                break missingId;
            }

            id = R.id.recurringRepeatTV;
            TextView recurringRepeatTV = ViewBindings.findChildViewById(rootView, id);
            if (recurringRepeatTV == null) {
                break missingId;
            }

            id = R.id.recurringSeriesOptions;
            // A Group is looked up like any other view, so it must itself be in the tree below
            // rootView; the views it references are not looked up or checked here.
            Group recurringSeriesOptions = ViewBindings.findChildViewById(rootView, id);
            if (recurringSeriesOptions == null) {
                break missingId;
            }

            id = R.id.recurring_start_date_divider;
            View recurringStartDateDivider = ViewBindings.findChildViewById(rootView, id);
            if (recurringStartDateDivider == null) {
                break missingId;
            }

            id = R.id.recurringStartDateTV;
            TextView recurringStartDateTV = ViewBindings.findChildViewById(rootView, id);
            if (recurringStartDateTV == null) {
                break missingId;
            }

            id = R.id.repeat_series_divider;
            View repeatSeriesDivider = ViewBindings.findChildViewById(rootView, id);
            if (repeatSeriesDivider == null) {
                break missingId;
            }

            id = R.id.repeat_series_tv;
            TextView repeatSeriesTv = ViewBindings.findChildViewById(rootView, id);
            if (repeatSeriesTv == null) {
                break missingId;
            }

            id = R.id.selectedDateView;
            TextView selectedDateView = ViewBindings.findChildViewById(rootView, id);
            if (selectedDateView == null) {
                break missingId;
            }

            id = R.id.sendButton;
            Button sendButton = ViewBindings.findChildViewById(rootView, id);
            if (sendButton == null) {
                break missingId;
            }

            id = R.id.start_date_tv;
            TextView startDateTv = ViewBindings.findChildViewById(rootView, id);
            if (startDateTv == null) {
                break missingId;
            }

            id = R.id.toolbar;
            // Last lookup: getting past this check means all 42 views were found.
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast to LinearLayout is the only check on the root's type and runs after all
            // lookups, so a root of another class fails with ClassCastException, not with the
            // missing-view message.
            return new FragmentSendInvoiceBinding((LinearLayout) rootView, addTipsContainer,
                    allowTipDivider, allowTipTv, amountDueLabel, amountDueTV, chevron, chevronRepeat,
                    createRecurringSeriesTv, customInvoiceNumberAlertTv, customerEmailDivider,
                    customerLastNameDivider, customerLookUp, customerMobileNumberDivider,
                    customerNameDivider, customerTitleTv, dueDateSpinner, dueDateTitleTv,
                    emailAddressEditText, enableCustomerAddTip, enableRecurringSeries, endDateTv,
                    firstNameEditText, invoiceEditText, invoiceNameDivider, invoiceNameEditText,
                    invoiceNumberDivider, lastNameEditText, optionsTitleTv, phoneNumberEditText,
                    purchaseDetailsTv, recurringEndDateDivider, recurringEndDateTV, recurringRepeatTV,
                    recurringSeriesOptions, recurringStartDateDivider, recurringStartDateTV,
                    repeatSeriesDivider, repeatSeriesTv, selectedDateView, sendButton, startDateTv,
                    toolbar);
        }
        // Reached only through a break, with id holding the failed lookup's ID; getResourceName
        // turns it into a name of the form package:id/entry, so a missing chevron gives a name
        // ending in id/chevron, and it throws Resources.NotFoundException if the ID has no name.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix followed by that resource name, for example the prefix
        // then package:id/chevron.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
