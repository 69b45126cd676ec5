/*
 * Wraps a row layout whose root is a LinearLayout and binds no child views, so the binding only
 * holds and returns that root. Instances come either from inflate, which builds the view tree from
 * the layout resource, or from bind, which wraps an existing tree; both paths end in bind.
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

public final class ItemListCustomDateRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private ItemListCustomDateRowBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemListCustomDateRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemListCustomDateRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching the row, while a non-null parent still
        // supplies its layout params; attaching is done explicitly below.
        View root = inflater.inflate(R.layout.item_list_custom_date_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemListCustomDateRowBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ItemListCustomDateRowBinding((LinearLayout) rootView);
    }
}
