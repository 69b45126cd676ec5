/*
 * Connects the split-tender screen's layout to typed view references. inflate builds the layout
 * from its resource and hands the resulting root to bind. bind looks up each required child by id,
 * one nested check after another, in the same order as the constructor parameters. It returns an
 * instance only when every lookup succeeds; otherwise a shared id variable still holds the id
 * being sought, and the thrown error names that first missing view. The included banner layout is
 * wrapped in its own binding rather than stored as a view, and instances never change after
 * construction.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.paengine.view.PreventCursorPositionEditText;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

/**
 * Every public field is final and, once an instance exists, refers to a view found under the same
 * root, so callers need no null checks on them.
 */
public final class ActivitySplitTenderBinding implements ViewBinding {
    /**
     * Root of the inflated layout; it is kept private and exposed only through getRoot().
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout amountDueContainer;

    @NonNull
    public final Button cashPaymentButton;

    @NonNull
    public final Button creditPaymentButton;

    @NonNull
    public final Button giftCardPaymentButton;

    /**
     * Holds the same instance as rootLayout rather than a child view, so getRoot() ==
     * parentToBereplaced is true and any change made through this field changes the root itself.
     */
    @NonNull
    public final ConstraintLayout parentToBereplaced;

    @NonNull
    public final LinearLayout paymentContainer;

    @NonNull
    public final TextView paymentCountTextView;

    @NonNull
    public final PreventCursorPositionEditText paymentFieldEditText;

    @NonNull
    public final LinearLayout paymentTypeButtonsLayout;

    @NonNull
    public final RecyclerView previousPaymentsListView;

    @NonNull
    public final Button splitTenderContinueButton;

    /**
     * A nested binding for the included banner layout, not a view; its own children are reached
     * through its fields.
     */
    @NonNull
    public final TestDriveBannerLayoutBinding testDriveBanner;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final TextView totalAmountDueTextView;

    /**
     * Private so that bind is the only way to build an instance, which is what guarantees every
     * argument is non-null.
     */
    private ActivitySplitTenderBinding(@NonNull ConstraintLayout root,
            @NonNull ConstraintLayout amountDueContainer, @NonNull Button cashPaymentButton,
            @NonNull Button creditPaymentButton, @NonNull Button giftCardPaymentButton,
            @NonNull ConstraintLayout parentToBereplaced, @NonNull LinearLayout paymentContainer,
            @NonNull TextView paymentCountTextView,
            @NonNull PreventCursorPositionEditText paymentFieldEditText,
            @NonNull LinearLayout paymentTypeButtonsLayout,
            @NonNull RecyclerView previousPaymentsListView,
            @NonNull Button splitTenderContinueButton,
            @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar,
            @NonNull TextView totalAmountDueTextView) {
        this.rootLayout = root;
        this.amountDueContainer = amountDueContainer;
        this.cashPaymentButton = cashPaymentButton;
        this.creditPaymentButton = creditPaymentButton;
        this.giftCardPaymentButton = giftCardPaymentButton;
        this.parentToBereplaced = parentToBereplaced;
        this.paymentContainer = paymentContainer;
        this.paymentCountTextView = paymentCountTextView;
        this.paymentFieldEditText = paymentFieldEditText;
        this.paymentTypeButtonsLayout = paymentTypeButtonsLayout;
        this.previousPaymentsListView = previousPaymentsListView;
        this.splitTenderContinueButton = splitTenderContinueButton;
        this.testDriveBanner = testDriveBanner;
        this.toolbar = toolbar;
        this.totalAmountDueTextView = totalAmountDueTextView;
    }

    @NonNull
    public static ActivitySplitTenderBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup and never after a success, so when a check fails,
        // control falls through to the throw with id still naming that view. For example, if the
        // credit button is absent, id is R.id.creditPaymentButton and none of the later lookups
        // run.
        int id = R.id.amountDueContainer;
        ConstraintLayout amountDueContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (amountDueContainer != null) {
            id = R.id.cashPaymentButton;
            Button cashPaymentButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (cashPaymentButton != null) {
                id = R.id.creditPaymentButton;
                Button creditPaymentButton = (Button) ViewBindings.findChildViewById(rootView, id);
                if (creditPaymentButton != null) {
                    id = R.id.giftCardPaymentButton;
                    Button giftCardPaymentButton = (Button) ViewBindings.findChildViewById(rootView, id);
                    if (giftCardPaymentButton != null) {
                        // The root layout is also exposed as parentToBereplaced.
                        ConstraintLayout root = (ConstraintLayout) rootView;
                        id = R.id.paymentContainer;
                        LinearLayout paymentContainer = (LinearLayout) ViewBindings.findChildViewById(
                                rootView, id);
                        if (paymentContainer != null) {
                            id = R.id.paymentCountTextView;
                            TextView paymentCountTextView = (TextView) ViewBindings.findChildViewById(
                                    rootView, id);
                            if (paymentCountTextView != null) {
                                id = R.id.paymentFieldEditText;
                                PreventCursorPositionEditText paymentFieldEditText =
                                        (PreventCursorPositionEditText) ViewBindings
                                                .findChildViewById(rootView, id);
                                if (paymentFieldEditText != null) {
                                    id = R.id.paymentTypeButtonsLayout;
                                    LinearLayout paymentTypeButtonsLayout = (LinearLayout) ViewBindings
                                            .findChildViewById(rootView, id);
                                    if (paymentTypeButtonsLayout != null) {
                                        id = R.id.previousPaymentsListView;
                                        RecyclerView previousPaymentsListView =
                                                (RecyclerView) ViewBindings.findChildViewById(
                                                        rootView, id);
                                        if (previousPaymentsListView != null) {
                                            id = R.id.splitTenderContinueButton;
                                            Button splitTenderContinueButton = (Button) ViewBindings.findChildViewById(
                                                    rootView, id);
                                            if (splitTenderContinueButton != null) {
                                                id = R.id.test_drive_banner;
                                                View testDriveBannerView =
                                                        ViewBindings.findChildViewById(rootView, id);
                                                if (testDriveBannerView != null) {
                                                    // The banner's own view, not rootView, is handed to
                                                    // TestDriveBannerLayoutBinding.bind, and the
                                                    // resulting binding rather than the view is what
                                                    // gets stored.
                                                    TestDriveBannerLayoutBinding testDriveBanner =
                                                            TestDriveBannerLayoutBinding.bind(
                                                                    testDriveBannerView);
                                                    id = R.id.toolbar;
                                                    MaterialToolbar toolbar =
                                                            (MaterialToolbar) ViewBindings
                                                                    .findChildViewById(rootView, id);
                                                    if (toolbar != null) {
                                                        id = R.id.totalAmountDueTextView;
                                                        TextView totalAmountDueTextView =
                                                                (TextView) ViewBindings
                                                                        .findChildViewById(rootView, id);
                                                        if (totalAmountDueTextView != null) {
                                                            // Reached only when all thirteen id lookups returned
                                                            // non-null, so the constructor's non-null contract
                                                            // holds.
                                                            return new ActivitySplitTenderBinding(
                                                                    root,
                                                                    amountDueContainer, cashPaymentButton,
                                                                    creditPaymentButton, giftCardPaymentButton,
                                                                    root,
                                                                    paymentContainer, paymentCountTextView,
                                                                    paymentFieldEditText,
                                                                    paymentTypeButtonsLayout, previousPaymentsListView,
                                                                    splitTenderContinueButton, testDriveBanner,
                                                                    toolbar, totalAmountDueTextView);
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
        // Only the first missing view is reported. getResourceName turns the stored id into its
        // full resource name, so a missing toolbar yields a message ending in id/toolbar.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(
                        id)));
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and the caller
     * must add it to a hierarchy itself.
     */
    @NonNull
    public static ActivitySplitTenderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplitTenderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here because LayoutInflater.inflate would otherwise return
        // the parent instead of the inflated root. Passing parent still lets the inflater build
        // layout params suited to it.
        View inflate = inflater.inflate(R.layout.activity_split_tender, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(inflate);
        }
        // Binding runs after any attach, so if a required view is missing, the exception is thrown
        // with the view already added to parent.
        return bind(inflate);
    }

    /**
     * Narrows ViewBinding.getRoot() to ConstraintLayout, returning the same object that
     * parentToBereplaced holds.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }
}
