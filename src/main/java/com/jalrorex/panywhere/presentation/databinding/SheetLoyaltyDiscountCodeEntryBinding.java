/*
 * Inflates or wraps the loyalty discount code entry sheet and resolves its views into final
 * fields, including a nested binding for an included widget layout. Both inflate overloads hand
 * the root to bind, which checks views in a fixed order and throws a NullPointerException naming
 * the first missing ID. The included widget is found as a plain View and then passed to
 * LoyaltyDiscountCodeWidgetBinding.bind. Its own child views are resolved by that class rather
 * than here.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.jalrorex.panywhere.presentation.R;

/**
 * A view binding class for the sheet loyalty discount code entry layout file
 * R.layout.sheet_loyalty_discount_code_entry.
 * This class allows you to access views in a type-safe way.
 */
public final class SheetLoyaltyDiscountCodeEntryBinding implements ViewBinding {
    /**
     * This is the root view object of the layout file.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton addRewardButton;

    @NonNull
    public final MaterialTextView addRewardLabel;

    /**
     * A binding object rather than a view, built from the view found by the
     * loyalty_discount_widget ID; callers reach the widget's contents through it.
     */
    @NonNull
    public final LoyaltyDiscountCodeWidgetBinding loyaltyDiscountWidget;

    @NonNull
    public final FrameLayout rewardBackgroundLayer;

    private SheetLoyaltyDiscountCodeEntryBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton addRewardButton,
            @NonNull MaterialTextView addRewardLabel,
            @NonNull LoyaltyDiscountCodeWidgetBinding loyaltyDiscountWidget,
            @NonNull FrameLayout rewardBackgroundLayer
    ) {
        this.rootView = rootView;
        this.addRewardButton = addRewardButton;
        this.addRewardLabel = addRewardLabel;
        this.loyaltyDiscountWidget = loyaltyDiscountWidget;
        this.rewardBackgroundLayer = rewardBackgroundLayer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SheetLoyaltyDiscountCodeEntryBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SheetLoyaltyDiscountCodeEntryBinding inflate(
            @NonNull LayoutInflater inflater,
                 @Nullable ViewGroup parent, boolean attachToParent) {

        // parent supplies layout params only. Attachment happens through addView below and needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.sheet_loyalty_discount_code_entry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SheetLoyaltyDiscountCodeEntryBinding bind(
            @NonNull View rootView
    ) {
        int id;
        // id holds the ID of the lookup in progress, so a break reports the first absent view. For
        // example, if addRewardButton and addRewardLabel resolve but the widget does not, the
        // message names loyalty_discount_widget.
        missingId: {
            id = R.id.add_reward_button;
            AppCompatButton addRewardButton = ViewBindings.findChildViewById(rootView, id);
            if (addRewardButton == null) {
                break missingId;
            }

            id = R.id.addRewardLabel;
            MaterialTextView addRewardLabel = ViewBindings.findChildViewById(rootView, id);
            if (addRewardLabel == null) {
                break missingId;
            }

            id = R.id.loyalty_discount_widget;
            View loyaltyDiscountWidget = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyDiscountWidget == null) {
                break missingId;
            }
            // Runs before rewardBackgroundLayer is checked, so the nested bind does its work even
            // when that later lookup then fails. Anything this call throws for its own views
            // passes through this method unchanged, since nothing here catches it.
            LoyaltyDiscountCodeWidgetBinding binding_loyaltyDiscountWidget = LoyaltyDiscountCodeWidgetBinding.bind(loyaltyDiscountWidget);

            id = R.id.rewardBackgroundLayer;
            FrameLayout rewardBackgroundLayer = ViewBindings.findChildViewById(rootView, id);
            if (rewardBackgroundLayer == null) {
                break missingId;
            }

            // Reached only after all four lookups succeed; the cast assumes a ConstraintLayout
            // root and throws ClassCastException otherwise.
            return new SheetLoyaltyDiscountCodeEntryBinding((ConstraintLayout) rootView,
                    addRewardButton, addRewardLabel, binding_loyaltyDiscountWidget,
                    rewardBackgroundLayer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
