/*
 * Binds the views of the invoice numbering layout to typed final fields so callers reach each
 * widget without doing their own lookups. A caller gets an instance from one of the two inflate
 * methods, which inflate the layout and hand its root to bind, or calls bind directly on a view
 * tree that already exists. bind looks up every required child by resource id in a fixed order and
 * builds the binding only when all of them are found, so no instance ever holds a missing view. If
 * any lookup fails, bind throws instead of returning and names the first id that was not found.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

/**
 * Each public field holds one widget from the same inflated tree. The fields are final and set
 * once in the constructor, so a binding stays tied to the tree it was built from and has to be
 * rebuilt for a new tree.
 */
public final class InvoiceNumberingFragmentBinding implements ViewBinding {
    /**
     * Root of the bound tree, returned by getRoot; it is the same object as the public
     * invoiceNumbering field.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final SwitchCompat applyAllAccountsSwitch;

    @NonNull
    public final TextView applyToAllAccounts;

    @NonNull
    public final TextView applyToAllAccountsDesc;

    @NonNull
    public final View autoGenDivider;

    @NonNull
    public final TextView autoGenTv;

    @NonNull
    public final TextView customInvoiceNumberRequiredDetails;

    @NonNull
    public final TextView defineAutoDescTextView;

    /**
     * Not a looked-up child: bind fills it by casting the root view itself, so it refers to the
     * same object as rootView.
     */
    @NonNull
    public final ConstraintLayout invoiceNumbering;

    @NonNull
    public final ConstraintLayout optionAutoInvoiceNumberSettings;

    /**
     * ConstraintLayout Group helpers hold no content of their own; they reference other views in
     * the layout so that setting the group's visibility applies to all of them at once.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Group optionAutoInvoiceNumberSettings2Group;

    @NonNull
    public final androidx.constraintlayout.widget.Group optionResetPerBatchGroup;

    @NonNull
    public final RadioButton radioAutoGen;

    @NonNull
    public final RadioButton radioCustomInvoiceNumberRequired;

    @NonNull
    public final RadioButton radioDefine;

    @NonNull
    public final RadioButton radioRequire;

    @NonNull
    public final androidx.constraintlayout.widget.Group requireCustomInvoiceGroup;

    @NonNull
    public final TextView requireManualDescAutotextView;

    @NonNull
    public final androidx.constraintlayout.widget.Group requireManualInvoiceContainer;

    @NonNull
    public final TextView resetPerBatch;

    @NonNull
    public final TextView resetPerBatchDesc;

    @NonNull
    public final SwitchCompat resetPerBatchSwitch;

    @NonNull
    public final TextView resetStartingNumberLabel;

    @NonNull
    public final TextView startInvoiceNumberValue;

    @NonNull
    public final TextView startingInvoiceNumberTextView;

    /**
     * Holds a nested binding for an included layout rather than a plain view, so the banner's own
     * children are reached through that object's fields.
     */
    @NonNull
    public final TestDriveBannerLayoutBinding testDriveBanner;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final View viewSeparator5;

    @NonNull
    public final View viewSeparator6;

    @NonNull
    public final View viewSeparator7;

    @NonNull
    public final View viewSeparator8;

    @NonNull
    public final View viewSeparatorRequireCustomInvoiceNumber;

    /**
     * Private, so bind is the only way to build an instance, and bind checks every view for null
     * first; the constructor only stores references and does no checking of its own.
     */
    private InvoiceNumberingFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull SwitchCompat applyAllAccountsSwitch, @NonNull TextView applyToAllAccounts,
            @NonNull TextView applyToAllAccountsDesc, @NonNull View autoGenDivider,
            @NonNull TextView autoGenTv, @NonNull TextView customInvoiceNumberRequiredDetails,
            @NonNull TextView defineAutoDescTextView, @NonNull ConstraintLayout invoiceNumbering,
            @NonNull ConstraintLayout optionAutoInvoiceNumberSettings,
            @NonNull androidx.constraintlayout.widget.Group optionAutoInvoiceNumberSettings2Group,
            @NonNull androidx.constraintlayout.widget.Group optionResetPerBatchGroup,
            @NonNull RadioButton radioAutoGen, @NonNull RadioButton radioCustomInvoiceNumberRequired,
            @NonNull RadioButton radioDefine, @NonNull RadioButton radioRequire,
            @NonNull androidx.constraintlayout.widget.Group requireCustomInvoiceGroup,
            @NonNull TextView requireManualDescAutotextView,
            @NonNull androidx.constraintlayout.widget.Group requireManualInvoiceContainer,
            @NonNull TextView resetPerBatch, @NonNull TextView resetPerBatchDesc,
            @NonNull SwitchCompat resetPerBatchSwitch, @NonNull TextView resetStartingNumberLabel,
            @NonNull TextView startInvoiceNumberValue,
            @NonNull TextView startingInvoiceNumberTextView,
            @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar,
            @NonNull View viewSeparator5, @NonNull View viewSeparator6,
            @NonNull View viewSeparator7, @NonNull View viewSeparator8,
            @NonNull View viewSeparatorRequireCustomInvoiceNumber) {
        this.rootView = rootView;
        this.applyAllAccountsSwitch = applyAllAccountsSwitch;
        this.applyToAllAccounts = applyToAllAccounts;
        this.applyToAllAccountsDesc = applyToAllAccountsDesc;
        this.autoGenDivider = autoGenDivider;
        this.autoGenTv = autoGenTv;
        this.customInvoiceNumberRequiredDetails = customInvoiceNumberRequiredDetails;
        this.defineAutoDescTextView = defineAutoDescTextView;
        this.invoiceNumbering = invoiceNumbering;
        this.optionAutoInvoiceNumberSettings = optionAutoInvoiceNumberSettings;
        this.optionAutoInvoiceNumberSettings2Group = optionAutoInvoiceNumberSettings2Group;
        this.optionResetPerBatchGroup = optionResetPerBatchGroup;
        this.radioAutoGen = radioAutoGen;
        this.radioCustomInvoiceNumberRequired = radioCustomInvoiceNumberRequired;
        this.radioDefine = radioDefine;
        this.radioRequire = radioRequire;
        this.requireCustomInvoiceGroup = requireCustomInvoiceGroup;
        this.requireManualDescAutotextView = requireManualDescAutotextView;
        this.requireManualInvoiceContainer = requireManualInvoiceContainer;
        this.resetPerBatch = resetPerBatch;
        this.resetPerBatchDesc = resetPerBatchDesc;
        this.resetPerBatchSwitch = resetPerBatchSwitch;
        this.resetStartingNumberLabel = resetStartingNumberLabel;
        this.startInvoiceNumberValue = startInvoiceNumberValue;
        this.startingInvoiceNumberTextView = startingInvoiceNumberTextView;
        this.testDriveBanner = testDriveBanner;
        this.toolbar = toolbar;
        this.viewSeparator5 = viewSeparator5;
        this.viewSeparator6 = viewSeparator6;
        this.viewSeparator7 = viewSeparator7;
        this.viewSeparator8 = viewSeparator8;
        this.viewSeparatorRequireCustomInvoiceNumber = viewSeparatorRequireCustomInvoiceNumber;
    }

    /**
     * Returns the top-level ConstraintLayout; every view held in the fields sits somewhere below
     * it in the tree.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the layout_ attributes on the root get no layout params from a
     * container and the root is not attached anywhere; the caller must add getRoot to a view tree
     * itself.
     */
    @NonNull
    public static InvoiceNumberingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InvoiceNumberingFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false. The parent still supplies layout params for the
        // root, and attaching happens as a separate step below, so inflate returns the layout's
        // own root rather than the parent and bind receives the right view.
        View root = inflater.inflate(R.layout.invoice_numbering_fragment, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // The binding wraps the same root that was just added to parent, if it was added.
        return bind(root);
    }

    /**
     * rootView must be the layout's ConstraintLayout root, because the cast in the constructor
     * call fails on any other view type. Children are found with ViewBindings.findChildViewById,
     * which searches the views below rootView but never rootView itself.
     */
    @NonNull
    public static InvoiceNumberingFragmentBinding bind(@NonNull View rootView) {
        // Set just before each lookup so that, when a lookup fails and control leaves the block,
        // it still holds the id that was not found.
        int id;
        // A labeled block acts as the single exit for failures: every null lookup breaks out of
        // it, skips the constructor call and falls through to the exception below.
        missingId: {
            // Lookups run in this order, so when several views are missing only the first one in
            // this sequence is reported. For example, if both toolbar and viewSeparator5 are
            // absent, the break at the toolbar check runs first and the message names the toolbar
            // id.
            id = R.id.applyAllAccountsSwitch;
            SwitchCompat applyAllAccountsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (applyAllAccountsSwitch == null) {
                break missingId;
            }

            id = R.id.applyToAllAccounts;
            TextView applyToAllAccounts = ViewBindings.findChildViewById(rootView, id);
            if (applyToAllAccounts == null) {
                break missingId;
            }

            id = R.id.applyToAllAccountsDesc;
            TextView applyToAllAccountsDesc = ViewBindings.findChildViewById(rootView, id);
            if (applyToAllAccountsDesc == null) {
                break missingId;
            }

            id = R.id.auto_gen_divider;
            View autoGenDivider = ViewBindings.findChildViewById(rootView, id);
            if (autoGenDivider == null) {
                break missingId;
            }

            id = R.id.auto_gen_tv;
            TextView autoGenTv = ViewBindings.findChildViewById(rootView, id);
            if (autoGenTv == null) {
                break missingId;
            }

            id = R.id.customInvoiceNumberRequiredDetails;
            TextView customInvoiceNumberRequiredDetails = ViewBindings.findChildViewById(rootView, id);
            if (customInvoiceNumberRequiredDetails == null) {
                break missingId;
            }

            id = R.id.defineAutoDescTextView;
            TextView defineAutoDescTextView = ViewBindings.findChildViewById(rootView, id);
            if (defineAutoDescTextView == null) {
                break missingId;
            }

            // The root is used as it is because findChildViewById never matches the root view, so
            // this field needs no lookup and no null check.
            ConstraintLayout invoiceNumbering = (ConstraintLayout) rootView;

            id = R.id.optionAutoInvoiceNumberSettings;
            ConstraintLayout optionAutoInvoiceNumberSettings = ViewBindings.findChildViewById(rootView, id);
            if (optionAutoInvoiceNumberSettings == null) {
                break missingId;
            }

            id = R.id.optionAutoInvoiceNumberSettings2Group;
            androidx.constraintlayout.widget.Group optionAutoInvoiceNumberSettings2Group = ViewBindings.findChildViewById(rootView, id);
            if (optionAutoInvoiceNumberSettings2Group == null) {
                break missingId;
            }

            id = R.id.optionResetPerBatchGroup;
            androidx.constraintlayout.widget.Group optionResetPerBatchGroup = ViewBindings.findChildViewById(rootView, id);
            if (optionResetPerBatchGroup == null) {
                break missingId;
            }

            id = R.id.radioAutoGen;
            RadioButton radioAutoGen = ViewBindings.findChildViewById(rootView, id);
            if (radioAutoGen == null) {
                break missingId;
            }

            id = R.id.radioCustomInvoiceNumberRequired;
            RadioButton radioCustomInvoiceNumberRequired = ViewBindings.findChildViewById(rootView, id);
            if (radioCustomInvoiceNumberRequired == null) {
                break missingId;
            }

            id = R.id.radioDefine;
            RadioButton radioDefine = ViewBindings.findChildViewById(rootView, id);
            if (radioDefine == null) {
                break missingId;
            }

            id = R.id.radioRequire;
            RadioButton radioRequire = ViewBindings.findChildViewById(rootView, id);
            if (radioRequire == null) {
                break missingId;
            }

            id = R.id.requireCustomInvoiceGroup;
            androidx.constraintlayout.widget.Group requireCustomInvoiceGroup = ViewBindings.findChildViewById(rootView, id);
            if (requireCustomInvoiceGroup == null) {
                break missingId;
            }

            id = R.id.requireManualDescAutotextView;
            TextView requireManualDescAutotextView = ViewBindings.findChildViewById(rootView, id);
            if (requireManualDescAutotextView == null) {
                break missingId;
            }

            id = R.id.require_manual_invoice_container;
            androidx.constraintlayout.widget.Group requireManualInvoiceContainer = ViewBindings.findChildViewById(rootView, id);
            if (requireManualInvoiceContainer == null) {
                break missingId;
            }

            id = R.id.resetPerBatch;
            TextView resetPerBatch = ViewBindings.findChildViewById(rootView, id);
            if (resetPerBatch == null) {
                break missingId;
            }

            id = R.id.resetPerBatchDesc;
            TextView resetPerBatchDesc = ViewBindings.findChildViewById(rootView, id);
            if (resetPerBatchDesc == null) {
                break missingId;
            }

            id = R.id.resetPerBatchSwitch;
            SwitchCompat resetPerBatchSwitch = ViewBindings.findChildViewById(rootView, id);
            if (resetPerBatchSwitch == null) {
                break missingId;
            }

            id = R.id.resetStartingNumberLabel;
            TextView resetStartingNumberLabel = ViewBindings.findChildViewById(rootView, id);
            if (resetStartingNumberLabel == null) {
                break missingId;
            }

            id = R.id.startInvoiceNumberValue;
            TextView startInvoiceNumberValue = ViewBindings.findChildViewById(rootView, id);
            if (startInvoiceNumberValue == null) {
                break missingId;
            }

            id = R.id.startingInvoiceNumberTextView;
            TextView startingInvoiceNumberTextView = ViewBindings.findChildViewById(rootView, id);
            if (startingInvoiceNumberTextView == null) {
                break missingId;
            }

            // The banner is first found as a plain View and checked for null like the other views;
            // only after that check is it wrapped.
            id = R.id.test_drive_banner;
            View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
            if (testDriveBanner == null) {
                break missingId;
            }
            // Wraps the found view in the included layout's own binding class; the field stores
            // that binding, not the raw view.
            TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.viewSeparator5;
            View viewSeparator5 = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparator5 == null) {
                break missingId;
            }

            id = R.id.viewSeparator6;
            View viewSeparator6 = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparator6 == null) {
                break missingId;
            }

            id = R.id.viewSeparator7;
            View viewSeparator7 = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparator7 == null) {
                break missingId;
            }

            id = R.id.viewSeparator8;
            View viewSeparator8 = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparator8 == null) {
                break missingId;
            }

            id = R.id.viewSeparatorRequireCustomInvoiceNumber;
            View viewSeparatorRequireCustomInvoiceNumber = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparatorRequireCustomInvoiceNumber == null) {
                break missingId;
            }

            // Reached only when every lookup above returned non-null. rootView is passed twice:
            // once as the private root and once, through invoiceNumbering, as a public field.
            return new InvoiceNumberingFragmentBinding((ConstraintLayout) rootView,
                    applyAllAccountsSwitch, applyToAllAccounts, applyToAllAccountsDesc,
                    autoGenDivider, autoGenTv, customInvoiceNumberRequiredDetails,
                    defineAutoDescTextView, invoiceNumbering, optionAutoInvoiceNumberSettings,
                    optionAutoInvoiceNumberSettings2Group, optionResetPerBatchGroup, radioAutoGen,
                    radioCustomInvoiceNumberRequired, radioDefine, radioRequire,
                    requireCustomInvoiceGroup, requireManualDescAutotextView,
                    requireManualInvoiceContainer, resetPerBatch, resetPerBatchDesc,
                    resetPerBatchSwitch, resetStartingNumberLabel, startInvoiceNumberValue,
                    startingInvoiceNumberTextView, binding_testDriveBanner, toolbar, viewSeparator5,
                    viewSeparator6, viewSeparator7, viewSeparator8, viewSeparatorRequireCustomInvoiceNumber);
        }
        // Converts the numeric id left by the failed lookup into its full resource name, in the
        // package:type/entry form, so the message shows which view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws rather than returning null, so callers never receive a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
