/*
 * Binds the receipt_2_inch_item_row layout: a LinearLayout root with the item's name, total and
 * taxable text, a container for its options, a discount row with name and value, and a service fee
 * row with label and amount. inflate creates the view with the parent's layout params and passes
 * it to bind. bind finds all ten children by ID and throws, naming the first absent one. Every
 * field is final and set once in the private constructor, so a binding always refers to the views
 * of one inflated row.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

public final class Receipt2InchItemRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView itemDiscountName;

    @NonNull
    public final LinearLayout itemDiscountRow;

    @NonNull
    public final TextView itemDiscountValue;

    @NonNull
    public final TextView itemName;

    @NonNull
    public final LinearLayout itemOptionsContainer;

    @NonNull
    public final TextView itemTaxable;

    @NonNull
    public final TextView itemTotal;

    @NonNull
    public final TextView serviceFeeAmtTV;

    @NonNull
    public final LinearLayout serviceFeeLL;

    @NonNull
    public final TextView serviceFeeTV;

    /**
     * Arguments follow the alphabetical order of the field names, the same order bind looks them
     * up in. This matters because several share a type, and a swap would still compile.
     */
    private Receipt2InchItemRowBinding(@NonNull LinearLayout rootView,
            @NonNull TextView itemDiscountName, @NonNull LinearLayout itemDiscountRow,
            @NonNull TextView itemDiscountValue, @NonNull TextView itemName,
            @NonNull LinearLayout itemOptionsContainer, @NonNull TextView itemTaxable,
            @NonNull TextView itemTotal, @NonNull TextView serviceFeeAmtTV,
            @NonNull LinearLayout serviceFeeLL, @NonNull TextView serviceFeeTV) {
        this.rootView = rootView;
        this.itemDiscountName = itemDiscountName;
        this.itemDiscountRow = itemDiscountRow;
        this.itemDiscountValue = itemDiscountValue;
        this.itemName = itemName;
        this.itemOptionsContainer = itemOptionsContainer;
        this.itemTaxable = itemTaxable;
        this.itemTotal = itemTotal;
        this.serviceFeeAmtTV = serviceFeeAmtTV;
        this.serviceFeeLL = serviceFeeLL;
        this.serviceFeeTV = serviceFeeTV;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static Receipt2InchItemRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static Receipt2InchItemRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies only layout params. When attachToParent is true the row is added by
        // hand, so parent must not be null.
        View root = inflater.inflate(R.layout.receipt_2_inch_item_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static Receipt2InchItemRowBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before each lookup so that a break leaves it at the first missing view.
        // For example, if itemTaxable and serviceFeeTV are both absent, the lookups stop at
        // itemTaxable and its name is reported.
        missingId: {
            // findChildViewById searches the children of rootView, so the root LinearLayout itself
            // is never matched. Each result is cast to the local's type by inference, so a view of
            // the wrong class throws ClassCastException rather than a missing-ID error.
            id = R.id.itemDiscountName;
            TextView itemDiscountName = ViewBindings.findChildViewById(rootView, id);
            if (itemDiscountName == null) {
                break missingId;
            }

            id = R.id.itemDiscountRow;
            LinearLayout itemDiscountRow = ViewBindings.findChildViewById(rootView, id);
            if (itemDiscountRow == null) {
                break missingId;
            }

            id = R.id.itemDiscountValue;
            TextView itemDiscountValue = ViewBindings.findChildViewById(rootView, id);
            if (itemDiscountValue == null) {
                break missingId;
            }

            id = R.id.itemName;
            TextView itemName = ViewBindings.findChildViewById(rootView, id);
            if (itemName == null) {
                break missingId;
            }

            id = R.id.itemOptionsContainer;
            LinearLayout itemOptionsContainer = ViewBindings.findChildViewById(rootView, id);
            if (itemOptionsContainer == null) {
                break missingId;
            }

            id = R.id.itemTaxable;
            TextView itemTaxable = ViewBindings.findChildViewById(rootView, id);
            if (itemTaxable == null) {
                break missingId;
            }

            id = R.id.itemTotal;
            TextView itemTotal = ViewBindings.findChildViewById(rootView, id);
            if (itemTotal == null) {
                break missingId;
            }

            id = R.id.serviceFeeAmtTV;
            TextView serviceFeeAmtTV = ViewBindings.findChildViewById(rootView, id);
            if (serviceFeeAmtTV == null) {
                break missingId;
            }

            id = R.id.serviceFeeLL;
            LinearLayout serviceFeeLL = ViewBindings.findChildViewById(rootView, id);
            if (serviceFeeLL == null) {
                break missingId;
            }

            id = R.id.serviceFeeTV;
            TextView serviceFeeTV = ViewBindings.findChildViewById(rootView, id);
            if (serviceFeeTV == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeed. The root is cast to LinearLayout here,
            // after the children, so a wrong root type fails last.
            return new Receipt2InchItemRowBinding((LinearLayout) rootView, itemDiscountName,
                    itemDiscountRow, itemDiscountValue, itemName, itemOptionsContainer, itemTaxable,
                    itemTotal, serviceFeeAmtTV, serviceFeeLL, serviceFeeTV);
        }
        // The numeric ID is converted to its resource name so the thrown message names the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
