/*
 * Binds the print_spacer layout, where spacerView and getRoot are the same view. inflate creates
 * it with the parent's layout params, and bind wraps it with no cast or child lookup.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalrorex.paymentengine.R;

public final class PrintSpacerBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View spacerView;

    private PrintSpacerBinding(@NonNull View rootView, @NonNull View spacerView) {
        this.rootView = rootView;
        this.spacerView = spacerView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PrintSpacerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrintSpacerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.print_spacer, parent, false);
        // Needs a non-null parent whenever attachToParent is true; the one-argument overload
        // always passes false.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrintSpacerBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The spacer is the root itself, so any view type is accepted and no ID is looked up.
        View spacerView = rootView;

        return new PrintSpacerBinding(rootView, spacerView);
    }
}
