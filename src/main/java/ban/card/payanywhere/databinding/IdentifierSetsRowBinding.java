/*
 * Binds the identifier_sets_row layout: a LinearLayout root holding two TextViews. inflate loads
 * the layout, optionally adds it to a parent, and passes the tree to bind. bind looks up both
 * children by id and either returns a binding holding them with the root, or throws an exception
 * naming the first missing id.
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

public final class IdentifierSetsRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView identifierSetNameTV;

    @NonNull
    public final TextView identifiersTV;

    private IdentifierSetsRowBinding(@NonNull LinearLayout rootView,
            @NonNull TextView identifierSetNameTV, @NonNull TextView identifiersTV) {
        this.rootView = rootView;
        this.identifierSetNameTV = identifierSetNameTV;
        this.identifiersTV = identifiersTV;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root is returned detached and without container layout
     * params.
     */
    @NonNull
    public static IdentifierSetsRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true is valid only with a non-null parent. The root is inflated detached and
     * then added by addView.
     */
    @NonNull
    public static IdentifierSetsRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.identifier_sets_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IdentifierSetsRowBinding bind(@NonNull View rootView) {
        // A missing child view leaves the block with its id kept for the error message.
        int id;
        missingId: {
            // If both text views are absent, the identifierSetNameTV check runs first, so the
            // error names that id.
            id = R.id.identifierSetNameTV;
            TextView identifierSetNameTV = ViewBindings.findChildViewById(rootView, id);
            if (identifierSetNameTV == null) {
                break missingId;
            }

            id = R.id.identifiersTV;
            TextView identifiersTV = ViewBindings.findChildViewById(rootView, id);
            if (identifiersTV == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new IdentifierSetsRowBinding((LinearLayout) rootView, identifierSetNameTV,
                    identifiersTV);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
