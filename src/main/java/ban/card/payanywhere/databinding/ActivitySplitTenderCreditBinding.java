/*
 * Binds the split-tender credit screen's layout to twenty typed fields plus the root. inflate
 * builds the layout resource and passes its root to bind, which checks twenty ids in the
 * constructor's parameter order. It stops at the first id not found and throws with that id's
 * resource name. The reader instruction and banner includes are wrapped in their own bindings,
 * while readerInstructionViewContainer is kept separately as a plain ConstraintLayout. A
 * successful bind yields an immutable holder whose root is returned by getRoot().
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.ReaderInstructionViewBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

/**
 * Fields are public and final. Each is set once by the constructor and is non-null, because bind
 * returns an instance only after every lookup succeeds.
 */
public final class ActivitySplitTenderCreditBinding implements ViewBinding {
    /**
     * Root of the inflated layout, returned by getRoot(). No lookup fetches it; rootView is cast
     * instead.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * buttonCharge is the first id checked, so a layout missing it and several other views reports
     * buttonCharge.
     */
    @NonNull
    public final Button buttonCharge;

    /**
     * Typed as TextView, so the binding expects that id to be a TextView or subclass. A different
     * view type under the same id fails with ClassCastException in bind.
     */
    @NonNull
    public final TextView contactlessButton;

    /**
     * An ImageView; the binding stores the view only and leaves whatever drawable it shows to the
     * layout or calling code.
     */
    @NonNull
    public final ImageView creditCardDrawable;

    @NonNull
    public final TextView creditPayView;

    /**
     * The five text inputs are plain EditText fields. The binding itself sets no listeners,
     * filters or input types on them, and exposes them only as EditText, so callers see only
     * EditText methods.
     */
    @NonNull
    public final EditText editTextBillingStreet;

    @NonNull
    public final EditText editTextCVV;

    @NonNull
    public final EditText editTextCardNumber;

    @NonNull
    public final EditText editTextExpirationDate;

    @NonNull
    public final EditText editTextZipCode;

    /**
     * A ConstraintLayout distinct from the root, resolved by its own id like the other children.
     */
    @NonNull
    public final ConstraintLayout keyedContainer;

    /**
     * keyedTransactionDisabledNote, the options label and optionalFieldsNote are plain TextViews
     * whose content the binding never sets.
     */
    @NonNull
    public final TextView keyedTransactionDisabledNote;

    /**
     * A ConstraintLayout Group, a helper that applies its visibility to the views it references;
     * it is looked up by id like an ordinary view.
     */
    @NonNull
    public final Group morePaymentLayout;

    @NonNull
    public final TextView morePaymentOptionsContainerLabel;

    @NonNull
    public final TextView optionalFieldsNote;

    /**
     * Plain View references with no narrower type, so only View methods are available on them
     * without a cast.
     */
    @NonNull
    public final View otherPaymentOptionsDivider1;

    @NonNull
    public final View otherPaymentOptionsDivider2;

    /**
     * A nested binding for the included reader instruction layout, built from the view found under
     * that id rather than from rootView.
     */
    @NonNull
    public final ReaderInstructionViewBinding readerInstructionView;

    /**
     * Looked up separately from readerInstructionView; both must be present for bind to succeed.
     */
    @NonNull
    public final ConstraintLayout readerInstructionViewContainer;

    /**
     * Nested binding for the included banner layout; its views are reached through it.
     */
    @NonNull
    public final TestDriveBannerLayoutBinding testDriveBanner;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Private, taking the root plus the twenty bound members in the order bind finds them; only
     * bind calls it.
     */
    private ActivitySplitTenderCreditBinding(@NonNull ConstraintLayout root,
            @NonNull Button buttonCharge, @NonNull TextView contactlessButton,
            @NonNull ImageView creditCardDrawable, @NonNull TextView creditPayView,
            @NonNull EditText editTextBillingStreet, @NonNull EditText editTextCVV,
            @NonNull EditText editTextCardNumber, @NonNull EditText editTextExpirationDate,
            @NonNull EditText editTextZipCode, @NonNull ConstraintLayout keyedContainer,
            @NonNull TextView keyedTransactionDisabledNote, @NonNull Group morePaymentLayout,
            @NonNull TextView morePaymentOptionsContainerLabel, @NonNull TextView optionalFieldsNote,
            @NonNull View otherPaymentOptionsDivider1, @NonNull View otherPaymentOptionsDivider2,
            @NonNull ReaderInstructionViewBinding readerInstructionView,
            @NonNull ConstraintLayout readerInstructionViewContainer,
            @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
        this.rootLayout = root;
        this.buttonCharge = buttonCharge;
        this.contactlessButton = contactlessButton;
        this.creditCardDrawable = creditCardDrawable;
        this.creditPayView = creditPayView;
        this.editTextBillingStreet = editTextBillingStreet;
        this.editTextCVV = editTextCVV;
        this.editTextCardNumber = editTextCardNumber;
        this.editTextExpirationDate = editTextExpirationDate;
        this.editTextZipCode = editTextZipCode;
        this.keyedContainer = keyedContainer;
        this.keyedTransactionDisabledNote = keyedTransactionDisabledNote;
        this.morePaymentLayout = morePaymentLayout;
        this.morePaymentOptionsContainerLabel = morePaymentOptionsContainerLabel;
        this.optionalFieldsNote = optionalFieldsNote;
        this.otherPaymentOptionsDivider1 = otherPaymentOptionsDivider1;
        this.otherPaymentOptionsDivider2 = otherPaymentOptionsDivider2;
        this.readerInstructionView = readerInstructionView;
        this.readerInstructionViewContainer = readerInstructionViewContainer;
        this.testDriveBanner = testDriveBanner;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ActivitySplitTenderCreditBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup and left untouched after a success, so on failure
        // it still holds the id that was missing. For example, with the CVV field absent, id is
        // R.id.editTextCVV and none of the fourteen later lookups run.
        int id = R.id.buttonCharge;
        Button buttonCharge = (Button) ViewBindings.findChildViewById(rootView, id);
        if (buttonCharge != null) {
            id = R.id.contactlessButton;
            TextView contactlessButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (contactlessButton != null) {
                id = R.id.creditCardDrawable;
                ImageView creditCardDrawable = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (creditCardDrawable != null) {
                    id = R.id.creditPayView;
                    TextView creditPayView = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (creditPayView != null) {
                        id = R.id.editTextBillingStreet;
                        EditText editTextBillingStreet = (EditText) ViewBindings.findChildViewById(rootView, id);
                        if (editTextBillingStreet != null) {
                            id = R.id.editTextCVV;
                            EditText editTextCVV = (EditText) ViewBindings.findChildViewById(rootView, id);
                            if (editTextCVV != null) {
                                id = R.id.editTextCardNumber;
                                EditText editTextCardNumber = (EditText) ViewBindings.findChildViewById(rootView, id);
                                if (editTextCardNumber != null) {
                                    id = R.id.editTextExpirationDate;
                                    EditText editTextExpirationDate = (EditText) ViewBindings.findChildViewById(
                                            rootView, id);
                                    if (editTextExpirationDate != null) {
                                        id = R.id.editTextZipCode;
                                        EditText editTextZipCode = (EditText) ViewBindings.findChildViewById(
                                                rootView, id);
                                        if (editTextZipCode != null) {
                                            id = R.id.keyedContainer;
                                            ConstraintLayout keyedContainer =
                                                    (ConstraintLayout) ViewBindings
                                                            .findChildViewById(rootView, id);
                                            // Every successful check opens one more nested block.
                                            // A failure at any depth skips all remaining blocks
                                            // and lands on the single throw after them.
                                            if (keyedContainer != null) {
                                                id = R.id.keyedTransactionDisabledNote;
                                                TextView keyedTransactionDisabledNote = (TextView) ViewBindings
                                                        .findChildViewById(rootView, id);
                                                if (keyedTransactionDisabledNote != null) {
                                                    id = R.id.morePaymentLayout;
                                                    // The Group cast requires the id to map to a Group.
                                                    // If it maps to another view type, the cast throws
                                                    // ClassCastException instead of the missing-view
                                                    // exception.
                                                    Group morePaymentLayout = (Group) ViewBindings
                                                            .findChildViewById(rootView, id);
                                                    if (morePaymentLayout != null) {
                                                        id = R.id.morePaymentOptionsContainerLabel;
                                                        TextView morePaymentOptionsContainerLabel = (TextView) ViewBindings
                                                                .findChildViewById(rootView, id);
                                                        if (morePaymentOptionsContainerLabel != null) {
                                                            id = R.id.optionalFieldsNote;
                                                            TextView optionalFieldsNote = (TextView)
                                                                    ViewBindings
                                                                            .findChildViewById(rootView,
                                                                                    id);
                                                            // optionalFieldsNote is the fourteenth lookup. The
                                                            // six after it cover the two dividers, the two
                                                            // reader instruction pieces, the banner and the
                                                            // toolbar.
                                                            if (optionalFieldsNote != null) {
                                                                // The divider ids use snake_case resource names,
                                                                // unlike the camelCase ids above. A failure message
                                                                // shows this resource name, not the field name, so
                                                                // renaming either side means updating bind as well.
                                                                id = R.id
                                                                        .other_payment_options_divider_1;
                                                                View otherPaymentOptionsDivider1 =
                                                                        ViewBindings
                                                                                .findChildViewById(
                                                                                        rootView, id);
                                                                if (otherPaymentOptionsDivider1 != null) {
                                                                    id = R.id
                                                                            .other_payment_options_divider_2;
                                                                    View otherPaymentOptionsDivider2 =
                                                                            ViewBindings
                                                                                    .findChildViewById(
                                                                                            rootView,
                                                                                            id);
                                                                    if (otherPaymentOptionsDivider2 != null) {
                                                                        id = R.id
                                                                                .readerInstructionView;
                                                                        View readerInstructionViewRoot =
                                                                                ViewBindings
                                                                                        .findChildViewById(
                                                                                                rootView,
                                                                                                id);
                                                                        if (readerInstructionViewRoot != null) {
                                                                            // The included layout is bound right after its view
                                                                            // is found. readerInstructionViewRoot, not rootView,
                                                                            // is what the nested binding receives, and only the
                                                                            // resulting binding is stored.
                                                                            ReaderInstructionViewBinding readerInstructionView =
                                                                                    ReaderInstructionViewBinding
                                                                                            .bind(
                                                                                                    readerInstructionViewRoot);
                                                                            id = R.id
                                                                                    .readerInstructionViewContainer;
                                                                            // The container is found by its own id, independent
                                                                            // of the nested binding above, so removing either id
                                                                            // from the layout makes bind throw.
                                                                            ConstraintLayout readerInstructionViewContainer =
                                                                                    (ConstraintLayout) ViewBindings
                                                                                            .findChildViewById(
                                                                                                    rootView,
                                                                                                    id);
                                                                            if (readerInstructionViewContainer !=
                                                                                    null) {
                                                                                id = R.id
                                                                                        .test_drive_banner;
                                                                                View testDriveBannerView =
                                                                                        ViewBindings
                                                                                                .findChildViewById(
                                                                                                        rootView,
                                                                                                        id);
                                                                                if (testDriveBannerView != null) {
                                                                                    // Bound as soon as its view is found, before the
                                                                                    // toolbar lookup. The banner binding therefore
                                                                                    // exists even on a run that later fails on the
                                                                                    // toolbar, though it is then discarded.
                                                                                    TestDriveBannerLayoutBinding testDriveBanner =
                                                                                            TestDriveBannerLayoutBinding
                                                                                                    .bind(
                                                                                                            testDriveBannerView);
                                                                                    id = R.id
                                                                                            .toolbar;
                                                                                    MaterialToolbar toolbar =
                                                                                            (MaterialToolbar) ViewBindings
                                                                                                    .findChildViewById(
                                                                                                            rootView,
                                                                                                            id);
                                                                                    // The toolbar is the last lookup, so its id is the
                                                                                    // one reported when only the toolbar is missing.
                                                                                    if (toolbar !=
                                                                                            null) {
                                                                                        // Reached only when all twenty lookups returned
                                                                                        // non-null. rootView is cast here, so a root that is
                                                                                        // not a ConstraintLayout fails with
                                                                                        // ClassCastException only after every lookup has
                                                                                        // succeeded.
                                                                                        return new ActivitySplitTenderCreditBinding(
                                                                                                (ConstraintLayout) rootView,
                                                                                                buttonCharge,
                                                                                                contactlessButton,
                                                                                                creditCardDrawable,
                                                                                                creditPayView,
                                                                                                editTextBillingStreet,
                                                                                                editTextCVV,
                                                                                                editTextCardNumber,
                                                                                                editTextExpirationDate,
                                                                                                editTextZipCode,
                                                                                                keyedContainer,
                                                                                                keyedTransactionDisabledNote,
                                                                                                morePaymentLayout,
                                                                                                morePaymentOptionsContainerLabel,
                                                                                                optionalFieldsNote,
                                                                                                otherPaymentOptionsDivider1,
                                                                                                otherPaymentOptionsDivider2,
                                                                                                readerInstructionView,
                                                                                                readerInstructionViewContainer,
                                                                                                testDriveBanner,
                                                                                                toolbar);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only the first missing id is reported. getResourceName expands it to a full resource
        // name, so a missing toolbar gives a message ending in id/toolbar, and the exception type
        // is NullPointerException rather than a checked exception.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(
                        id)));
    }

    /**
     * No parent is given, so the root receives no container-specific layout params and is left
     * detached for the caller to add.
     */
    @NonNull
    public static ActivitySplitTenderCreditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplitTenderCreditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching, because inflate would otherwise return parent
        // and bind would search the wrong root. Passing parent still shapes the root's layout
        // params.
        View inflate = inflater.inflate(R.layout.activity_split_tender_credit, parent, false);
        // A true attachToParent requires a non-null parent; otherwise addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(inflate);
        }
        // bind runs after the view has been added, so a missing view throws while the layout stays
        // attached to parent.
        return bind(inflate);
    }

    /**
     * Covariant override of ViewBinding.getRoot(), returning the stored ConstraintLayout so
     * callers need no cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }
}
