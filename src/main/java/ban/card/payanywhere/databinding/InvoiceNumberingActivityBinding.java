/*
 * Binds the invoice_numbering_activity layout, whose root FrameLayout is also the container view.
 * Both fields therefore point to the same object, and no child lookup is needed. inflate loads the
 * layout, optionally adds it to a parent, and passes it to bind.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ban.card.payanywhere.R;

public final class InvoiceNumberingActivityBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    private InvoiceNumberingActivityBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InvoiceNumberingActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent needs a non-null parent; the root is inflated detached and added with
     * addView.
     */
    @NonNull
    public static InvoiceNumberingActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.invoice_numbering_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InvoiceNumberingActivityBinding bind(@NonNull View rootView) {
        // Without this check, casting null would succeed and leave both fields null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a FrameLayout throws ClassCastException here.
        FrameLayout container = (FrameLayout) rootView;

        return new InvoiceNumberingActivityBinding((FrameLayout) rootView, container);
    }
}
