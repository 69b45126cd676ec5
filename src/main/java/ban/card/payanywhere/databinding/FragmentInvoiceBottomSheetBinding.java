/*
 * Wraps the fragment_invoice_bottom_sheet layout, whose root must be a LinearLayout. The binding
 * holds no child views, so bind only checks the root for null and casts it.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ban.card.payanywhere.R;

public final class FragmentInvoiceBottomSheetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private FragmentInvoiceBottomSheetBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentInvoiceBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentInvoiceBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done separately below, so here the parent only supplies layout params.
        View root = inflater.inflate(R.layout.fragment_invoice_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No id lookups happen here, so no missing-view message can occur; a root of another type
     * fails on the cast with ClassCastException.
     */
    @NonNull
    public static FragmentInvoiceBottomSheetBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new FragmentInvoiceBottomSheetBinding((LinearLayout) rootView);
    }
}
