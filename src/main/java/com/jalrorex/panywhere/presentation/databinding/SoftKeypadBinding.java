/*
 * Inflates or wraps the soft keypad layout and resolves its keys, eleven Buttons and one delete
 * ImageButton, into final fields. Both inflate overloads pass the root to bind, which looks each
 * key up by ID, stops at the first one missing and throws a NullPointerException naming it. Unlike
 * the other bindings here, the root is a LinearLayout and doubles as keypadLayout. getRoot() and
 * keypadLayout therefore return the same object.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

/**
 * A view binding class for the soft keypad layout file
 * R.layout.soft_keypad.
 * This class allows you to access views in a type-safe way.
 */
public final class SoftKeypadBinding implements ViewBinding {
    /**
     * This is the root view object of the layout file.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Same object as rootView; the constructor receives the root for both parameters.
     */
    @NonNull
    public final LinearLayout keypadLayout;

    /**
     * The only key typed as ImageButton; the other eleven keys are Buttons.
     */
    @NonNull
    public final ImageButton numberPadDelete;

    @NonNull
    public final Button numberPadDoubleZero;

    @NonNull
    public final Button numberPadEight;

    @NonNull
    public final Button numberPadFive;

    @NonNull
    public final Button numberPadFour;

    @NonNull
    public final Button numberPadNine;

    @NonNull
    public final Button numberPadOne;

    @NonNull
    public final Button numberPadSeven;

    @NonNull
    public final Button numberPadSix;

    @NonNull
    public final Button numberPadThree;

    @NonNull
    public final Button numberPadTwo;

    @NonNull
    public final Button numberPadZero;

    /**
     * Private so that only bind creates instances, with every key already checked non-null.
     */
    private SoftKeypadBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout keypadLayout,
            @NonNull ImageButton numberPadDelete,
            @NonNull Button numberPadDoubleZero,
            @NonNull Button numberPadEight,
            @NonNull Button numberPadFive,
            @NonNull Button numberPadFour,
            @NonNull Button numberPadNine,
            @NonNull Button numberPadOne,
            @NonNull Button numberPadSeven,
            @NonNull Button numberPadSix,
            @NonNull Button numberPadThree,
            @NonNull Button numberPadTwo,
            @NonNull Button numberPadZero
    ) {
        this.rootView = rootView;
        this.keypadLayout = keypadLayout;
        this.numberPadDelete = numberPadDelete;
        this.numberPadDoubleZero = numberPadDoubleZero;
        this.numberPadEight = numberPadEight;
        this.numberPadFive = numberPadFive;
        this.numberPadFour = numberPadFour;
        this.numberPadNine = numberPadNine;
        this.numberPadOne = numberPadOne;
        this.numberPadSeven = numberPadSeven;
        this.numberPadSix = numberPadSix;
        this.numberPadThree = numberPadThree;
        this.numberPadTwo = numberPadTwo;
        this.numberPadZero = numberPadZero;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the LinearLayout root, which is also exposed as keypadLayout, so changes made
        // through either reference affect the same view.
        return rootView;
    }

    @NonNull
    public static SoftKeypadBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        // Returns a detached keypad with no parent layout params; the caller adds getRoot() to a
        // hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SoftKeypadBinding inflate(
            @NonNull LayoutInflater inflater,
                 @Nullable ViewGroup parent, boolean attachToParent) {

        // parent is used only for layout params. Attaching is done by addView below when
        // attachToParent is true, and that case requires a non-null parent.
        View root = inflater.inflate(R.layout.soft_keypad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SoftKeypadBinding bind(
            @NonNull View rootView
    ) {
        int id;
        // Each break leaves this block with id set to the key that was not found. Keys are checked
        // in alphabetical field order, not keypad order, so with numberPadFive and numberPadOne
        // both absent the message names numberPadFive.
        missingId: {
            // The root view itself is the keypad layout.
            LinearLayout keypadLayout = (LinearLayout) rootView;

            // The cast above runs before any lookup, so a root that is not a LinearLayout fails
            // with ClassCastException rather than the missing-view exception.
            id = R.id.numberPadDelete;
            ImageButton numberPadDelete = ViewBindings.findChildViewById(rootView, id);
            if (numberPadDelete == null) {
                break missingId;
            }

            id = R.id.numberPadDoubleZero;
            Button numberPadDoubleZero = ViewBindings.findChildViewById(rootView, id);
            if (numberPadDoubleZero == null) {
                break missingId;
            }

            id = R.id.numberPadEight;
            Button numberPadEight = ViewBindings.findChildViewById(rootView, id);
            if (numberPadEight == null) {
                break missingId;
            }

            id = R.id.numberPadFive;
            Button numberPadFive = ViewBindings.findChildViewById(rootView, id);
            if (numberPadFive == null) {
                break missingId;
            }

            id = R.id.numberPadFour;
            Button numberPadFour = ViewBindings.findChildViewById(rootView, id);
            if (numberPadFour == null) {
                break missingId;
            }

            id = R.id.numberPadNine;
            Button numberPadNine = ViewBindings.findChildViewById(rootView, id);
            if (numberPadNine == null) {
                break missingId;
            }

            id = R.id.numberPadOne;
            Button numberPadOne = ViewBindings.findChildViewById(rootView, id);
            if (numberPadOne == null) {
                break missingId;
            }

            id = R.id.numberPadSeven;
            Button numberPadSeven = ViewBindings.findChildViewById(rootView, id);
            if (numberPadSeven == null) {
                break missingId;
            }

            id = R.id.numberPadSix;
            Button numberPadSix = ViewBindings.findChildViewById(rootView, id);
            if (numberPadSix == null) {
                break missingId;
            }

            id = R.id.numberPadThree;
            Button numberPadThree = ViewBindings.findChildViewById(rootView, id);
            if (numberPadThree == null) {
                break missingId;
            }

            id = R.id.numberPadTwo;
            Button numberPadTwo = ViewBindings.findChildViewById(rootView, id);
            if (numberPadTwo == null) {
                break missingId;
            }

            id = R.id.numberPadZero;
            Button numberPadZero = ViewBindings.findChildViewById(rootView, id);
            if (numberPadZero == null) {
                break missingId;
            }

            // Reached only when all twelve key lookups succeeded; keypadLayout fills both the root
            // parameter and the public field.
            return new SoftKeypadBinding(keypadLayout, keypadLayout, numberPadDelete,
                    numberPadDoubleZero, numberPadEight, numberPadFive, numberPadFour,
                    numberPadNine, numberPadOne, numberPadSeven, numberPadSix, numberPadThree,
                    numberPadTwo, numberPadZero);
        }
        // The message carries the resource name of the first missing key. For example, it names
        // numberPadDelete when the delete key is absent, since that key is checked first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
