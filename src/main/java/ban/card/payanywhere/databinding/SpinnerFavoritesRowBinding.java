/*
 * Wraps an inflated spinner_favorites_row view tree and keeps typed references to its views. The
 * inflate methods build the tree from the layout resource and pass it to bind. bind looks up the
 * one required text view, throws if it is absent, and builds the immutable holder. bind can also
 * be called directly on a view tree that already exists.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

/**
 * This class has ViewBinding for xml layout spinner_favorites_row.
 */
public final class SpinnerFavoritesRowBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Same object as rootView, because bind casts the root itself instead of looking up a child.
     * Code that changes itemRow therefore changes the view returned by getRoot.
     */
    @NonNull
    public final LinearLayout itemRow;

    @NonNull
    public final TextView rightDrawerTextView;

    private SpinnerFavoritesRowBinding(@NonNull LinearLayout rootView,
                                       @NonNull LinearLayout itemRow,
                                       @NonNull TextView rightDrawerTextView) {
        this.rootView = rootView;
        this.itemRow = itemRow;
        this.rightDrawerTextView = rightDrawerTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SpinnerFavoritesRowBinding bind(@NonNull View rootView) {
        // No id lookup is done for the row, so the root view must itself be a LinearLayout or this
        // cast throws ClassCastException.
        LinearLayout itemRow = (LinearLayout) rootView;

        int id = R.id.rightDrawerTextView;
        TextView rightDrawerTextView = ViewBindings.findChildViewById(rootView, id);
        if (rightDrawerTextView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new SpinnerFavoritesRowBinding((LinearLayout) rootView, itemRow, rightDrawerTextView);
    }

    @NonNull
    public static SpinnerFavoritesRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerFavoritesRowBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // attachToRoot is false, so the parent only supplies layout parameters. Attaching happens
        // below and needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.spinner_favorites_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
