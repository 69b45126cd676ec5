/*
 * Binds the print_two_columns_spread layout: a ConstraintLayout root, also exposed as container,
 * holding the textLeft and textRight views. inflate creates the view with the parent's layout
 * params and passes it to bind. bind looks up both children by ID and throws if either is absent.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

public final class PrintTwoColumnsSpreadBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView textLeft;

    @NonNull
    public final TextView textRight;

    private PrintTwoColumnsSpreadBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout container, @NonNull TextView textLeft,
            @NonNull TextView textRight) {
        this.rootView = rootView;
        this.container = container;
        this.textLeft = textLeft;
        this.textRight = textRight;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PrintTwoColumnsSpreadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrintTwoColumnsSpreadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.print_two_columns_spread, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrintTwoColumnsSpreadBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID in id before searching, so a break out of this block leaves id
        // naming the first missing view. textLeft is checked before textRight, so with both absent
        // the message names textLeft.
        missingId: {
            // The root is the container, so it is only cast; a root that is not a ConstraintLayout
            // throws ClassCastException before any ID is checked.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.textLeft;
            TextView textLeft = ViewBindings.findChildViewById(rootView, id);
            if (textLeft == null) {
                break missingId;
            }

            id = R.id.textRight;
            TextView textRight = ViewBindings.findChildViewById(rootView, id);
            if (textRight == null) {
                break missingId;
            }

            return new PrintTwoColumnsSpreadBinding((ConstraintLayout) rootView, container,
                    textLeft, textRight);
        }
        // getResourceName turns the numeric ID into its resource name, so the message names the
        // view instead of showing a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
