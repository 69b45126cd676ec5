/*
 * Inflates or wraps the printer list layout and resolves its six required child views into final
 * fields, so callers read them without further lookups. Both inflate overloads end in bind, which
 * does every lookup; the one-argument overload passes a null parent and no attachment. bind checks
 * the views in a fixed order, stops at the first one absent and turns its resource ID into a
 * NullPointerException message. Instances cannot change once built, and the private constructor
 * leaves bind as the only way to create one.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

/**
 * A view binding class for the printer list fragment layout file
 * R.layout.printer_list_fragment.
 * This class allows you to access views in a type-safe way.
 */
public final class PrinterListFragmentBinding implements ViewBinding {
    /**
     * This is the root view object of the layout file.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Like each public view field here, this is set once in the constructor from bind's lookups
     * and is never null on a constructed binding.
     */
    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView headerTitle;

    @NonNull
    public final TextView printButton;

    @NonNull
    public final RecyclerView printersRecyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    /**
     * Private so that only bind can create instances, after every view has been checked non-null.
     */
    private PrinterListFragmentBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView cancelButton,
            @NonNull TextView description,
            @NonNull TextView headerTitle,
            @NonNull TextView printButton,
            @NonNull RecyclerView printersRecyclerView,
            @NonNull SwipeRefreshLayout swipeRefresh
    ) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.description = description;
        this.headerTitle = headerTitle;
        this.printButton = printButton;
        this.printersRecyclerView = printersRecyclerView;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PrinterListFragmentBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        // With a null parent and attachToParent false, the root gets no layout params from a
        // parent and stays detached for the caller to add.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrinterListFragmentBinding inflate(
            @NonNull LayoutInflater inflater,
                 @Nullable ViewGroup parent, boolean attachToParent) {

        // Passing parent with false lets the inflater build layout params from parent without
        // attaching. Attaching, when asked, happens through addView on the next line, so
        // attachToParent true with a null parent fails there with a NullPointerException.
        View root = inflater.inflate(R.layout.printer_list_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrinterListFragmentBinding bind(
            @NonNull View rootView
    ) {
        int id;
        // Labeled block: each failed lookup breaks out to the throw below while id still holds the
        // ID that was not found. For example, if cancelButton and description resolve but
        // headerTitle does not, the message names the headerTitle resource.
        missingId: {
            id = R.id.cancelButton;
            TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.headerTitle;
            TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
            if (headerTitle == null) {
                break missingId;
            }

            id = R.id.printButton;
            TextView printButton = ViewBindings.findChildViewById(rootView, id);
            if (printButton == null) {
                break missingId;
            }

            id = R.id.printersRecyclerView;
            RecyclerView printersRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (printersRecyclerView == null) {
                break missingId;
            }

            id = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            // Reached only when all six lookups succeeded; the cast assumes the layout root is a
            // ConstraintLayout and throws ClassCastException otherwise.
            return new PrinterListFragmentBinding((ConstraintLayout) rootView, cancelButton,
                    description, headerTitle, printButton, printersRecyclerView, swipeRefresh);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
