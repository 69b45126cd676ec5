/*
 * Wraps an inflated print_body layout, whose root is a LinearLayout, in a ViewBinding. inflate
 * creates the view and hands it to bind, which only checks for null and casts.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalrorex.paymentengine.R;

public final class PrintBodyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private PrintBodyBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PrintBodyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrintBodyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater size the root from the
        // parent's layout params. Because the view is then added by hand, attachToParent true
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.print_body, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrintBodyBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new PrintBodyBinding((LinearLayout) rootView);
    }
}
