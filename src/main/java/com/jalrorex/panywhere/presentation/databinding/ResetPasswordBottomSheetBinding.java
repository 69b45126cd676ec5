/*
 * Inflates or wraps the reset password bottom sheet layout and resolves eight required views into
 * final fields: the email input and its layout, a LinearLayout, two Guidelines, a send button and
 * two text views. Both inflate overloads pass the new root to bind, the only place instances are
 * built. bind looks the views up in a fixed order and breaks out at the first one absent. It then
 * throws a NullPointerException with that view's resource name, so every field of a returned
 * binding is non-null.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrorex.panywhere.presentation.R;

/**
 * A view binding class for the reset password bottom sheet layout file
 * R.layout.reset_password_bottom_sheet.
 * This class allows you to access views in a type-safe way.
 */
public final class ResetPasswordBottomSheetBinding implements ViewBinding {
    /**
     * This is the root view object of the layout file.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Set once from bind; the text field and its enclosing input layout are resolved as separate
     * views, each by its own ID.
     */
    @NonNull
    public final TextInputEditText emailEditText;

    @NonNull
    public final TextInputLayout emailTextInputLayout;

    @NonNull
    public final LinearLayout frameLayout;

    /**
     * Guidelines are held as views too, so they must exist in the layout or bind fails, even
     * though they only position other views.
     */
    @NonNull
    public final Guideline guideEnd;

    @NonNull
    public final Guideline guideStart;

    @NonNull
    public final AppCompatButton sendButton;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView title;

    private ResetPasswordBottomSheetBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextInputEditText emailEditText,
            @NonNull TextInputLayout emailTextInputLayout,
            @NonNull LinearLayout frameLayout,
            @NonNull Guideline guideEnd,
            @NonNull Guideline guideStart,
            @NonNull AppCompatButton sendButton,
            @NonNull TextView subtitle,
            @NonNull TextView title
    ) {
        this.rootView = rootView;
        this.emailEditText = emailEditText;
        this.emailTextInputLayout = emailTextInputLayout;
        this.frameLayout = frameLayout;
        this.guideEnd = guideEnd;
        this.guideStart = guideStart;
        this.sendButton = sendButton;
        this.subtitle = subtitle;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ResetPasswordBottomSheetBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ResetPasswordBottomSheetBinding inflate(
            @NonNull LayoutInflater inflater,
                 @Nullable ViewGroup parent, boolean attachToParent) {

        // parent is passed only for layout params. Attaching happens through addView below when
        // attachToParent is true, and that case needs a non-null parent.
        View root = inflater.inflate(R.layout.reset_password_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ResetPasswordBottomSheetBinding bind(
            @NonNull View rootView
    ) {
        int id;
        // Each break jumps past the return to the throw, carrying the ID last written to id. For
        // instance, with the email views and frameLayout present but guideEnd absent, the message
        // names the guideEnd resource.
        missingId: {
            id = R.id.emailEditText;
            TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
            if (emailEditText == null) {
                break missingId;
            }

            id = R.id.emailTextInputLayout;
            TextInputLayout emailTextInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (emailTextInputLayout == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            LinearLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.guideEnd;
            Guideline guideEnd = ViewBindings.findChildViewById(rootView, id);
            if (guideEnd == null) {
                break missingId;
            }

            id = R.id.guideStart;
            Guideline guideStart = ViewBindings.findChildViewById(rootView, id);
            if (guideStart == null) {
                break missingId;
            }

            // The layout uses the ID R.id.send_button while the field is sendButton; the lookup
            // must follow the layout's ID.
            id = R.id.send_button;
            AppCompatButton sendButton = ViewBindings.findChildViewById(rootView, id);
            if (sendButton == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Built only after all eight lookups succeed; the cast throws ClassCastException if
            // the layout's root is not a ConstraintLayout.
            return new ResetPasswordBottomSheetBinding((ConstraintLayout) rootView, emailEditText,
                    emailTextInputLayout, frameLayout, guideEnd, guideStart, sendButton, subtitle,
                    title);
        }
        // getResourceName turns the numeric ID into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
