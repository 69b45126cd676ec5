/*
 * Binds the print_divider layout, whose root may be any View and exposes no child views; inflate
 * builds the view and bind wraps it without a cast.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalrorex.paymentengine.R;

public final class PrintDividerBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private PrintDividerBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PrintDividerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrintDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.print_divider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrintDividerBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced at runtime, so this explicit check makes a null argument fail
        // here with a named message rather than later.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new PrintDividerBinding(rootView);
    }
}
