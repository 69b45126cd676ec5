package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalrorex.panywhere.presentation.R;

/**
 * A view binding class for the test drive banner layout file
 * R.layout.test_drive_banner_layout.
 * This class allows you to access views in a type-safe way.
 */
public final class TestDriveBannerLayoutBinding implements ViewBinding {
    /**
     * This is the root view object of the layout file.
     */
    @NonNull
    private final TextView rootView;

    private TestDriveBannerLayoutBinding(
            @NonNull TextView rootView
    ) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static TestDriveBannerLayoutBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TestDriveBannerLayoutBinding inflate(
            @NonNull LayoutInflater inflater,
                 @Nullable ViewGroup parent, boolean attachToParent) {

        View root = inflater.inflate(R.layout.test_drive_banner_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TestDriveBannerLayoutBinding bind(
            @NonNull View rootView
    ) {
        // @NonNull is not enforced at runtime, and casting null to TextView succeeds. Without this
        // check, a null root would be stored and getRoot() would return null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The layout is a single TextView with no children to look up. Any other root type throws
        // ClassCastException here.
        return new TestDriveBannerLayoutBinding((TextView) rootView);
    }
}
