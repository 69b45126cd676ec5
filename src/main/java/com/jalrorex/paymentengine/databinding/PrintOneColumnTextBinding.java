/*
 * Binds the print_one_column_text layout, whose root is itself the single TextView, so textContent
 * and getRoot return the same object. inflate feeds bind, which casts rather than searching
 * children.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalrorex.paymentengine.R;

public final class PrintOneColumnTextBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView textContent;

    private PrintOneColumnTextBinding(@NonNull TextView rootView, @NonNull TextView textContent) {
        this.rootView = rootView;
        this.textContent = textContent;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static PrintOneColumnTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrintOneColumnTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies only layout params; the view is attached afterwards, and only when
        // attachToParent is set, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.print_one_column_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrintOneColumnTextBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root is the text view, so no child lookup happens. A root that is not a TextView
        // fails here with ClassCastException, not a missing-ID error.
        TextView textContent = (TextView) rootView;

        return new PrintOneColumnTextBinding((TextView) rootView, textContent);
    }
}
