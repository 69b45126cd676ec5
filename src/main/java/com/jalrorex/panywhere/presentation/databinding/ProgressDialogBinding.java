/*
 * Inflates or wraps the progress dialog layout and resolves its four required views into final
 * fields: a cancel text, a ProgressBar and two text views. Both inflate overloads end in bind, the
 * only path that builds an instance. bind stops at the first view it cannot find and reports that
 * view's resource name in a NullPointerException.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

/**
 * A view binding class for the progress dialog layout file
 * R.layout.progress_dialog.
 * This class allows you to access views in a type-safe way.
 */
public final class ProgressDialogBinding implements ViewBinding {
    /**
     * This is the root view object of the layout file.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Assigned once from bind; none of the four view fields is null on a constructed binding.
     */
    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView progressFile;

    @NonNull
    public final TextView progressText;

    private ProgressDialogBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView cancelButton,
            @NonNull ProgressBar progress,
            @NonNull TextView progressFile,
            @NonNull TextView progressText
    ) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.progress = progress;
        this.progressFile = progressFile;
        this.progressText = progressText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressDialogBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressDialogBinding inflate(
            @NonNull LayoutInflater inflater,
                 @Nullable ViewGroup parent, boolean attachToParent) {

        // The inflater uses parent only for layout params here. The root is attached by the
        // addView call below only when attachToParent is true, and that case needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.progress_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressDialogBinding bind(
            @NonNull View rootView
    ) {
        int id;
        // id is overwritten before each lookup, so when a break reaches the throw it names the
        // view that failed. For example, a layout lacking progressFile gives a message with that
        // resource name even though cancelButton and progress were found.
        missingId: {
            id = R.id.cancelButton;
            TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.progressFile;
            TextView progressFile = ViewBindings.findChildViewById(rootView, id);
            if (progressFile == null) {
                break missingId;
            }

            id = R.id.progressText;
            TextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) {
                break missingId;
            }

            // The cast assumes the layout's root element is a ConstraintLayout; any other root
            // type throws ClassCastException instead of the missing-view exception.
            return new ProgressDialogBinding((ConstraintLayout) rootView, cancelButton, progress,
                    progressFile, progressText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
