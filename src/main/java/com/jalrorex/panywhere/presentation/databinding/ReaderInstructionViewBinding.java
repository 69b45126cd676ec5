/*
 * Inflates or wraps the reader instruction layout and resolves a connect Button, an ImageView and
 * a status TextView into final fields. Both inflate overloads hand the root to bind, which checks
 * the views in a fixed order. It throws a NullPointerException naming the first missing ID, so a
 * returned binding always holds all three views.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

/**
 * A view binding class for the reader instruction view layout file
 * R.layout.reader_instruction_view.
 * This class allows you to access views in a type-safe way.
 */
public final class ReaderInstructionViewBinding implements ViewBinding {
    /**
     * This is the root view object of the layout file.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Set once in the constructor; bind passes it in only after finding it non-null, like the
     * other two view fields.
     */
    @NonNull
    public final Button readerConnectButton;

    @NonNull
    public final ImageView readerGif;

    @NonNull
    public final TextView statusTextView;

    private ReaderInstructionViewBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull Button readerConnectButton,
            @NonNull ImageView readerGif,
            @NonNull TextView statusTextView
    ) {
        this.rootView = rootView;
        this.readerConnectButton = readerConnectButton;
        this.readerGif = readerGif;
        this.statusTextView = statusTextView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReaderInstructionViewBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        // Produces a detached root with no parent layout params; the caller must add getRoot() to
        // a view hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReaderInstructionViewBinding inflate(
            @NonNull LayoutInflater inflater,
                 @Nullable ViewGroup parent, boolean attachToParent) {

        // parent, when given, only supplies layout params at inflation. Attaching is done
        // separately below and needs a non-null parent if attachToParent is true.
        View root = inflater.inflate(R.layout.reader_instruction_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReaderInstructionViewBinding bind(
            @NonNull View rootView
    ) {
        int id;
        missingId: {
            id = R.id.readerConnectButton;
            Button readerConnectButton = ViewBindings.findChildViewById(rootView, id);
            if (readerConnectButton == null) {
                break missingId;
            }

            // The layout ID is R.id.reader_gif while the field is readerGif, so a rename in the
            // layout must keep this lookup in step.
            id = R.id.reader_gif;
            ImageView readerGif = ViewBindings.findChildViewById(rootView, id);
            if (readerGif == null) {
                break missingId;
            }

            id = R.id.statusTextView;
            TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
            if (statusTextView == null) {
                break missingId;
            }

            return new ReaderInstructionViewBinding((ConstraintLayout) rootView,
                    readerConnectButton, readerGif, statusTextView);
        }
        // id holds the last ID tried, which is the first absent one in lookup order.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
